/*
 * Builds a device identifier by hashing the Android ID joined with the build serial number through
 * MD5Util.
 */
package com.jalvevel.util;

import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

    public static String GetIMEI()
    {
        String szSerialNumber = "";
        String szAndroidId = "";
        try
        {
            szSerialNumber = GetSerialNumber();
            szAndroidId = GetAndroidId();
        }
        catch (Exception e){}

        // Values read before a failing lookup are kept, and two empty parts give an empty result.
        return MD5Util.md5(szAndroidId + szSerialNumber);
    }

    private static String GetAndroidId()
    {
        return Settings.Secure.getString(ContextUtil.GetContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String GetSerialNumber()
    {
        return Build.SERIAL;
    }
}
