/*
 * Holds the coins awarded and the count of consecutive check-ins.
 */
package com.alronor.android.bean;

/**
 * Result of a daily check-in.
 */
public class CheckinResultBean {
    public int coinAward;
    public int continuousSign;
}
