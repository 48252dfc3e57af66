/*
 * Re-exports the generated R.layout ids of the toolbar activity, the list fragments and the
 * refresh footer as constants of this package.
 */
package app.resources;

import com.lanvarix.android.R;

/**
 * Layout resource ids, as in R.layout.
 */
public final class LayoutRes {
    public static final int activity_toolbar = R.layout.activity_toolbar;
    public static final int fragment_list = R.layout.fragment_list;
    public static final int fragment_list_swipe = R.layout.fragment_list_swipe;
    public static final int xrefresh_footer = R.layout.xrefresh_footer;
}
