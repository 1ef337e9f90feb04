/*
 * Schedules toasts on the main looper and chooses, at show time, which toast implementation to
 * build. enqueue posts a ShowToastTask tagged with this instance's token at a computed uptime. The
 * task cancels the toast still held in currentToast, builds a new one through createToast and
 * shows it. The cancel strategy drops pending tasks so only the latest request survives, while the
 * suppress strategy spaces requests from nextShowTime. attach must run before any task runs, since
 * createToast and canUseCustomGravity read application.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HandlerToastDispatcher implements ToastDispatcher {
    private final static int STRATEGY_CANCEL = 0;
    private final static int STRATEGY_SUPPRESS = 1;
    /**
     * One handler is shared by all instances, but tasks are removed by each instance's own token,
     * so one dispatcher never drops another's pending toasts.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object token = new Object();
    private final Object lock = new Object();
    private final int strategy;
    /**
     * Held weakly; if the old toast has been collected, run simply skips the cancel.
     */
    private WeakReference<IToast> currentToast;
    /**
     * Uptime of the last scheduled show under the suppress strategy; it starts at 0.
     */
    private volatile long nextShowTime;
    private Application application;

    public HandlerToastDispatcher() {
        this(STRATEGY_CANCEL);
    }

    public HandlerToastDispatcher(int strategy) {
        this.strategy = strategy;
        // The field is set before this check, but the throw means no invalid instance is ever
        // returned.
        if (strategy != STRATEGY_CANCEL && strategy != STRATEGY_SUPPRESS) {
            throw new IllegalArgumentException("Please don't pass non-existent toast show strategy");
        }
    }

    public IToast createToast(final ToastLayoutProvider<?> provider) {
        Activity activity = ActivityTracker.getInstance().getForegroundActivity();
        IToast toast;
        // The branches are tried in order, so for example on Android 9 with no overlay permission,
        // no foreground activity and notifications switched off, the result is a
        // HookedSystemToast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Settings.canDrawOverlays(application)) {
            // 有悬浮窗权限时用悬浮窗吐司
            toast = new DelegatingToast(application);
        } else if (activity != null) {
            // 有 Activity，用 Activity 吐司
            toast = new ActivityToast(activity);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            // Android 7.1
            toast = new SafeToast(application);
        } else if (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                        !isNotificationEnabled(application)) {
            // 小于 Android 10 且关闭了通知
            toast = new HookedSystemToast(application);
        } else { // 用系统吐司
            toast = new TextToast(application);
        }

        // When this is false the provider is not used at all, and the toast keeps its own default
        // view and placement.
        if (canUseCustomGravity(toast)) {
            applyLayout(toast, provider);
        }
        return toast;
    }

    @Override
    public void attach(Application application) {
        this.application = application;
        ActivityTracker.getInstance().register(application);
    }

    @Override
    public void enqueue(ToastParams item) {
        switch (strategy) {
            case STRATEGY_CANCEL: {
                mainHandler.removeCallbacksAndMessages(token); // 取消所有尚未显示的吐司
                long nowSystemTimeMillis = SystemClock.uptimeMillis();
                // Example: delayMillis 0 at uptime 5000 posts at 5200. Each call first drops the
                // pending task, so only the last toast of a quick burst shows.
                long showTime = nowSystemTimeMillis + item.delayMillis + 200L;
                mainHandler.postAtTime(new ShowToastTask(item), token, showTime);
                break;
            }
            case STRATEGY_SUPPRESS: synchronized (lock) {
                long nowSystemTimeMillis = SystemClock.uptimeMillis();
                long showTime = nowSystemTimeMillis + item.delayMillis + 200L;
                // 排在上一个吐司显示结束之后
                long durationMillis = getDurationMillis(item);
                // Example: the last show was set for uptime 10000, and a short toast arrives at
                // 9500 with no delay. showTime 9700 is below 10000 + 1000, so it moves to 11000.
                // The gap uses the new item's duration, not the previous one's.
                if (showTime < nextShowTime + durationMillis) {
                    showTime = nextShowTime + durationMillis;
                }
                mainHandler.postAtTime(new ShowToastTask(item), token, showTime);
                // Read and written under lock, so two enqueues never get the same show time.
                nextShowTime = showTime;
                break;
            }
        }
    }

    protected void applyLayout(IToast toast, ToastLayoutProvider<?> provider) {
        // The view is built with the application context, not with an activity.
        toast.setView(provider.createView(application));
        toast.setGravity(provider.getGravity(), provider.getXOffset(), provider.getYOffset());
        toast.setMargin(provider.getHorizontalMargin(), provider.getVerticalMargin());
    }

    /**
     * 判断通知是否被允许
     *
     * @param context 上下文
     * @return true 允许使用，false 拒绝使用
     */
    protected boolean isNotificationEnabled(Context context) {
        // If SDK version >= 24, use system API to get info
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the NotificationManager answers directly, with no reflection.
            return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
        }

        // Defaults to true, so before API 19, or when the reflection below fails, notifications
        // count as enabled and createToast does not choose the hooked toast for that reason.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getPackageName();
            int uid = appInfo.uid;

            try {
                Class<?> appOpsClass = appOps.getClass();
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                        Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // OP_POST_NOTIFICATION is read as a static field, so the argument to get is
                // ignored.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; every other mode returned counts as
                // disabled.
                result = (Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
            } catch (NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException
                    | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断是否更改 Gravity 属性
     *
     * @param toast 被判断的吐司对象
     * @return 是否采用新的 Gravity 属性设置
     */
    protected boolean canUseCustomGravity(IToast toast) {
        // Always true for a BaseToast; any other toast may only take a custom layout when the
        // device runs below Android 11 or the app targets below it.
        return toast instanceof BaseToast || Build.VERSION.SDK_INT < Build.VERSION_CODES.R || application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R;
    }

    /**
     * This is only the spacing used by the suppress strategy, not the real on-screen time. Any
     * duration other than short or long adds no gap.
     */
    protected int getDurationMillis(ToastParams item) {
        switch (item.duration) {
            case Toast.LENGTH_SHORT: return 1000;
            case Toast.LENGTH_LONG: return 1500;
            default: return 0;
        }
    }

    /**
     * Posted through mainHandler, so run and every read or write of currentToast happen on the
     * main thread.
     */
    private class ShowToastTask implements Runnable {
        private final ToastParams request;

        private ShowToastTask(ToastParams request) {
            this.request = request;
        }

        @Override
        public void run() {
            IToast oldToast = currentToast != null ? currentToast.get() : null;
            if (oldToast != null) {
                // Cancelling first means a new toast replaces the previous one instead of stacking
                // on it.
                oldToast.cancel();
            }

            IToast toast = createToast(request.layoutProvider);
            currentToast = new WeakReference<>(toast);
            toast.setDuration(request.duration);
            toast.setText(request.text);
            toast.show();
        }
    }
}
