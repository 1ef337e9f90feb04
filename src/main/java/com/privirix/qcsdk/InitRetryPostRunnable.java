package com.privirix.qcsdk;

// Posted when OAID is empty: calls tryGetOaid with continuation
class InitRetryPostRunnable implements Runnable {
    final InitRetryRunnable retry;

    InitRetryPostRunnable(InitRetryRunnable retry) {
        this.retry = retry;
    }

    /**
     * Starts the OAID fetch; the continuation runs whether or not it succeeds.
     */
    @Override
    public void run() {
        retry.owner.tryGetOaid(retry.activity, new InitRetryUiRunnable(this));
    }
}
