/*
 * Container for the user's liked content with two tabs, feed posts and videos, each built with
 * this fragment's own arguments. It always opens on the "feed" tab, whatever the arguments say,
 * and page tracking is disabled for it.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.view.View;

import lib.common.base.tab.TabInfo;

import com.alronor.base.fragment.TabFragment;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab页面
 */
public class MyLikedTabFragment extends TabFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_my_liked;
    }

    private List<TabInfo.Tab> createTabs() {
        List<TabInfo.Tab> tabs = new ArrayList<>();
        tabs.add(new TabInfo.Tab(getString(R.string.tab_feed), "feed", MyLikedFeedFragment.class, getArguments()));
        tabs.add(new TabInfo.Tab(getString(R.string.tab_video), "video", MyLikedVideoFragment.class, getArguments()));
        return tabs;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTabs(createTabs(), "feed");
    }

    @Override
    protected boolean isPageTrackingEnabled() {
        return false;
    }
}
