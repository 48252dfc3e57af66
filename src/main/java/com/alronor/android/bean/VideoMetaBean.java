/*
 * Serializable video record: url, cover url, length, pixel size, bit rate and file size.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * Uploaded video and its metadata.
 */
public class VideoMetaBean implements Serializable {
    public String videoUrl;
    public String coverUrl;
    /** Seconds. */
    public double duration;
    public int width;
    public int height;
    public int bitRate;
    public long fileSize;
}
