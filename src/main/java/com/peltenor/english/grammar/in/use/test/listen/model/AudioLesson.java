package com.peltenor.english.grammar.in.use.test.listen.model;

/**
 * Unlike AudioCat, this class holds no session and loads no relations.
 */
public class AudioLesson {

    private Long id;
    private String title;
    private String audioUrl;
    private String text;
    /**
     * The default of 0 only holds after the no-arg constructor, because the full constructor
     * overwrites it.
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
     * This starts as 0L, not null, only with the no-arg constructor. The full constructor and
     * setCatId can set it to null.
     */
    private Long catId = 0L;

    public AudioLesson() {
    }

    /**
     * The many adjacent String and int parameters mean swapped arguments still compile, so keep
     * callers in this exact order.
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
    public String getAudioUrl() {
        return audioUrl;
    }
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
    /**
     * This is 0 unless set, as the field default or the constructor argument.
     */
    public int getPlayCount() {
        return playCount;
    }
    /**
     * This can return null if null was passed to the constructor or to setCatId.
     */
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

}
