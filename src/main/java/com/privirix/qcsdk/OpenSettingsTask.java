/*
 * Opens the system Settings screen with an ACTION_SETTINGS intent started from ConfigCallback's
 * activity. It starts no new fetch.
 */
package com.privirix.qcsdk;

import android.content.Intent;
import android.provider.Settings;

class OpenSettingsTask implements Runnable {
    final OpenSettingsUi settingsUi;

    OpenSettingsTask(OpenSettingsUi settingsUi) {
        this.settingsUi = settingsUi;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        settingsUi.configCallback.activity.startActivity(intent);
    }
}
