/*
 * Reads key-value settings shipped in the app's assets into a Properties object and looks up
 * single keys. Callers get an empty object instead of an exception when the asset cannot be opened
 * or read.
 */
package com.privirix.android.channel.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
    /**
     * Loads a properties file from assets. A missing or unreadable file gives empty properties.
     */
    public static Properties loadAssetsPropFile(Context context, String fileName) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // no such file: nothing to read
        }
        return properties;
    }

    public static String getPropValue(Properties properties, String key) {
        return properties.getProperty(key);
    }
}
