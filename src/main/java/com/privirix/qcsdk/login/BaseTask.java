/*
 * Defines the task types that the dispatcher uses as array indices, and a base task that holds its
 * activity through a weak reference. When that activity is gone or finishing, the task falls back
 * to whatever activity the dispatcher resolves. The dispatcher keeps one instance per type and
 * overwrites successTask and failTask before each run.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Base for tasks run by TaskDispatcher. Subclasses override run and read successTask and
 * failTask, which the dispatcher sets before each run.
 */
public class BaseTask {
    /**
     * Max is only a count: the dispatcher sizes its task array by Max.ordinal(), so any new type
     * must be declared before it.
     */
    public enum TaskType {
        None,Default,SilentLogin,CreateGuest,GuestBind,
        RefreshToken,QuickLogin,CodeLogin,PwdLogin,
        RealName, ChangePassword,
        QueryUserInfo,QueryAcctExist,RegisterAcct,
        FetchSdkConfig,GetQQGroup,ReportDeviceActivation,
        PreOrderWechat,PreOrderAlipay,SendSMS,
        Max
    }

    private WeakReference<Activity> activityRef;

    TaskType successTask;
    TaskType failTask;

    public BaseTask() {
        this.activityRef = new WeakReference<>(null);
        this.successTask = TaskType.None;
        this.failTask = TaskType.Default;
    }

    protected Activity getActivity() {
        Activity activity = this.activityRef.get();
        // A reference that was never set or has been collected reads as null here, so the
        // dispatcher's current, tracked or fallback activity is used instead.
        if(activity == null || activity.isFinishing() == true) {
            activity = TaskDispatcher.getInstance().getActivity();
        }
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    void run(Object request) {
    }
}
