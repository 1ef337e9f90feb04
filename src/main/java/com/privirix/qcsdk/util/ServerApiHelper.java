/*
 * Static helpers that build JSON bodies and headers for the SDK's server calls and send them
 * through HttpWrapper. The calls cover login token checks, precharge, device activation, event
 * reports, QR code fetches and log uploads. Login, precharge and activation each pass three
 * endpoints for the same path; the other calls pass one. All calls except reportEvent add
 * X-Channel-Mark when it is non-empty, and several also add X-Device-Id or Authorization. Where a
 * reply is parsed, an integer code of 200 means success. Any other code becomes a null callback, a
 * log line, a failure callback or a dialog.
 */
package com.privirix.qcsdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.privirix.android.channel.util.ChannelMarkHelper;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.android.channel.util.PropertiesUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.login.BaseTask;
import com.privirix.qcsdk.login.QuickLoginTask;
import com.privirix.qcsdk.service.HeartBeatCallback;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApiHelper {
    /**
     * Process-wide value written only by setQrcodeUrl. fetchQrcode builds a local URL of the same
     * name and never writes this field.
     */
    private static String qrcodeUrl = null;

    public static String getQrcodeUrl() {
        return ServerApiHelper.qrcodeUrl;
    }

    /**
     * Tries four channel sources in a fixed order and returns the first non-empty one with every
     * underscore turned into a colon, e.g. "a_b_c" becomes "a:b:c". If all are empty, or a lookup
     * throws, it returns the channelMark key from the assets file channels.properties unconverted.
     */
    public static String resolveChannelMark(Context ctx) {
        try {
            String channelMark = ChannelMarkHelper.getChannelMark(ctx);
            if (!TextUtils.isEmpty(channelMark)) {
                return channelMark.replace("_", ":");
            }
            channelMark = ChannelMarkHelper.getGDTChannel(ctx);
            if (!TextUtils.isEmpty(channelMark)) {
                return channelMark.replace("_", ":");
            }
            channelMark = ChannelMarkHelper.getKwaiChannel(ctx);
            if (!TextUtils.isEmpty(channelMark)) {
                return channelMark.replace("_", ":");
            }
            channelMark = ChannelMarkHelper.getQCChannel(ctx);
            if (!TextUtils.isEmpty(channelMark)) {
                return channelMark.replace("_", ":");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PropertiesUtil.getPropValue(PropertiesUtil.loadAssetsPropFile(ctx, "channels.properties"), "channelMark");
    }

    /**
     * Sends the old token to the login endpoints. loginCallback runs at most once and is skipped
     * when it is null. It gets the reply's data object on success. It gets null on a transport
     * error, a null body, a non-200 code, a missing data object, a missing access_token or
     * expire_at, or any other exception.
     */
    public static void verifyLogin(Activity activity, final String old_token, final AsyncCallback<JSONObject> loginCallback) {
        // Stays null if building the JSON fails; the request is then still sent, with no body.
        String req = null;

        try {
            JSONObject json = new JSONObject();
            json.put("token", old_token);
            req = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The configured login URL, followed by the same path on two alternative base URLs.
        String[] url_set = new String[3];
        url_set[0] = UrlConfig.jodoLoginUrl;
        url_set[1] = UrlConfig.tertiaryUrl + "/v3/login/jodo";
        url_set[2] = UrlConfig.quaternaryUrl + "/v3/login/jodo";

        Map<String, String> header = new HashMap<>();
        String dispatchId = DeviceInfo.getInstance().getDevId();
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (dispatchId != null) {
            header.put("X-Device-Id", dispatchId);
        }
        if (!TextUtils.isEmpty(channelMark)) {
            header.put("X-Channel-Mark", channelMark);
        }

        QCPlatformEx.getInstance().showLoadingDialog(activity);
        new HttpWrapper().sendWithToast(url_set, header, req, HttpUtil.Method.GET, new HttpUtil.Callback() {
            @Override
            public void onError(int code, String s, Exception e) {
                if (loginCallback != null) {
                    loginCallback.execute(null);
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    if (response == null) {
                        if (loginCallback != null) {
                            loginCallback.execute(null);
                        }
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (200 != code) {
                        if (loginCallback != null) {
                            loginCallback.execute(null);
                        }
                        return;
                    }
                    JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData == null) {
                        if (loginCallback != null) {
                            loginCallback.execute(null);
                        }
                        return;
                    }
                    QCLog.d("QCSdkCommonUtil", "onSuccess");
                    // Both values are read only to require them. If either key is missing,
                    // getString or getLong throws and the caller receives null instead of the
                    // data.
                    final String token = jsonData.getString("access_token");
                    long expireAt = jsonData.getLong("expire_at");
                    if (loginCallback != null) {
                        loginCallback.execute(jsonData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loginCallback != null) {
                        loginCallback.execute(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loginCallback != null) {
                        loginCallback.execute(null);
                    }
                }
            }
        }, true);
    }

    /**
     * Maps the game's purchase params onto the precharge body and posts it; PrechargeCallback
     * handles the reply. productId, gameOrderId, productDesc, price, account, roleId and
     * paymentMethod must all exist. Otherwise a failure dialog is shown and nothing is sent.
     */
    public static void requestPrecharge(final Activity activity, final JSONObject params) {
        QCLog.d("QCSdkCommonUtil", "pay parmas = " + params.toString());

        Map<String, String> header = new HashMap<>();
        UserSession userSession = UserSession.getInstance();
        String token = userSession.getAuthHeader();
        header.put("Authorization", token);
        String dispatchId = DeviceInfo.getInstance().getDevId();
        if (dispatchId != null) {
            header.put("X-Device-Id", dispatchId);
        }
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            header.put("X-Channel-Mark", channelMark);
        }

        String req = null;
        // Stays empty unless the payment method is one of the two web methods, and is passed to
        // PrechargeCallback for its failure report.
        String channel = "";
        try {
            JSONObject json = new JSONObject();
            json.put("sku_id", params.getString("productId"));
            json.put("trade_no", params.getString("gameOrderId"));
            json.put("sku_desc", params.getString("productDesc"));
            json.put("price", params.getString("price"));
            json.put("notify_url", params.optString("notifyUrl", ""));
            String account = params.getString("account");
            String roleId = params.getString("roleId");

            String payType = "";
            String payMethod = params.getString("paymentMethod");
            // Example: "WEB_WECHAT_PAY" gives pay_type "wechat" and channel "wxpay". Any other
            // method sends an empty pay_type.
            if (!TextUtils.isEmpty(payMethod)) {
                if ("WEB_ALI_PAY".equals(payMethod)) {
                    payType = "alipay";
                    channel = "alipay";
                } else if ("WEB_WECHAT_PAY".equals(payMethod)) {
                    payType = "wechat";
                    channel = "wxpay";
                }
            }

            json.put("pay_type", payType);
            // Optional keys are copied only when present, renamed to the server's snake_case
            // names.
            if (params.has("extra")) {
                json.put("extra", params.getString("extra"));
            }

            if (params.has("serverId")) {
                json.put("server_id", params.getString("serverId"));
            }

            if (params.has("currency")) {
                json.put("currency", params.getString("currency"));
            }

            req = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // This early failure shows only the message; no purchase callback is sent and no
            // loading dialog is open yet.
            QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_preorder_fail1));
            return;
        }
        // Shown only after the body is built, so the early return never leaves it open;
        // PrechargeCallback dismisses it.
        QCPlatformEx.getInstance().showLoadingDialog(activity);

        String[] url_set = new String[3];
        url_set[0] = UrlConfig.jodoPrechargeUrl;
        url_set[1] = UrlConfig.tertiaryUrl + "/v3/pay/precharge/jodo";
        url_set[2] = UrlConfig.quaternaryUrl + "/v3/pay/precharge/jodo";

        new HttpWrapper().sendWithToast(url_set, header, req, HttpUtil.Method.POST, new PrechargeCallback(activity, params, channel), true);
    }

    /**
     * Copies the required token and carrier and the optional authCode (empty when absent) into
     * task params, then dispatches a QuickLogin task. callback is called, with null, only when a
     * required key is missing.
     */
    public static void quickLogin(Activity activity, final JSONObject params, AsyncCallback<Object> callback) {
        QuickLoginTask.QuickLoginParams p = new QuickLoginTask.QuickLoginParams();
        try {
            p.token = params.getString("token");
            p.carrier = params.getString("carrier");
            p.code = params.optString("authCode");
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.execute(null);
            }
            return;
        }

        TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.QuickLogin, p, BaseTask.TaskType.QuickLogin);
    }

    /**
     * Does nothing once a device id is stored. Otherwise it builds a device description and posts
     * it to the activation endpoints. On a 200 reply it stores data.uuid as the device id, in
     * memory and in EncryptedPrefs, and then calls QCSdkToolkit.init.
     */
    public static void reportActivation(final Context context, final String gameVersion) {
        QCLog.d("Toolkit", "reportActivateData");

        String cachedDeviceId = EncryptedPrefs.getInstance().getValue("device_id");
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return;
        }

        String serialNumber = DeviceInfoCache.getInstance().getSerialNumber(CtxUtil.getAppContext());
        String imei = DeviceInfoCache.getInstance().getImei(CtxUtil.getAppContext());

        String args;
        try {
            JSONObject json = new JSONObject();
            String gameId = SdkProperties.getProperty("kGameId");
            json.put("game_id", gameId);
            // A null version is sent as the literal string "null".
            json.put("game_version", gameVersion != null ? gameVersion : "null");
            String channelMark = QCSdkToolkit.getChannelMark(context);
            if (channelMark != null) {
                json.put("channel", channelMark);
            }
            json.put("terminal", DeviceInfoCache.getInstance().getModel());
            if (imei != null) {
                json.put("imei", imei);
            }
            json.put("os_version", "android " + DeviceInfoCache.getInstance().getOsVersion());
            if (!TextUtils.isEmpty(DeviceInfo.getInstance().getOaid())) {
                json.put("oaid", DeviceInfo.getInstance().getOaid());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getInstance().getVaid())) {
                json.put("vaid", DeviceInfo.getInstance().getVaid());
            }
            if (!TextUtils.isEmpty(DeviceInfo.getInstance().getAaid())) {
                json.put("aaid", DeviceInfo.getInstance().getAaid());
            }

            // The Android id lookup has its own try, so a failure there drops only that field
            // instead of the whole report.
            try {
                String android_id = DeviceInfoCache.getInstance().getAndroidId(CtxUtil.getAppContext());
                if (!TextUtils.isEmpty(android_id)) {
                    json.put("android_id", android_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject extendJSON = new JSONObject();
            if (serialNumber != null) {
                extendJSON.put("serial_number", serialNumber);
            }
            extendJSON.put("os_int", DeviceInfoCache.getInstance().getSdkVersion());
            extendJSON.put("brand", DeviceInfoCache.getInstance().getBrand());
            extendJSON.put("product", DeviceInfoCache.getInstance().getProduct());
            // extend is sent as a JSON string nested in the body, not as an object.
            json.put("extend", extendJSON.toString());
            args = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the body ends the call without retrying.
            return;
        }

        QCLog.i("QCSDKToolkit", args);

        String dispatchId = QCSdkToolkit.getDispatchId();
        Map<String, String> header = new HashMap<>();
        if (dispatchId != null) {
            header.put("X-Device-Id", dispatchId);
        }
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            header.put("X-Channel-Mark", channelMark);
        }

        QCLog.i("Toolkit", "Send activate data");

        String[] url_set = new String[3];
        url_set[0] = UrlConfig.activationLogUrl;
        url_set[1] = UrlConfig.tertiaryUrl + "/v3/log/activation";
        url_set[2] = UrlConfig.quaternaryUrl + "/v3/log/activation";

        new HttpWrapper().sendWithDeviceHeaders(url_set, header, args, HttpUtil.Method.POST, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                if (response == null) {
                    QCLog.e("Toolkit", "Activate return empty message");
                    return;
                }
                try {
                    JSONObject resJson = new JSONObject(response);
                    int code = resJson.getInt("code");
                    if (200 != code) {
                        String message = resJson.getString("message");
                        QCLog.e("Toolkit", "Activate response error " + message);
                        return;
                    }
                    JSONObject data = resJson.getJSONObject("data");
                    String deviceId = data.getString("uuid");
                    DeviceInfo.getInstance().setDevId(deviceId);
                    QCLog.i("Toolkit", resJson.toString());


                    // Persisting the id is what makes later calls stop at the early return above.
                    EncryptedPrefs.getInstance().putValue("device_id", deviceId);
                    QCSdkToolkit.init();

                    QCLog.i("Toolkit", "Report activation successfully");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String s, Exception e) {
                QCSdkToolkit.printHttpError("Toolkit", code, s, e);
                // retry on timeouts only
                if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                    // Starts over from the top, so the cached id is checked again and the body is
                    // rebuilt.
                    reportActivation(context, gameVersion);
                }
            }
        });
    }

    /**
     * Posts a typed event with the current time and access token, and needs a session with an
     * access token. callback.onSuccess gets the raw body on code 200. onFailure gets the server
     * code and message for other codes, -2 on a parse error, and transport errors unchanged.
     */
    public static void reportEvent(Context context, String type, final HeartBeatCallback callback) {
        String args;
        try {
            UserSession userSession = UserSession.getInstance();
            if (userSession == null || TextUtils.isEmpty(userSession.getAccessToken())) {
                QCLog.e("Toolkit", "Report err : not login in ");
                return;
            }
            QCLog.i("Toolkit", "Report params currTime： " + System.currentTimeMillis());

            // The time zone does not affect getTimeInMillis, so time is plain Unix seconds, e.g.
            // 123456 ms becomes 123.
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT+8"));
            long currentTime = now.getTimeInMillis() / 1000;
            JSONObject paramJson = new JSONObject();
            paramJson.put("game_id", SdkProperties.getProperty("kGameId"));
            paramJson.put("type", type);
            paramJson.put("time", currentTime);
            paramJson.put("token", userSession.getAccessToken());

            args = paramJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        QCLog.i("Toolkit", "Report params： type=" + type);

        // The header map is left empty here.
        Map<String, String> header = new HashMap<>();

        new HttpWrapper().sendWithDeviceHeaders(new String[]{UrlConfig.logoutUrl}, header, args, HttpUtil.Method.POST, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A null body makes the JSONObject constructor throw, and the catch reports it
                    // as -2.
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (200 != code) {
                        String message = json.getString("message");
                        QCLog.e("Toolkit", "Report response error " + message);
                        if (callback != null) {
                            callback.onFailure(json.getInt("code"), response, new Exception(json.getString("message")));
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                    QCLog.i("Toolkit", "Report successfully");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(-2, response, e);
                    }
                }
            }

            @Override
            public void onError(int code, String s, Exception e) {
                QCLog.e("Toolkit", "Report onError");
                if (callback != null) {
                    callback.onFailure(code, s, e);
                }
            }
        });
    }

    /**
     * Sends a GET to the QR code endpoint with os=android as a query string and hands the raw
     * reply to listener. It neither parses the reply nor stores it in the qrcodeUrl field.
     */
    public static void fetchQrcode(final HttpUtil.Callback listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("os", "android");

        QCLog.i("Toolkit", "getQrcodeUrl params： " + params.toString());

        String urlParams = QCSdkToolkit.generateUrlParams(params);
        // The query string from generateUrlParams goes after a '?' on the configured URL.
        String qrcodeUrl = String.format("%s?%s", UrlConfig.qrcodeUrl, urlParams);
        Map<String, String> header = new HashMap<>();

        String dispatchId = QCSdkToolkit.getDispatchId();
        if (dispatchId != null && !TextUtils.isEmpty(dispatchId)) {
            header.put("X-Device-Id", dispatchId);
        }

        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            header.put("X-Channel-Mark", channelMark);
        }
        new HttpWrapper().sendWithDeviceHeaders(new String[]{qrcodeUrl}, header, null, HttpUtil.Method.GET, new HttpUtil.Callback() {
            @Override
            public void onSuccess(final String response) {
                QCLog.e("QCSdkCommonUtil", response);
                // Listener calls are posted to the UI thread. The null check on listener runs
                // there, after the request has already been sent.
                CtxUtil.runOnUIThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, final String s, final Exception e) {
                QCLog.e("QCSdkCommonUtil", "onError ：" + s);
                CtxUtil.runOnUIThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onError(code, s, e);
                        }
                    }
                });
            }

        });
    }

    public static void setQrcodeUrl(String qrcodeUrl) {
        ServerApiHelper.qrcodeUrl = qrcodeUrl;
    }

    /**
     * Uses the same body shape as logBugly with level fixed to "tracker", but is sent through
     * sendSyncWithFailover. The caller's callback gets the unparsed result. If building the body
     * fails, nothing is sent and callback is never called.
     */
    public static void trackPoint(String content, HttpUtil.Callback callback) {
        String args;
        try {
            JSONObject param = new JSONObject();
            param.put("level", "tracker");
            param.put("context", content);

            args = param.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        QCLog.i("Toolkit", "trackPoint params： " + args);
        Map<String, String> header = new HashMap<>();
        UserSession userSession = UserSession.getInstance();
        // Authorization is added only when the session has a non-empty access token. No device id
        // header is set here.
        if (userSession != null && !TextUtils.isEmpty(userSession.getAccessToken())) {
            header.put("Authorization", userSession.getAuthHeader());
        }

        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            header.put("X-Channel-Mark", channelMark);
        }

        new HttpWrapper().sendSyncWithFailover(new String[]{UrlConfig.buglyLogUrl}, header, args, HttpUtil.Method.POST, callback);
    }

    /**
     * Posts a level and context log line and only logs the outcome; nothing reaches the caller.
     */
    public static void logBugly(String level, String context) {
        String args;
        try {
            JSONObject param = new JSONObject();
            param.put("level", level);
            param.put("context", context);

            args = param.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        QCLog.i("Toolkit", "Log bugly params： " + args);
        Map<String, String> header = new HashMap<>();
        UserSession userSession = UserSession.getInstance();
        if (userSession != null && !TextUtils.isEmpty(userSession.getAccessToken())) {
            header.put("Authorization", userSession.getAuthHeader());
        }

        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            header.put("X-Channel-Mark", channelMark);
        }

        new HttpWrapper().sendWithDeviceHeaders(new String[]{UrlConfig.buglyLogUrl}, header, args, HttpUtil.Method.POST, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A null body throws here and ends in the catch's log line.
                    JSONObject resJson = new JSONObject(response);
                    int code = resJson.getInt("code");
                    if (200 != code) {
                        String message = resJson.getString("message");
                        QCLog.e("Toolkit", "Log bugly response error： " + message);
                        return;
                    }
                    QCLog.i("Toolkit", "Log bugly successfully：" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                    QCLog.e("Toolkit", "Log bugly response Exception: " + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String s, Exception e) {
                QCLog.e("Toolkit", "Log bugly onError s: " + s);
            }

        });
    }

    /**
     * Returns 1 when the resolved channel mark has at least three segments and its second segment
     * is non-empty and not "android"; otherwise, or on any exception, it returns 0. Examples:
     * "a:b:c" gives 1, "a:android:c" gives 0, "a:b" gives 0.
     */
    public static int getChannelType(Context context) {
        try {
            String mark = ServerApiHelper.resolveChannelMark(context);
            if (!TextUtils.isEmpty(mark)) {
                // resolveChannelMark converts underscores only for the four lookup sources, so an
                // underscore separator can appear only in the properties-file fallback.
                String sep = mark.contains(":") ? ":" : "_";
                // split drops trailing empty strings, so "a:b:" yields two segments and returns 0.
                String[] segments = mark.split(sep);
                // the second segment is the market id
                if (segments.length >= 3) {
                    String marketId = segments[1];
                    if (!TextUtils.isEmpty(marketId) && !"android".equals(marketId)) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
