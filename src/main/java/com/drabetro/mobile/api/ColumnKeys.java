/*
 * Holds the group keys the columns reply is read under, in a fixed order.
 */
package com.drabetro.mobile.api;

/**
 * The column groups of the columns reply: news columns (downloaded for offline reading too),
 * picture columns, special columns, and the columns of the video and activity lists.
 */
public class ColumnKeys {

    public static final String[] KEYS = {"news", "picture", "special", "app:video", "app:activity"};
}
