/*
 * Holds the path of one local image file.
 */
package com.drabetro.mobile.entity;

/**
 * A local image file.
 */
public class ImageInfo {

    private String path;

    public String getPath() {
        return path;
    }
}
