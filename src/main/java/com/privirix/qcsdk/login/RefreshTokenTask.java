/*
 * Refreshes an expired access token, then hands the session on to the user-info query. run checks
 * the parameters, skips the network when the token is still valid, and otherwise posts a refresh
 * with authorization, device and channel headers. A code-200 reply updates the session and the
 * qclogin table before dispatching QueryUserInfo with the same successTask. Failures dismiss the
 * loading dialog, show a message where there is one, and report a failed login callback.
 * timeoutRetried allows one resend after a timeout.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.EncryptedDbHelper;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenTask extends BaseTask {
    /**
     * Set on the first timeout and cleared on any success or final error, so each run gets at most
     * one timeout retry.
     */
    private boolean timeoutRetried = false;

    public static class RefreshTokenParams {
        public String account = null;
        public UserSession loginData = new UserSession();
    }

    public RefreshTokenTask() {
        failTask = TaskType.QueryUserInfo;
    }

    private void saveToken(final RefreshTokenParams params) {
        // Only verify statuses 1 to 4 are written to the database; any other value is logged,
        // while the session in memory already holds the new token.
        final int loginType = params.loginData.getVerifyStatus();
        switch (loginType) {
            case 1:
            case 2:
            case 3:
            case 4:
                updateTokenInDb(params.account, params.loginData.getAccessToken(), params.loginData.getTokenExpire(), loginType);
                break;
            default:
                QCLog.w("TaskRefreshToken", "saveAccessToken: unknown login type " + loginType);
                break;
        }
    }

    /**
     * With an account, only that account's row is updated; without one, every row with the given
     * login_type is updated. Values are bound as parameters. A SQLException is printed and
     * swallowed, so a failed write does not stop the QueryUserInfo dispatch that follows in
     * onSuccess.
     */
    private void updateTokenInDb(String account, String accessToken, long expire, int type) {
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(CtxUtil.getAppContext());
        long updateTime = System.currentTimeMillis();
        try {
            if (account != null) {
                db.execSQL("UPDATE qclogin SET access_token=?, token_expire=?, update_time=? " +
                                "WHERE account=?",
                        new Object[]{accessToken, expire, updateTime, account});
            } else {
                db.execSQL("UPDATE qclogin SET access_token=?, token_expire=?, update_time=? " +
                                "WHERE login_type=?",
                        new Object[]{accessToken, expire, updateTime, type});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    void run(Object taskParameters) {
        super.run(taskParameters);

        if (!(taskParameters instanceof RefreshTokenParams)) {
            QCLog.e("TaskRefreshToken", "Run refresh_token_task with unknown parameters");
            QCPlatformEx.getInstance().dismissLoadingDialog(getActivity());
            return;
        }

        final RefreshTokenParams params = (RefreshTokenParams) taskParameters;
        // A still-valid token skips the network call and goes straight to QueryUserInfo, passing a
        // null activity, unlike the dispatch after a refresh.
        if (!params.loginData.isTokenExpired()) {
            TaskDispatcher.getInstance().dispatch(null, TaskType.QueryUserInfo,
                    params.loginData, successTask);
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        // Authorization is always sent, so this map is never null, unlike the headers in
        // RegisterAccountTask.
        headers.put("Authorization", params.loginData.getAuthHeader());

        String devId = DeviceInfo.getInstance().getDevId();
        if (devId != null) {
            headers.put("X-Device-Id", devId);
        }
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            headers.put("X-Channel-Mark", channelMark);
        }
        // The request has no body; the session is identified only through the headers.
        new HttpWrapper().sendWithDeviceHeaders(new String[]{UrlConfig.refreshLoginUrl,UrlConfig.tertiaryUrl+"/v3/login/refresh",UrlConfig.quaternaryUrl+"/v3/login/refresh"}, headers, null, HttpUtil.Method.POST, new HttpUtil.Callback() {
            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                QCSdkToolkit.printHttpError("TaskRefreshToken", errorCode, errorMessage, e);
                // A first timeout reruns the whole task once with the same parameters, which
                // checks expiry again and resends. The loading dialog stays up meanwhile.
                if (e instanceof TimeoutException && !timeoutRetried) {
                    timeoutRetried = true;
                    run(taskParameters);
                    return;
                }
                // Reset on the final error so a later run of this same instance can again retry
                // once.
                timeoutRetried = false;
                QCPlatformEx.getInstance().dismissLoadingDialog(getActivity());
                QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
            }

            @Override
            public void onSuccess(final String data) {
                timeoutRetried = false;
                Activity activity = getActivity();
                final String fail = activity.getString(R.string.qc_sdk_login_failed);
                // With no body, the failed-login callback fires only after the message dialog's
                // runnable runs, and it is then posted to the UI thread.
                if (data == null) {
                    QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                    QCPlatformEx.getInstance().dialogToMessage(getActivity(), fail, new Runnable() {
                        @Override
                        public void run() {
                            CtxUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                                }
                            });
                        }
                    });
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    final int code = json.getInt("code");
                    if (200 != code) {
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                        final String message = json.getString("message");
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", code);
                        jsonObject.put("message", message);
                        QCPlatformEx.getInstance().dialogToMessage(getActivity(), message, new Runnable() {
                            @Override
                            public void run() {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: code 401 logs out through logoutWithCallback
                                        // and reports {"code":401,"message":...}; a 403 while
                                        // successTask is SilentLogin logs out through
                                        // logoutWithCallbackType with type 0. Any other code, such
                                        // as 403 during PwdLogin or 500, reports "{}" and does not
                                        // log out.
                                        if (401 == code || (403 == code && successTask == TaskType.SilentLogin)) {
                                            if (403 == code && successTask == TaskType.SilentLogin) {
                                                AccountManager.getInstance().logoutWithCallbackType(activity, null, 0);
                                            } else {
                                                AccountManager.getInstance().logoutWithCallback(activity, null);
                                            }
                                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, jsonObject.toString());
                                        } else {
                                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                                        }
                                    }
                                });
                            }
                        });
                        return;
                    }

                    // A missing data object, access_token or expire_at throws JSONException, which
                    // the catch below turns into a failed login callback.
                    JSONObject subJson = json.getJSONObject("data");
                    String newJwt = subJson.getString("access_token");
                    long expireAt = subJson.getLong("expire_at");
                    // The session is updated before saveToken, which reads the token, expiry and
                    // verify status back from loginData.
                    params.loginData.setAccessToken(newJwt, expireAt);
                    QCLog.i("TaskRefreshToken", "refresh token task: token refreshed");
                    saveToken(params);

                    // The loading dialog is not dismissed on this path; it stays up while
                    // QueryUserInfo runs.
                    TaskDispatcher.getInstance().dispatch(activity, TaskType.QueryUserInfo,
                            params.loginData, successTask);

                } catch (JSONException e) {
                    e.printStackTrace();
                    QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                    QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                }
            }
        });
    }
}
