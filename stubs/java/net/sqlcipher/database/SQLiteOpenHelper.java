package net.sqlcipher.database;

import android.content.Context;

/**
 * Replacement (stubs/) for SQLCipher's SQLiteOpenHelper, NOT encrypted: hands on to an
 * android.database.sqlite.SQLiteOpenHelper for the same file name and version and calls
 * onCreate/onUpgrade with the wrapped database (see {@link SQLiteDatabase}). The key given to
 * getWritableDatabase is not used.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public synchronized SQLiteDatabase getWritableDatabase(byte[] password) {
        try {
            // Unlike SQLCipher, which hands back its one open database object, each call here
            // wraps Android's cached database in a new object, so two results differ only by
            // identity.
            return new SQLiteDatabase(helper.getWritableDatabase());
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
