/*
 * Rotates the views built from a ListAdapter with ViewFlipper, animating each change with loaded
 * in and out animations. initAttrs reads the flip interval and the animation settings once at
 * construction. setAdapter moves the data observer to the new adapter, and each data change
 * rebuilds every child and restarts flipping.
 */
package com.alronor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import app.res.attrs.Styleable;

import com.lanvarix.android.R;

public class VerticalScrollLayout extends ViewFlipper {

    private ListAdapter adapter;

    // 是否使用自定义的动画时间
    private boolean useCustomDuration = false;
    // 切换视图与视图间的时间间隔
    private int flipInterval = 2000;
    // 动画时长
    private int animDuration = 500;

    public VerticalScrollLayout(Context context) {
        this(context, null);
    }

    public VerticalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.VerticalScrollLayout);

        // The flip interval is in ms.
        animDuration = a.getInt(Styleable.VerticalScrollLayout_vsl_animDuration, animDuration);
        // animDuration is read in any case, but it is applied to the animations only when this
        // flag is true; otherwise the durations from the animation resources stay.
        useCustomDuration = a.getBoolean(Styleable.VerticalScrollLayout_vsl_customDuration, false);
        flipInterval = a.getInt(Styleable.VerticalScrollLayout_vsl_flipInterval, flipInterval);
        a.recycle();


        // Values are in ms, so the default 2000 shows each view for two seconds.
        setFlipInterval(flipInterval);

        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scroll_in);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scroll_out);

        if (useCustomDuration) {
            in.setDuration(animDuration);
            out.setDuration(animDuration);
        }

        setInAnimation(in);
        setOutAnimation(out);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter from triggering rebuilds after it is replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(adapterObserver);
        }
        refreshViews();
    }

    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshViews();
        }

        @Override
        public void onInvalidated() {
            refreshViews();
        }
    };

    private void refreshViews() {
        // A null or empty adapter leaves the current children and flipping state as they are, so
        // the old views stay visible.
        if (adapter == null || adapter.getCount() == 0) return;

        // Every child is rebuilt, with null passed as convertView, so the adapter must build a new
        // view for each position.
        removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++) {
            View childView = adapter.getView(i, null, this);
            if (childView == null) throw new NullPointerException("View can't be null");
            addView(childView);
        }

        // Flipping restarts after every rebuild, from the first child again, since the old
        // children were removed.
        startFlipping();
    }
}
