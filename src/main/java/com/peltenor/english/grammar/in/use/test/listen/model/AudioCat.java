/*
 * Holds one audio category row (title, parent id, intro image, ordering, lesson count, timestamp
 * and published flag) and a lazily loaded list of its lessons. A caller attaches an
 * AudioDaoSession with attachSession before calling getLessons. getLessons then asks that
 * session's AudioLessonDao for the lessons of this category's id and caches the list on the
 * object.
 */
package com.peltenor.english.grammar.in.use.test.listen.model;

import org.greenrobot.greendao.DaoException;

import java.util.List;

public class AudioCat {

    private Long id;
    private String title;
    private Long parentId;
    private String introImg;
    private int ordering;
    private int lessonCount;
    private long timestamp;
    private int published;

    /** Used to resolve relations */
    private transient AudioDaoSession daoSession;

    /**
     * Null until the first getLessons call. After that the same list is kept, so lessons stored
     * later for this category are not seen through this object.
     */
    private List<AudioLesson> lessons;

    public AudioCat() {
    }

    /**
     * Leaves published at 0 and lessons null; published is set only through setPublished.
     */
    public AudioCat(Long id, String title, Long parentId, String introImg, int ordering, int lessonCount, long timestamp) {
        this.id = id;
        this.title = title;
        this.parentId = parentId;
        this.introImg = introImg;
        this.ordering = ordering;
        this.lessonCount = lessonCount;
        this.timestamp = timestamp;
    }

    /** Attaches the session used to resolve relations. */
    public void attachSession(AudioDaoSession session) {
        daoSession = session;
        if (session != null) {
            session.getAudioCatDao();
        }
    }

    public String getIntroImg() {
        return introImg;
    }

    public Long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Loads the lessons of this category on first access. */
    public List<AudioLesson> getLessons() {
        if (lessons == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both run it. The synchronized
            // re-check below keeps only the first list assigned, and every caller then returns
            // that one.
            List<AudioLesson> lessonsNew = daoSession.getAudioLessonDao().getDialogsByCatId(id);
            synchronized (this) {
                if (lessons == null) {
                    lessons = lessonsNew;
                }
            }
        }
        return lessons;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public Long getParentId() {
        return parentId;
    }

    public int getOrdering() {
        return ordering;
    }

    public String getTitle() {
        return title;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setIntroImg(String introImg) {
        this.introImg = introImg;
    }

}
