package com.qiyukf.android.extension.servicekeeper.service.ipc.a.a;

import com.qiyukf.android.extension.servicekeeper.service.ipc.a.d;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.e;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * Handler that receives a payload.
 */
public interface a extends d {
    void a(e payload);
}
