package com.qiyukf.android.extension.servicekeeper.service.ipc.b;

import com.qiyukf.android.extension.servicekeeper.service.ipc.a.c;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.g;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.h;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * IPC client, implemented by b.java.
 */
public interface a {
    /** Binds. */
    void a();

    void a(c serviceKeeper);

    void b(c serviceKeeper);

    /** Unbinds. */
    void b();

    g c();

    h d();
}
