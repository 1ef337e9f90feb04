/*
 * Runs on the UI thread after MalformedResponseRunnable posts it. It ends the real-name flow by
 * sending the platform callback the real-name function id, the failed result, and an empty JSON
 * object as data.
 */
package com.privirix.qcsdk.login;

import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.SDKPubConst;

class MalformedResponseUiRunnable implements Runnable {

    final MalformedResponseRunnable parent;

    MalformedResponseUiRunnable(MalformedResponseRunnable parent) {
        this.parent = parent;
    }

    /**
     * Reports the same -2 failure code as the other real-name error paths.
     */
    @Override
    public void run() {
        QCPlatformEx.getInstance().callback(SDKPubConst.FuncRealName, SDKPubConst.ResultFailed, "{}");
    }
}
