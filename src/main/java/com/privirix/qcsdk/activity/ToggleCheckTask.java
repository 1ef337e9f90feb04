/*
 * Posted by PrivacyConfirmTask onto the UI thread; it flips the login screen's agreement box and
 * calls submitLogin again without the fast-click check. Login runs on the captured activity if it
 * is still alive, else on the current one, else on the dispatcher's fallback.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;

import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;

class ToggleCheckTask implements Runnable {
    final PrivacyConfirmTask privacyTask;

    ToggleCheckTask(PrivacyConfirmTask task) {
        privacyTask = task;
    }

    @Override
    public void run() {
        if (privacyTask.owner.checkBox != null) {
            privacyTask.owner.checkBox.setChecked(!privacyTask.owner.checkBox.isChecked());
        }

        Activity uiActivity = privacyTask.activity;
        if (uiActivity == null || uiActivity.isFinishing()) {
            uiActivity = ActivityUtil.getCurrentActivity();
        }
        if (uiActivity == null || uiActivity.isFinishing()) {
            uiActivity = TaskDispatcher.getInstance().getFallbackActivity();
        }
        privacyTask.owner.submitLogin(uiActivity, privacyTask.view, false);
    }
}
