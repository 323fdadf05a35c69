/*
 * Opens an encrypted greenDAO database and, when the file is absent or cannot be opened with the
 * key, fills it by copying the asset "databases/" plus the database name. The constructor stores
 * the name and directory in static fields, then ensureDatabase checks the file through
 * databaseExists and, when that check fails, creates the database and overwrites it with the asset
 * copy. Any failure in that sequence turns into an Error, so construction does not finish.
 * Upgrades from versions 1 to 3 add four columns to audio_cats and dialogs.
 */
package com.peltenor.english.grammar.in.use.test.listen.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.peltenor.english.grammar.in.use.test.listen.model.AudioCatDao;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLessonDao;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioDaoMaster;

import org.greenrobot.greendao.database.Database;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Database Helper class for greenDAO.
 */
public class AudioDatabaseHelper extends AudioDaoMaster.DevOpenHelper {

    /**
     * Both path fields are static, so the most recently constructed helper sets the name and
     * directory seen by every instance.
     */
    private static String databaseName;
    private static String databasePath;
    private Context context;

    public AudioDatabaseHelper(Context context, String name) {
        super(context, name);
        this.context = context;
        databaseName = name;
        // getParent drops the file name and the trailing slash is added, so databasePath +
        // databaseName rebuilds the full file path used by the probe and the copy.
        databasePath = context.getDatabasePath(name).getParent() + "/";
        try {
            ensureDatabase();
        } catch (Exception e) {
            // Any exception during the check or the copy becomes an Error with a fixed message,
            // and the original exception is not kept.
            throw new Error("Unable to create database");
        }
    }

    /**
     * Returns true only if the file exists and getEncryptedWritableDb(key) returns non-null. On
     * SQLiteException the file is deleted, so ensureDatabase will replace it.
     */
    private boolean databaseExists() {
        String path = databasePath + databaseName;
        File file = new File(path);
        Database db = null;
        try {
            if (file.exists()) {
                String key = "DB_PASSWORD_PLACEHOLDER";
                db = getEncryptedWritableDb(key);
            }
        } catch (SQLiteException e) {
            if (file.exists()) file.delete();
            e.printStackTrace();
        }

        if (db != null) {
            // The handle is opened only as a probe, so it is closed before the result is returned.
            db.close();
        }
        return db != null;
    }

    public void copyDatabaseFromAssets() {
        int length;
        // The asset is copied in 1024-byte chunks; the loop stops when read returns 0 or -1.
        byte[] buffer = new byte[1024];
        String path = databasePath + databaseName;

        try {
            InputStream input = context.getAssets().open("databases/" + databaseName);
            // FileOutputStream truncates any existing file at this path, so the asset fully
            // replaces what the probe or ensureDatabase left there.
            OutputStream output = new FileOutputStream(path);

            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
                output.flush();
            }

            input.close();
            output.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getEncryptedWritableDb(key) runs and its result is closed before the copy, so the asset copy
     * is the last write to the file.
     */
    public void ensureDatabase() {
        if (!databaseExists()) {
            String key = "DB_PASSWORD_PLACEHOLDER";
            Database db = getEncryptedWritableDb(key);
            db.close();
            copyDatabaseFromAssets();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs. Schema changes for greenDAO happen in onUpgrade(Database, int, int).
        Log.v("database_upgrade", "Upgrade from: " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO_upgrade", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by creating new tables");

        // Only these three old versions get the new columns; for example, upgrading from 2 to 5
        // runs all four ALTER statements once, and upgrading from 4 runs none.
        if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 ) {
            // Column names come from the DAO Properties, so the added columns carry the names the
            // generated entity mapping reads.
            db.execSQL("ALTER TABLE audio_cats ADD COLUMN '"
                    + AudioCatDao.Properties.Ordered.columnName
                    + "' INTEGER;");

            db.execSQL("ALTER TABLE audio_cats ADD COLUMN '"
                    + AudioCatDao.Properties.LessonCount.columnName
                    + "' INTEGER;");

            db.execSQL("ALTER TABLE dialogs ADD COLUMN '"
                    + AudioLessonDao.Properties.AudioLength.columnName
                    + "' INTEGER;");

            db.execSQL("ALTER TABLE dialogs ADD COLUMN '"
                    + AudioLessonDao.Properties.AudioSize.columnName
                    + "' LONG;");
        }
    }
}
