/*
 * Runs after tryGetOaid and posts ActivateUiRunnable on the owner's handler; retryCount 3, 2, 1
 * and 0 wait 500, 1000, 1500 and 0 ms.
 */
package com.privirix.qcsdk;

// After tryGetOaid — schedules delayed activate
class ActivateDelayRunnable implements Runnable {
    final ActivateRetryRunnable retry;

    ActivateDelayRunnable(ActivateRetryRunnable retry) {
        this.retry = retry;
    }

    @Override
    public void run() {
        // 剩余重试次数越少，延时越长
        retry.owner.handler.postDelayed(new ActivateUiRunnable(this),
                (retry.retryCount > 0 ? (4 - retry.retryCount) : 0) * 500);
    }
}
