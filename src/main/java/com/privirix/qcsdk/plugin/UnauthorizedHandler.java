/*
 * Dialog callback from uploadImage that keeps the uploader and server code; when run, it posts a
 * ReLoginRunnable to the UI thread.
 */
package com.privirix.qcsdk.plugin;

import com.privirix.android.channel.util.CtxUtil;

class UnauthorizedHandler implements Runnable {
    final IdCardImageUploader uploader;
    final int code;

    UnauthorizedHandler(IdCardImageUploader uploader, int code) {
        this.uploader = uploader;
        this.code = code;
    }

    @Override
    public void run() {
        CtxUtil.runOnUIThread(new ReLoginRunnable(this));
    }
}
