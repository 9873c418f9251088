package com.bravalix.eskulu.Models;

/**
 * One named entry of a course list: a top, a grade, a subject or a quiz, with its database key.
 */
public class Item {
    private String itemName;
    private String itemID;

    /**
     * The name is null when the database node lacks its name child. The ID is the node key.
     */
    public Item(String itemName, String itemID) {
        this.itemName = itemName;
        this.itemID = itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemID() {
        return itemID;
    }
}
