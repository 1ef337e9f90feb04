package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

import net.sqlcipher.Cursor;

/**
 * Replacement (stubs/) for SQLCipher's SQLiteDatabase, NOT encrypted: the served SQLCipher AAR needs
 * its Android native libraries, which do not load on a JVM, so this hands every call on to a plain
 * android.database.sqlite database (which Robolectric runs). The database file is stored in the
 * clear and the key is not used; loadLibs does nothing. SQLite errors are thrown as SQLCipher's
 * {@link SQLiteException}, as the callers catch them.
 */
public class SQLiteDatabase {

    /** SQLCipher's cursor factory; one given to {@link SQLiteOpenHelper} is handed on to Android's. */
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; android.database.sqlite needs none. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public void execSQL(String sql, Object[] args) {
        try {
            db.execSQL(sql, args);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    /** Binds each argument by its type (null, number, text, blob), as SQLCipher does. */
    public Cursor rawQuery(String sql, final Object[] args) {
        try {
            return new QueryCursor(db.rawQueryWithFactory(new android.database.sqlite.SQLiteDatabase.CursorFactory() {
                @Override
                public android.database.Cursor newCursor(android.database.sqlite.SQLiteDatabase db,
                        SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    if (args != null) {
                        for (int i = 0; i < args.length; i++) {
                            DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
                        }
                    }
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null));
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public void close() {
        db.close();
    }

    private static final class QueryCursor extends CursorWrapper implements Cursor {
        QueryCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
