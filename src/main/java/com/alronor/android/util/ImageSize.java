/*
 * A mutable pixel width and height pair; both public fields are set straight from the constructor.
 */
package com.alronor.android.util;

/**
 * Width and height of an image or a video, in pixels.
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
