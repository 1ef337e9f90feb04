/*
 * First step of the activation retry chain, posted by reportActivateWithRetry when no OAID is
 * known: it asks tryGetOaid for one, continues in ActivateDelayRunnable and keeps the retry count
 * for later steps.
 */
package com.privirix.qcsdk;

import android.app.Activity;

// reportActivateWithRetry outer: tries OAID first
class ActivateRetryRunnable implements Runnable {
    final QCSdkMain owner;
    final Activity activity;
    final int retryCount;

    ActivateRetryRunnable(QCSdkMain owner, Activity activity, int retryCount) {
        this.owner = owner;
        this.activity = activity;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        owner.tryGetOaid(activity, new ActivateDelayRunnable(this));
    }
}
