/*
 * Holds one number: the count of consecutive reading days.
 */
package com.alronor.android.bean;

/**
 * Days read in a row.
 */
public class SerialReadBean {
    public int serialDayCount;
}
