package com.privirix.qcsdk.login;

import android.app.Application;

public interface ToastDispatcher {
    /**
     * 加入显示队列
     */
    void enqueue(ToastParams item);

    /**
     * ToastManager.setDispatcher calls this with the stored application.
     */
    void attach(Application context);
}
