/*
 * Confirm action of the privacy dialog that submitBind opens when the agreement box is unchecked.
 * It keeps the screen, the activity and the clicked view so that RetryBindRunnable can repeat the
 * submit on the UI thread.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.view.View;

import com.privirix.android.channel.util.CtxUtil;

class ProtocolConfirmRunnable implements Runnable {

    final RegisterBindDialogActivity owner;
    final Activity activity;
    final View view;

    ProtocolConfirmRunnable(RegisterBindDialogActivity owner, Activity activity, View view) {
        this.owner = owner;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new RetryBindRunnable(this));
    }
}
