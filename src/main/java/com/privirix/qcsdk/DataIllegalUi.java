/*
 * Passed by ConfigCallback as parseResponse's dataTask. On a JSONException it posts
 * DataIllegalDialog to the UI thread.
 */
package com.privirix.qcsdk;

import com.privirix.android.channel.util.CtxUtil;

class DataIllegalUi implements Runnable {
    final ConfigCallback configCallback;

    DataIllegalUi(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new DataIllegalDialog(this));
    }
}
