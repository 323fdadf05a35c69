/*
 * Opens the SQLite database dic_vocabulary.sqlite for writing through greenDAO's generated helper
 * when constructed, and holds one DaoSession through which callers reach the DAOs.
 */
package com.welvotor.dictionarylibrary;

import android.content.Context;

import com.welvotor.dictionarylibrary.entities.DaoMaster;
import com.welvotor.dictionarylibrary.entities.DaoSession;

public class DictionaryDatabase {
    private DaoSession daoSession;

    public DictionaryDatabase(Context context) {
        org.greenrobot.greendao.database.Database db = new DaoMaster.DatabaseOpenHelper(context, "dic_vocabulary.sqlite").getWritableDb();

        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
