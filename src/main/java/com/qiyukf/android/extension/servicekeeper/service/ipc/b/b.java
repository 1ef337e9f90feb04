/*
 * Client end of a binder link to IPCCommunicationAndroidService. a() builds a wrapper around
 * clientBinder and passes serviceConnection to IPCCommunicationAndroidService.a. b() detaches,
 * passes the same connection to IPCCommunicationAndroidService.b and clears the keepers. Calls on
 * clientBinder go by unique id to each registered c whose b(id) returns an a.a.a handler. On
 * connect the server gets config and the wrapper, and ready becomes true when its callback runs,
 * which then calls c() on each live weak listener. A disconnect detaches, notifies and binds
 * again.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qiyukf.android.extension.servicekeeper.service.ipc.a.c;
import com.qiyukf.android.extension.servicekeeper.service.ipc.a.d;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.e;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.g;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.h;
import com.qiyukf.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * <p>IPC client binder.</p>
 */
public class b implements com.qiyukf.android.extension.servicekeeper.service.ipc.b.a {
    private final static String TAG = b.class.getSimpleName();

    private h config;

    /**
     * Reset to false on each connect and disconnect, and set to true only from server callbacks.
     */
    private boolean ready;
    /**
     * Follows the service connection, and is also cleared by detach and b().
     */
    private boolean connected;

    /**
     * Created anew by each bind and nulled by detach. onServiceConnected throws when it is null.
     */
    private com.qiyukf.android.extension.servicekeeper.service.ipc.h.a binderWrapper;

    /**
     * CopyOnWriteArraySet keeps registration order and drops duplicates, and incoming calls are
     * dispatched in that order, on the binder thread, over a snapshot.
     */
    private Set<c> serviceKeepers = new CopyOnWriteArraySet<c>();

    /**
     * Proxy from the latest connection. It is null before the first connect and after detach, and
     * c() returns it as it stands.
     */
    private g ipcServer;

    /**
     * Created on first registration. It holds weak references in insertion order, and collected
     * entries are skipped but never removed.
     */
    private Set<WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a>> listeners;

    private Context context;


    /**
     * <p>Constructor.</p>
     *
     * @param context a {@link Context} object.
     * @param config a {@link h} object.
     */
    public b(Context context, h config) {
        this.context = context;
        this.config = config;
    }

    /** {@inheritDoc} */
    @Override
    public final void a() {
        bind();
    }

    /**
     * A new wrapper is built before each bind, so a rebind from f() never reuses the one that
     * detach cleared.
     */
    private void bind() {
        binderWrapper = new com.qiyukf.android.extension.servicekeeper.service.ipc.h.a(config, clientBinder);
        IPCCommunicationAndroidService.a(context, serviceConnection);
    }

    /** {@inheritDoc} */
    @Override
    public final void a(c listener) {
        serviceKeepers.add(listener);
    }

    /** {@inheritDoc} */
    @Override
    public final void b(c listener) {
        serviceKeepers.remove(listener);
    }

    private final IBinder clientBinder = new com.qiyukf.android.extension.servicekeeper.service.ipc.h.b.a() {

        @Override
        public final void a(String serviceUniqueId, e p) throws RemoteException {
            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]clientBinder, onReceive, type: " + serviceUniqueId + ", p: " + p + ", pid: " + android.os.Process.myPid());
            if (com.qiyukf.android.extension.c.a.a(serviceKeepers)) {
                return;
            }

            boolean serviceKeeperFound = false;

            // Every keeper whose handler for the id is an a.a.a receives p, so two matching
            // keepers both get the call. Others are skipped, and if none matches, only a log line
            // is written.
            for (c listener : serviceKeepers) {
                d serviceHandler = listener.b(serviceUniqueId);

                if (serviceHandler instanceof com.qiyukf.android.extension.servicekeeper.service.ipc.a.a.a) {
                    serviceKeeperFound = true;
                    com.qiyukf.android.extension.servicekeeper.service.ipc.a.a.a rh = (com.qiyukf.android.extension.servicekeeper.service.ipc.a.a.a) serviceHandler;
                    rh.a(p);
                }
            }
            if (!serviceKeeperFound) {
                com.qiyukf.android.extension.g.a.c("[IPCClientBinder]binder.onReceive, the service uniqueId[" + serviceUniqueId + "] not found !, bindServiceKeepers.size: " + serviceKeepers.size());
            }

        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            connected = true;
            // Cleared first, so ready stays false until the server callback below runs.
            ready = false;

            ipcServer = g.a.a(service);

            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]serviceConnection.onServiceConnected, ipcServer: " + ipcServer);
            // bind always sets the wrapper before binding, so it is null here only after a detach
            // has run.
            if (binderWrapper == null) {
                throw new IllegalArgumentException("[" + TAG + "]serviceConnection.onServiceConnected, binderWrapper is null !");
            }

            e();

            try {
                // A null proxy skips the hand-off and leaves ready false.
                if (ipcServer != null) {
                    ipcServer.a(config, binderWrapper, new com.qiyukf.android.extension.servicekeeper.service.ipc.h.c.a() {

                        @Override
                        public final void a() throws RemoteException {
                            ready = true;

                            if (!com.qiyukf.android.extension.c.a.a(listeners)) {
                                for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> l : listeners) {
                                    if (l != null) {
                                        com.qiyukf.android.extension.servicekeeper.service.ipc.d.a listener = l.get();
                                        if (listener != null) {
                                            listener.c();
                                        }
                                    }
                                }
                            }
                        }

                    });
                }
            } catch (RemoteException e) {
                // A failed call is only logged. connected stays true and ready stays false.
                com.qiyukf.android.extension.g.a.a("[" + TAG + "]serviceConnection.onServiceConnected error: ", e);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]serviceConnection, onServiceDisconnected, name: " + name);
            connected = false;
            ready = false;

            // With no wrapper, the method returns before f(), so no rebind happens on this path.
            if (binderWrapper == null) {
                com.qiyukf.android.extension.g.a.c("[" + TAG + "]serviceConnection.onServiceDisconnected, binderWrapper is null !");
                return;
            }

            // Detach errors are logged so that f() still runs and rebinds.
            try {
                detach();
            } catch (Throwable e) {
                com.qiyukf.android.extension.g.a.a("[" + TAG + "]serviceConnection.onServiceDisconnected detach error: ", e);
            }

            f();
        }
    };

    /**
     * Returns at once unless both proxy and wrapper exist. Otherwise it calls ipcServer.b with the
     * same config and wrapper given on connect.
     */
    private void detach() throws RemoteException {
        if (ipcServer == null || binderWrapper == null) {
            return;
        }

        com.qiyukf.android.extension.g.a.a("[IPCClientBinder]detach...");
        connected = false;
        try {
            ipcServer.b(config, binderWrapper, new com.qiyukf.android.extension.servicekeeper.service.ipc.h.c.a() {
                @Override
                public final void a() throws RemoteException {
                    ready = true;

                    if (!com.qiyukf.android.extension.c.a.a(listeners)) {
                        for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> l : listeners) {
                            if (l != null) {
                                l.get();
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]detach, ipcServer.detach error: ", e);
        } finally {
            // 同时将ipcServer设置为空指针
            ipcServer = null;
            binderWrapper = null;
        }
    }

    protected final void e() {
        if (!com.qiyukf.android.extension.c.a.a(listeners)) {
            for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> endpoint : listeners) {
                if (endpoint != null) {
                    endpoint.get();
                }
            }
        }
    }

    /**
     * Rebinds through bind, which creates a fresh wrapper because detach has cleared the old one.
     */
    protected final void f() {
        com.qiyukf.android.extension.g.a.b("[IPCClientBinder]onServiceDisconnectedException, reconnect()...");
        notifyListenersDisconnected();

        /* 重连 */
        bind();
    }

    private void notifyListenersDisconnected() {
        if (com.qiyukf.android.extension.g.a.a()) {
            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]onServiceDisconnected...");
        }

        // 连接断开
        if (!com.qiyukf.android.extension.c.a.a(listeners)) {
            for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> endpoint : listeners) {
                if (endpoint != null) {
                    endpoint.get();
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void b() {
        // detach runs before unbinding, while the proxy still exists. No rebind follows, because
        // unbinding does not deliver onServiceDisconnected. A throwable is logged, and keepers are
        // cleared anyway.
        try {
            detach();

            IPCCommunicationAndroidService.b(context, serviceConnection);

            connected = false;
            notifyListenersDisconnected();

        } catch (Throwable e) {
            com.qiyukf.android.extension.g.a.a("[IIPCClientBinder]destroy, detach error, e: ", e);
        }

        serviceKeepers.clear();
    }

    /** {@inheritDoc} */
    @Override
    public final g c() {
        return ipcServer;
    }

    /**
     * <p>Getter for the field <code>config</code>.</p>
     *
     * @return a {@link h} object.
     */
    @Override
    public final h d() {
        return config;
    }

    /**
     * 注册监听器（以弱引用保存，已存在时忽略）
     */
    public final  void a(com.qiyukf.android.extension.servicekeeper.service.ipc.d.a listener) {
        if (listeners == null) {
            listeners = new LinkedHashSet<WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a>>();
        }

        // A collected entry's get() returns null, so it never matches a live listener and simply
        // stays in the set.
        for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> l : listeners) {
            if (com.qiyukf.android.extension.c.c.a(l.get(), listener)) {
                return;
            }
        }

        listeners.add(new WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a>(listener));
    }

}
