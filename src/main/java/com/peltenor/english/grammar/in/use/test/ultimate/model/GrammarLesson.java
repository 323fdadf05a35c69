/*
 * Mutable data object for one lesson row. The DAO builds it with the full constructor or fills it
 * through setters, and the list, detail and favourites screens read it. Inside, the voted flag is
 * a boolean, but it crosses to and from the database as an int. setIsVoted takes the stored
 * number, getVoted hands the number back, and getIsVoted gives the boolean. isRead can only be
 * read: no constructor argument or setter writes it, so it keeps its default of 0.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.model;

/**
 * Entity stored in table "stories": one grammar lesson. The screens also use it under other
 * names (status for state, voted for isVoted).
 */
public class GrammarLesson {
    /**
     * Boxed, so a lesson that has not been saved can carry a null id.
     */
    private Long id;
    private String title;
    private String introImg;
    private String tacgia;
    private String content;
    private int vote;
    /**
     * Reaches the database as 1 or 0 through getVoted, and is written back from the int through
     * setIsVoted.
     */
    private boolean isVoted;
    /**
     * Set by the constructor and through its accessor. No code here reads it for any decision.
     */
    private boolean isVoteUpdated;
    private String datePublished;
    /**
     * Written by the constructor and by setStatus, and read by getState.
     */
    private int state;
    private String french;
    /** No column holds it: a lesson counts as not read. */
    private int isRead;

    public GrammarLesson() {
    }

    /**
     * Argument order matches the column order that GrammarLessonDao.readEntity reads.
     */
    public GrammarLesson(Long id, String title, String introImg, String tacgia, String content, int vote,
                         boolean isVoted, boolean isVoteUpdated, String datePublished, int state, String french) {
        this.id = id;
        this.title = title;
        this.introImg = introImg;
        this.tacgia = tacgia;
        this.content = content;
        this.vote = vote;
        this.isVoted = isVoted;
        this.isVoteUpdated = isVoteUpdated;
        this.datePublished = datePublished;
        this.state = state;
        this.french = french;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroImg() {
        return this.introImg;
    }

    public void setIntroImg(String introImg) {
        this.introImg = introImg;
    }

    public String getTacgia() {
        return this.tacgia;
    }

    public void setTacgia(String tacgia) {
        this.tacgia = tacgia;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVote() {
        return this.vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public boolean getIsVoted() {
        return this.isVoted;
    }

    /** The database stores the vote flag as 1 or 0. */
    public void setIsVoted(int isVoted) {
        // Any non-zero value counts as voted. For example, 2 becomes true, and getVoted then
        // returns 1.
        this.isVoted = isVoted != 0;
    }

    public int getVoted() {
        // Gives the 1/0 form that setIsVoted accepts, so the value round-trips: 1 gives true,
        // which gives 1 again.
        return this.isVoted ? 1 : 0;
    }

    public boolean getIsVoteUpdated() {
        return this.isVoteUpdated;
    }

    public void setIsVoteUpdated(boolean isVoteUpdated) {
        this.isVoteUpdated = isVoteUpdated;
    }

    public String getDatePublished() {
        return this.datePublished;
    }

    public void setDatePublished(String datePublished) {
        this.datePublished = datePublished;
    }

    public int getState() {
        return this.state;
    }

    public void setStatus(int status) {
        this.state = status;
    }

    public String getFrench() {
        return this.french;
    }

    public void setFrench(String french) {
        this.french = french;
    }

    public int getIsRead() {
        return this.isRead;
    }
}
