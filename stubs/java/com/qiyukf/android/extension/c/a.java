package com.qiyukf.android.extension.c;

import java.util.Collection;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * Collection helper.
 */
public final class a {

    /** True for a null or empty collection. */
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
