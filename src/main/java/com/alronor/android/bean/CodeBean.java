package com.alronor.android.bean;

/**
 * Answer of an SMS code request.
 */
public class CodeBean {
}
