package com.qiyukf.android.extension.servicekeeper.service.ipc.server;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * The IPC service. The stand-in has no service process, so it binds nothing.
 */
public class IPCCommunicationAndroidService {

    /** Would bind the connection to the service; there is none, so it never connects. */
    public static void a(Context context, ServiceConnection connection) {
    }

    /** Would unbind the connection; nothing was bound. */
    public static void b(Context context, ServiceConnection connection) {
    }
}
