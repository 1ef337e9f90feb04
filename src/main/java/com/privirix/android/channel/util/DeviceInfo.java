/*
 * Supplies device identity and network facts: one shared instance holds per-run ids in volatile
 * fields so every thread sees the latest value, while static helpers query system services on each
 * call. The SIM operator name is the exception: queryNetworkState reads it and caches it in a
 * static, and getSimOperator reports that cached value, which is "none" before the first query.
 * The IMEI and network lookups catch failures and return null or "UNKNOWN" instead of throwing.
 */
package com.privirix.android.channel.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device identifiers and network state. The instance holds the device id dispatched by the
 * server (null until set) and the advertising ids (null unless an id provider filled them).
 */
public class DeviceInfo {
    private static DeviceInfo sInstance = new DeviceInfo();
    /**
     * Starts as "none" and is only ever set to "none" or a non-empty name, so getSimOperator never
     * returns null.
     */
    private static volatile String sSimOperator = "none";

    private volatile String devId = null;
    private volatile String oaid = null;
    private volatile String vaid = null;
    private volatile String aaid = null;

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }

    public String getAaid() {
        return aaid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The IMEI, or null without READ_PHONE_STATE or when the system refuses it.
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        // Checked first, so a missing READ_PHONE_STATE returns null without calling the telephony
        // service.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26 (O); older releases use getDeviceId. A refusal from the
            // system, such as a SecurityException, lands in the catch below.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "WIFI", "2G".."5G", "NONE" when not connected, "UNKNOWN" when it cannot be told.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype maps to a generation: EDGE gives "2G", LTE gives "4G", NR gives "5G"
                // and NETWORK_TYPE_UNKNOWN gives "UNKNOWN". Every other code, including UMTS or
                // HSPA, falls to the default "3G".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return "UNKNOWN";
                    default:
                        return "3G";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for connected types other than Wi-Fi and mobile, such as Ethernet, and after any
        // caught exception.
        return "UNKNOWN";
    }

    /**
     * Reads the SIM operator name again; getSimOperator returns it.
     */
    public static void queryNetworkState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        // An empty name, as with no SIM inserted, is stored as "none", so callers get one marker
        // for both null and empty.
        sSimOperator = TextUtils.isEmpty(name) ? "none" : name;
    }

    /**
     * The SIM operator name from the last queryNetworkState, "none" when there is none.
     */
    public static String getSimOperator() {
        return sSimOperator;
    }
}
