/*
 * Carries the login screen, the activity and the tapped view out of the privacy dialog. It then
 * posts a ToggleCheckTask built from them onto the UI thread.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.view.View;

import com.privirix.android.channel.util.CtxUtil;

class PrivacyConfirmTask implements Runnable {
    final QuickLoginAuthActivity owner;
    final Activity activity;
    final View view;
    PrivacyConfirmTask(QuickLoginAuthActivity owner, Activity activity, View view) {
        this.owner = owner;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new ToggleCheckTask(this));
    }
}
