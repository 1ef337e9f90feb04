/*
 * Dialog action after a failed preorder request: moves the status report onto the UI thread
 * through NetworkErrorReport.
 */
package com.privirix.qcsdk.login;

import com.privirix.android.channel.util.CtxUtil;

class NetworkErrorHandler implements Runnable {
    final OrderCallback orderCallback;
    NetworkErrorHandler(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new NetworkErrorReport(this));
    }
}
