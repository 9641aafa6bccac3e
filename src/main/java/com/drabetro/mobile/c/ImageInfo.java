package com.drabetro.mobile.c;

/**
 * A local image file.
 */
public class ImageInfo {

    private String path;

    public String getPath() {
        return path;
    }
}
