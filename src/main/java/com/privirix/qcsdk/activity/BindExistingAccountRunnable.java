/*
 * Opens BindAccountDialogActivity for the number the server reported as existing. It walks three
 * parent links (dialog runnable, result runnable, callback) to reach the activity and the typed
 * account, and passes the account as "acct".
 */
package com.privirix.qcsdk.activity;

import android.content.Intent;

import com.privirix.qcsdk.util.ActivityUtil;

class BindExistingAccountRunnable implements Runnable {

    final AccountExistsDialogRunnable parent;

    BindExistingAccountRunnable(AccountExistsDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Intent intent = new Intent(parent.parent.parent.activity, BindAccountDialogActivity.class);
        intent.putExtra("acct", parent.parent.parent.account);
        intent.putExtra("isBackState", true);
        ActivityUtil.startBaseActivityWithoutSlide(parent.parent.parent.activity, intent, 0);
    }
}
