/*
 * Mutable data row for the VOCABULARY table. VocabularyDao creates it through the full constructor
 * or updates it field by field through setters. Every field may be null except favorite, which is
 * a primitive mapped to a NOT NULL column. id stays null until an insert, when the DAO writes the
 * new rowid back.
 */
package com.welvotor.dictionarylibrary.entities;

/**
 * One looked-up word in dic_vocabulary.sqlite: its meanings and examples as the JSON arrays the
 * dictionary dialog shows, its pronunciations and whether it is in the word list.
 */
public class Vocabulary {
    /**
     * Boxed Long, where null marks an entity that has not been inserted yet. The DAO's hasKey
     * tests exactly this.
     */
    private Long id;
    private String word;
    /**
     * Kept as raw JSON text. This class neither parses nor checks it.
     */
    private String meaningsJson;
    private String examplesJson;
    private String pronUk;
    /**
     * A plain string kept next to the UK pronunciation. Nothing here loads or plays it.
     */
    private String audioUk;
    private String pronUs;
    private String audioUs;
    /**
     * Stored as 1 or 0 by the DAO and read back as true for any non-zero value.
     */
    private boolean favorite;
    /**
     * Optional free text, bound only when it is not null.
     */
    private String note;

    public Vocabulary() {
    }

    /**
     * Argument order matches the column order that VocabularyDao.readEntity reads.
     */
    public Vocabulary(Long id, String word, String meaningsJson, String examplesJson, String pronUk,
                      String audioUk, String pronUs, String audioUs, boolean favorite, String note) {
        this.id = id;
        this.word = word;
        this.meaningsJson = meaningsJson;
        this.examplesJson = examplesJson;
        this.pronUk = pronUk;
        this.audioUk = audioUk;
        this.pronUs = pronUs;
        this.audioUs = audioUs;
        this.favorite = favorite;
        this.note = note;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWord() {
        return this.word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaningsJson() {
        return this.meaningsJson;
    }

    public void setMeaningsJson(String meaningsJson) {
        this.meaningsJson = meaningsJson;
    }

    public String getExamplesJson() {
        return this.examplesJson;
    }

    public void setExamplesJson(String examplesJson) {
        this.examplesJson = examplesJson;
    }

    public String getPronUk() {
        return this.pronUk;
    }

    public void setPronUk(String pronUk) {
        this.pronUk = pronUk;
    }

    public String getAudioUk() {
        return this.audioUk;
    }

    public void setAudioUk(String audioUk) {
        this.audioUk = audioUk;
    }

    public String getPronUs() {
        return this.pronUs;
    }

    public void setPronUs(String pronUs) {
        this.pronUs = pronUs;
    }

    public String getAudioUs() {
        return this.audioUs;
    }

    public void setAudioUs(String audioUs) {
        this.audioUs = audioUs;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
