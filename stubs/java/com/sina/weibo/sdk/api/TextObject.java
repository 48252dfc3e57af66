package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's TextObject: the text share the app builds.
 */
public class TextObject {
    public String text;
    public String title;
    public String description;
    public String actionUrl;
}
