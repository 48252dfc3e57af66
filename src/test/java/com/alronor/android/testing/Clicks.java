/*
 * Turns ButterKnife's debounce flag back on by reflection; enable belongs in each test's setUp
 * before any click.
 */
package com.alronor.android.testing;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;

/**
 * ButterKnife's click debounce is one static flag, set again by a Runnable posted to the clicked
 * view. A test that ends before that Runnable runs leaves every later click in the JVM ignored, so
 * each test starts with clicks enabled.
 */
public final class Clicks {
    private Clicks() {
    }

    public static void enable() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so setUp methods need no throws clause for
            // them.
            throw new IllegalStateException(e);
        }
    }
}
