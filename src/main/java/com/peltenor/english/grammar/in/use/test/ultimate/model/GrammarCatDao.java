/*
 * Maps GrammarCat to the three-column "types" table through greenDAO's AbstractDao: createTable
 * defines the schema, bindValues writes an entity into a statement, and readEntity and readKey
 * rebuild entities and keys from a cursor. Property ordinal n, cursor offset n and bind index n +
 * 1 all refer to the same column. The session given to the constructor is kept and handed to each
 * entity in attachEntity.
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
 * DAO for table "types".
 */
public class GrammarCatDao extends AbstractDao<GrammarCat, Long> {

    public static final String TABLENAME = "types";

    /**
     * Properties of entity GrammarCat.
     */
    public static class Properties {
        /**
         * Ordinal order must match createTable, the bind indices and the cursor offsets; id maps
         * to the _id primary key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property IntroImg = new Property(2, String.class, "introImg", false, "INTRO_IMG");
    }

    /**
     * Kept only to pass to each entity in attachEntity.
     */
    private AudioDaoSession daoSession;

    public GrammarCatDao(DaoConfig config, AudioDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins CREATE TABLE IF NOT EXISTS "types"; with false, an
        // existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"types\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT NOT NULL ," + // 1: title
                "\"INTRO_IMG\" TEXT);"); // 2: introImg
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GrammarCat entity) {
        // Cleared because statements are reused; a null id or introImg then stays NULL instead of
        // a leftover value, and a null id lets SQLite assign the row id.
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
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GrammarCat entity) {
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
    }

    @Override
    public Long getKey(GrammarCat entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GrammarCat entity) {
        return entity.getId() != null;
    }

    @Override
    public GrammarCat readEntity(Cursor cursor, int offset) {
        // offset lets this read from a cursor whose columns start later; with offset 1, id comes
        // from column 1 and title from column 2.
        GrammarCat entity = new GrammarCat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // introImg
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GrammarCat entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setIntroImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }
     
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    @Override
    protected final Long updateKeyAfterInsert(GrammarCat entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so it is keyed from now on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(GrammarCat entity) {
        // The base class registration runs first, then the entity receives the stored session.
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }
}
