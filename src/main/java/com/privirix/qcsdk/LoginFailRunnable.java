/*
 * Action of the retry button on loginWithParams's init-error dialog: it schedules
 * LoginFailRetryRunnable on the UI thread, which calls loginWithParams again with the same
 * activity and params.
 */
package com.privirix.qcsdk;

import android.app.Activity;

import com.privirix.android.channel.util.CtxUtil;

// Retry action of the init-error dialog in loginWithParams
class LoginFailRunnable implements Runnable {
    final QCSdkMain owner;
    final Activity activity;
    final String params;

    LoginFailRunnable(QCSdkMain owner, Activity activity, String params) {
        this.owner = owner;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new LoginFailRetryRunnable(this));
    }
}
