/*
 * Static helpers the SDK uses around its server calls: the codec that wraps HTTP bodies, app and
 * manifest lookups through the application context, small JSON and URL helpers, and plain forwards
 * to ServerApiHelper. init copies the device id stored in EncryptedPrefs into DeviceInfo, and
 * getDispatchId reads back whatever DeviceInfo holds. Lookup failures are printed and turned into
 * null or an empty string rather than thrown.
 */
package com.privirix.qcsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.service.HeartBeatCallback;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class QCSdkToolkit {
    /**
     * Body codec for HttpUtil. encode puts the AES-GCM ciphertext of the text into a JSON object
     * together with the timestamp used to make it. decode reverses this using the timestamp
     * carried in the message. A null input to encode, or a body that decode can't parse as JSON,
     * gives null.
     */
    public static HttpUtil.EncodeFunction HttpEncFunc = new HttpUtil.EncodeFunction() {
        @Override
        public String decode(String str) {
            try {
                JSONObject json = new JSONObject(str);
                return EncryptUtil.decryptAesGcm(json.getString("message"), json.getString("timestamp"));
            } catch (JSONException e) {
                e.printStackTrace();
                QCLog.e("HttpUtil", "decode: " + str);
            }
            return null;
        }

        @Override
        public String encode(String str) {
            if (str == null) {
                return null;
            }

            // Whole seconds since the epoch. getTimeInMillis does not depend on the zone, so the
            // GMT+8 calendar leaves the value unchanged; for example, 1234567 ms becomes "1234".
            String timestamp = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT+8")).getTimeInMillis() / 1000);
            String message = EncryptUtil.encryptAesGcm(str, timestamp);

            JSONObject json = new JSONObject();
            try {
                json.put("timestamp", timestamp);
                json.put("message", message);

                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    };

    public static void init() {
        String dispatchedId = EncryptedPrefs.getInstance().getValue("device_id");
        DeviceInfo.getInstance().setDevId(dispatchedId);
    }

    public static JSONObject deserializeJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order and with no
     * URL encoding; a null value appears as "null". Example: {a=1, b=x} gives "a=1&b=x", and an
     * empty map gives "".
     */
    public static String generateUrlParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
            sb.append("&");
        }
        // Drops the single '&' left after the last pair.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '&') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String getChannelMark(Context context) {
        return ServerApiHelper.resolveChannelMark(context);
    }

    public static String getSDKVersion() {
        return "4.7.12";
    }

    public static synchronized String getDispatchId() {
        return DeviceInfo.getInstance().getDevId();
    }

    /**
     * Returns null if the app's own package can't be found.
     */
    public static String getBundleIdentifier() {
        String packageName = null;
        try {
            PackageInfo pi = CtxUtil.getAppContext().getPackageManager().getPackageInfo(CtxUtil.getAppContext().getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Returns "" rather than null when the version code can't be read.
     */
    public static String getBundleVersion() {
        String versionCode = "";
        try {
            PackageInfo pi = CtxUtil.getAppContext().getPackageManager().getPackageInfo(CtxUtil.getAppContext().getPackageName(), 0);
            versionCode = pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A label resource id of 0 means the label is stored as literal text, so nonLocalizedLabel
        // is used instead of a string lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Passes its arguments unchanged to ServerApiHelper, as the other forwarding methods here do.
     */
    public static void trackPoint(String point, HttpUtil.Callback callback) {
        ServerApiHelper.trackPoint(point, callback);
    }

    public static void reportActivateData(Context ctx, String data) {
        ServerApiHelper.reportActivation(ctx, data);
    }

    public static String getGameRidName() {
        return UrlConfig.gameRidName;
    }

    public static void setGameRidName(String name) {
        UrlConfig.gameRidName = name;
    }

    public static void openUrl(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void doTaskQuickLogin(Activity activity, JSONObject params, AsyncCallback<Object> callback) {
        ServerApiHelper.quickLogin(activity, params, callback);
    }

    public static String getDefaultQrcodeUrl() {
        return ServerApiHelper.getQrcodeUrl();
    }

    public static void getQrcodeUrl(HttpUtil.Callback callback) {
        ServerApiHelper.fetchQrcode(callback);
    }

    /**
     * Returns the meta-data value for key as a string, or null when the key is absent or the
     * lookup throws, which includes an app that declares no meta-data at all.
     */
    public static String getManifestData(String key) {
        try {
            ApplicationInfo app = CtxUtil.getAppContext().getPackageManager().getApplicationInfo(CtxUtil.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle.containsKey(key)) {
                return bundle.get(key).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String serializeJson(JSONObject json) {
        return json.toString();
    }

    public static void printHttpError(String tag, int code, String message, Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
        QCLog.e(tag, "Http code " + code + " msg " + message);
    }

    public static void submitPlayerEvent(Context context, String type, HeartBeatCallback callback) {
        ServerApiHelper.reportEvent(context, type, callback);
    }

    public static void logBugly(String key, String message) {
        ServerApiHelper.logBugly(key, message);
    }
}
