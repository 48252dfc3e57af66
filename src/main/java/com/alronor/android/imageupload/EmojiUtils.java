/*
 * Maps emoji codes to drawables through two parallel arrays: the code at index i is drawn with the
 * drawable at index i. Callers walk the set by index with getEmojiCount and getEmoji.
 * RichTextRenderer looks pictures up by code with getDrawable and treats the last index as the
 * delete key.
 */
package com.alronor.android.imageupload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lanvarix.android.R;

/**
 * The emoji set of the input bar. An emoji is written into the text as its code, e.g. "[smile]",
 * and RichTextRenderer draws the code as its picture. The last code is the delete key of the emoji
 * pages, not an emoji.
 */
public class EmojiUtils {

    /**
     * Order matters here. DRAWABLES must hold the matching picture at each same index, and the
     * delete key has to stay last because readers take it from index getEmojiCount() - 1.
     */
    private static final String[] CODES = {
            "[smile]", "[laugh]", "[wink]", "[love]", "[cool]", "[cry]", "[angry]", "[shy]",
            "[surprise]", "[sleepy]", "[think]", "[kiss]", "[sweat]", "[tongue]", "[sad]", "[grin]",
            "[clap]", "[thumbsup]", "[heart]", "[rose]", "[fire]", "[star]", "[ok]",
            "[delete]"
    };

    private static final int[] DRAWABLES = {
            R.drawable.emoji_smile, R.drawable.emoji_laugh,
            R.drawable.emoji_wink, R.drawable.emoji_love,
            R.drawable.emoji_cool, R.drawable.emoji_cry,
            R.drawable.emoji_angry, R.drawable.emoji_shy,
            R.drawable.emoji_surprise, R.drawable.emoji_sleepy,
            R.drawable.emoji_think, R.drawable.emoji_kiss,
            R.drawable.emoji_sweat, R.drawable.emoji_tongue,
            R.drawable.emoji_sad, R.drawable.emoji_grin,
            R.drawable.emoji_clap, R.drawable.emoji_thumbsup,
            R.drawable.emoji_heart, R.drawable.emoji_rose,
            R.drawable.emoji_fire, R.drawable.emoji_star,
            R.drawable.emoji_ok,
            R.drawable.ic_emoji_delete
    };

    public static int getEmojiCount() {
        // The count includes the delete key, so it is one more than the number of emojis that can
        // appear in text.
        return CODES.length;
    }

    public static String getEmoji(int index) {
        // There is no range check: an index outside 0 to getEmojiCount() - 1 throws
        // ArrayIndexOutOfBoundsException.
        return CODES[index];
    }

    /**
     * The picture of a code, or null for "" (a blank tile) and for text that is no code.
     */
    public static Drawable getDrawable(Context context, String emoji) {
        if (TextUtils.isEmpty(emoji)) {
            return null;
        }
        // This is a linear, case-sensitive search. The delete key matches too and returns its
        // icon, so callers that draw text must skip it themselves.
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(emoji)) {
                return ContextCompat.getDrawable(context, DRAWABLES[i]);
            }
        }
        return null;
    }
}
