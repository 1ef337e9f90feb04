/*
 * Reads typed values from the application's manifest meta-data, fetching the ApplicationInfo with
 * GET_META_DATA on every call.
 */
package com.jalvevel.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestMetaDataUtil {
    public static int GetInt(Application application, String szName) {
        try {
            ApplicationInfo ai = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives 0; any exception, including an app with no meta-data bundle, is
            // caught and also gives 0.
            if (ai.metaData.containsKey(szName)) {
                return ai.metaData.getInt(szName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String GetString(Application application, String szName) {
        try {
            ApplicationInfo ai = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData.containsKey(szName)) {
                // getString returns null when the key holds a non-string value, so the empty
                // default only covers missing keys and errors.
                return ai.metaData.getString(szName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
