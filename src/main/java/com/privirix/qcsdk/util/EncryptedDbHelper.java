/*
 * Opens and caches one SQLCipher database for the SDK, keyed by EncryptUtil.generateKey, and
 * creates or upgrades the guest login tables in it. getDatabase and closeDatabase share the
 * volatile field under the class lock, so the next getDatabase after a close opens the file again.
 */
package com.privirix.qcsdk.util;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import com.privirix.qcsdk.plugin.GuestLoginHelper;

public class EncryptedDbHelper extends SQLiteOpenHelper {
    private static volatile SQLiteDatabase database;
    private static boolean initialized;

    private EncryptedDbHelper(
            final Context context, final String databaseName,
            final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, databaseName, factory, version);
    }

    /**
     * Double-checked locking: the volatile read returns an open database without taking the lock.
     * Native libraries load before the first open. If opening throws SQLiteException, null is
     * returned and the next call tries again.
     */
    public static SQLiteDatabase getDatabase(final Context context) {
        SQLiteDatabase res = database;
        if (res != null) {
            return res;
        }
        synchronized (EncryptedDbHelper.class) {
            res = database;
            if (res != null) {
                return res;
            }
            loadNativeLibs(context);
            try {
                // Version 2: a new file runs onCreate, while a version 1 file runs onUpgrade.
                database = new EncryptedDbHelper(context, "QCSDK.db", null, 2)
                        .getWritableDatabase(EncryptUtil.generateKey(context, null));
            } catch (final SQLiteException e) {
                e.printStackTrace();
            }
            return database;
        }
    }

    public static void closeDatabase() {
        if (database == null) {
            return;
        }
        synchronized (EncryptedDbHelper.class) {
            if (database == null) {
                return;
            }
            database.close();
            database = null;
        }
    }

    /**
     * Only called under the class lock, so the plain flag loads the libraries once.
     */
    private static void loadNativeLibs(final Context context) {
        if (initialized) {
            return;
        }
        net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
        initialized = true;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // 游客信息保持表
        GuestLoginHelper.createLoginTable(db);
        // 游客登录定时器表
        GuestLoginHelper.createGuestTimerTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // A version 1 file has only the login table, so upgrading adds the timer table.
        if (oldVersion == 1) {
            GuestLoginHelper.createGuestTimerTable(db);
        }
    }
}
