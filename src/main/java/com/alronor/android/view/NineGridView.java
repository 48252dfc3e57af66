/*
 * Lays out up to maxCount adapter views in a grid of columnCount columns, or one image sized by
 * its own aspect ratio. setAdapter registers an observer, and every data change runs
 * updateChildViews, which reuses, adds or hides children. onMeasure then works out one shared cell
 * size from the item count and the image sizes, stores it in cellWidth and cellHeight, and
 * onLayout places the first getRealCount children in rows with that size. Measure must run before
 * layout, because layout reads the stored cell size.
 */
package com.alronor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.res.attrs.Styleable;

import com.alronor.android.adapter.NineGridAdapter;
import com.alronor.android.util.ImageSize;

/**
 * 九宫格控件
 */

public class NineGridView extends ViewGroup {

    // 列数
    private int columnCount = 3;

    // 最多显示的图片数
    private int maxCount = 9;

    // 单张图片时是否自适应
    private boolean singleImageAdaptive = true;

    // 水平间隔
    private int horizontalSpacing;
    // 垂直间隔
    private int verticalSpacing;

    // 适配器
    private NineGridAdapter adapter;

    /**
     * Set by onMeasure and read by onLayout and updateChildViews; they stay 0 until the first
     * measure, so views added before it start with 0×0 layout params.
     */
    private int cellWidth;
    private int cellHeight;

    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            // A data change only rebuilds the children; the new size comes from the measure and
            // layout passes that follow.
            updateChildViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    public NineGridView(Context context) {
        super(context);
        // With no attributes initAttrs returns at once, so both spacings stay 0 rather than taking
        // the 10 px defaults.
        initAttrs(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public NineGridAdapter getAdapter() {
        return adapter;
    }

    /**
     * 判断指定位置的图片尺寸是否有效（非空且宽高都大于 0）
     */
    private boolean hasValidSize(int index) {
        // Called only when getRealCount is 1, which means an adapter is set, so adapter is
        // non-null here.
        ImageSize size = adapter.getMediaSize(index);
        return size != null && size.width > 0 && size.height > 0;
    }

    public int getItemCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * 获取实际显示的个数。如果超过了最多显示的个数，则只显示符合个数
     */
    public int getRealCount() {
        // For example, an adapter with 12 items and maxCount 9 shows 9 cells; the other 3 never
        // get a view.
        return Math.min(getItemCount(), maxCount);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.NineGridView);
        // 10 px is used only when the attribute is missing from the XML.
        horizontalSpacing = ta.getDimensionPixelSize(Styleable.NineGridView_ngv_horizontalSpacing, 10);
        verticalSpacing = ta.getDimensionPixelSize(Styleable.NineGridView_ngv_verticalSpacing, 10);

        if (ta != null) {
            ta.recycle();
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 循环布局
        int count = getRealCount();
        // Relies on updateChildViews having created at least getRealCount children; hidden extra
        // children are never placed.
        for (int i = 0; i < count; i++) {
            // 获取第几行，以及第几列
            int rowIndex = i / columnCount;
            // With 3 columns, item 4 falls in row 1, column 1, so its left edge is paddingLeft + 1
            // spacing + 1 cell width.
            int columnIndex = i % columnCount;

            // cell 左上角的坐标
            int cl = getPaddingLeft() + horizontalSpacing * columnIndex + columnIndex * cellWidth;
            int ct = getPaddingTop() + verticalSpacing * rowIndex + rowIndex * cellHeight;

            // 布局 cell
            View cell = getChildAt(i);
            cell.layout(cl, ct, cl + cellWidth, ct + cellHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 实际要显示的数目
        int realCount = getRealCount();

        // 宽度和高度
        int width = widthSize;
        int height;

        // 如果只有一张图片，特殊处理
        if (realCount == 1 && hasValidSize(0)) {
            ImageSize size = adapter.getMediaSize(0);
            // 204 dp is the height cap for a single image; at density 2.0 it is 408 px.
            int maxHeight = (int) (getResources().getDisplayMetrics().density * 204);

            // 自适应
            if (singleImageAdaptive) {
                // 图片未超过最大宽度和高度限制
                if (size.width <= width && size.height <= maxHeight) {
                    cellWidth = size.width;
                    cellHeight = size.height;
                } else if (size.width * maxHeight > size.height * width) {
                    // 原始尺寸超过最大值，按比例缩小
                    // 将宽度缩小到合适大小
                    cellWidth = Math.min(size.width, width);
                    cellHeight = cellWidth * size.height / size.width;
                } else {
                    // 较宽的图片按最大宽度显示
                    // 较窄的图片，按一定比例
                    if (size.height > size.width * 3) {
                        cellHeight = maxHeight;
                        cellWidth = width;
                    } else {
                        cellHeight = Math.min(size.height, maxHeight);
                        // For example, a 500×1000 image in a 1080×408 box gives cellHeight 408 and
                        // cellWidth 500·408/1000 = 204, keeping the ratio.
                        cellWidth = size.width * maxHeight / size.height;
                    }
                }
            } else {
                // 不自适应，直接根据设定的列数来计算
                int listItemWidth = width - getPaddingLeft() - getPaddingRight();
                // This is the side of a square grid cell, used here as the height limit of the
                // single image.
                int listItemHeight = (listItemWidth - (columnCount - 1) * horizontalSpacing) / columnCount;
                cellHeight = Math.min(size.height, listItemHeight);
                // Images at most twice as tall as wide keep their ratio, capped at the view width;
                // taller ones become a square of cellHeight.
                if (size.width * 2 >= size.height) {
                    cellWidth = Math.min(cellHeight * size.width / size.height, width);
                } else {
                    cellWidth = cellHeight;
                }
            }

            // In the single-image branch the measured height is just the image height, with no
            // vertical padding added.
            height = cellHeight;
        } else {
            // 1-3张、4-6张、7-9张分别对应 1，2，3 行，因此除以列数后上取整
            int rowCount = (int) Math.ceil((realCount + 0f) / columnCount);
            // 宽度 = 控件宽度 - (列数 - 1 ) * 每列间的宽度 - 左右 Padding / 列数
            int cellSize = (width - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (columnCount - 1)) / columnCount;
            cellWidth = cellSize;
            cellHeight = cellSize;
            // 高度 = 内容高度 + 上下 Padding + 行间距
            height = cellSize * rowCount + getPaddingTop() + getPaddingBottom() + verticalSpacing * Math.max(rowCount - 1, 0);
        }

        // The width always comes from the spec size, whatever its mode, so the grid takes all the
        // width it is offered.
        setMeasuredDimension(width, height);

        // 调用方法设置子控件大小
        measureChildren(width, height);

        // 为子控件设置单元格大小的布局参数
        for (int i = 0; i < realCount; i++) {
            // New params are set on every measure, so children keep the latest cell size, which
            // onLayout also uses.
            LayoutParams params = new LayoutParams(cellWidth, cellHeight);
            getChildAt(i).setLayoutParams(params);
        }
    }

    public void setAdapter(NineGridAdapter adapter) {
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);
        updateChildViews();
    }

    // 根据适配器更新子 View
    private void updateChildViews() {
        if (adapter == null) {
            return;
        }
        // 当前View的子View个数
        int count = getChildCount();
        // 实际显示的个数
        int realCount = getRealCount();

        View view;
        for (int i = 0; i < realCount; i++) {
            view = null;
            // 已有子 View 时复用并显示
            if (i < count) {
                view = getChildAt(i);
                view.setVisibility(View.VISIBLE);
            }

            // 返回数据项对应的视图
            view = adapter.getView(i, view, this);

            if (i >= count) {
                addView(view, new LayoutParams(cellWidth, cellHeight));
            }
        }

        // 隐藏多余的数据项
        for (int i = realCount; i < count; i++) {
            // Extra children stay attached but GONE, so a later larger data set can reuse them
            // without adding views.
            getChildAt(i).setVisibility(GONE);
        }
    }

    /**
     * 设置是否单张图片自适应
     */
    public void setSingleImageAdaptive(boolean singleImageAdaptive) {
        this.singleImageAdaptive = singleImageAdaptive;
    }
}
