package com.peltenor.english.grammar.in.use.test.listen.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "cat_dl".
*/
public class JoinAudioCatWithLessonDao extends f.a.a.a<AudioCatWithLesson, Void> {

    /**
     * This table has no primary key, so the key type is Void.
     */
    public static final String TABLENAME = "cat_dl";

    /**
     * Properties of entity AudioCatWithLesson.
    */
    public static class Properties{
        public final static f.a.a.g CatId = new f.a.a.g(0, Long.class, "catId", false, "CAT_ID");
        public final static f.a.a.g DlId = new f.a.a.g(1, Long.class, "dlId", false, "DL_ID");
        public final static f.a.a.g Ordering = new f.a.a.g(2, int.class, "ordering", false, "ORDERING");
    }


    public JoinAudioCatWithLessonDao(f.a.a.j.a config, AudioDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(f.a.a.h.a db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With no key or unique constraint, the schema allows the same CAT_ID and DL_ID pair on
        // several rows.
        db.c("CREATE TABLE " + constraint + "\"cat_dl\" (" +
                "\"CAT_ID\" INTEGER," + // 0: catId
                "\"DL_ID\" INTEGER," + // 1: dlId
                "\"ORDERING\" INTEGER NOT NULL );"); // 2: ordering
    }

    /** @inheritdoc */
    @Override
    protected final void d(SQLiteStatement stmt, AudioCatWithLesson entity) {
        stmt.clearBindings();
 
        Long catId = entity.getCatId();
        if (catId != null) {
            stmt.bindLong(1, catId);
        }
 
        Long dlId = entity.getDlId();
        if (dlId != null) {
            stmt.bindLong(2, dlId);
        }
        // Ordering is a primitive int, so it is always bound, which fits its NOT NULL column.
        stmt.bindLong(3, entity.getOrdering());
    }

    /** @inheritdoc */
    @Override
    protected final void e(f.a.a.h.c_2 stmt, AudioCatWithLesson entity) {
        // This does the same as d with the same positions, so change both together.
        stmt.b();
 
        Long catId = entity.getCatId();
        if (catId != null) {
            stmt.i(1, catId);
        }
 
        Long dlId = entity.getDlId();
        if (dlId != null) {
            stmt.i(2, dlId);
        }
        stmt.i(3, entity.getOrdering());
    }

    /** @inheritdoc */
    @Override
    public Void m(AudioCatWithLesson entity) {
        // No entity of this table has a key, so this method, G and L always return null.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean s(AudioCatWithLesson entity) {
        // This always returns false because there is no key to be set.
        return false;
    }

    @SuppressWarnings("Duplicates")
    @Override
    public AudioCatWithLesson F(Cursor cursor, int offset) {
        AudioCatWithLesson entity = new AudioCatWithLesson(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // catId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dlId
            cursor.getInt(offset + 2) // ordering
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public Void G(Cursor cursor, int offset) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    protected final Void L(AudioCatWithLesson entity, long rowId) {
        // The row id from an insert is dropped because the entity has no field to hold it.
        return null;
    }
}
