package com.peltenor.english.grammar.in.use.test.listen.model;

import android.content.Context;
import android.util.Log;

import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarCatDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLessonDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.JoinGrammarCatWithLessonDao;

/**
 * Master of DAO (schema version 4): knows all DAOs.
*/
public class AudioDaoMaster extends f.a.a.b_2 {
    /**
     * The same constant goes to OpenHelper and to the base constructor, so the two always agree.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(f.a.a.h.a db, boolean ifNotExists) {
        // Audio and grammar tables live in this one database, so both groups are created together.
        AudioCatDao.createTable(db, ifNotExists);
        AudioLessonDao.createTable(db, ifNotExists);
        AudioQuestionDao.createTable(db, ifNotExists);
        JoinAudioCatWithLessonDao.createTable(db, ifNotExists);
        GrammarCatDao.createTableStatement(db, ifNotExists);
        GrammarLessonDao.createTableStatement(db, ifNotExists);
        JoinGrammarCatWithLessonDao.createTableStatement(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends f.a.a.h.b_2 {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void t(f.a.a.h.a db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false makes creation fail if a table already exists when the database is
            // first made.
            createAllTables(db, false);
        }
    }
    
    /**
     * This adds nothing beyond OpenHelper and only makes a concrete class to instantiate.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
    }

    public AudioDaoMaster(f.a.a.h.a db) {
        super(db, SCHEMA_VERSION);
        a(AudioCatDao.class);
        a(AudioLessonDao.class);
        a(AudioQuestionDao.class);
        a(JoinAudioCatWithLessonDao.class);
        a(GrammarCatDao.class);
        a(GrammarLessonDao.class);
        a(JoinGrammarCatWithLessonDao.class);
    }

    /**
     * Every call returns a new session built from the same three values.
     */
    public AudioDaoSession c() {
        return new AudioDaoSession(a_4, f.a.a.i.d_2.Session, b);
    }

}
