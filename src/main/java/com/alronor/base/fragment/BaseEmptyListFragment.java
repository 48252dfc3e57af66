/*
 * Generic paged-list fragment: onCreateView configures the RecyclerView and creates a PageLoader,
 * passing this fragment as both data callback and params provider. onViewCreated attaches the
 * scroll listener and the subclass adapter, plus a footer when load-more is enabled. Results come
 * back through onDataLoaded, which turns each item into a Model via createModel, adds them with
 * addModels, tags every model with position extras and toggles the empty panel and footer;
 * onLoadFailed handles errors. Scrolling to the end loads the next page, and event-bus events
 * reload a matching list type or refresh the page URL.
 */
package com.alronor.base.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.holder.BinderListener;
import app.resources.holder.ViewBinder;
import app.core.resources.paging.PageLoader;
import app.resources.view.ViewInflater;

import com.alronor.base.application.BaseApplication;
import com.alronor.base.event.RefreshListEvent;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.alronor.base.model.ListModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.ThinDividerItemDecoration;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 有可能为空列表的 Fragment
 */
public abstract class BaseEmptyListFragment<T extends Serializable> extends LazyLoadFragment implements PageLoader.DataCallback, PageLoader.ParamsProvider {
    public RecyclerView recyclerView;
    protected RecyclerView.ItemDecoration itemDecoration;
    public FrameLayout listStatusPanel;

    TextView listStatus;

    protected HeaderFooterAdapter<Model<T>> adapter;

    protected PageLoader<T> pageLoader;

    /**
     * Non-null only when load-more was enabled in onViewCreated; its data is always a FooterState.
     */
    private HeaderFooterAdapter.ItemModel footerCreator;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Written by onScrolled and read when scrolling stops.
        private int lastVisiblePosition;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 20 items, a last visible position of 18 or 19 starts the next
                // page, provided something is shown and the loader reports more data.
                if (visibleItemCount > 0
                        && lastVisiblePosition >= totalItemCount - 2
                        && isLoadMoreEnabled() && pageLoader.hasMore()) {
                    // Shows the footer in its loading state before the request is made.
                    if (footerCreator != null) {
                        FooterState state = new FooterState(true, true);
                        footerCreator.setData(state);
                    }
                    pageLoader.loadNextPage();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Linear and grid managers report one last visible position; a staggered grid reports
            // one per span, and the largest is used.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                lastVisiblePosition = manager.findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager manager = (GridLayoutManager) layoutManager;
                lastVisiblePosition = manager.findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                // Example: two spans reporting 14 and 16 give a last visible position of 16.
                int[] lastPositions = new int[manager.getSpanCount()];
                manager.findLastVisibleItemPositions(lastPositions);
                lastVisiblePosition = findMaxPosition(lastPositions);
            }
        }
    };

    private int findMaxPosition(int[] lastPositions) {
        // Starts from the first entry, so the array must hold at least one value.
        int max = lastPositions[0];

        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }

        return max;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void loadData() {
        try {
            // Any Throwable, such as a NullPointerException when this runs before onCreateView has
            // created pageLoader, is printed and swallowed.
            pageLoader.reset();

            // 重新加载时隐藏空白状态
            listStatusPanel.setVisibility(View.INVISIBLE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 创建分页加载器
     *
     * @return 分页加载器
     */
    protected PageLoader createPageLoader() {
        // Defaults give an empty URL and a null response type, so subclasses override getPageUrl
        // and getResponseType.
        PageLoader<T> loader = new PageLoader<>(getPageUrl(), getResponseType(), this, this);
        return loader;
    }

    /**
     * 获取空白文字
     *
     * @return 空白文字
     */
    protected String getEmptyText() {
        return getString(R.string.list_empty);
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new ThinDividerItemDecoration();
    }

    /**
     * 创建布局管理器
     * <p>
     * 默认为 LinearLayoutManager
     *
     * @return 布局管理器
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(recyclerView.getContext());
    }

    /**
     * Called once per view in onViewCreated, before the footer is added.
     */
    protected abstract HeaderFooterAdapter<Model<T>> createAdapter();

    /**
     * 获取列表类型
     *
     * @return 列表类型
     */
    protected String getListType() {
        // Compared with RefreshListEvent's type; TextUtils.equals does not treat this empty
        // default as equal to a null type.
        return "";
    }

    /**
     * 获取数据请求链接地址
     *
     * @return 链接地址
     */
    protected String getPageUrl() {
        return "";
    }

    protected Type getResponseType() {
        return null;
    }

    /**
     * 获取“已经没有更多数据”的文字
     *
     * @return 文字
     */
    protected String getNoMoreText() {
        return getString(R.string.list_no_more);
    }

    /**
     * 加载失败后的处理函数
     */
    protected void showLoadFailed() {
        showToastRes(R.string.list_failed_code, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // recyclerView is used right after the super call, so it must already be set by then.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 缓存2个视图
        recyclerView.setItemViewCacheSize(2);

        recyclerView.setLayoutManager(createLayoutManager());
        itemDecoration = createItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);

        // 禁用条目动画
        recyclerView.setItemAnimator(null);

        // Created here, so loadData or an UpdatePageUrlEvent before this point finds pageLoader
        // null.
        pageLoader = createPageLoader();

        return view;
    }

    // 是否启用滚动加载更多
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BaseApplication.getRequestQueue().cancelAll(this);
    }

    /**
     * visible shows or hides the whole footer; loading picks the loading panel over the no-more
     * panel.
     */
    private static class FooterState {
        public boolean visible = false;
        public boolean loading = true;

        public FooterState(boolean visible, boolean loading) {
            this.visible = visible;
            this.loading = loading;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshListEvent event) {
        if (TextUtils.equals(getListType(), event.getListType())) {
            loadData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The scroll listener is added before the adapter is set; it also checks isLoadMoreEnabled
        // on each idle.
        recyclerView.addOnScrollListener(scrollListener);

        adapter = createAdapter();
        // Checked only once, so the footer is added only if load-more is enabled at view creation.
        if (isLoadMoreEnabled()) {
            footerCreator = new HeaderFooterAdapter.ItemModel(true) {

                @Override
                public ViewBinder createViewHolder(ViewGroup parent) {
                    View view = ViewInflater.inflate(parent, R.layout.xrefresh_footer);
                    ViewBinder viewHolder = new ViewBinder(view);
                    viewHolder.setBinderListener(new BinderListener() {

                        @Override
                        protected void bindViewHolder(Object data) {
                            FooterState state = (FooterState) data;
                            // Example: FooterState(true, false) hides the loading panel, shows the
                            // no-more panel with getNoMoreText, and makes the footer visible.
                            getItemView().findViewById(R.id.loading_more_panel).setVisibility(state.loading ? View.VISIBLE : View.INVISIBLE);
                            getItemView().findViewById(R.id.no_more_panel).setVisibility(state.loading ? View.INVISIBLE : View.VISIBLE);
                            TextView noMoreText = getItemView().findViewById(R.id.no_more_text);
                            noMoreText.setText(getNoMoreText());
                            getItemView().setVisibility(!state.visible ? View.INVISIBLE : View.VISIBLE);
                        }
                    });
                    return viewHolder;
                }
            };
            // The footer starts hidden until a load begins.
            footerCreator.setData(new FooterState(false, false));
            adapter.addFooter(footerCreator);
        }

        recyclerView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatePageUrlEvent event) {
        // Re-reads getPageUrl for every UpdatePageUrlEvent, whatever the list type.
        pageLoader.setPageUrl(getPageUrl());
    }

    /**
     * With this default every item yields null, so onDataLoaded adds nothing until a subclass
     * overrides it.
     */
    protected Model createModel(T data) {
        return null;
    }

    /**
     * 添加 Models 到适配器，滚动加载时追加到最后，否则替换现有数据
     * <p>
     * 子类可以重写该方法，实现自定义的添加数据的方式
     *
     * @param models Model 列表
     * @param loadMore 是否是滚动加载
     */
    protected void addModels(List<Model<T>> models, boolean loadMore) {
        if (loadMore) {
            adapter.appendItems(models);
        } else {
            adapter.setItems(models);
        }
    }

    /**
     * 列表有更新时的回调，也就是{@link #addModels(List, boolean)} 被调用后的回调，默认什么都
     * 不做，子类可以重写
     */
    protected void onListUpdated() {
    }

    @Override
    public void onDataLoaded(ListModel listModel, boolean isLoadMore) {
        // Drops results that arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }

        List<Model<T>> list = new ArrayList<>();
        // A null listModel or null data gives an empty list, which clears the adapter when this is
        // not a load-more.
        if (listModel != null && listModel.getData() != null) {
            for (T data : (List<T>) listModel.getData()) {
                Model<T> model = createModel(data);
                if (model != null) {
                    list.add(model);
                }
            }
        }

        addModels(list, isLoadMore);

        // 给所有模型加上位置标志
        for (int i = 0; i < adapter.getDataCount(); i++) {
            Model model = adapter.getItem(i);
            if (i == 0) {
                model.putExtra(1, true);
            } else {
                model.putExtra(1, false);
            }

            if (i == adapter.getDataCount() - 1) {
                model.putExtra(2, true);
            } else {
                model.putExtra(2, false);
            }

            //标识position
            model.putExtra(3, i);

            // 添加请求ID; a null listModel leaves the ids as they were
            if (listModel != null) {
                // Every model, earlier pages included, gets the latest request's id.
                model.putExtra(20, listModel.getReqId());
            }
        }

        onListUpdated();

        // Example: a first page with no items shows the empty text and hides the list, unless
        // isEmptyStatusEnabled returns false.
        if (adapter.getDataCount() == 0 && isEmptyStatusEnabled()) {
            listStatusPanel.setVisibility(View.VISIBLE);
            listStatus.setText(getEmptyText());
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            listStatusPanel.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // After a load, the footer is hidden while more pages remain and shows the no-more text
        // once none remain.
        if (footerCreator != null) {
            if (pageLoader.hasMore()) {
                FooterState state = new FooterState(false, false);
                footerCreator.setData(state);
            } else {
                FooterState state = new FooterState(true, false);
                footerCreator.setData(state);
            }
        }
    }

    // 当前列表是否启用空状态
    protected boolean isEmptyStatusEnabled() {
        return true;
    }

    @Override
    public void onLoadFailed(int code) {
        if (!isAdded()) {
            return;
        }

        // The footer is hidden on every failure, even an ignored one, so the loading panel does
        // not stay up.
        if (footerCreator != null) {
            FooterState state = new FooterState(false, false);
            footerCreator.setData(state);
        }

        // 该错误码不显示失败状态
        if (code == PageLoader.ERROR_IGNORED) {
            return;
        }

        // Example: a failure with no items shows the failure text in the status panel; with items,
        // the list stays and showLoadFailed shows a toast.
        if (adapter.getDataCount() == 0 && isEmptyStatusEnabled()) {
            listStatusPanel.setVisibility(View.VISIBLE);
            listStatus.setText(getString(R.string.list_failed_code));
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            showLoadFailed();
        }
    }

    @Override
    public Map<String, String> getParams(boolean loadMore) {
        // Returns a new empty map on each call, so by default no extra request parameters are
        // sent.
        return new HashMap<>();
    }
}
