/*
 * Value holders for tab descriptions: each Tab bundles a display title, the tag that selects it,
 * the Fragment class to build and the Bundle of arguments passed to it. All fields are final and
 * set once in the constructor.
 */
package lib.common.base.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Tab descriptors for TabFragment.setTabs.
 */
public class TabInfo {
    /**
     * One tab: its title, the tag it is selected by, and the fragment class built with args.
     */
    public static class Tab {
        public final String title;
        public final String tag;
        public final Class<? extends Fragment> fragmentClass;
        public final Bundle args;

        /**
         * Stores the references exactly as passed, with no null checks or copying, so a later
         * change to the same Bundle is seen through args.
         */
        public Tab(String title, String tag, Class<? extends Fragment> fragmentClass, Bundle args) {
            this.title = title;
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }
}
