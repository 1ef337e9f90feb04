package net.sqlcipher;

/**
 * Replacement (stubs/) for SQLCipher's Cursor: the android.database.Cursor of the query it hands on
 * to android.database.sqlite (see net.sqlcipher.database.SQLiteDatabase). No encryption.
 */
public interface Cursor extends android.database.Cursor {
}
