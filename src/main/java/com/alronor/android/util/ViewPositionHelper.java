/*
 * Captures a view's on-screen position with the gestures library's ViewPosition and returns it as
 * one packed string in an ArrayList, the list type that Intent string-list extras take.
 */
package com.alronor.android.util;

import android.view.View;

import com.alexvasilkov.gestures.animation.ViewPosition;

import java.util.ArrayList;

/**
 * Packs a view's screen position for the media screen's enter and exit animation.
 */
public class ViewPositionHelper {

    /**
     * A one-item list with the packed position of the given view.
     */
    public static ArrayList<String> getPositions(View view) {
        ArrayList<String> positions = new ArrayList<>();
        positions.add(ViewPosition.from(view).pack());
        return positions;
    }
}
