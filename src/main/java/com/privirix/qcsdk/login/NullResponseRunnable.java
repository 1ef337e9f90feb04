/*
 * Holds the quick-login callback and, when run, posts a NullResponseUiRunnable through
 * CtxUtil.runOnUIThread after an empty reply.
 */
package com.privirix.qcsdk.login;

import com.privirix.android.channel.util.CtxUtil;

class NullResponseRunnable implements Runnable {

    final QuickLoginCallback callback;

    NullResponseRunnable(QuickLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new NullResponseUiRunnable(this));
    }
}
