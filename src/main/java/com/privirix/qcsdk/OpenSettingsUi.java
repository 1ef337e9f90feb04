/*
 * The settings task of ConfigCallback's network-error dialog. It posts OpenSettingsTask to the UI
 * thread.
 */
package com.privirix.qcsdk;

import com.privirix.android.channel.util.CtxUtil;

class OpenSettingsUi implements Runnable {
    final ConfigCallback configCallback;

    OpenSettingsUi(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new OpenSettingsTask(this));
    }
}
