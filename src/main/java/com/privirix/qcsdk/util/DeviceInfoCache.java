/*
 * Caches device identifiers and properties in one eagerly created instance. Each value is fetched
 * on first need from Build, the platform or the channel library's DeviceInfo, then reused. An
 * empty or null cached value counts as not yet fetched, so a failed lookup is tried again on the
 * next call. Network state and SIM operator are also retried while they hold "UNKNOWN" or "none",
 * but at most once every five seconds.
 */
package com.privirix.qcsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.privirix.android.channel.util.DeviceInfo;

import java.lang.reflect.Method;

public class DeviceInfoCache {
    private String brand;
    private String model;
    private String osVersion;
    private String product;
    private String sdkVersion;
    private String simOperator;
    private String networkState;
    private String androidId;
    private String imei;
    private String serialNumber;

    /**
     * Times of the last network-state and SIM lookups in epoch milliseconds; starting at 0 lets
     * the first call through at once.
     */
    private long lastNetworkTime = 0L;
    private long lastSimTime = 0L;

    private static DeviceInfoCache instance = new DeviceInfoCache();
    public static DeviceInfoCache getInstance(){return instance;}

    public String getAndroidId(Context context){
        if (TextUtils.isEmpty(androidId)){
            androidId = DeviceInfo.getAndroidId(context);
        }
        return androidId;
    }

    /**
     * Not cached here; every call goes to DeviceInfo.
     */
    public String getOaid(){
        return DeviceInfo.getInstance().getOaid();
    }

    public String getImei(Context context) {
        if (TextUtils.isEmpty(imei)){
            imei = DeviceInfo.getImei(context);
        }

        return imei;
    }

    public  String getProduct() {
        if (TextUtils.isEmpty(product)){
            product = Build.PRODUCT;
        }
        return product;
    }

    public  String getNetworkState(Context context) {
        if (TextUtils.isEmpty(networkState) || "UNKNOWN".equals(networkState)){
            long nowTime = System.currentTimeMillis() ;
            // Example: a lookup at t=10000 that returns "UNKNOWN" records that time, a call at
            // t=12000 gets the cached "UNKNOWN", and one at t=15001 queries again.
            if ((nowTime - lastNetworkTime) > 5000){
                lastNetworkTime = nowTime;
                networkState = DeviceInfo.getNetworkState(context);
            }
        }
        return networkState;
    }

    public  String getBrand() {
        if (TextUtils.isEmpty(brand)){
            brand = Build.BRAND;
        }
        return brand;
    }

    /**
     * Source depends on the release: Build.getSerial on P and later, only when READ_PHONE_STATE is
     * granted; Build.SERIAL above N; the ro.serialno system property read by reflection on N and
     * earlier. Without the permission, or on any exception, the field stays empty and the next
     * call tries again.
     */
    public String getSerialNumber(Context ctx) {
        if (TextUtils.isEmpty(serialNumber)) {
            try {
                //通过Build.getSerial()获取，需要READ_PHONE_STATE权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    //返回值为0表示获取到权限，否则没有权限
                    if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        serialNumber = Build.getSerial();
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    serialNumber = Build.SERIAL;
                } else {
                    //通过Class获取系统属性
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    Method method = clazz.getMethod("get", String.class);
                    serialNumber = (String) method.invoke(clazz, "ro.serialno");
                }
            }catch (Exception e){
                e.printStackTrace();
                QCLog.e("e", "读取设备序列号异常："+e.toString());
            }
        }


        return serialNumber;
    }

    public  String getModel() {
        if (TextUtils.isEmpty(model)){
            model = Build.MODEL;
        }
        return model;
    }

    public  String getSimOperator(Context context) {
        if (TextUtils.isEmpty(simOperator) || "none".equals(simOperator)){
            long nowTime = System.currentTimeMillis() ;
            if ((nowTime - lastSimTime) > 5000){
                // queryNetworkState runs before getSimOperator is read, and the time is recorded
                // even when the result is still "none".
                DeviceInfo.queryNetworkState(context);
                lastSimTime = nowTime;
                simOperator = DeviceInfo.getSimOperator();
            }
        }

        return simOperator;
    }

    public  String getSdkVersion() {
        if (TextUtils.isEmpty(sdkVersion)){
            sdkVersion = Build.VERSION.SDK_INT+"";
        }
        return sdkVersion;
    }

    public  String getOsVersion() {
        if (TextUtils.isEmpty(osVersion)){
            osVersion = Build.VERSION.RELEASE;
        }
        return osVersion;
    }
}
