package com.privirix.qcsdk.login;

import com.privirix.qcsdk.QCPlatformEx;

/**
 * Confirm action of the null-body real-name dialog.
 */
class ShowRealNameCallbackRunnable implements Runnable {

    final ShowRealNameDialogRunnable parent;

    ShowRealNameCallbackRunnable(ShowRealNameDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        QCPlatformEx.getInstance().callback(10, -2, "{}");
    }
}
