package com.peltenor.english.grammar.in.use.test.listen.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "questions".
*/
public class AudioQuestionDao extends AbstractDao<AudioQuestion, Long> {

    /**
     * Rows of this table are keyed by "_id"; the key type is Long.
     */
    public static final String TABLENAME = "questions";

    /**
     * Properties of entity AudioQuestion.
    */
    public static class Properties{
        /**
         * The indexes 0 to 3 are the cursor offsets read in readEntity, and the bind positions in both bindValues
         * are one higher. Keep all three in step when a column is added.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Question = new Property(1, String.class, "question", false, "QUESTION");
        public final static Property Answers = new Property(2, String.class, "answers", false, "ANSWERS");
        public final static Property Correct = new Property(3, String.class, "correct", false, "CORRECT");
    }


    public AudioQuestionDao(DaoConfig config, AudioDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left alone instead of making the
        // statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"questions\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"QUESTION\" TEXT," + // 1: question
                "\"ANSWERS\" TEXT NOT NULL ," + // 2: answers
                "\"CORRECT\" TEXT NOT NULL );"); // 3: correct
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioQuestion entity) {
        // Clearing first makes a null id or question go in as NULL rather than a value left over
        // from an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id is NULL, so on insert SQLite assigns the INTEGER PRIMARY KEY a row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String question = entity.getQuestion();
        if (question != null) {
            stmt.bindString(2, question);
        }
        // Answers and correct have no null check. Android's bindString rejects null, which matches
        // the NOT NULL columns.
        stmt.bindString(3, entity.getAnswers());
        stmt.bindString(4, entity.getCorrect());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioQuestion entity) {
        // This does the same as the bindValues above for the other statement type, with the same positions, so change
        // both together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String question = entity.getQuestion();
        if (question != null) {
            stmt.bindString(2, question);
        }
        stmt.bindString(3, entity.getAnswers());
        stmt.bindString(4, entity.getCorrect());
    }

    @Override
    public Long getKey(AudioQuestion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AudioQuestion entity) {
        // An entity has a key only after its id is set, either by hand or by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    @SuppressWarnings("Duplicates")
    @Override
    public AudioQuestion readEntity(Cursor cursor, int offset) {
        // Columns are read from offset in Properties order. Only id and question can be NULL.
        AudioQuestion entity = new AudioQuestion(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // question
            cursor.getString(offset + 2), // answers
            cursor.getString(offset + 3) // correct
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudioQuestion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAnswers(cursor.getString(offset + 2));
        entity.setCorrect(cursor.getString(offset + 3));
    }
     
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AudioQuestion entity, long rowId) {
        // The insert's row id is written back to the entity, so it now counts as having a key for
        // hasKey.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
