package com.drabetro.mobile.api;

/**
 * The column groups of the columns reply: news columns (downloaded for offline reading too),
 * picture columns and special columns.
 */
public class ColumnKeys {

    public static final String[] KEYS = {"news", "picture", "special"};
}
