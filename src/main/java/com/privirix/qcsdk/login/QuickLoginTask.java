/*
 * Starts a quick login: it builds a JSON body from the carrier token, optional code, game id,
 * platform and optional app version, adds device and channel headers when present, shows the
 * loading dialog and POSTs it, with QuickLoginCallback handling the reply. saveAccount keeps one
 * row per login type 4 in the encrypted qclogin table.
 */
package com.privirix.qcsdk.login;

import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.util.EncryptedDbHelper;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.SdkProperties;

import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class QuickLoginTask extends BaseTask {
    /**
     * Set by QuickLoginCallback after a first timeout so run is repeated only once.
     */
    boolean timeoutRetried = false;

    public QuickLoginTask() {
        // RefreshToken is set as the failure task for this task type.
        failTask = TaskType.RefreshToken;
    }

    @Override
    void run(Object params) {
        // BaseTask's run executes before the parameter type is checked.
        super.run(params);

        // Anything but QuickLoginParams is logged and dropped without a result callback.
        if (!(params instanceof QuickLoginParams)) {
            QCLog.e("TaskQuickLogin", "Run quick_login_task with unknown parameters");
            return;
        }

        QuickLoginParams quickLoginParams = (QuickLoginParams) params;

        String body;

        try {
            JSONObject json = new JSONObject();
            json.put("token", quickLoginParams.token);
            json.put("carrier", quickLoginParams.carrier);
            // code is sent only when non-empty; token and carrier are always put, even when null.
            if (!TextUtils.isEmpty(quickLoginParams.code)) {
                json.put("code", quickLoginParams.code);
            }
            // A missing or non-numeric kGameId throws here and is caught below as a login failure.
            json.put("game_id", Integer.parseInt(SdkProperties.getProperty("kGameId")));
            json.put("os", "android");
            String appVersion = ConfigManager.getSettings().getGameVersion();
            if (!TextUtils.isEmpty(appVersion)) {
                json.put("version", appVersion);
            }

            body = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
            return;
        }

        // The header map stays null when there is neither a device id nor a non-empty channel
        // mark.
        HashMap<String, String> device = null;
        String deviceId = DeviceInfo.getInstance().getDevId();
        if (null != deviceId) {
            device = new HashMap<>();
            device.put("X-Device-Id", deviceId);
        }

        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            if (null == device) {
                device = new HashMap<>();
            }
            device.put("X-Channel-Mark", channelMark);
        }

        QCLog.e("tag--- > ", UrlConfig.phoneLoginAltPath);
        QCPlatformEx.getInstance().showLoadingDialog(getActivity());// 显示等待框
        // The callback keeps the original params so that a timeout can call run again with the same
        // input.
        new HttpWrapper().sendWithToast(UrlConfig.buildUrls(UrlConfig.phoneLoginAltPath), device, body, HttpUtil.Method.POST, new QuickLoginCallback(this, params), true);
    }

    /**
     * Inserts or updates the single quick-login row, so repeated logins replace the token rather
     * than add rows.
     */
    final void saveAccount(String accessToken, long tokenExpire) {
        SQLiteDatabase database = EncryptedDbHelper.getDatabase(CtxUtil.getAppContext());

        // Only whether a row exists matters; the id itself is not read.
        Cursor cursor = database.rawQuery("SELECT id FROM qclogin WHERE login_type=?", new Object[] {
                4,
        });

        long updateTime = System.currentTimeMillis();
        try {
            String message;
            // A new row gets the same timestamp for last login, create and update time; an
            // existing row keeps its create_time.
            if (!cursor.moveToFirst()) {
                database.execSQL("INSERT INTO qclogin (login_type, access_token, token_expire, last_login_time, create_time, update_time) VALUES (?, ?, ?, ?, ?, ?)", new Object[] {
                    4,
                            accessToken,
                            tokenExpire,
                            updateTime,
                            updateTime,
                            updateTime,
                });
                message = "insertOrUpdate: insert new account of quick login";
            } else {
                database.execSQL("UPDATE qclogin SET access_token=?, token_expire=?, last_login_time=?, update_time=? WHERE login_type=?", new Object[] {
                        accessToken,
                        tokenExpire,
                        updateTime,
                        updateTime,
                        4,
                });
                message = "insertOrUpdate: update quick login account";
            }

            QCLog.d("TaskQuickLogin", message);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Closed after the try, so it is released whether the write succeeded or threw
        // SQLException.
        cursor.close();
    }

    /**
     * Input for run; token and carrier are required by the server request, code is optional.
     */
    public static class QuickLoginParams {
        public String token;
        public String carrier;
        public String code;
    }
}
