/*
 * Builds and shows the real-name error dialog, counting failed submissions in the callback's
 * RealNameParams and switching to a manual-certification offer once the count passes two.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;

import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.R;

class InputErrorRunnable implements Runnable {

    final RealNameCallback callback;

    final int code;

    final Activity activity;

    final String text;

    InputErrorRunnable(RealNameCallback callback, int code, Activity activity, String text) {
        this.callback = callback;
        this.code = code;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // A 401 leaves the counter as it is, so it never moves the user toward manual
        // certification.
        if (401 != code) {
            ++callback.params.attempts;
        }

        String content = text;
        if (callback.params.attempts > 2) {
            content += activity.getString(R.string.qc_sdk_real_name_error_input_tip);
        }
        // With attempts at 2 and a code-400 reply, the count becomes 3, so the dialog shows the
        // text plus the tip and a labeled confirm button; at 2 or less it shows the plain text and
        // a null label.
        AlertDialogHelper.create(callback.task.getActivity(), activity.getString(R.string.qc_sdk_real_name), callback.params.attempts <= 2 ? text : content)
                .setConfirmButton(callback.params.attempts > 2 ? activity.getString(R.string.qc_sdk_go_artificial_certification) : null,
                new InputErrorDialogRunnable(this)).show();
    }
}
