/*
 * Records the application's activities in a shared stack and adjusts two hard-coded third-party
 * login-authorization activities. As the lifecycle callback, it pushes each activity on creation
 * and removes it on destruction, so the stack holds live activities in creation order. On resume
 * of either login activity it schedules window changes on its handler. When those activities or
 * QuickLoginAuthActivity are destroyed, it notifies YiJianLoginDelegate's singleton.
 */
package com.privirix.qcsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.privirix.qcsdk.activity.QCBaseActivity;
import com.privirix.qcsdk.plugin.YiJianLoginDelegate;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCLog;

import java.util.Stack;

/**
 * 内部使用
 */
public class ActivityStackTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this tracker, so that
     * thread needs a Looper, and the posted window changes run on it.
     */
    private Handler handler = new Handler();
    /**
     * Static, so every tracker instance shares one stack; the constructor replaces it, discarding
     * anything recorded before a new tracker is made.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    public ActivityStackTracker(){
        super();
        activityStack = new Stack<>();
    }

    public Stack<Activity> getActivityStack(){
        return activityStack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        QCLog.d("TAG", "onActivityResumed："+activity.getClass().getName());
        // instanceof also matches subclasses of QCBaseActivity, whereas the name checks below
        // match only the exact class names.
        if (activity instanceof QCBaseActivity) {
            return;
        }
        if (activity.getClass().getName().equals("com.cmic.gen.sdk.view.GenLoginAuthActivity")
        || activity.getClass().getName().equals("cn.jiguang.verifysdk.CtLoginActivity")) {
            QCLog.e("TAG", "activity.getName()："+activity.getClass().getName());
            QCLog.e("TAG", "activity.getSimpleName()："+activity.getClass().getSimpleName());
            // Both tasks are posted again on every resume: full-screen and cutout adjustment after
            // 50 ms, then FLAG_SECURE removal after 100 ms, so the flag is cleared after the
            // layout calls.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtil.fullScreenMode(activity);
                    ActivityUtil.adjustCutout(activity);
                }
            }, 50);
            //清除 FLAG_SECURE，允许截屏
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }, 100);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Stack.remove drops the first matching entry and does nothing if the activity was never
        // pushed.
        activityStack.remove(activity);
        if (activity.getClass().getName().equals("com.cmic.gen.sdk.view.GenLoginAuthActivity")
        || activity.getClass().getName().equals("cn.jiguang.verifysdk.CtLoginActivity")) {
            YiJianLoginDelegate.getInstance().closeActivity();
        }
        // For QuickLoginAuthActivity the delegate is closed first and then marked closed.
        if (activity.getClass().getName().equals("com.privirix.qcsdk.activity.QuickLoginAuthActivity")) {
            YiJianLoginDelegate.getInstance().closeActivity();
            YiJianLoginDelegate.getInstance().setIsActivityClose();
        }
    }
}
