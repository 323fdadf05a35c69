/*
 * Plain holder for one date's correct and total counts. It is filled through setters and read by
 * ResultActivity to print one history row.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.model;

/**
 * The test results of one day (table tested), as StoryDataSource.getTestHistory sums them.
 */
public class DayScore {
    private int correct;
    private int total;
    /**
     * Printed exactly as stored, because nothing here formats it.
     */
    private String date;

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
