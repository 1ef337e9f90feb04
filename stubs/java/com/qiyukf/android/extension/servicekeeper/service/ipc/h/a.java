package com.qiyukf.android.extension.servicekeeper.service.ipc.h;

import android.os.IBinder;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * Client binder handed to the server with its config.
 */
public class a {
    final h config;
    final IBinder binder;

    public a(h config, IBinder binder) {
        this.config = config;
        this.binder = binder;
    }
}
