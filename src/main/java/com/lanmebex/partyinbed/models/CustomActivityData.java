/*
 * A custom activity as listed on screen: a description and a type string shown as is.
 */
package com.lanmebex.partyinbed.models;

public class CustomActivityData {
    private String description;
    private String type;

    public CustomActivityData(String description, String type) {
        this.description = description;
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
