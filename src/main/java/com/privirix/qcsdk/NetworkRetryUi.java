/*
 * One of the two tasks of ConfigCallback's network-error dialog. It posts NetworkRetryTask to the
 * UI thread.
 */
package com.privirix.qcsdk;

import com.privirix.android.channel.util.CtxUtil;

class NetworkRetryUi implements Runnable {
    final ConfigCallback configCallback;

    NetworkRetryUi(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new NetworkRetryTask(this));
    }
}
