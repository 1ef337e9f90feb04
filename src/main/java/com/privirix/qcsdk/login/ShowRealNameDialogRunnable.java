/*
 * Shows the real-name dialog with a failure text on the given activity, after a null reply, and
 * reports the failure once the user confirms it.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;

import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.R;

class ShowRealNameDialogRunnable implements Runnable {

    final Activity activity;

    final String text;

    final RealNameCallback callback;

    ShowRealNameDialogRunnable(RealNameCallback callback, Activity activity, String text) {
        this.callback = callback;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // A null label is passed for the confirm button, with ShowRealNameCallbackRunnable as its
        // action.
        AlertDialogHelper.create(activity, activity.getString(R.string.qc_sdk_real_name), text)
                .setConfirmButton(null, new ShowRealNameCallbackRunnable(this)).show();
    }
}
