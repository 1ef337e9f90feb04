/*
 * Binds the current guest session to an account and password. It checks that the session's login
 * type is 2, builds the auth, device and channel headers and posts the credentials as JSON through
 * HttpWrapper. On a 200 reply it stores the new token in UserSession and in the encrypted qclogin
 * table, then dispatches QueryUserInfo and passes along the successTask that the dispatcher last
 * set. Every failure shows a dialog where possible and reports ResultFailed for FuncBindAccount on
 * the UI thread; a 401 logs out first.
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

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountTask extends BaseTask{
    /**
     * Filled in by the caller; showLoading decides both whether the loading dialog is shown and
     * whether it is dismissed in the callbacks.
     */
    public static class BindAccountParams {
        public String account = null;
        public String password = null;
        public boolean showLoading = false;
    }

    /**
     * Writes the token to every row whose login_type is 2, the type run requires of the session.
     * It runs after saveAccount has set the bound account's row to type 1, so that row is not
     * touched here.
     */
    private void updateAccessToken(String accessToken, long expireAt) {
        Activity activity = TaskDispatcher.getInstance().getActivity();
        SQLiteDatabase dbRdWr = EncryptedDbHelper.getDatabase(activity.getApplicationContext());
        long timeInMillis = System.currentTimeMillis();
        String sql = "UPDATE qclogin" +
                " SET access_token=?, token_expire=?, update_time=?" +
                " WHERE login_type=?";
        try {
            // A failed write is only printed, so the in-memory session can hold a newer token than
            // the database.
            dbRdWr.execSQL(sql, new Object[]{
                    accessToken, expireAt, timeInMillis, 2
            });
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed on account. With no matching row it inserts one with login_type 1 and all three
     * timestamps equal. Otherwise it updates the token, expiry, password, type and the login and
     * update times, and leaves create_time as it was.
     */
    private void saveAccount(String account, String password, String accessToken, long expireAt) {
        Activity activity = TaskDispatcher.getInstance().getActivity();
        SQLiteDatabase dbRdWr = EncryptedDbHelper.getDatabase(activity.getApplicationContext());
        String sql = "SELECT id FROM qclogin WHERE account=?";
        Cursor cursor = dbRdWr.rawQuery(sql, new Object[]{
                account
        });
        String message;
        long timeInMillis = System.currentTimeMillis();
        try {
            // moveToFirst returns false on an empty result, which selects the insert branch.
            boolean hasRecord = cursor.moveToFirst();
            if (!hasRecord) {
                sql = "INSERT INTO qclogin" +
                        " (account, password, access_token, token_expire, login_type," +
                        " last_login_time, create_time, update_time)" +
                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                dbRdWr.execSQL(sql, new Object[]{
                        account, password,
                        accessToken, expireAt, 1,
                        timeInMillis, timeInMillis, timeInMillis
                });
                message = "insertOrUpdate: insert new account";
            }
            else {
                sql = "UPDATE qclogin" +
                        " SET access_token=?, token_expire=?, last_login_time=?," +
                        " update_time=?, login_type=?, password=?" +
                        " WHERE account=?";
                dbRdWr.execSQL(sql, new Object[]{
                        accessToken, expireAt, timeInMillis,
                        timeInMillis, 1, password,
                        account
                });
                message = "insertOrUpdate: update old account";
            }
            QCLog.d("TaskBindAccount", message);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        // Closed after the try block, so the path where a SQLException was caught also releases
        // the cursor.
        cursor.close();
    }

    @Override
    void run(Object request) {
        super.run(request);
        // Wrong parameter types only log a warning; no FuncBindAccount callback is sent.
        if (! (request instanceof BindAccountParams))
        {
            QCLog.w("TaskBindAccount", "Run bind_account_task with unknown parameters");
            return;
        }
        final BindAccountParams params = (BindAccountParams)request;
        final UserSession session = UserSession.getInstance();
        // Any session whose login type is not 2 returns here silently, again with no callback.
        if (2 != session.getLoginType()) {
            return;
        }

        // Authorization is always sent; the device id and channel mark are added only when
        // present.
        HashMap<String, String> head = new HashMap<>();
        head.put("Authorization", session.getAuthHeader());
        String dev = DeviceInfo.getInstance().getDevId();
        if (dev != null) {
            head.put("X-Device-Id", dev);
        }
        String mark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(mark)) {
            head.put("X-Channel-Mark", mark);
        }
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("account", params.account);
            json.put("password", params.password);
            body = json.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
            // A JSON build failure is reported as ResultFailed at once, before any request or
            // loading dialog.
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncBindAccount, SDKPubConst.ResultFailed, "{}");
            return;
        }

        // The dialog is shown and later dismissed under the same flag, so the two stay paired.
        if (params.showLoading) {
            QCPlatformEx.getInstance().showLoadingDialog(getActivity());
        }
        HttpWrapper httpWrapper = new HttpWrapper();
        httpWrapper.sendWithToast(
                new String[]{
                        UrlConfig.accountBindUrl,
                        UrlConfig.tertiaryUrl + "/v3/account/bind",
                        UrlConfig.quaternaryUrl + "/v3/account/bind"
                },
                head,
                body,
                HttpUtil.Method.POST,
                new HttpUtil.Callback() {
                    @Override
                    public void onError(int statusCode, String errorMsg, Exception exception) {
                        // The activity is resolved when the callback runs, not when the request
                        // was made.
                        final Activity activity = getActivity();
                        if (params.showLoading) {
                            QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                        }
                        QCSdkToolkit.printHttpError("TaskBindAccount", statusCode, errorMsg, exception);
                        String str = activity.getString(R.string.qc_sdk_bind_failed);
                        // The Runnable handed to the dialog posts the failure callback to the UI
                        // thread.
                        QCPlatformEx.getInstance().dialogToMessage(
                                activity,
                                str,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        CtxUtil.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                QCPlatformEx.getInstance().callback(SDKPubConst.FuncBindAccount, SDKPubConst.ResultFailed, "{}");
                                            }
                                        });
                                    }
                                }
                        );
                    }

                    @Override
                    public void onSuccess(String content) {
                        final Activity activity = getActivity();
                        if (params.showLoading) {
                            QCPlatformEx.getInstance().dismissLoadingDialog(activity);
                        }

                        // The generic bind-failed text is used for a null body; a non-200 reply
                        // replaces it with the server's message.
                        String str = activity.getString(R.string.qc_sdk_bind_failed);
                        if(content==null) {
                            QCPlatformEx.getInstance().dialogToMessage(
                                    activity,
                                    str,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            CtxUtil.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    QCPlatformEx.getInstance().callback(SDKPubConst.FuncBindAccount, SDKPubConst.ResultFailed, "{}");
                                                }
                                            });
                                        }
                                    }
                            );
                            return;
                        }

                        try {
                            JSONObject result = new JSONObject(content);
                            final int code = result.getInt("code");
                            // For example, code 401 shows the server message and then logs out and
                            // reports ResultFailed; code 500 shows the message and only reports
                            // ResultFailed.
                            if (200 != code) {
                                str = result.getString("message");
                                QCPlatformEx.getInstance().dialogToMessage(
                                        activity,
                                        str,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                CtxUtil.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (401 == code) {
                                                            AccountManager.getInstance().logoutWithCallback(activity, null);
                                                        }
                                                        QCPlatformEx.getInstance().callback(SDKPubConst.FuncBindAccount, SDKPubConst.ResultFailed, "{}");
                                                    }
                                                });
                                            }
                                        }
                                );
                                return;
                            }

                            // A missing data, access_token or expire_at throws JSONException; the
                            // catch below then reports ResultFailed without showing a dialog.
                            JSONObject data = result.getJSONObject("data");
                            String accessToken = data.getString("access_token");
                            long expireAt = data.getLong("expire_at");
                            // Order matters: session first, then saveAccount sets the account row
                            // to type 1, then updateAccessToken writes the same token to the
                            // type-2 rows.
                            session.setAccessToken(accessToken, expireAt);
                            saveAccount(params.account, params.password, accessToken, expireAt);
                            updateAccessToken(accessToken, expireAt);
                            // Success sends no FuncBindAccount callback here. Control passes to
                            // QueryUserInfo with the session as its parameter, and successTask is
                            // read at this moment, so it holds whatever the dispatcher last set.
                            TaskDispatcher.getInstance().dispatch(
                                    activity, BaseTask.TaskType.QueryUserInfo,
                                    session, successTask);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure after a 200 code also reports ResultFailed, with no
                            // dialog.
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncBindAccount, SDKPubConst.ResultFailed, "{}");
                        }
                    }
                },
                true
        );
    }
}
