package net.sqlcipher;

/**
 * Replacement (stubs/) for SQLCipher's SQLException, part of the net.sqlcipher replacement that
 * hands on to android.database.sqlite (see net.sqlcipher.database.SQLiteDatabase). No encryption.
 */
public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
