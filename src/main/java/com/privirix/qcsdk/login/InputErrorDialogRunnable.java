/*
 * Confirm action of the real-name error dialog: it first reports a real-name failure, then logs
 * out on code 401 or, after more than two counted failures, opens the manual certification screen
 * filled with the entered name and ID number.
 */
package com.privirix.qcsdk.login;

import android.content.Intent;

import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.ArtificialCertificationDialogActivity;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.util.ActivityUtil;

class InputErrorDialogRunnable implements Runnable {

    final InputErrorRunnable parent;

    InputErrorDialogRunnable(InputErrorRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        QCPlatformEx.getInstance().callback(SDKPubConst.FuncRealName, SDKPubConst.ResultFailed, "{}");
        if (401 == parent.code) {
            AccountManager.getInstance().logoutWithCallback(parent.activity, null);
        } else {
            // InputErrorRunnable raises attempts only for non-401 codes, so with a counter
            // starting at 0 this opens on the third such failure and on every later one.
            if (parent.callback.params.attempts > 2) {
                Intent intent = new Intent(parent.activity, ArtificialCertificationDialogActivity.class);
                intent.putExtra("name", parent.callback.params.name);
                intent.putExtra("idCard", parent.callback.params.idCard);
                intent.putExtra("isBackState", true);
                ActivityUtil.startBaseActivityWithoutSlide(parent.activity, intent, 0);
            }
        }
    }
}
