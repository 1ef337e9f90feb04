package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * Replacement (stubs/) for SQLCipher's SQLiteException: carries the android.database.SQLException
 * that the replacement's SQLite call threw (see {@link SQLiteDatabase}). No encryption.
 */
public class SQLiteException extends SQLException {

    SQLiteException(android.database.SQLException cause) {
        super(cause.getMessage(), cause);
    }
}
