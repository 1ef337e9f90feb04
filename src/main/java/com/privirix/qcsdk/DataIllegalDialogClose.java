/*
 * Runs as the task of the data-illegal message and posts DataIllegalRetry to the UI thread.
 */
package com.privirix.qcsdk;

import com.privirix.android.channel.util.CtxUtil;

class DataIllegalDialogClose implements Runnable {
    final DataIllegalDialog dialog;

    DataIllegalDialogClose(DataIllegalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new DataIllegalRetry(this));
    }
}
