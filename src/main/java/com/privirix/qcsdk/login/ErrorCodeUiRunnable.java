/*
 * Handles a non-200 quick-login reply: code 401 logs the account out and forwards the server's
 * error JSON, and any other code stops the auth screen's loading state and reports failure with an
 * empty object.
 */
package com.privirix.qcsdk.login;

import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.QuickLoginAuthActivity;
import com.privirix.qcsdk.activity.SDKPubConst;

class ErrorCodeUiRunnable implements Runnable {

    final ErrorCodeRunnable parent;

    ErrorCodeUiRunnable(ErrorCodeRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // For example, code 401 sends {"code":401,"message":...} to the login callback without
        // touching the activity, while code 500 sends "{}".
        if (401 == parent.code) {
            AccountManager.getInstance().logoutManually();
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, parent.errorObject.toString());
        } else {
            if (!parent.callback.task.getActivity().isFinishing()) {
                if (parent.callback.task.getActivity() instanceof QuickLoginAuthActivity) {
                    ((QuickLoginAuthActivity) parent.callback.task.getActivity()).stopLoading();
                }
            }
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
        }
    }
}
