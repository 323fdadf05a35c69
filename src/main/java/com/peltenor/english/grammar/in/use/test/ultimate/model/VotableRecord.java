/*
 * Mutable holder for a label, a vote count and an owner id, with plain getters and setters.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.model;

public class VotableRecord {
    private String label;
    /**
     * Starts at 0L, so getVotes returns zero rather than null until setVotes is called.
     */
    private Long votes = 0L;

    public String getLabel() {
        return label;
    }

    public Long getVotes() {
        return votes;
    }
    public Long getOwnerId() {
        return ownerId;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public void setFlag(boolean flag) {

    }

    public void setVotes(Long votes) {
        this.votes = votes;
    }
    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    private Long ownerId;
}
