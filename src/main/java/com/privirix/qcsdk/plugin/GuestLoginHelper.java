/*
 * Keeps saved logins and guest play time in an encrypted SQLite database, and starts the matching
 * login tasks through TaskDispatcher. Rows in qclogin are told apart by login_type: 1 is what
 * normalLogin uses, 2 holds guest credentials, and other types carry tokens. silentLogin and
 * loginWithSavedAccount read these rows back and choose between reusing a token, logging in with a
 * password or refreshing a token. Guest login falls back from a saved row to an encrypted file on
 * external storage; storage permissions are asked for first through GuestPermissionTask, and the
 * answer comes back in onRequestPermissionsResult. guest_timer holds a single row that
 * increaseGuestTimer adds to within a 15-day window. createLoginTable and createGuestTimerTable
 * must have run before any other query here.
 */
package com.privirix.qcsdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.QCTimer;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.RegisterBindDialogActivity;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.BaseTask;
import com.privirix.qcsdk.login.CodeLoginTask;
import com.privirix.qcsdk.login.GuestLoginTask;
import com.privirix.qcsdk.login.PwdLoginTask;
import com.privirix.qcsdk.login.RefreshTokenTask;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.EncryptUtil;
import com.privirix.qcsdk.util.EncryptedDbHelper;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.FileUtil;
import com.privirix.qcsdk.util.QCLog;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class GuestLoginHelper {
    private static final String TAG = "d";

    /**
     * Turns the code into a number and dispatches a CodeLogin task, with CodeLogin also given as
     * the fourth argument.
     */
    public static void codeLogin(Activity activity, String account, String code) {
        try {
            final CodeLoginTask.CodeLoginParams params = new CodeLoginTask.CodeLoginParams();
            params.account = account;
            // A code that is not a number, such as "12a4", makes Integer.valueOf throw
            // NumberFormatException. The catch below then reports a failed login callback and no
            // task is dispatched.
            params.code = Integer.valueOf(code);
            TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.CodeLogin, params, BaseTask.TaskType.CodeLogin);
        } catch (Exception e) {
            e.printStackTrace();
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, null);
        }
    }

    /**
     * Deletes every saved row of login type 1, the type normalLogin dispatches with. If the
     * database is null, nothing happens and nothing is logged.
     */
    public static void clearNormal() {
        Context context = CtxUtil.getAppContext();
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(context);
        if (db != null) {
            db.execSQL("DELETE FROM qclogin WHERE login_type=?", new Object[]{Integer.valueOf(1)});
            QCLog.d(TAG, "clearNormal");
        }
    }

    /**
     * Deletes every type 2 row, which is the guest credential row that loginWithSavedAccount
     * reads. The next guest login then falls through to the external file or to creating a new
     * guest.
     */
    public static void clearGuest() {
        Context context = CtxUtil.getAppContext();
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(context);
        if (db != null) {
            db.execSQL("DELETE FROM qclogin WHERE login_type=?", new Object[]{Integer.valueOf(2)});
            QCLog.d(TAG, "clearGuest");
        }
    }

    /**
     * Matches on account alone, whatever its login_type, so every row with that account name is
     * removed.
     */
    public static void removeNormal(Context context, String account) {
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(context);
        if (db != null) {
            db.execSQL("DELETE FROM qclogin WHERE account=?", new Object[]{account});
            QCLog.d(TAG, "removeNormal: " + account);
        }
    }

    /**
     * Empties guest_timer, so the next increaseGuestTimer call inserts a fresh row and counting
     * starts again. Any exception, including one from a null database, is printed and swallowed.
     */
    public static void clearGuestTimer() {
        try {
            SQLiteDatabase db = EncryptedDbHelper.getDatabase(CtxUtil.getAppContext());
            db.execSQL("DELETE FROM guest_timer");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports through the callback, which may be null: 0 means success and -2 means failure. Types
     * 0 to 3 and 5 succeed without touching the database, type 4 deletes its qclogin rows, and any
     * other value fails.
     */
    public static void logoutByLoginType(UserSession userData, AsyncCallback<Integer> callback) {
        int loginType = userData.getVerifyStatus();
        // Only login type 4 has saved rows to remove on logout
        if (loginType == 0 ||
                loginType == 1 ||
                loginType == 2 ||
                loginType == 3 ||
                loginType == 5) {
            if (callback != null) {
                callback.execute(0);
            }
            return;
        } else if (loginType == 4) {
            Context context = CtxUtil.getAppContext();
            SQLiteDatabase db = EncryptedDbHelper.getDatabase(context);
            if (db != null) {
                try {
                    // loginType is always 4 in this branch, so only type 4 rows are deleted.
                    db.execSQL("DELETE FROM qclogin WHERE login_type=?", new Object[]{loginType});
                    if (callback != null) {
                        callback.execute(0);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.execute(-2);
                    }
                }
            } else {
                QCLog.e(TAG, "logout: db null");
                if (callback != null) {
                    callback.execute(-2);
                }
            }
        } else if (callback != null) {
            callback.execute(-2);
        }
    }

    /**
     * Builds the file name from the package name: a package a.b.game gives
     * a_b_game_guest_account.txt, inside the directory FileUtil.getFilePath returns. A missing
     * file, empty content, empty decrypted text or an empty account or password each fall back to
     * creating a new guest.
     */
    private static void loginWithExternalGuest(Activity activity) {
        try {
            ApplicationInfo pInfo = activity.getApplicationInfo();
            String filename = pInfo.packageName;
            filename = filename.replace('.', '_') + "_guest_account.txt";
            filename = FileUtil.getFilePath(activity, "PriviRix") + File.separator + filename;
            if (!new File(filename).exists()) {
                TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.CreateGuest, null, BaseTask.TaskType.CreateGuest);
                return;
            }
            if (!FileUtil.fileExists(filename)) {
                TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.CreateGuest, null, BaseTask.TaskType.CreateGuest);
                return;
            }
            String content = FileUtil.readFile(filename);
            if (TextUtils.isEmpty(content)) {
                TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.CreateGuest, null, BaseTask.TaskType.CreateGuest);
                return;
            }
            String decodeContent = EncryptUtil.desDecrypt(content, "YOUR_KEY");
            if (TextUtils.isEmpty(decodeContent)) {
                TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.CreateGuest, null, BaseTask.TaskType.CreateGuest);
                return;
            }
            // Malformed JSON, or a missing "account" or "password" key, makes the parse or
            // getString throw. That path ends in the catch below, not in the CreateGuest fallback.
            JSONObject jsonObject = new JSONObject(decodeContent);
            String guestAccount = jsonObject.getString("account");
            String guestPassword = jsonObject.getString("password");
            if (TextUtils.isEmpty(guestAccount) || TextUtils.isEmpty(guestPassword)) {
                TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.CreateGuest, null, BaseTask.TaskType.CreateGuest);
                return;
            }
            // The credentials from the file are saved locally first, so later guest logins can
            // find them without reading the file again.
            GuestLoginTask.saveGuestAccount(activity, guestAccount, guestPassword);
            PwdLoginTask.PwdLoginParams pwdLoginParams = new PwdLoginTask.PwdLoginParams();
            pwdLoginParams.loginType = 2;
            pwdLoginParams.account = guestAccount;
            pwdLoginParams.password = guestPassword;
            // Gives CreateGuest as the fourth argument, the same as the guest login in
            // loginWithSavedAccount, instead of the PwdLogin that normalLogin passes.
            TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.PwdLogin, pwdLoginParams, BaseTask.TaskType.CreateGuest);
        } catch (Exception ex) {
            ex.printStackTrace();
            QCPlatformEx.getInstance().dialogToMessage(activity,
                    CtxUtil.getLocalizedString(R.string.qc_sdk_err_load_external_guest_failed), new Runnable() {
                @Override
                public void run() {
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountManager.getInstance().logoutManually();
                            ActivityUtil.finishAllActivitiesFromTop();
                            AccountManager.getInstance().onLoginResult(-2, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds addTimerMs to the guest's play time and returns true once the total reaches threshold.
     * It returns false for non-guest sessions (login type other than 2), for amounts of zero or
     * less, and on any error. The very first call only inserts a zero row, so the amount it was
     * given is not counted.
     */
    public static boolean increaseGuestTimer(final long addTimerMs, final long threshold) {
        if (UserSession.getInstance().getLoginType() != 2) {
            return false;
        }
        if (addTimerMs <= 0) {
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = EncryptedDbHelper.getDatabase(CtxUtil.getAppContext());
            long currTime = System.currentTimeMillis();
            cursor = db.rawQuery("SELECT time_begin, total_time, update_time FROM guest_timer", null);
            // Only the first row of guest_timer is read; the updates below carry no WHERE clause
            // and so change every row.
            if (!cursor.moveToFirst()) {
                db.execSQL("INSERT INTO guest_timer (time_begin, total_time, create_time, update_time) VALUES (?, ?, ?, ?)",
                        new Object[]{currTime, 0, currTime, currTime});
                QCLog.i(TAG, "increaseGuestTimer: insert new record");
                cursor.close();
                return false;
            }

            long firstTime = cursor.getLong(cursor.getColumnIndexOrThrow("time_begin"));
            long totalTime = cursor.getLong(cursor.getColumnIndexOrThrow("total_time"));
            long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
            cursor.close();

            // If the clock has not moved past the last update, for example after it was set back,
            // nothing is added and true is returned.
            if (currTime <= updateTime) {
                QCLog.d(TAG, "increaseGuestTimer: currTime <= update_time");
                return true;
            }

            // The window is 15 days in milliseconds: 15 × 86,400 × 1,000 = 1,296,000,000.
            long guestLegality = 15L * 86400 * 1000;
            // Once 15 days have passed since time_begin, the row restarts at the current time with
            // a total of zero. The amount passed in this call is dropped.
            if (firstTime + guestLegality < currTime) {
                QCLog.d(TAG, "increaseGuestTimer: time_begin = " + firstTime + " curr_time = " + currTime);
                db.execSQL("UPDATE guest_timer SET time_begin=?, total_time=?, update_time=?", new Object[]{currTime, 0L, currTime});
                QCLog.d(TAG, "increaseGuestTimer: over 15 days");
                return false;
            }

            long newTotalTime = totalTime + addTimerMs;
            db.execSQL("UPDATE guest_timer SET total_time=?, update_time=?", new Object[]{newTotalTime, currTime});
            QCLog.d(TAG, "increaseGuestTimer: add timer total_time=" + newTotalTime + " threshold=" + threshold);
            // Example: total_time 3,000,000 plus addTimerMs 600,000 gives 3,600,000. With
            // threshold 3,600,000 the result is true; with 3,600,001 it is false.
            return newTotalTime >= threshold;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Ignores every other request code. Instead of reading grantResults, it checks both storage
     * permissions again, so permissions granted earlier also count. With both granted it reads the
     * external guest file; otherwise it dispatches CreateGuest.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // 455 is the storage permission request sent by PermissionRequestTask
        if (requestCode == SDKPubConst.RC_GuestStorage) {
            boolean granted = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean bothGranted = granted && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (bothGranted) {
                loginWithExternalGuest(activity);
            } else {
                TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.CreateGuest, null, BaseTask.TaskType.CreateGuest);
            }
        }
    }

    /**
     * Takes the most recently updated qclogin row of the given type. It returns true when a task
     * was dispatched, and false when the database is null, no row exists, the type is unsupported
     * or a SQL error occurs.
     */
    public static boolean silentLogin(Activity activity, int type) {
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(activity);
        if (db == null) {
            return false;
        }
        try {
            Cursor cursor = db.rawQuery("SELECT " +
                    "account, " +
                    "password, " +
                    "access_token, " +
                    "token_expire " +
                    "FROM qclogin " +
                    "WHERE login_type=? " +
                    "ORDER BY update_time DESC " +
                    "LIMIT 1;", new Object[]{type});
            if (cursor.moveToFirst()) {
                String account = cursor.getString(cursor.getColumnIndexOrThrow("account"));
                final String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
                final String accessToken = cursor.getString(cursor.getColumnIndexOrThrow("access_token"));
                final long expireTime = cursor.getLong(cursor.getColumnIndexOrThrow("token_expire"));
                // token_expire is compared in seconds, unlike the millisecond timestamps in
                // guest_timer.
                final long currTime = System.currentTimeMillis() / 1000L;
                cursor.close();
                // A token that has not expired is reused as it is, by dispatching QueryUserInfo
                // with a fresh UserSession that holds it.
                if (expireTime > currTime) {
                    final UserSession session = new UserSession();
                    session.setAccessToken(accessToken, expireTime);
                    session.setVerifyStatus(type);
                    TaskDispatcher.getInstance().dispatch(activity,
                            BaseTask.TaskType.QueryUserInfo,
                            session,
                            BaseTask.TaskType.SilentLogin);
                    return true;
                } else if (type == 1 || type == 2) {
                    PwdLoginTask.PwdLoginParams pwdLoginParams = new PwdLoginTask.PwdLoginParams();
                    pwdLoginParams.account = account;
                    pwdLoginParams.password = password;
                    pwdLoginParams.loginType = type;
                    TaskDispatcher.getInstance().dispatch(activity,
                            BaseTask.TaskType.PwdLogin,
                            pwdLoginParams,
                            BaseTask.TaskType.SilentLogin);
                    return true;
                } else if (type == 3 || type == 4) {
                    final RefreshTokenTask.RefreshTokenParams thirdPartyLoginParams = new RefreshTokenTask.RefreshTokenParams();
                    thirdPartyLoginParams.account = null;
                    thirdPartyLoginParams.loginData.setAccessToken(accessToken, expireTime);
                    thirdPartyLoginParams.loginData.setVerifyStatus(type);
                    TaskDispatcher.getInstance().dispatch(activity,
                            BaseTask.TaskType.RefreshToken,
                            thirdPartyLoginParams,
                            BaseTask.TaskType.SilentLogin);
                    return true;
                } else {
                    return false;
                }
            }
            // Reached only when no row of that type exists.
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Entry point for guest login. A null database shows a fatal error dialog, and its callback
     * then reports a failed login on the UI thread.
     */
    public static void loginWithSavedAccount(final Activity activity) {
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(activity);
        if (db == null) {
            QCPlatformEx.getInstance().dialogToMessage(activity,
                    CtxUtil.getLocalizedString(R.string.qc_sdk_err_sql_fatal_error), new Runnable() {
                @Override
                public void run() {
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, null);
                        }
                    });
                }
            });
            return;
        }
        try {
            Cursor cursor = db.rawQuery("SELECT account, password FROM qclogin WHERE login_type=? LIMIT 1;",
                    new Object[]{Integer.valueOf(2)});
            // If a saved type 2 row exists, it is used for a password login, and neither storage
            // nor permissions are touched.
            if (cursor.moveToFirst()) {
                String account = cursor.getString(cursor.getColumnIndexOrThrow("account"));
                String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
                cursor.close();
                PwdLoginTask.PwdLoginParams pwdLoginParams = new PwdLoginTask.PwdLoginParams();
                pwdLoginParams.account = account;
                pwdLoginParams.password = password;
                pwdLoginParams.loginType = 2;
                TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.PwdLogin, pwdLoginParams, BaseTask.TaskType.CreateGuest);
            } else {
                cursor.close();
                // From API 23 on, storage permissions are granted at runtime. Any that are missing
                // are collected, and GuestPermissionTask explains why and asks for them on the UI
                // thread.
                if (Build.VERSION.SDK_INT >= 23) {
                    ArrayList permissions = new ArrayList(2);
                    if (ActivityUtil.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (ActivityUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (permissions.size() > 0) {
                        CtxUtil.runOnUIThread(new GuestPermissionTask(activity, permissions));
                        // Returns here because onRequestPermissionsResult resumes the flow.
                        // Without this return, the external file would be read before the user has
                        // answered.
                        return;
                    }
                }
                // Reached when both permissions are already granted, or on API levels below 23.
                loginWithExternalGuest(activity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultFailed, null);
        }
    }

    /**
     * Returns a cursor over accounts that are not guests and have a non-empty password, newest
     * first. The caller must close it. Null means the database could not be opened.
     */
    public static Cursor queryPasswordAccounts(Context context) {
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(context);
        if (db != null) {
            return db.rawQuery("SELECT account, password FROM qclogin WHERE password<>'' AND login_type<>? ORDER BY update_time DESC",
                    new Object[]{Integer.valueOf(2)});
        }
        return null;
    }

    /**
     * Defines the schema every qclogin query here relies on. login_type is the only NOT NULL
     * column; token_expire holds seconds, as silentLogin compares it.
     */
    public static void createLoginTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE qclogin ("
                + "\n\tid INTEGER PRIMARY KEY autoincrement,"
                + "\n\taccount TEXT,"
                + "\n\tpassword TEXT,"
                + "\n\taccess_token TEXT,"
                + "\n\ttoken_expire INTEGER DEFAULT 0,"
                + "\n\taccount_type INTEGER,"
                + "\n\tlogin_type INTEGER NOT NULL,"
                + "\n\tlast_login_time INTEGER DEFAULT 0,"
                + "\n\tcreate_time INTEGER,"
                + "\n\tupdate_time INTEGER,"
                + "\n\tdelete_time INTEGER"
                + "\n);");
    }

    /**
     * time_begin, total_time and update_time hold milliseconds, as increaseGuestTimer writes them.
     */
    public static void createGuestTimerTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE guest_timer ("
                + "\n\tid INTEGER PRIMARY KEY autoincrement,"
                + "\n\ttime_begin INTEGER DEFAULT 0,"
                + "\ttotal_time INTEGER DEFAULT 0,"
                + "\n\tcreate_time INTEGER,"
                + "\n\tupdate_time INTEGER,"
                + "\n\tdelete_time INTEGER"
                + "\n);");
    }

    /**
     * Returns the guest's total in milliseconds: 0 when no row exists yet, and -1 on any error,
     * including a null database.
     */
    public static long getGuestTotalTime() {
        long totalTime = -1L;
        try {
            SQLiteDatabase db = EncryptedDbHelper.getDatabase(CtxUtil.getAppContext());
            Cursor cursor = db.rawQuery("SELECT total_time FROM guest_timer", null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("total_time");
                totalTime = cursor.getLong(columnIndex);
            } else {
                totalTime = 0;
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            totalTime = -1L;
        }
        return totalTime;
    }

    /**
     * Dispatches a type 1 password login with the account and password exactly as given.
     */
    public static void normalLogin(Activity activity, String account, String password) {
        PwdLoginTask.PwdLoginParams pwdLoginParams = new PwdLoginTask.PwdLoginParams();
        pwdLoginParams.account = account;
        pwdLoginParams.password = password;
        pwdLoginParams.loginType = 1;
        TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.PwdLogin, pwdLoginParams, BaseTask.TaskType.PwdLogin);
    }

    /**
     * Moves credentials from EncryptedPrefs into qclogin and clears each preference key once it is
     * copied. Cached accounts become type 1 rows and the guest pair becomes a type 2 row, all
     * stamped with the same current time.
     */
    public static void migrateOldData(Context context) {
        SQLiteDatabase db = EncryptedDbHelper.getDatabase(context);
        if (db != null) {
            QCLog.d(TAG, "loadOldData");
            try {
                long currentTime = System.currentTimeMillis();
                String countStr = EncryptedPrefs.getInstance().getValue("cache_account_count");
                if (countStr != null) {
                    int count = Integer.parseInt(countStr);
                    // Walks the indexes from count-1 down to 0; with count 3 it inserts
                    // cache_account_2, then _1, then _0.
                    for (int i = count - 1; i >= 0; --i) {
                        db.execSQL("INSERT INTO qclogin (account, password, login_type, create_time, update_time) VALUES (?, ?, ?, ?, ?)",
                                new Object[]{EncryptedPrefs.getInstance().getValue(String.format("cache_account_%d", i)),
                                        EncryptedPrefs.getInstance().getValue(String.format("cache_password_%d", i)),
                                        Integer.valueOf(1),
                                        Long.valueOf(currentTime),
                                        Long.valueOf(currentTime)});
                        EncryptedPrefs.getInstance().putValue(String.format("cache_account_%d", i), null);
                        EncryptedPrefs.getInstance().putValue(String.format("cache_password_%d", i), null);
                    }
                    EncryptedPrefs.getInstance().putValue("cache_account_count", null);
                }

                String guestAccount = EncryptedPrefs.getInstance().getValue("guest_account");
                String guestPassword = EncryptedPrefs.getInstance().getValue("guest_password");
                if (guestAccount != null && guestPassword != null) {
                    db.execSQL("INSERT INTO qclogin (account, password, login_type, create_time, update_time) VALUES (?, ?, ?, ?, ?)",
                            new Object[]{guestAccount,
                                    guestPassword,
                                    Integer.valueOf(2),
                                    Long.valueOf(currentTime),
                                    Long.valueOf(currentTime)});
                    EncryptedPrefs.getInstance().putValue("guest_account", null);
                    EncryptedPrefs.getInstance().putValue("guest_password", null);
                }

                String defaultAccount = EncryptedPrefs.getInstance().getValue("last_account");
                String defaultPassword = EncryptedPrefs.getInstance().getValue("last_password");
                if (defaultAccount != null && defaultPassword != null) {
                    Cursor cursor = db.rawQuery("SELECT * FROM qclogin WHERE account=?", new Object[]{defaultAccount});
                    // Sets the last used account's update_time 10 ms past the rest, so ORDER BY
                    // update_time DESC in silentLogin and queryPasswordAccounts lists it first.
                    db.execSQL("UPDATE qclogin SET update_time=? WHERE account=?", new Object[]{currentTime + 10L, defaultAccount});
                    cursor.close();
                    EncryptedPrefs.getInstance().putValue("last_account", null);
                    EncryptedPrefs.getInstance().putValue("last_password", null);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the "addiction" timer, then, on the UI thread, removes the guest notification and
     * shows a dialog. Confirm opens RegisterBindDialogActivity with forceBind true and isBackState
     * false; cancel logs out through AccountManager.
     */
    public static void showAddictionNotice() {
        QCTimer.cancelTimer("addiction");
        CtxUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityUtil.getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    // 尝试取之前的Activity
                    activity = TaskDispatcher.getInstance().getFallbackActivity();
                }
                AccountManager.getInstance().removeGuestNotification(activity);
                AlertDialogHelper.create(activity,
                        CtxUtil.getLocalizedString(R.string.qc_sdk_guest_notice),
                        CtxUtil.getLocalizedString(R.string.qc_sdk_guest_notice_content))
                        .setConfirmButton(CtxUtil.getLocalizedString(R.string.qc_sdk_bind), new Runnable() {
                            @Override
                            public void run() {
                                // The activity is looked up again at click time, because the one
                                // found when the dialog was built may have finished by then.
                                Activity activity = ActivityUtil.getCurrentActivity();
                                if (activity == null || activity.isFinishing()) {
                                    // 尝试取之前的Activity
                                    activity = TaskDispatcher.getInstance().getFallbackActivity();
                                }
                                Intent intent = new Intent(activity, RegisterBindDialogActivity.class);
                                intent.putExtra("isBackState", false);
                                intent.putExtra("forceBind", true);
                                ActivityUtil.startBaseActivityWithoutSlide(activity, intent, 0);
                            }
                        })
                        .setCancelButton(CtxUtil.getLocalizedString(R.string.qc_sdk_logout), new Runnable() {
                            @Override
                            public void run() {
                                AccountManager.getInstance().logoutWithCallback(TaskDispatcher.getInstance().getFallbackActivity(), null);
                            }
                        })
                        .show();
            }
        });
    }
}
