/*
 * Dialog action for a non-200 preorder reply without a custom title and button; runs
 * ServerErrorReport on the UI thread.
 */
package com.privirix.qcsdk.login;

import com.privirix.android.channel.util.CtxUtil;

class ServerErrorHandler implements Runnable {
    final OrderCallback orderCallback;
    ServerErrorHandler(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new ServerErrorReport(this));
    }
}
