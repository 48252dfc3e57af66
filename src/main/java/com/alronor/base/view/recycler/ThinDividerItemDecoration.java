/*
 * Reserves dividerHeight pixels below every row except the adapter's last, and paints that gap
 * across the list's inner width in paint's colour; subclasses choose height and colour through the
 * protected constructor.
 */
package com.alronor.base.view.recycler;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表行之间的细分割线（1px，浅灰），最后一行下面没有
 */
public class ThinDividerItemDecoration extends RecyclerView.ItemDecoration {
    protected final Paint paint = new Paint();
    protected int dividerHeight;

    public ThinDividerItemDecoration() {
        this(1, 0xFFEEEEEE);
    }

    protected ThinDividerItemDecoration(int heightPx, int color) {
        dividerHeight = heightPx;
        paint.setColor(color);
    }

    protected static int dpToPx(float dp) {
        // Uses the system display density, so 8 dp at density 2.0 gives 16 px, and at 1.5 gives 12
        // px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Rows without an adapter position, or any row when there is no adapter, get no divider;
        // with 5 items, position 4 fails 4 < 4 and gets none.
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? dividerHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                int top = child.getBottom();
                c.drawRect(left, top, right, top + dividerHeight, paint);
            }
        }
    }
}
