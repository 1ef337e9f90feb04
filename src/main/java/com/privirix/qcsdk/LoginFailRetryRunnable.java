package com.privirix.qcsdk;

// Inner: retries loginWithParams on the UI thread
class LoginFailRetryRunnable implements Runnable {
    final LoginFailRunnable fail;

    LoginFailRetryRunnable(LoginFailRunnable fail) {
        this.fail = fail;
    }

    /**
     * Runs the login again with the original activity and params.
     */
    @Override
    public void run() {
        fail.owner.loginWithParams(fail.activity, fail.params);
    }
}
