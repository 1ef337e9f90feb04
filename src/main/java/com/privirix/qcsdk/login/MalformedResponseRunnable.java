/*
 * Does no reporting itself: run() only posts a MalformedResponseUiRunnable to the UI thread and
 * passes this instance to it as the parent.
 */
package com.privirix.qcsdk.login;

import com.privirix.android.channel.util.CtxUtil;

/**
 * Confirm action of the malformed-response dialog. The reporting runs on the UI thread.
 */
class MalformedResponseRunnable implements Runnable {

    final RealNameCallback callback;

    MalformedResponseRunnable(RealNameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new MalformedResponseUiRunnable(this));
    }
}
