/*
 * A BaseToast tied to one activity: its constructor builds a single ToastWindow from the activity
 * and this toast, and only show and cancel are overridden here.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;

/**
 * show and cancel are delegated to a ToastWindow bound to the given activity.
 */
public class ActivityToast extends BaseToast {
    private final ToastWindow helper;

    public ActivityToast(Activity activity) {
        helper = new ToastWindow(activity, this);
    }

    @Override
    public void cancel() {
        helper.cancel();
    }

    @Override
    public void show() {
        helper.show();
    }
}
