/*
 * Two public string fields holding one key/value pair.
 */
package com.alronor.android.bean;

/**
 * Whether an article still exists: key = article id, value "0" = gone.
 */
public class ArticleExistsBean {
    public String key;
    public String value;
}
