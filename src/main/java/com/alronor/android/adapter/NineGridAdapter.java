package com.alronor.android.adapter;

import android.widget.BaseAdapter;

import com.alronor.android.util.ImageSize;

/**
 * Adapter of a NineGridView: the cells' views, plus each item's media size for the single-item
 * layout.
 */
public abstract class NineGridAdapter extends BaseAdapter {

    /**
     * The width and height of the item at the position, or null when unknown.
     */
    public abstract ImageSize getMediaSize(int position);
}
