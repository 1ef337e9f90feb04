/*
 * Run on the UI thread at the end of checkPrivacy when no welcome dialog is needed. With a cached
 * OAID it checks at once whether activation must be reported. Otherwise it queues an OAID fetch
 * whose chain ends in PrivacyCheckDeviceRunnable making the same check.
 */
package com.privirix.qcsdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.privirix.qcsdk.util.DeviceInfoCache;
import com.privirix.qcsdk.util.EncryptedPrefs;

// Runs after checkPrivacy: fetches OAID if missing, then reports activation
class PrivacyCheckRunnable implements Runnable {
    final QCSdkMain owner;
    final Activity activity;

    PrivacyCheckRunnable(QCSdkMain owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        // OAID 为空时先尝试获取
        if (TextUtils.isEmpty(DeviceInfoCache.getInstance().getOaid())) {
            if (owner.handler == null) {
                owner.handler = new Handler();
            }
            owner.handler.post(new PrivacyCheckPostRunnable(this));
        } else {
            String deviceIdValue = EncryptedPrefs.getInstance().getValue("device_id");
            // Activation is reported when needRetryInitDeviceId is set or no device_id is stored
            // yet, starting with three retries.
            if (owner.needRetryInitDeviceId || TextUtils.isEmpty(deviceIdValue)) {
                owner.reportActivateWithRetry(activity, 3);
            }
        }
    }
}
