/*
 * Holds the tab key; because it is an Integer, it can be null.
 */
package com.alronor.android.bean;

/**
 * Which home tab to land on: key 0 = home index, 1 = discovery.
 */
public class FirstFeedBean {
    public Integer key;
}
