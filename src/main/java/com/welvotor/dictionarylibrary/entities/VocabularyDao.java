/*
 * greenDAO data-access object that maps Vocabulary onto the VOCABULARY table. Column positions are
 * fixed in places that must agree: the Properties ordinals, the CREATE TABLE order, the bindValues
 * parameter indexes (always ordinal + 1), and the readEntity cursor order. The base class calls
 * bindValues for inserts and updates and readEntity for query rows. After an insert it calls
 * updateKeyAfterInsert to copy the new rowid into the entity.
 */
package com.welvotor.dictionarylibrary.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VOCABULARY".
 */
public class VocabularyDao extends AbstractDao<Vocabulary, Long> {

    public static final String TABLENAME = "VOCABULARY";

    /**
     * Properties of entity Vocabulary.
     */
    public static class Properties {
        /**
         * Ordinal 0, column _id. greenDAO uses this primary key for load, update and delete by
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Word = new Property(1, String.class, "word", false, "WORD");
        public final static Property MeaningsJson = new Property(2, String.class, "meaningsJson", false, "MEANINGS_JSON");
        public final static Property ExamplesJson = new Property(3, String.class, "examplesJson", false, "EXAMPLES_JSON");
        public final static Property PronUk = new Property(4, String.class, "pronUk", false, "PRON_UK");
        public final static Property AudioUk = new Property(5, String.class, "audioUk", false, "AUDIO_UK");
        public final static Property PronUs = new Property(6, String.class, "pronUs", false, "PRON_US");
        public final static Property AudioUs = new Property(7, String.class, "audioUs", false, "AUDIO_US");
        /**
         * Declared as boolean.class, so the column is NOT NULL and the read code never checks it
         * for null.
         */
        public final static Property Favorite = new Property(8, boolean.class, "favorite", false, "FAVORITE");
        public final static Property Note = new Property(9, String.class, "note", false, "NOTE");
    }

    public VocabularyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the SQL valid, giving for example CREATE TABLE IF NOT EXISTS
        // "VOCABULARY" (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VOCABULARY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"WORD\" TEXT," + // 1: word
                "\"MEANINGS_JSON\" TEXT," + // 2: meaningsJson
                "\"EXAMPLES_JSON\" TEXT," + // 3: examplesJson
                "\"PRON_UK\" TEXT," + // 4: pronUk
                "\"AUDIO_UK\" TEXT," + // 5: audioUk
                "\"PRON_US\" TEXT," + // 6: pronUs
                "\"AUDIO_US\" TEXT," + // 7: audioUs
                "\"FAVORITE\" INTEGER NOT NULL ," + // 8: favorite
                "\"NOTE\" TEXT);"); // 9: note
    }

    /**
     * The same bindings as the DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Vocabulary entity) {
        // Wrapping the raw statement keeps both overloads on one copy of the binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * A null id leaves parameter 1 unbound, so SQLite assigns the next rowid; null texts stay NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Vocabulary entity) {
        // Cleared first because statements are reused. Without this, a null field would keep the
        // previous entity's bound value instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The order must match columns 2 to 8. Index i binds to parameter i + 2, so word at i=0
        // goes to 2 and audioUs at i=6 goes to 8.
        String[] texts = {entity.getWord(), entity.getMeaningsJson(), entity.getExamplesJson(),
                entity.getPronUk(), entity.getAudioUk(), entity.getPronUs(), entity.getAudioUs()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        // Always bound, because the column is NOT NULL: true becomes 1 and false becomes 0.
        stmt.bindLong(9, entity.isFavorite() ? 1L : 0L);
        if (entity.getNote() != null) {
            stmt.bindString(10, entity.getNote());
        }
    }

    @Override
    public Long getKey(Vocabulary entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Vocabulary entity) {
        return entity.getId() != null;
    }

    @Override
    public Vocabulary readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start. With offset 3, for
        // example, id is read from column 3 and word from column 4.
        Vocabulary entity = new Vocabulary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // meaningsJson
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // examplesJson
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pronUk
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // audioUk
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pronUs
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // audioUs
            cursor.getShort(offset + 8) != 0, // favorite
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // note
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Vocabulary entity, int offset) {
        // Refreshes an existing object in place, reading the columns in the same order as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWord(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeaningsJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExamplesJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPronUk(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAudioUk(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPronUs(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAudioUs(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any non-zero short counts as favorite, mirroring the 1/0 written by bindValues.
        entity.setFavorite(cursor.getShort(offset + 8) != 0);
        entity.setNote(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset + 0 is read, so a cursor can give up its key without a full entity
        // being built.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Vocabulary entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity, so a later update or delete finds
        // that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to refresh an entity in place through the second
        // readEntity.
        return true;
    }
}
