/*
 * Supplies one emoji grid per page to a ViewPager, building each grid once and keeping it for
 * reuse when the pager shows that page again.
 */
package com.alronor.android.imageupload;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanvarix.android.R;

import app.resources.view.ViewInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiPagerAdapter extends PagerAdapter {

    private Context context;
    private List<List<String>> pages = new ArrayList<>();
    private EmojiListener listener;
    /**
     * Holds every grid made so far, keyed by page position; entries are never removed.
     */
    private Map<Integer, GridView> gridViews = new HashMap<>();

    public EmojiPagerAdapter(Context context,
                             List<List<String>> pages,
                             EmojiListener listener) {
        this.context = context;
        if (pages != null) {
            this.pages.addAll(pages);
        }
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the GridView itself as the page key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = null;
        // A cached grid keeps its adapter, so returning to a page skips inflating and rebuilding
        // it.
        if (gridViews.containsKey(position)) {
            view = gridViews.get(position);
        } else {
            view = (GridView) ViewInflater.inflate(container, R.layout.grid_emoji);
            view.setAdapter(new EmojiGridAdapter(context, pages.get(position), listener));
            gridViews.put(position, view);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the grid from the pager; it stays cached for the next instantiateItem.
        if (gridViews.containsKey(position)) {
            container.removeView(gridViews.get(position));
        }
    }
}
