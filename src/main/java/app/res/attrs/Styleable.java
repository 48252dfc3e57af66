/*
 * Re-exports generated R.styleable arrays and their indices as constants of this package, for
 * custom views reading their XML attributes.
 */
package app.res.attrs;

import com.lanvarix.android.R;

/**
 * Attribute arrays of the custom views (res/values/attrs_views.xml), with their indices.
 */
public final class Styleable {
    /**
     * An index below an array is only meaningful against a TypedArray obtained with that same
     * array, e.g. NineGridView_ngv_verticalSpacing with NineGridView.
     */
    public static final int[] NineGridView = R.styleable.NineGridView;
    public static final int NineGridView_ngv_horizontalSpacing = R.styleable.NineGridView_ngv_horizontalSpacing;
    public static final int NineGridView_ngv_verticalSpacing = R.styleable.NineGridView_ngv_verticalSpacing;

    public static final int[] RoundCornerImageView = R.styleable.RoundCornerImageView;
    public static final int RoundCornerImageView_rciv_cornerRadius = R.styleable.RoundCornerImageView_rciv_cornerRadius;

    /**
     * These three indices all belong to the VerticalScrollLayout array, in whatever order R
     * assigns them.
     */
    public static final int[] VerticalScrollLayout = R.styleable.VerticalScrollLayout;
    public static final int VerticalScrollLayout_vsl_animDuration = R.styleable.VerticalScrollLayout_vsl_animDuration;
    public static final int VerticalScrollLayout_vsl_customDuration = R.styleable.VerticalScrollLayout_vsl_customDuration;
    public static final int VerticalScrollLayout_vsl_flipInterval = R.styleable.VerticalScrollLayout_vsl_flipInterval;
}
