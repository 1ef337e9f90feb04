/*
 * Creates a guest account and then logs into it. run POSTs with no body, plus optional device and
 * channel headers, to three candidate guest URLs. On a 200 reply the returned account and password
 * are saved as a qclogin row with login_type 2 and also written encrypted to a file under the
 * PriviRix directory. last_login_type is set to 2, and a PwdLogin task is dispatched with those
 * credentials and successTask. Failures show a dialog and report ResultFailed for FuncLogin. No
 * loading dialog is shown or dismissed here.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.util.EncryptUtil;
import com.privirix.qcsdk.util.EncryptedDbHelper;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.FileUtil;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.io.File;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginTask extends BaseTask {

    public GuestLoginTask() {
        super();
        // Sets the inherited failTask to PwdLogin, the task type the success path dispatches.
        failTask = TaskType.PwdLogin;
    }

    /**
     * Insert-only save. A new guest row stores the password and login_type 2, with last_login_time
     * set to 0 rather than now. An existing row for the account is never changed.
     */
    public static void saveGuestAccount(Activity activity, String account, String password) {
        String tag = "TaskCreateGuest";
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(activity.getApplicationContext());
        Cursor cursor = db.rawQuery("SELECT id FROM qclogin WHERE account=?", new Object[]{account});

        long now = System.currentTimeMillis();
        try {
            if (!cursor.moveToFirst()) {
                // 插入新账号
                db.execSQL("INSERT INTO qclogin (account, password, login_type, last_login_time, create_time, update_time)" +
                        " VALUES (?, ?, ?, ?, ?, ?)", new Object[] {account, password, 2, 0, now, now});
                QCLog.d(tag, "insertOrUpdate: insert new guest account");
            } else {
                // The existing row is left as is, including its stored password.
                QCLog.e(tag, "Guest account already exist, no need to save a new one");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        cursor.close();
    }

    /**
     * 保存游客账号密码文件：
     * PriviRix/[包名]_guest_account.txt
     */
    public static void saveGuestAccountFile(Activity activity, String account, String password) {
        try {
            String packageName = activity.getApplicationInfo().packageName;
            // Dots in the package name become underscores, so package a.b.c gives
            // a_b_c_guest_account.txt.
            String fileName = packageName.replace('.', '_') + "_guest_account.txt";
            String dirPath = FileUtil.getFilePath(activity, "PriviRix");
            File file = new File(dirPath);
            // If the directory is missing and cannot be created, the method returns without
            // writing anything and without reporting an error.
            if (!file.exists() && !file.mkdirs())
                return;

            String filePath = dirPath + File.separator + fileName;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", account);
            jsonObject.put("password", password);
            // The file holds the JSON object {"account", "password"} after it is encrypted with
            // EncryptUtil.desEncrypt.
            FileUtil.writeFile(filePath, EncryptUtil.desEncrypt(jsonObject.toString(), "YOUR_KEY"));
        } catch (Exception e) {
            // Every failure here is only printed, so a failed file write never stops the login
            // that follows.
            e.printStackTrace();
        }
    }

    /**
     * request is not read, because the guest endpoint needs no input and is sent a null body.
     */
    @Override
    void run(Object request) {
        super.run(request);

        HashMap<String, String> headers = null;
        String deviceId = DeviceInfo.getInstance().getDevId();
        // Unlike the channel mark check below, this one also skips an empty device id.
        if (!TextUtils.isEmpty(deviceId)) {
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

        new HttpWrapper().sendWithDeviceHeaders(new String[]{UrlConfig.guestUrl, UrlConfig.tertiaryUrl + "/v3/guest", UrlConfig.quaternaryUrl + "/v3/guest"}, headers, null, HttpUtil.Method.POST, new HttpUtil.Callback() {
            @Override
            public void onError(int code, String error, Exception e) {
                // No loading dialog was opened, so unlike a code login there is nothing to dismiss
                // here.
                QCSdkToolkit.printHttpError("TaskCreateGuest", code, error, e);
                QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_login_create_guest_failed), new Runnable() {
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
                final String toastMsg = activity.getString(R.string.qc_sdk_login_create_guest_failed);

                // A null response body is treated as a failure to create the guest.
                if (null == data) {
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
                    int code = jsonObj.getInt("code");
                    // A 200 reply must carry data.account and data.password, or getString throws
                    // into the catch before anything is saved.
                    if (200 == code) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        String account = dataObj.getString("account");
                        String password = dataObj.getString("password");

                        PwdLoginTask.PwdLoginParams params = new PwdLoginTask.PwdLoginParams();
                        params.account = account;
                        params.password = password;
                        params.loginType = 2;

                        // Saving to the database, the file and the preferences all happen before
                        // the PwdLogin dispatch, so the credentials are kept even if that login
                        // later fails.
                        GuestLoginTask.saveGuestAccount(activity, account, password);

                        // 保存游客账号和密码到文件
                        GuestLoginTask.saveGuestAccountFile(activity, account, password);

                        // 将这次自动登录的类型记录下来
                        EncryptedPrefs.getInstance().putValue("last_login_type", String.valueOf(2));

                        // 自动登录
                        TaskDispatcher.getInstance().dispatch(null, TaskType.PwdLogin, params, successTask);
                    } else {
                        // The server message is shown, but the callback payload is always "{}"
                        // whatever the code.
                        final String errorMessage = jsonObj.getString("message");
                        QCPlatformEx.getInstance().dialogToMessage(activity, errorMessage, new Runnable() {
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
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows no dialog and reports the failure directly on the
                    // current thread.
                    QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, "{}");
                }
            }
        });
    }

}
