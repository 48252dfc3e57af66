/*
 * Describes one local item of the publish grid. Each constructor fills only the fields its kind
 * needs and leaves the rest at null or zero.
 */
package com.alronor.android.bean;

/**
 * One local media item to publish: "image", "video", or the "add" tile.
 */
public class MediaBean {
    public String type;
    public String path;
    public long time;
    public long duration;
    public ImageMetaBean favImage;

    public MediaBean(String type) {
        this.type = type;
    }

    public MediaBean(String type, ImageMetaBean favImage) {
        this.type = type;
        this.favImage = favImage;
    }

    public MediaBean(String type, String path, long time) {
        this.type = type;
        this.path = path;
        this.time = time;
    }

    /**
     * Chains to the three-argument constructor, then sets duration.
     */
    public MediaBean(String type, String path, long time, long duration) {
        this(type, path, time);
        this.duration = duration;
    }
}
