/*
 * Final step of the activation retry chain, run through CtxUtil.runOnUIThread. If retries remain,
 * it calls reportActivateWithRetry again with one less. At zero it reports activation without
 * checking the OAID again.
 */
package com.privirix.qcsdk;

import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;

// Third level: checks retry count and calls reportActivate or retry
class ActivateCheckRunnable implements Runnable {
    final ActivateUiRunnable ui;

    ActivateCheckRunnable(ActivateUiRunnable ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        ActivateRetryRunnable outer = ui.delay.retry;
        int i = outer.retryCount;
        if (i > 0) {
            outer.owner.reportActivateWithRetry(outer.activity, i - 1);
        } else {
            QCLog.i("QCPlatEx", "开始reportActivate");
            QCSdkToolkit.reportActivateData(ui.delay.retry.activity.getApplicationContext(),
                    ConfigManager.getSettings().getGameVersion());
        }
    }
}
