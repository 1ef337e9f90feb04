/*
 * Forwards each message to the wrapped Handler's handleMessage and catches BadTokenException and
 * IllegalStateException. A failed window operation is then printed instead of crashing the thread.
 */
package com.privirix.qcsdk.login;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

final class SafeHandler extends Handler {

    private final Handler wrapped;

    SafeHandler(Handler base) {
        wrapped = base;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            wrapped.handleMessage(msg);
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
