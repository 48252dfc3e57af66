/*
 * Plain record of one danmaku from the server: its id, liked flag, text, colour, start second and
 * optional image.
 */
package com.alronor.android.bean;

/**
 * Danmaku of a video.
 */
public class BarrageBean {
    public long barrageId;
    /** 1 liked. */
    public int isLike;
    public String content;
    public String fontColor;
    /** Seconds into the video. */
    public int startFromTime;
    public ImageMetaBean imageInfo;
}
