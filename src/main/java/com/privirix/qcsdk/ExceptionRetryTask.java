/*
 * Calls fetchConfig again with the original activity and callback, leaving state unchanged until
 * fetchConfig sets it to 1.
 */
package com.privirix.qcsdk;

class ExceptionRetryTask implements Runnable {
    final ExceptionRetryUi retryUi;

    ExceptionRetryTask(ExceptionRetryUi retryUi) {
        this.retryUi = retryUi;
    }

    @Override
    public void run() {
        retryUi.configCallback.configManager.fetchConfig(retryUi.configCallback.activity,
                retryUi.configCallback.callback);
    }
}
