/*
 * Retries after a transport error by calling fetchConfig with the activity and callback saved in
 * ConfigCallback.
 */
package com.privirix.qcsdk;

class NetworkRetryTask implements Runnable {
    final NetworkRetryUi retryUi;

    NetworkRetryTask(NetworkRetryUi retryUi) {
        this.retryUi = retryUi;
    }

    @Override
    public void run() {
        retryUi.configCallback.configManager.fetchConfig(retryUi.configCallback.activity,
                retryUi.configCallback.callback);
    }
}
