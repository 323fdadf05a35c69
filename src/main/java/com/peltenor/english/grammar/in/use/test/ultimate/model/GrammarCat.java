/*
 * Plain row object for the "types" table with a nullable id, a title and an intro image string;
 * GrammarCatDao creates and fills it from cursors and calls attachSession when attaching it.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.model;

import com.peltenor.english.grammar.in.use.test.listen.model.AudioDaoSession;

public class GrammarCat {
    private Long id;
    private String title;
    private String introImg;

    public GrammarCat() {
    }

    public GrammarCat(Long id, String title, String introImg) {
        this.id = id;
        this.title = title;
        this.introImg = introImg;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void attachSession(AudioDaoSession daoSession) {
        // A null session is skipped; otherwise the DAO is fetched from the session but nothing is
        // stored on the entity.
        if (daoSession != null) {
            daoSession.getGrammarCatDao();
        }
    }

    public Long getId() {
        return this.id;
    }

    public String getIntroImg() {
        return this.introImg;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntroImg(String introImg) {
        this.introImg = introImg;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
