/*
 * Serializable image record: the url it is served from, its format, its pixel size and its file
 * size.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * Uploaded image and its metadata.
 */
public class ImageMetaBean implements Serializable {
    public String imageUrl;
    public String format;
    public int width;
    public int height;
    public long fileSize;
}
