/*
 * One no-argument method; a lambda or an anonymous class can implement it.
 */
package com.alronor.android;

/**
 * Callback of an action that has finished, with no value.
 */
public interface ActionCallback {
    void call();
}
