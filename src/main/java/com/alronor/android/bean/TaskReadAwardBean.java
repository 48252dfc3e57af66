package com.alronor.android.bean;

/**
 * Reading award rule.
 */
public class TaskReadAwardBean {
    /** Minutes of reading per award. */
    public int timeUnit;
}
