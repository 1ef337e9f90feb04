/*
 * Repeats the submit once the privacy dialog is confirmed. It toggles the agreement box, which was
 * unchecked when the dialog opened, then calls submitBind with the throttle off.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;

import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;

class RetryBindRunnable implements Runnable {

    final ProtocolConfirmRunnable parent;

    RetryBindRunnable(ProtocolConfirmRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.owner.protocolCheckBox != null) {
            parent.owner.protocolCheckBox.setChecked(!parent.owner.protocolCheckBox.isChecked());
        }

        Activity activity = parent.activity;
        // The activity captured at submit time may have finished while the dialog was open, so it
        // falls back to the current activity, then to the dispatcher's fallback.
        if (activity == null || activity.isFinishing()) {
            activity = ActivityUtil.getCurrentActivity();
        }

        if (activity == null || activity.isFinishing()) {
            activity = TaskDispatcher.getInstance().getFallbackActivity();
        }

        parent.owner.submitBind(activity, parent.view, false);
    }
}
