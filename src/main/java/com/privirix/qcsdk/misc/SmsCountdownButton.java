/*
 * Drives a resend countdown on a button. startCountdown runs a Tick that stores the seconds here
 * and posts a PostTick. Its Repost calls updateButton once per second, lowering secondsLeft each
 * time until it reaches zero. With 3 seconds, the label shows 3, 2 and 1 while the button is
 * disabled, then the button is enabled with the given text.
 */
package com.privirix.qcsdk.misc;

import android.widget.Button;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;

public final class SmsCountdownButton {
    public Button button;
    int secondsLeft = 0;

    public void startCountdown(String text, int seconds) {
        CtxUtil.runOnUIThread(new Tick(this, seconds, text));
    }

    public void updateButton(Button control, String text) {
        // The control is stored even when null, so later ticks reuse whatever control was passed
        // last.
        button = control;
        if (control == null) return;

        if (secondsLeft <= 0) {
            control.setEnabled(true);
            control.setText(text);
            control.setTextColor(QCSdkUIConfigUtil.getQcSdkSmallBtnTextColor());
        } else {
            control.setEnabled(false);
            control.setText(CtxUtil.getLocalizedString(R.string.qc_sdk_login_send_again) + "(" + secondsLeft + CtxUtil.getLocalizedString(R.string.qc_sdk_second) + ")");
            control.setTextColor(QCSdkUIConfigUtil.getQcSdkTextLightColor());
        }
    }
}
