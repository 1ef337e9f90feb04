/*
 * Confirm action of the null-reply real-name dialog: it reports a real-name failure with an empty
 * JSON object.
 */
package com.privirix.qcsdk.login;

import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.SDKPubConst;

class ShowRealNameCallbackRunnable implements Runnable {

    final ShowRealNameDialogRunnable parent;

    ShowRealNameCallbackRunnable(ShowRealNameDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        QCPlatformEx.getInstance().callback(SDKPubConst.FuncRealName, SDKPubConst.ResultFailed, "{}");
    }
}
