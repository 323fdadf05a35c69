/*
 * Holds one audio lesson row: text fields, audio and image links, counters, integer flags and
 * several JSON strings. The long constructor fills only the first seventeen fields, so the rest,
 * such as the favourite, sync and download flags, are filled through setters. A lesson reloads
 * itself from the database through refresh. refresh needs attachSession to have been called first
 * so that the lesson holds the session's AudioLessonDao.
 */
package com.peltenor.english.grammar.in.use.test.listen.model;

import org.greenrobot.greendao.DaoException;

/**
 * Unlike AudioCat, this class loads no relations; its session only serves refresh.
 */
public class AudioLesson {

    private Long id;
    private String title;
    private String audioUrl;
    private String text;
    /**
     * This initial 0, and those of playCount and catId below, hold only for the no-argument
     * constructor; the long constructor assigns all three from its arguments.
     */
    private int sortOrder = 0;
    private String answer;
    private String imageUrl;
    private String explanation;
    private int durationSec;
    private int wordCount;
    private int level;
    private int status;
    private String keywords;
    private String hint;
    private int score;
    private int playCount = 0;
    /**
     * Starts as 0L rather than null, so a lesson built with the no-argument constructor reports
     * category 0 until setCatId is called.
     */
    private Long catId = 0L;
    private String updated;
    /**
     * question, vocabulary and grammars hold JSON text and are read through getQuestionIds,
     * getDescriptionJson and getSentences, whose names differ from the fields.
     */
    private String question;
    private String vocabulary;
    private int liked;
    private String grammars;
    private long size;
    private int downloaded;
    private int favorite;
    private int synced;
    private int newToDownload;
    private int numberNew;
    private int accessType;

    /** Set by AudioLessonDao when the lesson is loaded or stored. */
    private transient AudioLessonDao myDao;

    /**
     * Leaves strings null and numbers 0, with catId at 0L, until setters fill them.
     */
    public AudioLesson() {
    }

    /**
     * Sets the fields from id to catId in declaration order. updated and every field after it stay
     * null or 0, so code that builds a lesson this way must call their setters.
     */
    public AudioLesson(Long id, String title, String audioUrl, String text, int sortOrder, String answer, String imageUrl, String explanation, int durationSec, int wordCount, int level, int status, String keywords, String hint, int score, int playCount, Long catId) {
        this.id = id;
        this.title = title;
        this.audioUrl = audioUrl;
        this.text = text;
        this.sortOrder = sortOrder;
        this.answer = answer;
        this.imageUrl = imageUrl;
        this.explanation = explanation;
        this.durationSec = durationSec;
        this.wordCount = wordCount;
        this.level = level;
        this.status = status;
        this.keywords = keywords;
        this.hint = hint;
        this.score = score;
        this.playCount = playCount;
        this.catId = catId;
    }
    /**
     * These getters and setters do no checks, so any value, null included, is stored and returned
     * as given.
     */
    public String getAudioUrl() {
        return audioUrl;
    }
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
    public int getPlayCount() {
        return playCount;
    }
    public Long getCatId() {
        return catId;
    }
    public String getText() {
        return text;
    }
    public int getDurationSec() {
        return durationSec;
    }
    public String getHint() {
        return hint;
    }

    public Long getId() {
        return id;
    }

    public int getWordCount() {
        return wordCount;
    }

    public String getExplanation() {
        return explanation;
    }

    public int getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public String getAnswer() {
        return answer;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setCatId(Long catId) {
        this.catId = catId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDurationSec(int durationSec) {
        this.durationSec = durationSec;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /** A JSON array of the ids of this lesson's questions. */
    public String getQuestionIds() {
        return question;
    }

    /**
     * Sets the value that getQuestionIds returns.
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /** A JSON array; the lesson list shows its first element. */
    public String getDescriptionJson() {
        return vocabulary;
    }

    /**
     * Sets the value that getDescriptionJson returns.
     */
    public void setVocabulary(String vocabulary) {
        this.vocabulary = vocabulary;
    }

    /** The number of likes the server counts for this lesson. */
    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    /** A JSON array of [{id, title, sentence}], the grammar lessons this lesson uses. */
    public String getSentences() {
        return grammars;
    }

    /**
     * Sets the value that getSentences returns.
     */
    public void setGrammars(String grammars) {
        this.grammars = grammars;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    /** 1 when the user marked this lesson favourite. */
    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /** 1 once the favourite has been sent to the server. */
    public int getSynced() {
        return synced;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public int getNewToDownload() {
        return newToDownload;
    }

    public void setNewToDownload(int newToDownload) {
        this.newToDownload = newToDownload;
    }

    public int getNumberNew() {
        return numberNew;
    }

    public void setNumberNew(int numberNew) {
        this.numberNew = numberNew;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    /** Attaches the session used by refresh. */
    public void attachSession(AudioDaoSession session) {
        // Only the session's AudioLessonDao is kept. Unlike AudioCat.attachSession, a null session
        // is not accepted: this line throws NullPointerException.
        myDao = session.getAudioLessonDao();
    }

    /** Reloads every column of this lesson from the database. */
    public void refresh() {
        // Until attachSession has run, myDao is null and refresh throws instead of loading.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The DAO re-reads the row by this lesson's key and writes the columns into this same
        // object, so references held elsewhere see the new values.
        myDao.refresh(this);
    }

}
