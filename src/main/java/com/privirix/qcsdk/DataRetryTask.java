/*
 * Sets config state to -1, then calls fetchConfig again, which at once sets the state back to 1
 * before sending.
 */
package com.privirix.qcsdk;

class DataRetryTask implements Runnable {
    final DataRetryUi retryUi;

    DataRetryTask(DataRetryUi retryUi) {
        this.retryUi = retryUi;
    }

    @Override
    public void run() {
        retryUi.configCallback.configManager.config.setState(-1);
        retryUi.configCallback.configManager.fetchConfig(retryUi.configCallback.activity,
                retryUi.configCallback.callback);
    }
}
