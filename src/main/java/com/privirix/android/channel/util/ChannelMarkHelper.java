package com.privirix.android.channel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Channel marks written into the manifest's <application> meta-data by the packaging of each
 * channel. A mark that is absent gives null.
 */
public class ChannelMarkHelper {

    public static String getChannelMark(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "ChannelMark");
    }

    public static String getGDTChannel(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "GDTChannel");
    }

    public static String getKwaiChannel(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "KwaiChannel");
    }

    public static String getQCChannel(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "QCChannelMark");
    }

    private static String getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (info.metaData == null || info.metaData.get(key) == null) {
            return null;
        }
        return info.metaData.get(key).toString();
    }
}
