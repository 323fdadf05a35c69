package com.peltenor.english.grammar.in.use.test.ultimate.model;

/**
 * Entity stored in table "stories_types".
 * It is used for joining two entities: GrammarCat and GrammarLesson.
 */
public class StoryTypeLink {
    private Long typeId;
    private Long storyId;

    public StoryTypeLink() {
    }

    /**
     * Argument order is typeId then storyId, the same as the table columns and readEntity.
     */
    public StoryTypeLink(Long typeId, Long storyId) {
        this.typeId = typeId;
        this.storyId = storyId;
    }


    public Long getStoryId() {
        return this.storyId;
    }

    public Long getTypeId() {
        return this.typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setStoryId(Long storyId) {
        this.storyId = storyId;
    }
}
