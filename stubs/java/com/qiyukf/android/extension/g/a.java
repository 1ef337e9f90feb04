package com.qiyukf.android.extension.g;

import android.util.Log;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * Logger, writing to the Android log.
 */
public final class a {
    private static final String TAG = "ServiceKeeper";

    /** Whether debug messages are logged. */
    public static boolean a() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void a(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void b(String msg) {
        Log.i(TAG, msg);
    }

    public static void c(String msg) {
        Log.w(TAG, msg);
    }
}
