/*
 * Task record: name, action type and count, finished count, and award type and amount.
 */
package com.alronor.android.bean;

/**
 * A task with its progress and award.
 */
public class UserTaskBean {
    public String name;
    public int actionType;
    public int actionCount;
    public int finishCount;
    public int awardType;
    public String awardAmount;
}
