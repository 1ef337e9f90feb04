/*
 * Logs a user in with an account and an SMS code. run checks the request, builds a JSON body and
 * optional device and channel headers, shows a loading dialog and POSTs to three candidate URLs.
 * On a 200 reply the returned access token is stored in the encrypted qclogin table and
 * last_login_type is set to 3. A RefreshToken task is then dispatched with the token and the
 * inherited successTask, and this task does not dismiss the loading dialog on that path. Every
 * failure path ends with a ResultFailed callback for FuncLogin, and most show a message dialog
 * first.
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
import com.privirix.qcsdk.util.EncryptedDbHelper;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.SdkProperties;

import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeLoginTask extends BaseTask {

    public CodeLoginTask() {
        super();
        // Sets the inherited failTask to RefreshToken, the same task type the success path
        // dispatches.
        failTask = TaskType.RefreshToken;
    }

    /**
     * Upserts one qclogin row keyed by account. An absent account gets a new row with login_type 3
     * and all three timestamps set to now. An existing row has its token, expiry, last_login_time,
     * update_time and login_type overwritten, while create_time and any stored password stay as
     * they were.
     */
    private void saveOrUpdateAccount(String account, String accessToken, long expiredAt) {
        String tag = "TaskCodeLogin";
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(CtxUtil.getAppContext());
        Cursor cursor = db.rawQuery("SELECT id FROM qclogin WHERE account=?", new Object[]{account});

        // One timestamp is reused so that create_time, update_time and last_login_time of a new
        // row are exactly equal.
        long now = System.currentTimeMillis();
        try {
            // moveToFirst returns false only when no row matched the account.
            if (!cursor.moveToFirst()) {
                // 插入新账号
                db.execSQL("INSERT INTO qclogin (account, login_type, access_token, token_expire" +
                        ", last_login_time, create_time, update_time)" +
                        " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] {
                        account,
                        3,
                        accessToken,
                        expiredAt,
                        now,
                        now,
                        now});
                QCLog.d(tag, "insertOrUpdate: insert new account of code login");
            } else {
                // 账号已存在，更新其 access_token
                db.execSQL("UPDATE qclogin SET access_token=?, token_expire=?"
                                + ", last_login_time=?, update_time=?, login_type=? WHERE account=?",
                        new Object[] {accessToken, expiredAt, now, now, 3, account});
                QCLog.d(tag, "insertOrUpdate: update old account");
            }
        } catch (SQLException e) {
            // A failed write is only printed, so the caller goes on to dispatch the refresh even
            // though nothing was stored.
            e.printStackTrace();
        }
        cursor.close();
    }

    /**
     * Runs on each login attempt. The request must be a CodeLoginParams, and getActivity is
     * expected to be non-null by the time the HTTP callbacks run.
     */
    @Override
    void run(Object request) {
        super.run(request);

        // A null or wrongly typed request fails the instanceof test and returns after logging,
        // without sending any FuncLogin callback.
        if (!(request instanceof CodeLoginParams)) {
            QCLog.e("TaskCodeLogin", "Run code_login_task with unknown parameters");
            return;
        }

        final CodeLoginParams params = (CodeLoginParams) request;
        String body = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", params.account);
            jsonObject.put("code", params.code);
            // kGameId must parse as an int. A missing or non-numeric value throws here and lands
            // in the catch below, before any dialog or request.
            jsonObject.put("game_id", Integer.parseInt(SdkProperties.getProperty("kGameId")));
            body = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is reported straight away with an empty JSON payload.
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
            return;
        }

        // headers stays null when there is neither a device id nor a channel mark, and each header
        // is added on its own. Only a null device id is skipped here, so an empty id is still sent
        // as an empty header.
        HashMap<String, String> headers = null;
        String deviceId = DeviceInfo.getInstance().getDevId();
        if (null != deviceId) {
            headers = new HashMap<>();
            headers.put("X-Device-Id", deviceId);
        }
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            if (null == headers) {
                headers = new HashMap<>();
            }
            headers.put("X-Channel-Mark", channelMark);
        }

        // The dialog is shown before the request, and each failure branch below dismisses it
        // before reporting.
        QCPlatformEx.getInstance().showLoadingDialog(getActivity());

        // Passes the primary SMS login URL, followed by the same /v3/login/sms path on the
        // tertiary and quaternary hosts.
        new HttpWrapper().sendWithToast(new String[]{UrlConfig.smsLoginUrl, UrlConfig.tertiaryUrl + "/v3/login/sms", UrlConfig.quaternaryUrl + "/v3/login/sms"}, headers, body, HttpUtil.Method.POST, new HttpUtil.Callback() {
            @Override
            public void onError(int code, String error, Exception e) {
                QCPlatformEx.getInstance().dismissLoadingDialog(getActivity());
                QCSdkToolkit.printHttpError("TaskCodeLogin", code, error, e);
                // The failure callback is sent from the dialog's Runnable and reposted to the UI
                // thread.
                QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_login_failed), new Runnable() {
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
            }

            @Override
            public void onSuccess(String data) {
                final Activity activity = getActivity();
                // The failure text is read up front so the null-body branch can show it.
                final String toastMsg = activity.getString(R.string.qc_sdk_login_sms_login_failed);

                // A null response body counts as a failed login.
                if (null == data) {
                    QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                    QCPlatformEx.getInstance().dialogToMessage(activity, toastMsg, new Runnable() {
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
                    JSONObject jsonObj = new JSONObject(data);
                    // If code is missing, getInt throws a JSONException, which is handled by the
                    // catch at the end.
                    final int code = jsonObj.getInt("code");
                    // All three fields are read before anything is saved, so a 200 reply without
                    // data, access_token or expire_at stores nothing and falls into the catch.
                    if (200 == code) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        String accessToken = dataObj.getString("access_token");
                        long expiredAt = dataObj.getLong("expire_at");

                        // 持久化本次的登录账号之access_token
                        saveOrUpdateAccount(params.account, accessToken, expiredAt);

                        // 记录这次登录的类型
                        EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(3));

                        // The refresh request carries the same token, expiry and account, with
                        // verify status 3 matching the login_type written above. A null activity
                        // is passed to dispatch, and successTask is forwarded so the chain
                        // continues after the refresh.
                        RefreshTokenTask.RefreshTokenParams refreshTokenParams = new RefreshTokenTask.RefreshTokenParams();
                        refreshTokenParams.account = params.account;
                        refreshTokenParams.loginData.setAccessToken(accessToken, expiredAt);
                        refreshTokenParams.loginData.setVerifyStatus(3);
                        TaskDispatcher.getInstance().dispatch(null, TaskType.RefreshToken, refreshTokenParams, successTask);
                    } else {
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                        // A non-200 reply must still carry message, or getString throws into the
                        // catch.
                        final String errorMessage = jsonObj.getString("message");
                        // The error body is built here but only sent for a 401.
                        final JSONObject errorBody = new JSONObject();
                        errorBody.put("code", code);
                        errorBody.put("message", errorMessage);
                        QCPlatformEx.getInstance().dialogToMessage(activity, errorMessage, new Runnable() {
                            @Override
                            public void run() {
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For code 401 the current account is logged out and the
                                        // callback gets {"code":401,"message":...}. Any other
                                        // code, such as 500, reports only "{}".
                                        if (401 == code) {
                                            // 401：登出当前账号，并回调错误信息
                                            AccountManager.getInstance().logoutManually();
                                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, errorBody.toString());
                                        } else {
                                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows no dialog, and the callback runs directly on the
                    // current thread instead of being posted to the UI thread.
                    QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                    QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                }
            }
        }, true);

    }

    /**
     * Request payload for run. Both fields go into the JSON body as they are, and code is sent as
     * a number.
     */
    public static class CodeLoginParams {

        public String account;

        public int code;
    }

}
