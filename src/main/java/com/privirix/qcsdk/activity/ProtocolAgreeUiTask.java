/*
 * UI-thread half of the agreement callback. It flips the agreement box, which was unchecked when
 * the dialog opened, picks a live activity to host the login, and reruns doLogin without the
 * fast-click check.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;

import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;

class ProtocolAgreeUiTask implements Runnable {
    final ProtocolAgreeRunnable runnable;

    ProtocolAgreeUiTask(ProtocolAgreeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (runnable.dialog.protocolCheckBox != null) {
            runnable.dialog.protocolCheckBox.setChecked(!runnable.dialog.protocolCheckBox.isChecked());
        }

        // Falls back from the captured activity to the current one, then to the TaskDispatcher
        // fallback, skipping any that are null or finishing.
        Activity targetActivity = runnable.activity;
        if (targetActivity == null || targetActivity.isFinishing()) {
            targetActivity = ActivityUtil.getCurrentActivity();
        }

        if (targetActivity == null || targetActivity.isFinishing()) {
            targetActivity = TaskDispatcher.getInstance().getFallbackActivity();
        }

        runnable.dialog.doLogin(targetActivity, runnable.view, false);
    }
}
