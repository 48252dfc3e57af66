/*
 * Wraps either an image record or a video record. The constructor used sets type to match, and the
 * other field stays null.
 */
package com.alronor.android.bean;

/**
 * One remote media item, an image or a video.
 */
public class MediaMetaBean {
    /** "image" or "video". */
    public String type;
    public ImageMetaBean imageBean;
    public VideoMetaBean videoBean;

    public MediaMetaBean(ImageMetaBean imageBean) {
        this.type = "image";
        this.imageBean = imageBean;
    }

    public MediaMetaBean(VideoMetaBean videoBean) {
        this.type = "video";
        this.videoBean = videoBean;
    }
}
