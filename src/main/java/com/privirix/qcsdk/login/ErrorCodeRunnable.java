/*
 * Carries a non-200 quick-login code and the matching {code, message} JSON, and on run hands
 * itself to ErrorCodeUiRunnable through CtxUtil.runOnUIThread.
 */
package com.privirix.qcsdk.login;

import com.privirix.android.channel.util.CtxUtil;

import org.json.JSONObject;

class ErrorCodeRunnable implements Runnable {

    final QuickLoginCallback callback;

    final int code;

    final JSONObject errorObject;

    ErrorCodeRunnable(QuickLoginCallback callback, int code, JSONObject errorObject) {
        this.callback = callback;
        this.code = code;
        this.errorObject = errorObject;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new ErrorCodeUiRunnable(this));
    }
}
