/*
 * Re-exports two generated R.dimen ids as constants of this package.
 */
package app.resources;

import com.lanvarix.android.R;

/**
 * Dimension resource ids, as in R.dimen.
 */
public final class DimenRes {
    public static final int toolbar_margin = R.dimen.toolbar_margin;
    public static final int swipe_max_margin = R.dimen.swipe_max_margin;
}
