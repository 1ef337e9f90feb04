package com.qiyukf.android.extension.servicekeeper.service.ipc.a;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * Service keeper, which gives the handler for a service id.
 */
public interface c {
    d b(String serviceUniqueId);
}
