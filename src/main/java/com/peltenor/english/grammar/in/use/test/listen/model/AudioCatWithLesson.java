/*
 * Links one category id (catId) to one lesson id (dlId) with an ordering value.
 * JoinAudioCatWithLessonDao stores it as a row of table cat_dl, where both ids may be NULL and
 * ordering may not.
 */
package com.peltenor.english.grammar.in.use.test.listen.model;

public class AudioCatWithLesson {

    private Long catId;
    private Long dlId;
    private int ordering;

    public AudioCatWithLesson() {
    }

    public AudioCatWithLesson(Long catId, Long dlId, int ordering) {
        this.catId = catId;
        this.dlId = dlId;
        this.ordering = ordering;
    }

    public Long getCatId() {
        return catId;
    }

    public void setCatId(Long catId) {
        this.catId = catId;
    }

    public Long getDlId() {
        return dlId;
    }

    public void setDlId(Long dlId) {
        this.dlId = dlId;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
}
