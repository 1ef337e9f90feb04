/*
 * Branches on the server's exists flag. An existing account gets the bind-or-cancel dialog. A new
 * one gets an SMS code request of type "register", whose callback starts the resend countdown on
 * the activity.
 */
package com.privirix.qcsdk.activity;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.AccountManager;

class ExistsResultRunnable implements Runnable {

    final AccountExistsCallback parent;
    final boolean exists;

    ExistsResultRunnable(AccountExistsCallback parent, boolean exists) {
        this.parent = parent;
        this.exists = exists;
    }

    @Override
    public void run() {
        if (exists) {
            CtxUtil.runOnUIThread(new AccountExistsDialogRunnable(this));
        } else {
            // send code
            AccountManager.getInstance().sendSmsCode(parent.activity, parent.account,
                    "register", new RegisterCheckCallback(this));
        }
    }
}
