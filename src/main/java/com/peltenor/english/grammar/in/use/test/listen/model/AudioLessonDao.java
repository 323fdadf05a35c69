/*
 * Maps AudioLesson objects to rows of the dialogs table for greenDAO, in the same way as
 * AudioCatDao but over 29 columns. createTable defines the columns, the two bindValues write
 * fields into statement positions 1 to 29, and readEntity reads them back from a cursor at an
 * offset. The key methods handle the long row id, and attachEntity gives every lesson the session.
 * getDialogsByCatId adds a query that finds lessons through the AudioCatWithLesson join table
 * rather than through the lesson's own CAT_ID column.
 */
package com.peltenor.english.grammar.in.use.test.listen.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "dialogs".
*/
public class AudioLessonDao extends AbstractDao<AudioLesson, Long> {

    public static final String TABLENAME = "dialogs";

    /**
     * Properties of entity AudioLesson.
    */
    public static class Properties {
        /**
         * The indexes are the cursor offsets read in readEntity, and the bind positions in both
         * bindValues are one higher. Keep all three in step when a column is added.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property AudioUrl = new Property(2, String.class, "audioUrl", false, "AUDIO_URL");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property SortOrder = new Property(4, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Answer = new Property(5, String.class, "answer", false, "ANSWER");
        public final static Property ImageUrl = new Property(6, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Explanation = new Property(7, String.class, "explanation", false, "EXPLANATION");
        /**
         * AudioLength names the entity field durationSec but the column AUDIO_LENGTH, and
         * AudioSize likewise names the field size but the column AUDIO_SIZE. SQL built from these
         * constants always uses the last argument, which must match createTable.
         */
        public final static Property AudioLength = new Property(8, int.class, "durationSec", false, "AUDIO_LENGTH");
        public final static Property WordCount = new Property(9, int.class, "wordCount", false, "WORD_COUNT");
        public final static Property Level = new Property(10, int.class, "level", false, "LEVEL");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property Keywords = new Property(12, String.class, "keywords", false, "KEYWORDS");
        public final static Property Hint = new Property(13, String.class, "hint", false, "HINT");
        public final static Property Score = new Property(14, int.class, "score", false, "SCORE");
        public final static Property PlayCount = new Property(15, int.class, "playCount", false, "PLAY_COUNT");
        public final static Property CatId = new Property(16, Long.class, "catId", false, "CAT_ID");
        public final static Property Updated = new Property(17, String.class, "updated", false, "UPDATED");
        public final static Property Question = new Property(18, String.class, "question", false, "QUESTION");
        public final static Property Vocabulary = new Property(19, String.class, "vocabulary", false, "VOCABULARY");
        public final static Property Liked = new Property(20, int.class, "liked", false, "LIKED");
        public final static Property Grammars = new Property(21, String.class, "grammars", false, "GRAMMARS");
        public final static Property AudioSize = new Property(22, long.class, "size", false, "AUDIO_SIZE");
        public final static Property Downloaded = new Property(23, int.class, "downloaded", false, "DOWNLOADED");
        public final static Property Favorite = new Property(24, int.class, "favorite", false, "FAVORITE");
        public final static Property Synced = new Property(25, int.class, "synced", false, "SYNCED");
        public final static Property NewToDownload = new Property(26, int.class, "newToDownload", false, "NEW_TO_DOWNLOAD");
        public final static Property NumberNew = new Property(27, int.class, "numberNew", false, "NUMBER_NEW");
        public final static Property AccessType = new Property(28, int.class, "accessType", false, "ACCESS_TYPE");
    }

    /**
     * Kept so that attachEntity can give each lesson the session.
     */
    private AudioDaoSession daoSession;

    public AudioLessonDao(DaoConfig config, AudioDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Text and Long fields are nullable columns. Every int and long field is NOT NULL DEFAULT
        // 0, so a row inserted without one of those columns reads back as 0.
        db.execSQL("CREATE TABLE " + constraint + "\"dialogs\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"AUDIO_URL\" TEXT," + // 2: audioUrl
                "\"TEXT\" TEXT," + // 3: text
                "\"SORT_ORDER\" INTEGER NOT NULL DEFAULT 0 ," + // 4: sortOrder
                "\"ANSWER\" TEXT," + // 5: answer
                "\"IMAGE_URL\" TEXT," + // 6: imageUrl
                "\"EXPLANATION\" TEXT," + // 7: explanation
                "\"AUDIO_LENGTH\" INTEGER NOT NULL DEFAULT 0 ," + // 8: durationSec
                "\"WORD_COUNT\" INTEGER NOT NULL DEFAULT 0 ," + // 9: wordCount
                "\"LEVEL\" INTEGER NOT NULL DEFAULT 0 ," + // 10: level
                "\"STATUS\" INTEGER NOT NULL DEFAULT 0 ," + // 11: status
                "\"KEYWORDS\" TEXT," + // 12: keywords
                "\"HINT\" TEXT," + // 13: hint
                "\"SCORE\" INTEGER NOT NULL DEFAULT 0 ," + // 14: score
                "\"PLAY_COUNT\" INTEGER NOT NULL DEFAULT 0 ," + // 15: playCount
                "\"CAT_ID\" INTEGER," + // 16: catId
                "\"UPDATED\" TEXT," + // 17: updated
                "\"QUESTION\" TEXT," + // 18: question
                "\"VOCABULARY\" TEXT," + // 19: vocabulary
                "\"LIKED\" INTEGER NOT NULL DEFAULT 0 ," + // 20: liked
                "\"GRAMMARS\" TEXT," + // 21: grammars
                "\"AUDIO_SIZE\" INTEGER NOT NULL DEFAULT 0 ," + // 22: size
                "\"DOWNLOADED\" INTEGER NOT NULL DEFAULT 0 ," + // 23: downloaded
                "\"FAVORITE\" INTEGER NOT NULL DEFAULT 0 ," + // 24: favorite
                "\"SYNCED\" INTEGER NOT NULL DEFAULT 0 ," + // 25: synced
                "\"NEW_TO_DOWNLOAD\" INTEGER NOT NULL DEFAULT 0 ," + // 26: newToDownload
                "\"NUMBER_NEW\" INTEGER NOT NULL DEFAULT 0 ," + // 27: numberNew
                "\"ACCESS_TYPE\" INTEGER NOT NULL DEFAULT 0 );"); // 28: accessType
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioLesson entity) {
        // Clearing first matters because each null check below can skip a position. A skipped
        // position is then NULL, not the value left over from the previous entity.
        stmt.clearBindings();

        // A null id leaves _id unbound, so SQLite assigns the row id on insert, and
        // updateKeyAfterInsert copies it into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(3, audioUrl);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
        // sortOrder is a primitive and is bound even when it is 0; the same holds for every
        // bindLong below that has no null check.
        stmt.bindLong(5, entity.getSortOrder());

        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(6, answer);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(7, imageUrl);
        }

        String explanation = entity.getExplanation();
        if (explanation != null) {
            stmt.bindString(8, explanation);
        }
        // Positions 9 to 12 hold durationSec, wordCount, level and status, in the columns
        // AUDIO_LENGTH through STATUS.
        stmt.bindLong(9, entity.getDurationSec());
        stmt.bindLong(10, entity.getWordCount());
        stmt.bindLong(11, entity.getLevel());
        stmt.bindLong(12, entity.getStatus());

        String keywords = entity.getKeywords();
        if (keywords != null) {
            stmt.bindString(13, keywords);
        }

        String hint = entity.getHint();
        if (hint != null) {
            stmt.bindString(14, hint);
        }
        stmt.bindLong(15, entity.getScore());
        stmt.bindLong(16, entity.getPlayCount());

        // catId is a Long and may be null, which leaves CAT_ID NULL; getDialogsByCatId never reads
        // this column.
        Long catId = entity.getCatId();
        if (catId != null) {
            stmt.bindLong(17, catId);
        }

        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(18, updated);
        }

        // getQuestionIds fills the QUESTION column at position 19, which readEntity reads back
        // through setQuestion. The getter and setter names differ, so a change to either side must
        // keep both on this one column.
        String question = entity.getQuestionIds();
        if (question != null) {
            stmt.bindString(19, question);
        }

        // In the same way, getDescriptionJson writes the VOCABULARY column at position 20, which
        // comes back through setVocabulary.
        String vocabulary = entity.getDescriptionJson();
        if (vocabulary != null) {
            stmt.bindString(20, vocabulary);
        }
        stmt.bindLong(21, entity.getLiked());

        // getSentences writes the GRAMMARS column at position 22, which comes back through
        // setGrammars.
        String grammars = entity.getSentences();
        if (grammars != null) {
            stmt.bindString(22, grammars);
        }
        // The long size goes to AUDIO_SIZE. Positions 23 to 29 continue up to ACCESS_TYPE, the
        // last of the 29 columns, matching offsets 22 to 28 in readEntity.
        stmt.bindLong(23, entity.getSize());
        stmt.bindLong(24, entity.getDownloaded());
        stmt.bindLong(25, entity.getFavorite());
        stmt.bindLong(26, entity.getSynced());
        stmt.bindLong(27, entity.getNewToDownload());
        stmt.bindLong(28, entity.getNumberNew());
        stmt.bindLong(29, entity.getAccessType());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioLesson entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(3, audioUrl);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
        stmt.bindLong(5, entity.getSortOrder());

        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(6, answer);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(7, imageUrl);
        }

        String explanation = entity.getExplanation();
        if (explanation != null) {
            stmt.bindString(8, explanation);
        }
        stmt.bindLong(9, entity.getDurationSec());
        stmt.bindLong(10, entity.getWordCount());
        stmt.bindLong(11, entity.getLevel());
        stmt.bindLong(12, entity.getStatus());

        String keywords = entity.getKeywords();
        if (keywords != null) {
            stmt.bindString(13, keywords);
        }

        String hint = entity.getHint();
        if (hint != null) {
            stmt.bindString(14, hint);
        }
        stmt.bindLong(15, entity.getScore());
        stmt.bindLong(16, entity.getPlayCount());

        Long catId = entity.getCatId();
        if (catId != null) {
            stmt.bindLong(17, catId);
        }

        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(18, updated);
        }

        String question = entity.getQuestionIds();
        if (question != null) {
            stmt.bindString(19, question);
        }

        String vocabulary = entity.getDescriptionJson();
        if (vocabulary != null) {
            stmt.bindString(20, vocabulary);
        }
        stmt.bindLong(21, entity.getLiked());

        String grammars = entity.getSentences();
        if (grammars != null) {
            stmt.bindString(22, grammars);
        }
        stmt.bindLong(23, entity.getSize());
        stmt.bindLong(24, entity.getDownloaded());
        stmt.bindLong(25, entity.getFavorite());
        stmt.bindLong(26, entity.getSynced());
        stmt.bindLong(27, entity.getNewToDownload());
        stmt.bindLong(28, entity.getNumberNew());
        stmt.bindLong(29, entity.getAccessType());
    }

    /**
     * Every lesson that passes through this DAO gets the session, so refresh can reload it.
     */
    @Override
    protected final void attachEntity(AudioLesson entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    /**
     * The lessons of one category, through the join table cat_dl, in the category's ordering.
     */
    public List<AudioLesson> getDialogsByCatId(Long catId) {
        // The join links the join table's DlId to the lesson's primary key, and the where clause
        // keeps only rows whose CatId is the given category. A lesson listed twice for the same
        // category in the join table comes back twice. A lesson with no row there is left out,
        // even if its own CAT_ID matches.
        QueryBuilder<AudioLesson> queryBuilder = queryBuilder();
        queryBuilder.join(AudioCatWithLesson.class, JoinAudioCatWithLessonDao.Properties.DlId)
                .where(JoinAudioCatWithLessonDao.Properties.CatId.eq(catId));
        // J1 is the alias greenDAO gives the first joined table, so this sorts by the join table's
        // ORDERING column. The raw text must change if another join is added ahead of this one.
        queryBuilder.orderRaw("J1.\"ORDERING\" ASC");
        return queryBuilder.list();
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AudioLesson readEntity(Cursor cursor, int offset) {
        // Builds an empty lesson and fills it through the in-place readEntity, so the column
        // offsets live in one place only.
        AudioLesson entity = new AudioLesson();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudioLesson entity, int offset) {
        // Nullable columns are checked with isNull so that they come back as null; primitive
        // columns are read directly with no check.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAudioUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortOrder(cursor.getInt(offset + 4));
        entity.setAnswer(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImageUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExplanation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDurationSec(cursor.getInt(offset + 8));
        entity.setWordCount(cursor.getInt(offset + 9));
        entity.setLevel(cursor.getInt(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setKeywords(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setHint(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setScore(cursor.getInt(offset + 14));
        entity.setPlayCount(cursor.getInt(offset + 15));
        entity.setCatId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setUpdated(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setQuestion(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVocabulary(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setLiked(cursor.getInt(offset + 20));
        entity.setGrammars(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // size is a long, so it is read with getLong, while the other primitive columns use
        // getInt.
        entity.setSize(cursor.getLong(offset + 22));
        entity.setDownloaded(cursor.getInt(offset + 23));
        entity.setFavorite(cursor.getInt(offset + 24));
        entity.setSynced(cursor.getInt(offset + 25));
        entity.setNewToDownload(cursor.getInt(offset + 26));
        entity.setNumberNew(cursor.getInt(offset + 27));
        entity.setAccessType(cursor.getInt(offset + 28));
    }

    @Override
    protected final Long updateKeyAfterInsert(AudioLesson entity, long rowId) {
        // The new row id becomes both the entity's id and the key returned for the insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AudioLesson entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioLesson entity) {
        // This method expects a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO reload an existing lesson in place through the second
        // readEntity.
        return true;
    }

}
