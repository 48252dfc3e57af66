/*
 * Turns RecyclerView's offset callback into one that also passes the layout orientation and the
 * adapter position, then paints the offset area around each visible child with paint. Subclasses
 * only fill outRect; onDraw calls the same callback to learn where to draw, so offsets and painted
 * areas always match.
 */
package com.alronor.base.view.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 按行位置给出偏移的分割：子类由方向和位置决定每行的偏移，偏移区域用 paint 的颜色填充
 */
public abstract class OffsetItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Paint's default colour is black, so subclasses set the one they want.
     */
    protected final Paint paint = new Paint();

    /**
     * @param orientation 布局方向（LinearLayoutManager.VERTICAL / HORIZONTAL）
     * @param position    行在适配器中的位置
     */
    protected abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state, int orientation, int position);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, gets no offset, and the
        // subclass isn't called.
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty();
            return;
        }
        getItemOffsets(outRect, view, parent, state, getOrientation(parent), position);
    }

    private int getOrientation(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        }
        // Any other layout manager, or none, counts as vertical.
        return LinearLayoutManager.VERTICAL;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // One Rect is reused for all children in a pass.
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(offsets, child, parent, state);
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            // The left and right strips span the full height including the top and bottom offsets,
            // while the top and bottom strips cover only the child's width, so corners are painted
            // once. Example: left 10, top 100 and offsets left 5, top 8 give a left strip from x 5
            // to 10 starting at y 92.
            c.drawRect(left - offsets.left, top - offsets.top, left, bottom + offsets.bottom, paint);
            c.drawRect(right, top - offsets.top, right + offsets.right, bottom + offsets.bottom, paint);
            c.drawRect(left, top - offsets.top, right, top, paint);
            c.drawRect(left, bottom, right, bottom + offsets.bottom, paint);
        }
    }
}
