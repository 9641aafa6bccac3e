/*
 * Holds one fixed tile of the find screen: a display name, a type string that decides what the
 * tile opens, and an icon resource id, all set once in the constructor.
 */
package com.drabetro.mobile.model;

/**
 * A built-in section of the app, shown as a tile in the find screen.
 */
public class Category {

    private String name;
    private String type;
    private int iconRes;

    public Category(String name, String type, int iconRes) {
        this.name = name;
        this.type = type;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }
}
