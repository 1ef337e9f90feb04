/*
 * Accept action for the privacy dialog. It stores the login dialog, the activity and the tapped
 * view, then hands the retry to ProtocolAgreeUiTask on the UI thread.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.view.View;

import com.privirix.android.channel.util.CtxUtil;

class ProtocolAgreeRunnable implements Runnable {
    final NormalLoginDialogActivity dialog;
    final Activity activity;
    final View view;

    ProtocolAgreeRunnable(NormalLoginDialogActivity dialog, Activity activity, View view) {
        this.dialog = dialog;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new ProtocolAgreeUiTask(this));
    }
}
