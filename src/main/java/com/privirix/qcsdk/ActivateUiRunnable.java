package com.privirix.qcsdk;

import com.privirix.android.channel.util.CtxUtil;

// After post delay — posts to UI thread for reportActivate or retry
class ActivateUiRunnable implements Runnable {
    final ActivateDelayRunnable delay;

    ActivateUiRunnable(ActivateDelayRunnable delay) {
        this.delay = delay;
    }

    /**
     * After the delay, the check is moved onto the UI thread.
     */
    @Override
    public void run() {
        CtxUtil.runOnUIThread(new ActivateCheckRunnable(this));
    }
}
