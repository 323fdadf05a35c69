/*
 * Entry point to the greenDAO schema that holds the single VOCABULARY table. A caller opens the
 * database through DatabaseOpenHelper and wraps it in a DaoMaster, which registers VocabularyDao's
 * config. newSession then returns a DaoSession. The helper creates the table only when the
 * database file is first made.
 */
package com.welvotor.dictionarylibrary.entities;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1) for dic_vocabulary.sqlite: knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the base master. Raising it makes the open helper call
     * onUpgrade, which this class does not override.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        VocabularyDao.createTable(db, ifNotExists);
    }

    /**
     * Creates the tables when the database file is first made.
     */
    public static class DatabaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public DatabaseOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false, because onCreate runs only for a new file, where the table cannot exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VocabularyDao.class);
    }

    public DaoSession newSession() {
        // Session scope means that, within one session, loading the same key again returns the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick another identity scope, such as None, so nothing is cached.
        return new DaoSession(db, type, daoConfigMap);
    }
}
