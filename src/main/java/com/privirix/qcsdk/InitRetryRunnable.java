/*
 * Run on the UI thread by onActivityResult after the user agrees in a check-only welcome dialog.
 * With an OAID already cached, it decides at once whether to report activation. Otherwise it posts
 * InitRetryPostRunnable, which fetches an OAID through tryGetOaid and ends in
 * InitRetryCheckRunnable making the same decision.
 */
package com.privirix.qcsdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.privirix.qcsdk.util.DeviceInfoCache;
import com.privirix.qcsdk.util.EncryptedPrefs;

// Runnable in onActivityResult: retry OAID then maybe reportActivate
class InitRetryRunnable implements Runnable {
    final QCSdkMain owner;
    final Activity activity;

    InitRetryRunnable(QCSdkMain owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(DeviceInfoCache.getInstance().getOaid())) {
            if (owner.handler == null) {
                owner.handler = new Handler();
            }
            owner.handler.post(new InitRetryPostRunnable(this));
        } else {
            String deviceIdValue = EncryptedPrefs.getInstance().getValue("device_id");
            if (owner.needRetryInitDeviceId || TextUtils.isEmpty(deviceIdValue)) {
                owner.reportActivateWithRetry(activity, 3);
            }
        }
    }
}
