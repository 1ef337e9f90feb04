/*
 * Dialog action for a null or malformed preorder reply; hands the status report to
 * NullResponseReport on the UI thread.
 */
package com.privirix.qcsdk.login;

import com.privirix.android.channel.util.CtxUtil;

class NullResponseHandler implements Runnable {
    final OrderCallback orderCallback;
    NullResponseHandler(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new NullResponseReport(this));
    }
}
