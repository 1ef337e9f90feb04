/*
 * Shows an error dialog whose title, message and button label come from the preorder reply, built
 * on TaskDispatcher's fallback activity; OrderCallback posts it to the UI thread, and its button
 * runs ErrorDialogCallback.
 */
package com.privirix.qcsdk.login;

import com.privirix.qcsdk.activity.AlertDialogHelper;

class ErrorDialogTask implements Runnable {
    final OrderCallback orderCallback;
    final String title;
    final String message;
    final String button;
    ErrorDialogTask(OrderCallback orderCallback, String title, String message, String button) {
        this.orderCallback = orderCallback;
        this.title = title;
        this.message = message;
        this.button = button;
    }

    @Override
    public void run() {
        AlertDialogHelper
                .create(TaskDispatcher.getInstance().getFallbackActivity(), title, message)
                .setConfirmButton(button, new ErrorDialogCallback(this)).show();
    }
}
