/*
 * Ends the data-illegal chain by calling fetchConfig with the activity and callback reached
 * through the dialog, UI and ConfigCallback references.
 */
package com.privirix.qcsdk;

class DataIllegalRetry implements Runnable {
    final DataIllegalDialogClose dialogClose;

    DataIllegalRetry(DataIllegalDialogClose dialogClose) {
        this.dialogClose = dialogClose;
    }

    @Override
    public void run() {
        dialogClose.dialog.illegalUi.configCallback.configManager.fetchConfig(
                dialogClose.dialog.illegalUi.configCallback.activity,
                dialogClose.dialog.illegalUi.configCallback.callback);
    }
}
