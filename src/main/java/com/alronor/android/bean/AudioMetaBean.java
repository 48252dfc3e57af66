/*
 * Serializable, so a whole instance can be put in a Bundle or an Intent extra.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * Uploaded audio and its metadata.
 */
public class AudioMetaBean implements Serializable {
    public String audioUrl;
    public String codecName;
    /** Seconds. */
    public double duration;
    public long fileSize;
    public int bitRate;
}
