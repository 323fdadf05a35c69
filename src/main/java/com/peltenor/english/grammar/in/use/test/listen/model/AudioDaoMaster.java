/*
 * Sets up the SQLite schema at version 4 for seven greenDAO tables, audio and grammar, and hands
 * out sessions over them. The open helper creates every table when the database is new. The
 * constructor registers each DAO class so that a DaoConfig exists for it. newSession passes those
 * configs to AudioDaoSession, which looks each one up by its class.
 */
package com.peltenor.english.grammar.in.use.test.listen.model;

import android.content.Context;
import android.util.Log;

import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarCatDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLessonDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.JoinGrammarCatWithLessonDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
*/
public class AudioDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Runs the seven CREATE TABLE statements in turn. With ifNotExists false, a table that
        // already exists makes its statement fail, so onCreate depends on being called only for a
        // fresh database.
        AudioCatDao.createTable(db, ifNotExists);
        AudioLessonDao.createTable(db, ifNotExists);
        AudioQuestionDao.createTable(db, ifNotExists);
        JoinAudioCatWithLessonDao.createTable(db, ifNotExists);
        GrammarCatDao.createTable(db, ifNotExists);
        GrammarLessonDao.createTable(db, ifNotExists);
        JoinGrammarCatWithLessonDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
    }

    /**
     * A DAO class left out here has no entry in daoConfigMap, and AudioDaoSession's constructor
     * would then call clone on null.
     */
    public AudioDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AudioCatDao.class);
        registerDaoClass(AudioLessonDao.class);
        registerDaoClass(AudioQuestionDao.class);
        registerDaoClass(JoinAudioCatWithLessonDao.class);
        registerDaoClass(GrammarCatDao.class);
        registerDaoClass(GrammarLessonDao.class);
        registerDaoClass(JoinGrammarCatWithLessonDao.class);
    }

    public AudioDaoSession newSession() {
        return new AudioDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public AudioDaoSession newSession(IdentityScopeType type) {
        return new AudioDaoSession(db, type, daoConfigMap);
    }

}
