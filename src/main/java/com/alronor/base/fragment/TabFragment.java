/*
 * Hosts tab pages. onCreateView finds the ViewPager and the TabLayout in fragment_tab. setTabs
 * copies the tab list, builds a TabPagerAdapter on the child fragment manager and links the tab
 * strip, and selectTab moves to a page by tag. The adapter records the page it last made primary,
 * and the visibility hint and reloadCurrentPage act on that page. setTabs needs the view to exist,
 * since it uses viewPager directly.
 */
package com.alronor.base.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lib.common.base.tab.TabInfo;

import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个标签页的 Fragment：顶部标签条（sliding_tab，一个 TabLayout），下面是标签页的 ViewPager（view_pager）
 * <p>
 * 视图由这里查找：子类可能有自己的 ViewBinding，它不会绑定父类的字段。
 */
public abstract class TabFragment extends BaseFragment {
    protected ViewPager viewPager;
    protected TabLayout slidingTab;

    /**
     * Copied in setTabs, so later changes to the caller's list don't reach the adapter.
     */
    private List<TabInfo.Tab> tabs = new ArrayList<>();
    /**
     * Null before setTabs and after onDestroyView, which the hint and reload methods check.
     */
    private TabPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager);
        slidingTab = view.findViewById(R.id.sliding_tab);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pagerAdapter = null;
    }

    /**
     * Passes the hint on to the current page, so that the pages of a hidden tab don't count as shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * 设置标签页，并选中标签为 selectedTag 的一页（没有时选中第一页）
     */
    public void setTabs(List<TabInfo.Tab> tabs, String selectedTag) {
        this.tabs = new ArrayList<>(tabs);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), this.tabs);
        viewPager.setAdapter(pagerAdapter);
        // The strip is optional in the layout; without it only the pager is set.
        if (slidingTab != null) {
            slidingTab.setupWithViewPager(viewPager);
        }
        selectTab(selectedTag);
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * 选中标签为 tag 的一页；页面视图还没创建或没有该标签时什么都不做
     */
    public void selectTab(String tag) {
        // A null or empty tag, or one that no tab has, leaves the current page as it is.
        if (viewPager == null || TextUtils.isEmpty(tag)) return;
        for (int i = 0; i < tabs.size(); i++) {
            if (tag.equals(tabs.get(i).tag)) {
                // Jumps without the slide animation; when tags repeat, the first tab with an equal
                // tag wins.
                viewPager.setCurrentItem(i, false);
                return;
            }
        }
    }

    /**
     * 重新加载当前标签页的数据
     */
    public void reloadCurrentPage() {
        if (pagerAdapter == null) return;
        Fragment current = pagerAdapter.currentFragment;
        // Data is loaded only when the page is a LazyLoadFragment still added to its activity.
        if (current instanceof LazyLoadFragment && current.isAdded()) {
            ((LazyLoadFragment) current).loadData();
        }
    }

    /**
     * Builds each page's fragment from its tab. Pages are kept by their tag, so setting tabs again
     * keeps the pages whose tag stays.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<TabInfo.Tab> tabs;
        private Fragment currentFragment;

        TabPagerAdapter(FragmentManager fm, List<TabInfo.Tab> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo.Tab tab = tabs.get(position);
            try {
                // newInstance needs a public no-argument constructor; any failure becomes an
                // IllegalStateException naming the class.
                Fragment fragment = tab.fragmentClass.newInstance();
                // Each page gets its own Bundle, so setting arguments on one page doesn't touch
                // the tab's args.
                fragment.setArguments(tab.args == null ? new Bundle() : new Bundle(tab.args));
                return fragment;
            } catch (Exception e) {
                throw new IllegalStateException("cannot create tab page " + tab.fragmentClass, e);
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from the tag's hash. FragmentPagerAdapter names cached pages by this
            // id, so a tag kept across setTabs finds its old fragment even at another position.
            return tabs.get(position).tag.hashCode();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Remembered so the parent's visibility hint and reloadCurrentPage reach the page on
            // screen.
            currentFragment = (Fragment) object;
        }
    }
}
