/*
 * Finishes a quick login whose reply body was null: it stops the loading state of a live
 * QuickLoginAuthActivity and reports a login failure with an empty JSON object.
 */
package com.privirix.qcsdk.login;

import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.QuickLoginAuthActivity;
import com.privirix.qcsdk.activity.SDKPubConst;

class NullResponseUiRunnable implements Runnable {

    final NullResponseRunnable parent;

    NullResponseUiRunnable(NullResponseRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (!parent.callback.task.getActivity().isFinishing()) {
            if (parent.callback.task.getActivity() instanceof QuickLoginAuthActivity) {
                ((QuickLoginAuthActivity) parent.callback.task.getActivity()).stopLoading();
            }
        }
        // Runs even when the activity is finishing, so the caller always hears of the failure.
        QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
    }
}
