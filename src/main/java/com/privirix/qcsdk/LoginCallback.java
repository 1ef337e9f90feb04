/*
 * Receives the config fetched when loginWithParams finds the config not ready. It moves the result
 * to the UI thread in LoginResultRunnable, which finishes init without re-checking the welcome
 * dialog.
 */
package com.privirix.qcsdk;

import android.app.Activity;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.misc.AsyncCallback;

// Config fetch callback in loginWithParams when configuration isn't initialized
class LoginCallback implements AsyncCallback<Object> {
    final QCSdkMain owner;
    final Activity activity;
    final String params;

    LoginCallback(QCSdkMain owner, Activity activity, String params) {
        this.owner = owner;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void execute(Object o) {
        CtxUtil.runOnUIThread(new LoginResultRunnable(this, o));
    }
}
