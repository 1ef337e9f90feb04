/*
 * Sends HTTP requests through HttpUtil to a list of server hosts and fails over to the next host
 * when a request errors. Each public entry point stores the host array in the instance, takes the
 * first host from nextHost and hands it to sendRequest (asynchronous) or sendSyncRequest
 * (synchronous). These copy the caller's headers, optionally add device and app headers, and on
 * error report to the static failCallback before moving on. The hosts array and hostIndex are
 * shared by every call on the same instance, so overlapping requests draw from one cursor. The
 * caller's callback gets onSuccess from whichever host answers, or a single onError once no retry
 * is made.
 */
package com.privirix.qcsdk.util;

import android.text.TextUtils;

import com.privirix.android.channel.util.Base64Util;
import com.privirix.android.channel.util.CryptoUtil;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.android.tracker.http.HttpRequestDelegate;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.HttpReqFailCb;

import java.util.HashMap;
import java.util.Map;

public class HttpWrapper {
    /**
     * This is the failover list set by each public send method. hostIndex is advanced by nextHost
     * and by nothing else in this class.
     */
    private String[] hosts = null;
    private int hostIndex = 0;

    /**
     * Because it is static, one listener receives every failed attempt from every instance, along
     * with the URL that failed, before any retry.
     */
    public static HttpReqFailCb failCallback = null;

    /**
     * Synchronized so that two callers cannot take the same index. It returns hosts[hostIndex] and
     * then advances, so with two hosts it gives the first, then the second, then null on every
     * later call.
     */
    private synchronized String nextHost() {
        if (hosts == null) {
            return null;
        }
        if (hosts.length - 1 < hostIndex) {
            return null;
        } else {
            return hosts[hostIndex++];
        }
    }

    /**
     * Sends asynchronously with only the caller's headers and no toast. If no host is left,
     * nothing is sent and callback is never called.
     */
    public void sendPlain(String[] serverHosts, final Map<String, String> headers, final String content, HttpUtil.Method method,
                          HttpUtil.Callback callback){
        hosts = serverHosts;
        String url = nextHost();
        if(url != null) {
            sendRequest(url, headers, content, method, callback, false, false);
        }
    }

    /**
     * Like sendPlain, but adds the device and app headers. showToast controls the prompt shown
     * when retrying on another host.
     */
    public void sendWithToast(String[] serverHosts, final Map<String, String> headers, final String content, HttpUtil.Method method,
                          HttpUtil.Callback callback, boolean showToast){
        hosts = serverHosts;
        String url = nextHost();
        if(url != null) {
            sendRequest(url, headers, content, method, callback, true, showToast);
        }
    }

    public void sendWithDeviceHeaders(String[] serverHosts, final Map<String, String> headers, final String content, HttpUtil.Method method,
                                      HttpUtil.Callback callback) {
        sendWithToast(serverHosts, headers, content, method, callback, false);
    }

    /**
     * The synchronous counterpart: the request and any failover retries run through
     * HttpUtil.sendHttpReqSync, and the common headers are always added.
     */
    public void sendSyncWithFailover(String[] serverHosts, final Map<String, String> headers, final String content,
                                     HttpUtil.Method method, HttpUtil.Callback callback) {
        hosts = serverHosts;
        String url = nextHost();
        if(url != null) {
            sendSyncRequest(url, headers, content, method, callback);
        }
    }

    private void sendSyncRequest(final String url, final Map<String, String> headers, final String content,
                                 HttpUtil.Method method, final HttpUtil.Callback callback) {
        // Copy the caller's headers into a new map
        Map<String, String> modHeader = new HashMap<String, String>();
        // Copying leaves the caller's map untouched. Because the common headers are put
        // afterwards, they replace any caller value under the same name.
        if (headers != null) {
            for (String key : headers.keySet()) {
                modHeader.put(key, headers.get(key));
            }
        }

        String deviceOS = DeviceInfoCache.getInstance().getOsVersion();
        String deviceModel = DeviceInfoCache.getInstance().getModel();
        String deviceBrand = DeviceInfoCache.getInstance().getBrand();
        String operator = DeviceInfoCache.getInstance().getSimOperator(CtxUtil.getAppContext());
        String network = DeviceInfoCache.getInstance().getNetworkState(CtxUtil.getAppContext());

        String gameId = SdkProperties.getProperty("");
        String gameVersion = ConfigManager.getSettings().getGameVersion();
        String androidId = DeviceInfoCache.getInstance().getAndroidId(CtxUtil.getAppContext());
        String imei = DeviceInfoCache.getInstance().getImei(CtxUtil.getAppContext());
        String oaid = DeviceInfoCache.getInstance().getOaid();
        String gamePackageJksFP = CryptoUtil.getPackageJksFpMd5(CtxUtil.getAppContext());
        String gamePackageId = CtxUtil.getAppPackageName();

        // Every request carries X-Env-Mode, chosen by whether the app is debuggable.
        if (CtxUtil.isDebuggable(CtxUtil.getAppContext())) {
            modHeader.put("X-Env-Mode", "debug");
        } else {
            modHeader.put("X-Env-Mode", "release");
        }
        // Identifiers are added only when non-null, so a missing value leaves the header out
        // rather than sending it empty.
        if (gameId != null) {
            modHeader.put("X-Game-Id", gameId);
        }
        if (gameVersion != null) {
            modHeader.put("X-Game-Version", gameVersion);
        }
        if (gamePackageId != null) {
            modHeader.put("X-Game-Package", gamePackageId);
        }
        if (gamePackageJksFP != null) {
            modHeader.put("X-Game-Sign", gamePackageJksFP);
        }
        modHeader.put("X-Sdk-Version", "4.7.12");
        modHeader.put("X-Device-Os", "android " + deviceOS);
        if (imei != null) {
            modHeader.put("X-Device-Imei", imei);
        }
        if (oaid != null) {
            modHeader.put("X-Device-Oaid", oaid);
        }
        if (androidId != null) {
            modHeader.put("X-Device-AndroidId", androidId);
        }
        // Model, brand and operator are Base64-encoded through Base64Util and omitted when null or
        // empty. The network type is sent as it is.
        if (!TextUtils.isEmpty(deviceModel)) {
            modHeader.put("X-Device-Terminal", Base64Util.stringToBase64(deviceModel));
        }
        if (!TextUtils.isEmpty(deviceBrand)) {
            modHeader.put("X-Device-Brand", Base64Util.stringToBase64(deviceBrand));
        }
        if (!TextUtils.isEmpty(operator)) {
            modHeader.put("X-Net-Operators", Base64Util.stringToBase64(operator));
        }
        if (!TextUtils.isEmpty(network)) {
            modHeader.put("X-Net-Type", network);
        }

        QCLog.d("HttpWrapper", "HttpUtil modHeader:" + modHeader.toString());
        if (UrlConfig.productName == "") {
            QCLog.d("HttpWrapper", "HttpUtil url:" + url);
            QCLog.d("HttpWrapper", "HttpUtil content:" + content);
        }

        // The anonymous callback wraps the caller's so that failures can be retried, and success
        // is forwarded unchanged.
        HttpUtil.sendHttpReqSync(url, modHeader, content, method, QCSdkToolkit.HttpEncFunc, null, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(int httpCode, String errMsg, Exception ex) {
                QCLog.e("HttpWrapper", "HttpUtil url:  " + url + " ， onError: httpCode " + httpCode + "，errMsg:  " + errMsg + "Exception:  " + ex.getMessage());
                if (failCallback != null)
                    failCallback.onFail(url, httpCode, ex);

                // Each failure moves to the next host. The retry passes modHeader, which already
                // holds the common headers, and the recursive call puts them again under the same
                // keys.
                String nextUrl = nextHost();

                if (nextUrl != null) {
                    sendSyncRequest(nextUrl, modHeader, content, method, callback);
                } else {
                    // The caller hears of the failure only once the list is exhausted, and gets
                    // the last host's code and message. With hosts A and B: A fails, failCallback
                    // gets A and B is tried; then B fails, failCallback gets B, and
                    // callback.onError gets B's error.
                    callback.onError(httpCode, errMsg, ex);
                }
            }
        });
    }

    private void sendRequest(final String url, final Map<String, String> headers, final String content,
                             HttpUtil.Method method, final HttpUtil.Callback callback, boolean isAddHeader, boolean isShowToast) {
        // Copy the caller's headers into a new map
        Map<String, String> modHeader = new HashMap<String, String>();
        if (headers != null) {
            for (String key : headers.keySet()) {
                modHeader.put(key, headers.get(key));
            }
        }
        // Add common headers
        if(isAddHeader){
            // This is the same header set as in sendSyncRequest. sendPlain skips it by passing
            // false for isAddHeader.
            String deviceOS = DeviceInfoCache.getInstance().getOsVersion();
            String deviceModel = DeviceInfoCache.getInstance().getModel();
            String deviceBrand = DeviceInfoCache.getInstance().getBrand();
            String operator = DeviceInfoCache.getInstance().getSimOperator(CtxUtil.getAppContext());
            String network = DeviceInfoCache.getInstance().getNetworkState(CtxUtil.getAppContext());
            String gameId = SdkProperties.getProperty("");
            String gameVersion = ConfigManager.getSettings().getGameVersion();
            String androidId = DeviceInfoCache.getInstance().getAndroidId(CtxUtil.getAppContext());
            String imei = DeviceInfoCache.getInstance().getImei(CtxUtil.getAppContext());
            String oaid = DeviceInfoCache.getInstance().getOaid();
            String gamePackageJksFP = CryptoUtil.getPackageJksFpMd5(CtxUtil.getAppContext());
            String gamePackageId = CtxUtil.getAppPackageName();
            if (CtxUtil.isDebuggable(CtxUtil.getAppContext())) {
                modHeader.put("X-Env-Mode", "debug");
            } else {
                modHeader.put("X-Env-Mode", "release");
            }
            if (gameId != null) {
                modHeader.put("X-Game-Id", gameId);
            }
            if (gameVersion != null) {
                modHeader.put("X-Game-Version", gameVersion);
            }
            if (gamePackageId != null) {
                modHeader.put("X-Game-Package", gamePackageId);
            }
            if (gamePackageJksFP != null) {
                modHeader.put("X-Game-Sign", gamePackageJksFP);
            }
            modHeader.put("X-Sdk-Version", "4.7.12");
            modHeader.put("X-Device-Os", "android " + deviceOS);
            if (imei != null) {
                modHeader.put("X-Device-Imei", imei);
            }
            if (oaid != null) {
                modHeader.put("X-Device-Oaid", oaid);
            }
            if (androidId != null) {
                modHeader.put("X-Device-AndroidId", androidId);
            }
            if (!TextUtils.isEmpty(deviceModel)) {
                modHeader.put("X-Device-Terminal", Base64Util.stringToBase64(deviceModel));
            }
            if (!TextUtils.isEmpty(deviceBrand)) {
                modHeader.put("X-Device-Brand", Base64Util.stringToBase64(deviceBrand));
            }
            if (!TextUtils.isEmpty(operator)) {
                modHeader.put("X-Net-Operators", Base64Util.stringToBase64(operator));
            }
            if (!TextUtils.isEmpty(network)) {
                modHeader.put("X-Net-Type", network);
            }
        }
        QCLog.d("HttpWrapper", "HttpUtil modHeader:" + modHeader.toString());
        if (UrlConfig.productName == "") {
            QCLog.d("HttpWrapper", "HttpUtil url:" + url);
            QCLog.d("HttpWrapper", "HttpUtil content:" + content);
        }
        // The send is asynchronous. The callback below may run after this method returns, and a
        // retry starts a new request from inside it.
        HttpUtil.sendHttpRequest(url, modHeader, content, method, QCSdkToolkit.HttpEncFunc, null, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                QCLog.d("HttpWrapper", "HttpUtil onSuccess:  " +response);
                callback.onSuccess(response);
            }

            @Override
            public void onError(int httpCode, String errMsg, Exception ex) {
                QCLog.e("HttpWrapper", "HttpUtil url:  " + url + " ， onError: httpCode " + httpCode + "，errMsg:  " + errMsg + "，Exception:  " + ex.getMessage());
                // Besides the log line, the same message goes to HttpRequestDelegate for error
                // tracking.
                HttpRequestDelegate.getInstance().trackHttpError("HttpUtil url:  " + url + " ， onError: httpCode " + httpCode + "，errMsg:  " + errMsg + "，Exception:  " + ex.getMessage());
                if (failCallback != null)
                    failCallback.onFail(url, httpCode, ex);
                String nextUrl = nextHost();
                if (nextUrl != null) {
                    // A retry needs a next host and a network that is both connected and
                    // available. Otherwise the error goes straight to the caller, even when hosts
                    // remain.
                    if(NetworkState.isNetworkConnected(CtxUtil.getAppContext())){
                        if(NetworkState.isNetworkAvailable(CtxUtil.getAppContext())) {
                            if(nextUrl.contains("")){
                                // The toast appears only when isShowToast is set. The retry keeps
                                // the same flags, so a later failure shows the toast again.
                                if(isShowToast)QCPlatformEx.getInstance().toastMessage(CtxUtil.getLocalizedString(R.string.qc_sdk_http_error_prompt_1));
                                // 重试时是连接到备线服务器
                                HttpWrapper.this.sendRequest(nextUrl, modHeader, content, method, callback,isAddHeader,isShowToast);
                                // Returning here keeps the caller's onError from firing while a
                                // retry is in flight.
                                return;
                            }else if(nextUrl.contains("")){
                                if(isShowToast)QCPlatformEx.getInstance().toastMessage(CtxUtil.getLocalizedString(R.string.qc_sdk_http_error_prompt_2));
                                // 重试时是连接到备线服务器
                                HttpWrapper.this.sendRequest(nextUrl, modHeader, content, method, callback,isAddHeader,isShowToast);
                                return;
                            }
                        }else{
                            QCLog.e("HttpWrapper", "网络不可用！！！");
                        }
                    }
                    else{
                        QCLog.e("HttpWrapper", "");
                    }
                }

                // Reached when no host is left, the network check fails, or no retry branch
                // matches. The caller gets this attempt's code and message.
                callback.onError(httpCode, errMsg, ex);
            }
        });
    }
}
