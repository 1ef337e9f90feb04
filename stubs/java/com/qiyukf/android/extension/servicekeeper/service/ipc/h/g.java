package com.qiyukf.android.extension.servicekeeper.service.ipc.h;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * IPC server interface (attach/detach a client) and its Binder stub.
 */
public interface g {
    void a(h config, com.qiyukf.android.extension.servicekeeper.service.ipc.h.a client, c reply) throws RemoteException;

    void b(h config, com.qiyukf.android.extension.servicekeeper.service.ipc.h.a client, c reply) throws RemoteException;

    abstract class a extends Binder implements g {

        /** The server behind a bound binder, or null when the binder is none. */
        public static g a(IBinder binder) {
            return binder instanceof g ? (g) binder : null;
        }
    }
}
