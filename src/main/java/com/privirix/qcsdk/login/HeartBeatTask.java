/*
 * Sends one heartbeat POST authorized with the session's bearer header, then turns the reply into
 * an SDK FuncReportHeart result. run checks that its parameter is a Payload, builds the
 * Authorization header from UserSession, and hands the request to HttpWrapper with a callback. The
 * optional HeartBeatCallback, when set, sees the raw outcome before the task interprets it. The
 * task then reports success with the reply's data object, or failure. A reply code of 401 also
 * logs the account out and stops the heartbeat service through the stored Context.
 */
package com.privirix.qcsdk.login;

import android.content.Context;

import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.service.HeartBeatCallback;
import com.privirix.qcsdk.service.ServiceHelper;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatTask extends BaseTask {
    /**
     * Read only when a 401 reply stops the heartbeat service.
     */
    private Context context;
    /**
     * Used only in log tags, written as HeartBeatTask-> followed by this value.
     */
    private String name;
    private HeartBeatCallback callback;

    public HeartBeatTask(Context context, String name, HeartBeatCallback callback) {
        this.context = context;
        this.name = name;
        this.callback = callback;
    }

    /**
     * Parameter object that run accepts.
     */
    public static class Payload {
        public String token = null;
    }

    @Override
    public void run(Object params) {
        // BaseTask's run is called before the parameter check, so it runs even for a rejected
        // parameter.
        super.run(params);

        // Any other object, null included, makes run log an error and return with no SDK result.
        if (!(params instanceof Payload)) {
            QCLog.e("HeartBeatTask->" + name, "Run heart_beat_task with unknown parameters");
            return;
        }
        UserSession userSession = UserSession.getInstance();

        HashMap<String, String> headers = new HashMap<>();

        // The request is sent only when a session and an auth header exist. Otherwise run ends
        // with no callback and no SDK result.
        if(userSession != null && userSession.getAuthHeader() != null) {
            headers.put("Authorization", userSession.getAuthHeader());
            HttpWrapper httpWrapper = new HttpWrapper();
            // The URL array holds only heartLogUrl and no body is passed, so the POST carries
            // headers only.
            httpWrapper.sendWithDeviceHeaders(new String[]{UrlConfig.heartLogUrl}, headers, null, HttpUtil.Method.POST,
                    new HttpUtil.Callback() {
                        @Override
                        public void onError(int code, String errorMsg, Exception e) {
                            // The caller's callback is notified first, with the same code, message
                            // and exception.
                            if(callback != null) {
                                callback.onFailure(code, errorMsg, e);
                            }

                            // Only a TimeoutException gets its stack trace printed and its message
                            // logged. Other errors log just the message.
                            if(e instanceof TimeoutException) {
                                e.printStackTrace();
                                QCLog.d("HeartBeatTask->" + name, "onError: s " + errorMsg + ", exception: " + e.getMessage());
                            }
                            else {
                                QCLog.d("HeartBeatTask->" + name, "onError: " + errorMsg);
                            }
                            // Every transport error reports FuncReportHeart as failed with an
                            // empty JSON object.
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncReportHeart, SDKPubConst.ResultFailed, "{}");
                        }
                        @Override
                        public void onSuccess(String body) {
                            try {
                                // The raw body reaches the caller's callback before parsing, so
                                // that callback also sees 401 and malformed replies as successes.
                                if(callback != null) {
                                    callback.onSuccess(body);
                                }

                                QCLog.d("HeartBeatTask->" + name, "onSuccess():" + body);
                                // A null body is reported as failed with a null payload rather
                                // than {}.
                                if(body == null) {
                                    QCPlatformEx.getInstance().callback(SDKPubConst.FuncReportHeart, SDKPubConst.ResultFailed, body);
                                }
                                else {
                                    try {
                                        JSONObject obj = new JSONObject(body);
                                        // getInt throws JSONException when code is missing or not
                                        // numeric. That falls to the catch below, which reports
                                        // {}.
                                        int code= obj.getInt("code");
                                        if(200 != code) {
                                            // For example, a body with code 401 logs the account
                                            // out and stops the heartbeat via the stored context,
                                            // then still reports failure with the full body.
                                            if(401 == code) {
                                                AccountManager.getInstance().logoutManually();
                                                ServiceHelper.getInstance().stopHeartBeat(context);
                                            }
                                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncReportHeart, SDKPubConst.ResultFailed, body);
                                        }
                                        else{
                                            // A 200 reply must carry a data object, or
                                            // JSONException reports {}. Only that object's text
                                            // goes to the SDK callback, not the whole body.
                                            JSONObject data = obj.getJSONObject("data");
                                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncReportHeart, SDKPubConst.ResultSuccess, data.toString());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        QCLog.d("HeartBeatTask->" + name, "onTaskFailed, JSONException: " + e.getMessage());
                                        QCPlatformEx.getInstance().callback(SDKPubConst.FuncReportHeart, SDKPubConst.ResultFailed, "{}");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                QCLog.d("HeartBeatTask->" + name, "onTaskFailed, Exception: " + e.getMessage());
                                QCPlatformEx.getInstance().callback(SDKPubConst.FuncReportHeart, SDKPubConst.ResultFailed, "{}");
                            }
                        }
                    });
        }
    }
}
