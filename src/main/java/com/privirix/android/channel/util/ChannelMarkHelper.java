/*
 * Four static channel-mark lookups: three always return null, and only getQCChannel reads a value,
 * from manifest meta-data through CtxUtil, so CtxUtil.init must have run first and its context
 * argument is not used.
 */
package com.privirix.android.channel.util;

import android.content.Context;

/**
 * Channel marks of the app's package, read in this order by ServerApiHelper.resolveChannelMark.
 * The QC channel mark is the manifest's <application> meta-data QCChannelMark, the key that
 * ConfigManager also reads. The channel, GDT and Kwai marks come from those channels' own
 * packaging, which this build (the official channel) does not carry: they are null here.
 */
public class ChannelMarkHelper {

    public static String getChannelMark(Context context) {
        return null;
    }

    public static String getGDTChannel(Context context) {
        return null;
    }

    public static String getKwaiChannel(Context context) {
        return null;
    }

    public static String getQCChannel(Context context) {
        return CtxUtil.getAppMetaDataString("QCChannelMark");
    }
}
