package com.qiyukf.android.extension.servicekeeper.service.ipc.h;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * IPC client config.
 */
public class h {
}
