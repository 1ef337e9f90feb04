/*
 * Holds the quick-login callback and, when run, posts a ConnectFailedUiRunnable through
 * CtxUtil.runOnUIThread to finish a failed connection.
 */
package com.privirix.qcsdk.login;

import com.privirix.android.channel.util.CtxUtil;

class ConnectFailedRunnable implements Runnable {

    final QuickLoginCallback callback;

    ConnectFailedRunnable(QuickLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new ConnectFailedUiRunnable(this));
    }
}
