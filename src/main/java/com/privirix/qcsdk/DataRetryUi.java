/*
 * Passed by ConfigCallback as parseResponse's errorTask for the null or non-200 message. It posts
 * DataRetryTask to the UI thread.
 */
package com.privirix.qcsdk;

import com.privirix.android.channel.util.CtxUtil;

class DataRetryUi implements Runnable {
    final ConfigCallback configCallback;

    DataRetryUi(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new DataRetryTask(this));
    }
}
