/*
 * Logs the user out through AccountManager, but only when the carried server code is 401 and the
 * uploader still holds a live activity; otherwise it does nothing.
 */
package com.privirix.qcsdk.plugin;

import com.privirix.qcsdk.AccountManager;

import java.net.HttpURLConnection;

class ReLoginRunnable implements Runnable {
    final UnauthorizedHandler handler;

    ReLoginRunnable(UnauthorizedHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (HttpURLConnection.HTTP_UNAUTHORIZED != handler.code) return;
        if (handler.uploader.activityRef == null) return;
        if (handler.uploader.activityRef.get() == null) return;
        AccountManager.getInstance().logoutWithCallback(handler.uploader.activityRef.get(), null);
    }
}
