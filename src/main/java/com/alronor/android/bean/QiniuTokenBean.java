/*
 * Holds the upload token and the serving domain as two strings.
 */
package com.alronor.android.bean;

/**
 * Upload token and the domain the uploaded files are served from.
 */
public class QiniuTokenBean {
    public String token;
    public String domain;
}
