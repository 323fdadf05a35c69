/*
 * Maps GrammarLesson to the eleven-column "stories" table through greenDAO's AbstractDao:
 * createTable defines the schema, bindValues writes an entity into an insert or update statement,
 * and the readEntity and readKey methods rebuild entities and keys from a cursor. One column order
 * ties them together: Properties ordinal n is cursor offset n, SQL column n and bind index n + 1.
 * Booleans are written as 1 or 0, and a null id on insert lets SQLite choose the row id, which
 * updateKeyAfterInsert copies back.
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
 * DAO for table "stories".
 */
public class GrammarLessonDao extends AbstractDao<GrammarLesson, Long> {

    public static final String TABLENAME = "stories";

    /**
     * Properties of entity GrammarLesson.
     */
    public static class Properties {
        /**
         * Ordinals must stay in step with createTable, both bindValues overloads and the cursor
         * offsets; adding a column means renumbering all of them. Only Id is the primary key,
         * stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property IntroImg = new Property(2, String.class, "introImg", false, "INTRO_IMG");
        public final static Property Tacgia = new Property(3, String.class, "tacgia", false, "TACGIA");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Vote = new Property(5, int.class, "vote", false, "VOTE");
        public final static Property IsVoted = new Property(6, boolean.class, "isVoted", false, "IS_VOTED");
        public final static Property IsVoteUpdated = new Property(7, boolean.class, "isVoteUpdated", false, "IS_VOTE_UPDATED");
        public final static Property DatePublished = new Property(8, String.class, "datePublished", false, "DATE_PUBLISHED");
        public final static Property State = new Property(9, int.class, "state", false, "STATE");
        public final static Property French = new Property(10, String.class, "french", false, "FRENCH");
    }

    public GrammarLessonDao(DaoConfig config, AudioDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive fields (VOTE, IS_VOTED, IS_VOTE_UPDATED, STATE) are NOT NULL, as
        // is TITLE; the other text columns accept NULL. With ifNotExists false an existing table
        // makes execSQL fail.
        db.execSQL("CREATE TABLE " + constraint + "\"stories\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT NOT NULL ," + // 1: title
                "\"INTRO_IMG\" TEXT," + // 2: introImg
                "\"TACGIA\" TEXT," + // 3: tacgia
                "\"CONTENT\" TEXT," + // 4: content
                "\"VOTE\" INTEGER NOT NULL ," + // 5: vote
                "\"IS_VOTED\" INTEGER NOT NULL ," + // 6: isVoted
                "\"IS_VOTE_UPDATED\" INTEGER NOT NULL ," + // 7: isVoteUpdated
                "\"DATE_PUBLISHED\" TEXT," + // 8: datePublished
                "\"STATE\" INTEGER NOT NULL ," + // 9: state
                "\"FRENCH\" TEXT);"); // 10: french
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GrammarLesson entity) {
        // Statements are reused, so earlier bindings are cleared first; each nullable field that
        // is null is then skipped, leaving its placeholder NULL rather than a value from the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check; the column is NOT NULL and SQLiteStatement.bindString
        // rejects null with IllegalArgumentException.
        stmt.bindString(2, entity.getTitle());
 
        String introImg = entity.getIntroImg();
        if (introImg != null) {
            stmt.bindString(3, introImg);
        }
 
        String tacgia = entity.getTacgia();
        if (tacgia != null) {
            stmt.bindString(4, tacgia);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        // Primitive fields are always bound, so these placeholders are never NULL.
        stmt.bindLong(6, entity.getVote());
        // Stored as 1 or 0, e.g. isVoted true binds 1L.
        stmt.bindLong(7, entity.getIsVoted() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsVoteUpdated() ? 1L: 0L);
 
        String datePublished = entity.getDatePublished();
        if (datePublished != null) {
            stmt.bindString(9, datePublished);
        }
        stmt.bindLong(10, entity.getState());
 
        String french = entity.getFrench();
        if (french != null) {
            stmt.bindString(11, french);
        }
    }

    /**
     * Same bindings as the SQLiteStatement overload, for greenDAO's Database wrapper; the two must
     * change together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GrammarLesson entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTitle());
 
        String introImg = entity.getIntroImg();
        if (introImg != null) {
            stmt.bindString(3, introImg);
        }
 
        String tacgia = entity.getTacgia();
        if (tacgia != null) {
            stmt.bindString(4, tacgia);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getVote());
        stmt.bindLong(7, entity.getIsVoted() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsVoteUpdated() ? 1L: 0L);
 
        String datePublished = entity.getDatePublished();
        if (datePublished != null) {
            stmt.bindString(9, datePublished);
        }
        stmt.bindLong(10, entity.getState());
 
        String french = entity.getFrench();
        if (french != null) {
            stmt.bindString(11, french);
        }
    }

    @Override
    public Long getKey(GrammarLesson entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GrammarLesson entity) {
        // Expects a non-null entity, since it calls getId directly.
        return entity.getId() != null;
    }

    @Override
    public GrammarLesson readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so the same code serves a cursor whose lesson
        // columns start later; with offset 2 the title comes from column 3. Nullable columns are
        // tested with isNull first so that a NULL gives null instead of a number.
        GrammarLesson entity = new GrammarLesson( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // introImg
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tacgia
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.getInt(offset + 5), // vote
            cursor.getShort(offset + 6) != 0, // isVoted
            cursor.getShort(offset + 7) != 0, // isVoteUpdated
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // datePublished
            cursor.getInt(offset + 9), // state
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // french
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GrammarLesson entity, int offset) {
        // Overwrites each field of an existing entity in place, reading the same offsets as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setIntroImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTacgia(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVote(cursor.getInt(offset + 5));
        entity.setIsVoted(cursor.getShort(offset + 6));
        // Any non-zero stored value reads back as true, so the 1 written by bindValues returns as
        // true.
        entity.setIsVoteUpdated(cursor.getShort(offset + 7) != 0);
        entity.setDatePublished(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
        entity.setFrench(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }
     
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column; a NULL id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    @Override
    protected final Long updateKeyAfterInsert(GrammarLesson entity, long rowId) {
        // Writes the assigned row id into the entity, so an entity inserted with a null id can
        // afterwards be found by key for updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
