/*
 * Callback that receives the code string of a tapped emoji tile.
 */
package com.alronor.android.imageupload;

/**
 * A tap on an emoji tile (EmojiGridAdapter) reaches the input through this; the last emoji of the
 * set is the delete key.
 */
public interface EmojiListener {

    void onEmojiSelected(String emoji);
}
