/*
 * Routes show and cancel to a ToastWindow built from the application and this toast, which
 * supplies the settings held in BaseToast.
 */
package com.privirix.qcsdk.login;

import android.app.Application;

public class DelegatingToast extends BaseToast {
    private final ToastWindow window;

    public DelegatingToast(Application context) {
        this.window = new ToastWindow(context, this);
    }

    @Override
    public void cancel() {
        this.window.cancel();
    }

    @Override
    public void show() {
        this.window.show();
    }
}
