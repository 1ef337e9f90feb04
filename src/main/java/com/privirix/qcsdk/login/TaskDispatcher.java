/*
 * Runs tasks by type through a single process-wide instance. Each type's task is created on first
 * dispatch and cached in an array indexed by ordinal. dispatch records the activity, writes the
 * success and fail follow-up types into the cached task and calls run on the caller's thread while
 * holding the lock. getActivity resolves an activity for tasks and callbacks in a fixed order: the
 * explicitly set one, then the activity ActivityUtil tracks, then the fallback.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;

import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCLog;

import java.lang.ref.WeakReference;

public class TaskDispatcher {

    private static TaskDispatcher instance;
    private WeakReference<Activity> fallbackActivityRef;
    private WeakReference<Activity> currentActivityRef;
    /**
     * Length is Max.ordinal(), so Max itself must never be dispatched: its ordinal equals the
     * length and the lookup would throw.
     */
    private BaseTask[] tasks;

    static {
        TaskDispatcher.instance = new TaskDispatcher();
    }

    private TaskDispatcher() {
        this.fallbackActivityRef = new WeakReference<>(null);
        this.currentActivityRef = new WeakReference<>(null);
        this.tasks = new BaseTask[BaseTask.TaskType.Max.ordinal()];
    }

    private BaseTask createTask(BaseTask.TaskType type) {
        // A cached task is returned as is; a new one is stored only by dispatch, after this
        // returns non-null.
        BaseTask task = this.tasks[type.ordinal()];
        if(task != null) {
            return task;
        }

        // Ten types are mapped here; the rest, including None, Default and SilentLogin, fall
        // through to the warning toast and null.
        switch(type) {

            case GuestBind: {
                return new BindAccountTask();
            }

            case CodeLogin: {
                return new CodeLoginTask();
            }

            case CreateGuest: {
                return new GuestLoginTask();
            }

            case PwdLogin: {
                return new PwdLoginTask();
            }

            case QueryUserInfo: {
                return new TaskQueryUserInfo();
            }

            case RealName: {
                return new RealNameSubmitTask();
            }

            case RefreshToken: {
                return new RefreshTokenTask();
            }

            case RegisterAcct: {
                return new RegisterAccountTask();
            }

            case QuickLogin: {
                return new QuickLoginTask();
            }

            case ChangePassword: {
                return new ChangePasswordTask();
            }

        }

        QCPlatformEx.getInstance().toastMessageCenter("Alert! The developer haven\'t register the task for " + type.name());
        return null;
    }

    public static TaskDispatcher getInstance() {
        return TaskDispatcher.instance;
    }

    public Activity getActivity() {
        Activity activity = this.currentActivityRef.get();
        // Each step is skipped when its activity is null or finishing. The fallback is returned
        // unchecked, so callers can still get null or a finishing activity.
        if(activity == null || activity.isFinishing()) {
            activity = ActivityUtil.getCurrentActivity();
        }
        if(activity == null || activity.isFinishing()) {
            activity = this.fallbackActivityRef.get();
        }
        return activity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivityRef = new WeakReference<>(activity);
    }

    public synchronized void dispatch(Activity activity, BaseTask.TaskType type, Object param, BaseTask.TaskType successTask) {
        // Fails over to Default when no fail task is given.
        this.dispatch(activity,type,param,successTask, BaseTask.TaskType.Default);
    }

    public synchronized void dispatch(Activity activity, BaseTask.TaskType type, Object param, BaseTask.TaskType successTask, BaseTask.TaskType failTask) {
        // A null activity leaves the current one in place. The task still receives null, so its
        // own getActivity falls back to this dispatcher.
        if(activity != null) {
            this.setCurrentActivity(activity);
        }
        BaseTask task = this.createTask(type);
        if(task != null) {
            // The cached instance is reused, so successTask and failTask are overwritten on every
            // dispatch. run can return before its HTTP callback runs, and that callback then sees
            // the latest values.
            this.tasks[type.ordinal()] = task;
            task.successTask = successTask;
            task.failTask = failTask;
            task.setActivity(activity);
            // synchronized is reentrant, so a task that dispatches another task from run on the
            // same thread does not block.
            task.run(param);
        }
        else {
            QCLog.e("MsgDispatcher", "doTask: task for function " + type.name() + " not found");
        }
    }

    public Activity getFallbackActivity() {
        return this.fallbackActivityRef.get();
    }

    public void setFallbackActivity(Activity activity) {
        this.fallbackActivityRef = new WeakReference<>(activity);
    }
}
