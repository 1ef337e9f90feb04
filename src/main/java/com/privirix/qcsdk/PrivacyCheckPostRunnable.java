/*
 * Posted by PrivacyCheckRunnable; asks tryGetOaid for an OAID, then continues in
 * PrivacyCheckUiRunnable on the activity's UI thread.
 */
package com.privirix.qcsdk;

// Posted when OAID is empty: calls tryGetOaid
class PrivacyCheckPostRunnable implements Runnable {
    final PrivacyCheckRunnable check;

    PrivacyCheckPostRunnable(PrivacyCheckRunnable check) {
        this.check = check;
    }

    @Override
    public void run() {
        check.owner.tryGetOaid(check.activity, new PrivacyCheckUiRunnable(this));
    }
}
