/*
 * Runs on the UI thread after parseResponse hit a JSONException on the config reply. It sets
 * config state to -1, then shows the data-illegal message, whose task DataIllegalDialogClose leads
 * to a refetch.
 */
package com.privirix.qcsdk;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.activity.R;

class DataIllegalDialog implements Runnable {
    final DataIllegalUi illegalUi;

    DataIllegalDialog(DataIllegalUi illegalUi) {
        this.illegalUi = illegalUi;
    }

    @Override
    public void run() {
        illegalUi.configCallback.configManager.config.setState(-1);
        QCPlatformEx.getInstance().dialogToMessage(illegalUi.configCallback.activity, CtxUtil.getLocalizedString(R.string.qc_sdk_login_server_data_illegal), new DataIllegalDialogClose(this));
    }
}
