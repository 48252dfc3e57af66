/*
 * Home tab container holding three pages in order: recommend feed, video and followed feed. Every
 * page fragment gets the same arguments Bundle as this fragment. The extra_tab argument picks
 * which page opens first by matching the keys "recommend", "video" or "follow". Page tracking is
 * switched off for the container itself.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import lib.common.base.tab.TabInfo;

import com.alronor.base.fragment.TabFragment;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab页面
 */
public class IndexTabFragment extends TabFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_index;
    }

    private List<TabInfo.Tab> createTabs() {
        List<TabInfo.Tab> tabs = new ArrayList<>();
        // The second Tab argument is the key that setTabs compares with extra_tab, so renaming a
        // key changes what callers must pass.
        tabs.add(new TabInfo.Tab(getString(R.string.index_tab_recommend), "recommend", HomeFeedFragment.class, getArguments()));
        tabs.add(new TabInfo.Tab(getString(R.string.index_tab_video), "video", TiktokFragment.class, getArguments()));
        tabs.add(new TabInfo.Tab(getString(R.string.index_tab_follow), "follow", FocusFeedFragment.class, getArguments()));
        return tabs;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTabs(createTabs(), getStringArg("extra_tab"));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected boolean isPageTrackingEnabled() {
        return false;
    }
}
