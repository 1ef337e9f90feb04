/*
 * Passes the config result to onAgreementResult with isInit true, so a non-null result saves the
 * agreed versions and ends init without the dialog check.
 */
package com.privirix.qcsdk;

// Runs onAgreementResult with isInit=true on UI thread
class LoginResultRunnable implements Runnable {
    final LoginCallback callback;
    final Object value;

    LoginResultRunnable(LoginCallback callback, Object value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.owner.onAgreementResult(callback.activity, value, callback.params, true);
    }
}
