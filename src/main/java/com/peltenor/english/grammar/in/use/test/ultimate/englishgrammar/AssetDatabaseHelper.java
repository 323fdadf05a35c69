package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt SQLite file that is copied from assets/databases into the app's databases
 * directory.
 */
public class AssetDatabaseHelper extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String dbPath = "";

    private static final String DB_NAME = "engrm.sqlite";

    private SQLiteDatabase database;
    private final Context context;

    public AssetDatabaseHelper(Context context) {
        // Schema version 2: a device upgrading from version 1 gets the 'tested' table in
        // onUpgrade.
        super(context, DB_NAME, null, 2);
        // This writes the static path, so all instances share the path set by the last one
        // constructed. It is the directory the helper itself opens the database in.
        this.dbPath = context.getDatabasePath(DB_NAME).getParent() + "/";
        this.context = context;
    }

    //Checks whether the database file is already present on the device.
    private boolean databaseExists() {
        File dbFile = new File(dbPath + DB_NAME);
        return dbFile.exists();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < 2)
            sqLiteDatabase.execSQL("CREATE TABLE 'tested' ('id' INTEGER PRIMARY KEY NOT NULL, 'correct' INTEGER, 'total' INTEGER, 'date' DATETIME);");
    }

    @Override
    public synchronized void close() {
        if (database != null) database.close();
        super.close();
    }

    public void copyDatabase() {

        InputStream myInput = null;
        OutputStream myOutput = null;
        String outFileName = dbPath + DB_NAME;
        try {
            myInput = context.getAssets().open("databases/" + DB_NAME);

            myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
                myOutput.flush();
            }

            myInput.close();
            myOutput.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failed copy leaves no file behind, so it is not taken for the database.
            new File(outFileName).delete();
        } catch (IOException e) {
            e.printStackTrace();
            new File(outFileName).delete();
        } finally {
            try {
                if (myInput != null) myInput.close();
                if (myOutput != null) myOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    public void prepareDatabase() throws IOException {
        if (!databaseExists()) {
            // Opening and closing first creates the databases directory and an empty file, which
            // the copy then overwrites.
            getReadableDatabase();
            close();
            copyDatabase();
            // Without the file the caller must not open an empty database in its place.
            if (!databaseExists()) throw new IOException("Unable to copy " + DB_NAME);
        }
    }

    public void replaceDatabase() {
        String outFileName = dbPath + DB_NAME;
        File f = new File(outFileName);
        // Deleting the file forces a fresh copy from assets, so rows written since, such as in
        // 'tested', are lost.
        f.delete();
        if (!databaseExists()) {
            getReadableDatabase();
            close();
            copyDatabase();
        }
    }
}
