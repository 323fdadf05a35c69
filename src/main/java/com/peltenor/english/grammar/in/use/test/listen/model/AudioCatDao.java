/*
 * Maps AudioCat objects to rows of the audio_cats table for greenDAO. createTable defines the
 * eight columns. The two bindValues write an entity's fields into an insert or update statement in
 * column order, and the readEntity pair rebuild an entity from a cursor at a given offset. Every
 * entity loaded or saved receives the session through attachEntity, and the key methods let
 * greenDAO set and read the long row id.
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
 * DAO for table "audio_cats".
*/
public class AudioCatDao extends AbstractDao<AudioCat, Long> {

    public static final String TABLENAME = "audio_cats";

    /**
     * Properties of entity AudioCat.
    */
    public static class Properties {
        /**
         * The indexes 0 to 7 are the cursor offsets read in readEntity, and the bind positions in
         * both bindValues are one higher. Keep all three in step when a column is added.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property ParentId = new Property(2, Long.class, "parentId", false, "PARENT_ID");
        public final static Property IntroImg = new Property(3, String.class, "introImg", false, "INTRO_IMG");
        public final static Property Ordered = new Property(4, int.class, "ordering", false, "ORDERED");
        public final static Property LessonCount = new Property(5, int.class, "lessonCount", false, "LESSON_COUNT");
        public final static Property Timestamp = new Property(6, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Published = new Property(7, int.class, "published", false, "PUBLISHED");
    }

    /**
     * The session passed to the constructor, kept so that attachEntity can hand it to each entity.
     */
    private AudioDaoSession daoSession;

    public AudioCatDao(DaoConfig config, AudioDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set to true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Object fields (id, title, parentId, introImg) are nullable columns. The int and long
        // fields are NOT NULL with a default of 0, which matches the primitives that bindValues
        // always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"audio_cats\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"PARENT_ID\" INTEGER," + // 2: parentId
                "\"INTRO_IMG\" TEXT," + // 3: introImg
                "\"ORDERED\" INTEGER NOT NULL DEFAULT 0 ," + // 4: ordering
                "\"LESSON_COUNT\" INTEGER NOT NULL DEFAULT 0 ," + // 5: lessonCount
                "\"TIMESTAMP\" INTEGER NOT NULL DEFAULT 0 ," + // 6: timestamp
                "\"PUBLISHED\" INTEGER NOT NULL DEFAULT 0 );"); // 7: published
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioCat entity) {
        // The statement is reused across entities, and the null checks below can leave a position
        // unbound. Clearing first makes such a position NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite picks the row id for this INTEGER PRIMARY KEY
        // column on insert; updateKeyAfterInsert then writes it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }

        String introImg = entity.getIntroImg();
        if (introImg != null) {
            stmt.bindString(4, introImg);
        }
        // Primitive fields have no null case, so positions 5 to 8 are always bound, and a field
        // that was never set is stored as 0.
        stmt.bindLong(5, entity.getOrdering());
        stmt.bindLong(6, entity.getLessonCount());
        stmt.bindLong(7, entity.getTimestamp());
        stmt.bindLong(8, entity.getPublished());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioCat entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }

        String introImg = entity.getIntroImg();
        if (introImg != null) {
            stmt.bindString(4, introImg);
        }
        stmt.bindLong(5, entity.getOrdering());
        stmt.bindLong(6, entity.getLessonCount());
        stmt.bindLong(7, entity.getTimestamp());
        stmt.bindLong(8, entity.getPublished());
    }

    /**
     * Every category that passes through this DAO gets the session, so getLessons can load.
     */
    @Override
    protected final void attachEntity(AudioCat entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AudioCat readEntity(Cursor cursor, int offset) {
        // The constructor takes the first seven columns, and published at offset 7 is set
        // afterwards.
        AudioCat entity = new AudioCat(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // parentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // introImg
            cursor.getInt(offset + 4), // ordering
            cursor.getInt(offset + 5), // lessonCount
            cursor.getLong(offset + 6) // timestamp
        );
        entity.setPublished(cursor.getInt(offset + 7));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudioCat entity, int offset) {
        // Fills an existing entity in place, using the same offsets and null handling as the
        // method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIntroImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrdering(cursor.getInt(offset + 4));
        entity.setLessonCount(cursor.getInt(offset + 5));
        entity.setTimestamp(cursor.getLong(offset + 6));
        entity.setPublished(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(AudioCat entity, long rowId) {
        // The SQLite row id becomes the key; for this INTEGER PRIMARY KEY table it is the _id
        // value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AudioCat entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioCat entity) {
        // Unlike getKey, this method does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that the in-place readEntity can reload an existing
        // entity.
        return true;
    }

}
