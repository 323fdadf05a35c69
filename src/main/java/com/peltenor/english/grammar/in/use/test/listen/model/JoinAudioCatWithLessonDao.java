/*
 * Maps AudioCatWithLesson objects to rows of table cat_dl, which links category ids to lesson ids
 * with an ordering. createTable builds the keyless table, and bindValues writes an object's three
 * values into a statement. readEntity builds or refills an object from a cursor. The table has no
 * primary key, so every key method returns null or false, and rows cannot be loaded or tracked by
 * key.
 */
package com.peltenor.english.grammar.in.use.test.listen.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "cat_dl".
*/
public class JoinAudioCatWithLessonDao extends AbstractDao<AudioCatWithLesson, Void> {

    public static final String TABLENAME = "cat_dl";

    /**
     * Properties of entity AudioCatWithLesson.
    */
    public static class Properties{
        /**
         * The index is the column position: it is the cursor offset in readEntity and, plus one,
         * the bind position in bindValues. false marks that no column is a primary key.
         */
        public final static Property CatId = new Property(0, Long.class, "catId", false, "CAT_ID");
        public final static Property DlId = new Property(1, Long.class, "dlId", false, "DL_ID");
        public final static Property Ordering = new Property(2, int.class, "ordering", false, "ORDERING");
    }


    public JoinAudioCatWithLessonDao(DaoConfig config, AudioDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing; with false it fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"cat_dl\" (" +
                "\"CAT_ID\" INTEGER," + // 0: catId
                "\"DL_ID\" INTEGER," + // 1: dlId
                "\"ORDERING\" INTEGER NOT NULL );"); // 2: ordering
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioCatWithLesson entity) {
        // Clearing first matters because a null id binds nothing, and a reused statement would
        // otherwise keep the previous row's id. For catId null, dlId 7 and ordering 2, position 1
        // is NULL, 2 is 7 and 3 is 2.
        stmt.clearBindings();
 
        Long catId = entity.getCatId();
        if (catId != null) {
            stmt.bindLong(1, catId);
        }
 
        Long dlId = entity.getDlId();
        if (dlId != null) {
            stmt.bindLong(2, dlId);
        }
        // ordering is an int and its column is NOT NULL, so it is always bound.
        stmt.bindLong(3, entity.getOrdering());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioCatWithLesson entity) {
        // This does the same as the bindValues above with the same positions, so change both together.
        stmt.clearBindings();
 
        Long catId = entity.getCatId();
        if (catId != null) {
            stmt.bindLong(1, catId);
        }
 
        Long dlId = entity.getDlId();
        if (dlId != null) {
            stmt.bindLong(2, dlId);
        }
        stmt.bindLong(3, entity.getOrdering());
    }

    /** @inheritdoc */
    @Override
    public Void getKey(AudioCatWithLesson entity) {
        // No entity of this table has a key, so this method, readKey and updateKeyAfterInsert always return null.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AudioCatWithLesson entity) {
        return false;
    }

    @SuppressWarnings("Duplicates")
    @Override
    public AudioCatWithLesson readEntity(Cursor cursor, int offset) {
        // The isNull checks keep a NULL id as null, since getLong would return a number instead.
        // ordering is read directly because its column cannot be NULL.
        AudioCatWithLesson entity = new AudioCatWithLesson(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // catId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dlId
            cursor.getInt(offset + 2) // ordering
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudioCatWithLesson entity, int offset) {
        entity.setCatId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDlId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOrdering(cursor.getInt(offset + 2));
    }
     
    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(AudioCatWithLesson entity, long rowId) {
        // The rowId from the insert is dropped because AudioCatWithLesson has no field to hold it.
        return null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
