/*
 * Loads the qcsdk.properties asset once into a static Properties and serves lookups from it. load
 * must run before getProperty.
 */
package com.privirix.qcsdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkProperties {
    private static Properties properties = null;
    private static Context appContext = null;
    private static String propertiesFileName = "qcsdk.properties";

    /**
     * Before load, the lookup throws inside the try and the initial default is returned. After
     * load, a missing key returns null.
     */
    public static String getProperty(String key){
        String value = "";
        try {
            value = properties.getProperty(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    public static void load(Context context){
        try {
            appContext = context.getApplicationContext();
            // properties is assigned before the asset is opened, so if opening or reading fails it
            // stays empty and later load calls do not retry.
            if (properties == null) {
                properties = new Properties();
                // 读取配置文件
                InputStream in = context.getAssets().open(propertiesFileName);
                properties.load(in);
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
