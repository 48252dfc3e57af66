/*
 * Measures text width with a fresh anti-aliased Paint at the given size; a null text measures 0.
 */
package com.alronor.android.danmu;

import android.graphics.Paint;

/**
 * Width of a single line of text drawn at a given text size (pixels).
 */
public class TextMeasure {

    public static float measureWidthWithSize(String text, float textSize) {
        if (text == null) {
            return 0;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
