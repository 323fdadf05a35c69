/*
 * Maps StoryTypeLink rows of "stories_types", each pairing a type id with a story id, through
 * greenDAO's AbstractDao with key type Void. The table has no primary key and each key method
 * returns null or false, so rows carry no key. Column order is TYPE_ID then STORY_ID across
 * createTable, bind indices 1 and 2, and cursor offsets 0 and 1.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.peltenor.english.grammar.in.use.test.listen.model.AudioDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "stories_types".
 * It is used for joining two entities: GrammarCat and GrammarLesson.
 */
public class JoinGrammarCatWithLessonDao extends AbstractDao<StoryTypeLink, Void> {

    public static final String TABLENAME = "stories_types";

    /**
     * Properties of entity StoryTypeLink.
     */
    public static class Properties {
        public final static Property TypeId = new Property(0, Long.class, "typeId", false, "TYPE_ID");
        public final static Property StoryId = new Property(1, Long.class, "storyId", false, "STORY_ID");
    }

    public JoinGrammarCatWithLessonDao(DaoConfig config, AudioDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY, UNIQUE or NOT NULL constraint, so the same pair can be stored twice and
        // either id may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"stories_types\" (" + //
                "\"TYPE_ID\" INTEGER," + // 0: typeId
                "\"STORY_ID\" INTEGER);"); // 1: storyId
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StoryTypeLink entity) {
        // Cleared first because the statement is reused; a null id is then left unbound and stored
        // as NULL.
        stmt.clearBindings();
 
        Long typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(1, typeId);
        }
 
        Long storyId = entity.getStoryId();
        if (storyId != null) {
            stmt.bindLong(2, storyId);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StoryTypeLink entity) {
        stmt.clearBindings();
 
        Long typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(1, typeId);
        }
 
        Long storyId = entity.getStoryId();
        if (storyId != null) {
            stmt.bindLong(2, storyId);
        }
    }

    @Override
    public Void getKey(StoryTypeLink entity) {
        // Returns null for every entity, since link rows have no key column.
        return null;
    }

    @Override
    public boolean hasKey(StoryTypeLink entity) {
        // False for every entity, in line with getKey.
        return false;
    }

    @Override
    public StoryTypeLink readEntity(Cursor cursor, int offset) {
        // Both columns are nullable, so each is checked with isNull before getLong; with offset 0,
        // typeId comes from column 0 and storyId from column 1.
        StoryTypeLink entity = new StoryTypeLink( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // typeId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // storyId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StoryTypeLink entity, int offset) {
        entity.setTypeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }
     
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }
    
    @Override
    protected final Void updateKeyAfterInsert(StoryTypeLink entity, long rowId) {
        // The SQLite row id is dropped because the entity has no field to hold it.
        return null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
