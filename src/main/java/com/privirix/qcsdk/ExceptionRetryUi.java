/*
 * Runs as the task of the dialog ConfigCallback shows when reading a config field throws, and
 * posts ExceptionRetryTask to the UI thread.
 */
package com.privirix.qcsdk;

import com.privirix.android.channel.util.CtxUtil;

class ExceptionRetryUi implements Runnable {
    final ConfigCallback configCallback;

    ExceptionRetryUi(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new ExceptionRetryTask(this));
    }
}
