/*
 * A NewsItem plus the "id" field, matching the favorites table's autoincrement key; it is 0 when
 * absent.
 */
package com.drabetro.mobile.entity;

import org.json.JSONObject;

/**
 * A saved favourite; id is its place in the favourites store.
 */
public class FavoriteItem extends NewsItem {

    private static final long serialVersionUID = 1L;

    private int id;

    public FavoriteItem(JSONObject json) {
        super(json);
        id = json.optInt("id");
    }

    public int getId() {
        return id;
    }
}
