package com.qiyukf.android.extension.c;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * Object helper.
 */
public final class c {

    /** Null-safe equals. */
    public static boolean a(Object x, Object y) {
        return x == null ? y == null : x.equals(y);
    }
}
