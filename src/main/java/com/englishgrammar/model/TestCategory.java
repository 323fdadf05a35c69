/*
 * Holds a test category's id and name, both set once in the constructor; the id is text and goes
 * into TestListAdapter's score keys.
 */
package com.englishgrammar.model;

/**
 * The category whose tests ListTestActivity lists: its id (stories_types.type_id) and name.
 */
public class TestCategory {
    private String id;
    private String name;

    public TestCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
