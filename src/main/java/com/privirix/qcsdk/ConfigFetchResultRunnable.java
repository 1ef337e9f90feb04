/*
 * Carries the fetched config result and the callback's activity, params and flag into
 * onAgreementResult, run on the UI thread by ConfigFetchCallback.
 */
package com.privirix.qcsdk;

// Runs onAgreementResult on UI thread
class ConfigFetchResultRunnable implements Runnable {
    final ConfigFetchCallback callback;
    final Object value;

    ConfigFetchResultRunnable(ConfigFetchCallback callback, Object value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.owner.onAgreementResult(callback.activity, value, callback.params, callback.initFlag);
    }
}
