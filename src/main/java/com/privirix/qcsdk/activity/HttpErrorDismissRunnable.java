/*
 * Dismiss action for the network-error dialog; run is empty, so nothing follows the dialog.
 */
package com.privirix.qcsdk.activity;

class HttpErrorDismissRunnable implements Runnable {

    final AccountExistsCallback parent;

    HttpErrorDismissRunnable(AccountExistsCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
    }
}
