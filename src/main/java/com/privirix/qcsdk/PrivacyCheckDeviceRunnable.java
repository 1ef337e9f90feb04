/*
 * Last step of the OAID fetch started by PrivacyCheckRunnable, run on the activity's UI thread: it
 * starts activation reporting with three retries when a retry is flagged or no device_id is
 * stored.
 */
package com.privirix.qcsdk;

import android.text.TextUtils;

import com.privirix.qcsdk.util.EncryptedPrefs;

// Third level: checks device id and calls reportActivateWithRetry
class PrivacyCheckDeviceRunnable implements Runnable {
    final PrivacyCheckUiRunnable ui;

    PrivacyCheckDeviceRunnable(PrivacyCheckUiRunnable ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        String deviceIdValue = EncryptedPrefs.getInstance().getValue("device_id");
        if (ui.post.check.owner.needRetryInitDeviceId || TextUtils.isEmpty(deviceIdValue)) {
            ui.post.check.owner.reportActivateWithRetry(ui.post.check.activity, 3);
        }
    }
}
