/*
 * Generic callback that delivers one value of type T through onValue.
 */
package com.alronor.android;

public interface ValueCallback<T> {
    void onValue(T value);
}
