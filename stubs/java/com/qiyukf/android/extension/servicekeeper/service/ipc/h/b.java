package com.qiyukf.android.extension.servicekeeper.service.ipc.h;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Stand-in (stubs/) for an internal of the Qiyu customer-service SDK (not a served package) that the
 * first commit's servicekeeper/service/ipc/b/b.java compiles against.
 * Client-side IPC interface and its Binder stub.
 */
public interface b {
    void a(String serviceUniqueId, e payload) throws RemoteException;

    abstract class a extends Binder implements b {
    }
}
