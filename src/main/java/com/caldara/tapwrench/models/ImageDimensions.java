package com.caldara.tapwrench.models;

/**
 * The sizes the site serves an image asset in; toInt() is the size prefix of the asset's name.
 */
public enum ImageDimensions {
    THUMBNAIL(80),
    THUMBNAIL_100(100),
    NORMAL_480(480),
    BANNER_SINGLE_RESOLUTION(320);

    private final int size;

    ImageDimensions(int size) {
        this.size = size;
    }

    public int toInt() {
        return size;
    }
}
