/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library
 * cannot load in the JVM that hosts this app under Robolectric. It has only what greenDAO 3.3.0's
 * encrypted helper (SqlCipherEncryptedHelper, EncryptedDatabase, EncryptedDatabaseStatement) calls,
 * and hands every call on to android.database.sqlite: the database is NOT encrypted, the key is
 * accepted and not used.
 */
package net.sqlcipher;

/** The cursor type SQLiteDatabase.rawQuery returns: a plain android.database.Cursor. */
public interface Cursor extends android.database.Cursor {
}
