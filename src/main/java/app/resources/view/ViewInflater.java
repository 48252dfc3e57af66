/*
 * Two static helpers over LayoutInflater, taking the inflater from the parent's context or from
 * the given one.
 */
package app.resources.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout. With a parent, the parent's layout params apply but the view is not attached;
 * the caller adds it.
 */
public class ViewInflater {
    public static View inflate(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public static View inflate(Context context, int layoutRes) {
        // With no parent, the layout_ attributes of the layout's root are not applied, so the
        // container the caller adds the view to decides its size.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
