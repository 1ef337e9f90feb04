/*
 * A singleton error tracker: init stores the log URL, and trackHttpError writes the error text as
 * a warning under the tag HttpRequestDelegate only when the stored URL is non-null. Calls made
 * before init, or after init with a null URL, are dropped.
 */
package com.privirix.android.tracker.http;

import android.app.Application;
import android.util.Log;

/**
 * Entry point of the HTTP error tracker. Tracker back ends are separate modules and none is
 * part of this build, so after init each tracked error is written to the log.
 */
public class HttpRequestDelegate {
    private static final String TAG = "HttpRequestDelegate";
    private static HttpRequestDelegate sInstance = new HttpRequestDelegate();

    private String logUrl = null;

    public static HttpRequestDelegate getInstance() {
        return sInstance;
    }

    private HttpRequestDelegate() {
    }

    public void registerServiceImpls() {
    }

    public void init(Application application, String logUrl) {
        this.logUrl = logUrl;
    }

    public void trackHttpError(String error) {
        if (logUrl != null) {
            Log.w(TAG, error);
        }
    }
}
