/*
 * Turns the emoji codes in a text into ImageSpans of the matching EmojiUtils drawable. The two
 * whole-text render methods wrap a string and scan all of it. The Editable variant first drops
 * spans whose text is no longer a code, then scans only a window around the change. All three go
 * through addSpans, which finds bracketed codes, skips the delete key and never puts a second span
 * on a code.
 */
package com.alronor.android.imageupload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Draws the emoji codes of a text (EmojiUtils, e.g. "[smile]") as their pictures, in shown texts
 * and in the text being typed.
 */
public class RichTextRenderer {

    /** The longest code, so a changed region can be widened to the codes it touches. */
    private static int maxCodeLength = -1;

    /**
     * The text with its codes drawn as pictures of text height (18sp); null gives "".
     */
    public static SpannableString render(Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        addSpans(context, spannable, 0, spannable.length(), size);
        return spannable;
    }

    /**
     * Shows the text in the view with its codes drawn at the view's text size.
     */
    public static void render(Context context, TextView textView, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        addSpans(context, spannable, 0, spannable.length(), emojiSize(textView));
        textView.setText(spannable);
    }

    /**
     * Re-renders the part of an edited text around a change of count characters at start: codes
     * broken by the change lose their picture, codes formed or inserted get one.
     */
    public static void render(Context context, Editable editable, int start, int count) {
        EmojiSpan[] spans = editable.getSpans(0, editable.length(), EmojiSpan.class);
        for (EmojiSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            // A negative start means the span is no longer attached. An empty or non-code range
            // means an edit cut into the code.
            if (spanStart < 0 || spanEnd <= spanStart
                    || EmojiUtils.getDrawable(context, editable.subSequence(spanStart, spanEnd).toString()) == null) {
                editable.removeSpan(span);
            }
        }
        // The window reaches the longest code length to either side, so codes that straddle the
        // change are found. With the current set the longest code is 10 characters, so a change of
        // 1 at 5 gives from 0 and to 16, clamped to the text length.
        int from = Math.max(0, start - getMaxCodeLength());
        int to = Math.min(editable.length(), start + count + getMaxCodeLength());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        addSpans(context, editable, from, to, size);
    }

    private static int emojiSize(TextView textView) {
        // Pictures are 1.2 times the view's text size, e.g. 40 px text gives 48 px squares.
        return (int) (textView.getTextSize() * 1.2f);
    }

    private static int getMaxCodeLength() {
        // Computed on first use from the EmojiUtils set, then kept for the life of the process.
        if (maxCodeLength < 0) {
            int max = 0;
            for (int i = 0; i < EmojiUtils.getEmojiCount(); i++) {
                max = Math.max(max, EmojiUtils.getEmoji(i).length());
            }
            maxCodeLength = max;
        }
        return maxCodeLength;
    }

    /**
     * Puts a picture on every code found between from and to that has none yet. The delete key
     * is not drawn inside texts.
     */
    private static void addSpans(Context context, Spannable text, int from, int to, int size) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String deleteKey = EmojiUtils.getEmoji(EmojiUtils.getEmojiCount() - 1);
        String string = text.toString();
        int open = string.indexOf('[', from);
        while (open >= 0 && open < to) {
            int close = string.indexOf(']', open + 1);
            // If no closing bracket follows this one, none can follow any later bracket either, so
            // the scan stops.
            if (close < 0) {
                break;
            }
            String code = string.substring(open, close + 1);
            Drawable drawable = code.equals(deleteKey) ? null : EmojiUtils.getDrawable(context, code);
            if (drawable != null) {
                // A code that already carries an EmojiSpan is left alone, so re-scanning an edited
                // text does not stack pictures.
                if (text.getSpans(open, close + 1, EmojiSpan.class).length == 0) {
                    drawable.setBounds(0, 0, size, size);
                    text.setSpan(new EmojiSpan(drawable), open, close + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                open = string.indexOf('[', close + 1);
            } else {
                // After a non-code the search resumes at the next character. For "[[smile]" it
                // first tries "[[smile]", then finds "[smile]" from index 1.
                open = string.indexOf('[', open + 1);
            }
        }
    }

    private static class EmojiSpan extends ImageSpan {
        EmojiSpan(Drawable drawable) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
        }
    }
}
