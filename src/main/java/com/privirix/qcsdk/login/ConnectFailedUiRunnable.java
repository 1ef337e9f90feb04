/*
 * Last step of a failed quick-login connection: it stops the loading state of the task's activity
 * if that activity is a QuickLoginAuthActivity, then reports a login failure with an empty JSON
 * object.
 */
package com.privirix.qcsdk.login;

import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.QuickLoginAuthActivity;
import com.privirix.qcsdk.activity.SDKPubConst;

class ConnectFailedUiRunnable implements Runnable {

    final ConnectFailedRunnable parent;

    ConnectFailedUiRunnable(ConnectFailedRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // A finishing activity is skipped, but the failure callback below still fires in every
        // case.
        if (!parent.callback.task.getActivity().isFinishing()) {
            if (parent.callback.task.getActivity() instanceof QuickLoginAuthActivity) {
                ((QuickLoginAuthActivity) parent.callback.task.getActivity()).stopLoading();
            }
        }
        QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
    }
}
