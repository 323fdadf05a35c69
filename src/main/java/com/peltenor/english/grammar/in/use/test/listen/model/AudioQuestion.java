package com.peltenor.english.grammar.in.use.test.listen.model;

/**
 * Entity mapped to table "questions".
 */
public class AudioQuestion {

    /**
     * This is null until the row is inserted, after which AudioQuestionDao.updateKeyAfterInsert sets it.
     */
    private Long id;
    private String question;
    /** Not-null value. */
    private String answers;
    /** Not-null value. */
    private String correct;

    public AudioQuestion() {
    }

    /**
     * Nulls for answers or correct are accepted here and only fail when the entity is bound for
     * saving.
     */
    public AudioQuestion(Long id, String question, String answers, String correct) {
        this.id = id;
        this.question = question;
        this.answers = answers;
        this.correct = correct;
    }


    /** Not-null value. */
    public String getAnswers() {
        return answers;
    }

    /** Not-null value. */
    public String getCorrect() {
        return correct;
    }

    public Long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAnswers(String answers) {
        // A null passes here but makes the save fail at bind time.
        this.answers = answers;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

}
