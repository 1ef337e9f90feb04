/*
 * Dismiss action for the bad-response dialog; run is empty, so nothing follows the dialog.
 */
package com.privirix.qcsdk.activity;

class InvalidResponseDismissRunnable implements Runnable {

    final AccountExistsCallback parent;

    InvalidResponseDismissRunnable(AccountExistsCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
    }
}
