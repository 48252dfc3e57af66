/*
 * Single flag that tells whether new notices are waiting.
 */
package com.alronor.android.bean;

/**
 * Whether new notices exist.
 */
public class NotifyExistBean {
    public boolean existNew;
}
