/*
 * Abstract base activity that adds a toolbar layout, installs the toolbar as the support action
 * bar in onCreate, and lets subclasses set the title, divider line, transparency and menu. The
 * menu is deferred: setMenuResId stores an id and invalidates the menu, and onPrepareOptionsMenu
 * then rebuilds it from that id. setupToolbar hides the action bar's own title and shows the top
 * margin view only when content is laid out under the status bar.
 */
package com.alronor.base.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvarix.android.R;

/**
 * 加入了 Toolbar 的父 Activity
 */
public abstract class ToolbarActivity extends BaseActivity {
    /**
     * 标题控件
     */
    protected TextView titleView;
    /**
     * Toolbar 分割线
     */
    protected View toolbarLine;
    /**
     * 标题栏
     */
    protected Toolbar toolbar;
    /**
     * 标题栏容器
     */
    protected FrameLayout toolbarContainer;
    /**
     * 标题栏上方的间距视图
     */
    protected View toolbarMargin;
    /**
     * A value of zero or less leaves the menu in onPrepareOptionsMenu untouched.
     */
    private int menuResId;

    /**
     * 设置标题
     *
     * @param id 资源ID
     */
    public void setTitleRes(int id) {
        titleView.setText(id);
    }

    /**
     * 设置标题
     *
     * @param title 标题文字
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toolbar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * 设置标题栏：标题只由 titleView 显示；页面内容画到状态栏下面时，显示标题栏上方的间距
     */
    public void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Bit test on the decor view flags: if SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN is set, the margin
        // view is shown so the toolbar clears the status bar.
        boolean underStatusBar = (getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        toolbarMargin.setVisibility(underStatusBar ? View.VISIBLE : View.GONE);
    }

    public void makeToolbarTransparent() {
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.nav_menu);
        // A single space keeps the toolbar's own title blank; visible text comes from titleView.
        toolbar.setTitle(" ");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menuResId > 0) {
            // Clearing first stops each invalidation from adding a second copy of the items.
            menu.clear();
            getMenuInflater().inflate(menuResId, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 设置标题栏分割线可见性
     *
     * @param visible 可见性
     */
    public void setToolbarLineVisible(boolean visible) {
        // INVISIBLE keeps the line's layout space, unlike GONE.
        toolbarLine.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置菜单资源文件ID并刷新菜单
     *
     * @param menuResId 菜单资源文件ID
     */
    public void setMenuResId(int menuResId) {
        this.menuResId = menuResId;
        supportInvalidateOptionsMenu();
    }

    /**
     * 设置菜单项是否可用
     *
     * @param id      菜单项ID
     * @param enabled 是否可用
     */
    public void setMenuItemEnabled(int id, boolean enabled) {
        // findItem returns null when the id is not in the current menu, and the call is then
        // ignored.
        MenuItem item = toolbar.getMenu().findItem(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }
}
