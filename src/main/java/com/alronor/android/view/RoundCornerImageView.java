/*
 * Clips an AppCompatImageView to a rectangle with rounded corners before the image is drawn. The
 * corner radius comes from a styled attribute, and onLayout stores the view size that onDraw uses
 * to build the clip path.
 */
package com.alronor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.res.attrs.Styleable;

public class RoundCornerImageView extends AppCompatImageView {
    float viewWidth;
    float viewHeight;
    private int cornerRadius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Below API 18, Canvas.clipPath is not supported with hardware acceleration, so the view
        // is drawn in software there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RoundCornerImageView);
        // 12 is in pixels, as returned by getDimensionPixelSize, and applies only when the
        // attribute is not set.
        int DEFAULT_CORNER = 12;
        cornerRadius = a.getDimensionPixelSize(Styleable.RoundCornerImageView_rciv_cornerRadius, DEFAULT_CORNER);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the first layout both sizes are 0, and views no larger than the radius are drawn
        // without clipping.
        if (viewWidth > cornerRadius && viewHeight > cornerRadius) {
            Path path = new Path();
            // Each corner is a quadratic curve with its control point at the real corner; e.g.
            // radius 12 on a 100×100 view starts at (12,0), runs to (88,0) and bends through
            // (100,0) to (100,12).
            path.moveTo(cornerRadius, 0);
            path.lineTo(viewWidth - cornerRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, cornerRadius);
            path.lineTo(viewWidth, viewHeight - cornerRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - cornerRadius, viewHeight);
            path.lineTo(cornerRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - cornerRadius);
            path.lineTo(0, cornerRadius);
            path.quadTo(0, 0, cornerRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached here so onDraw does not compute the size again for every frame.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
