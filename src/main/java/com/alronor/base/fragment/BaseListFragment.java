/*
 * Base fragment for a paged list shown in a RecyclerView inside an XRefreshView: pull-to-refresh
 * reaches DataLoader.refresh() through the refresh view's listener, while later pages are
 * requested by a scroll listener that calls DataLoader.loadMore() near the end of the list. A
 * footer item, driven by FooterState, switches between a loading spinner, the no-more text and
 * hidden. Results return through onDataLoaded or onLoadError, which build models with createModel,
 * push them into the adapter, stamp position extras and switch between the list and a status
 * panel. Setup order matters: onCreateView creates dataLoader, onViewCreated builds the adapter
 * and footer, and only then does the lazy-load base call loadData.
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

import app.resources.core.network.DataLoader;
import app.resources.holder.BinderListener;
import app.resources.holder.ViewBinder;
import app.resources.view.ViewInflater;

import com.andview.refreshview.XRefreshView;
import com.alronor.base.application.BaseApplication;
import com.alronor.base.event.RefreshListEvent;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.alronor.base.model.ListModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.ThinDividerItemDecoration;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.alronor.base.view.refresh.XRefreshHeader;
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
 * 适配器模式的列表
 *
 */
abstract public class BaseListFragment<T extends Serializable>
		extends LazyLoadFragment
		implements DataLoader.LoadCallback<T>, DataLoader.ParamsProvider {
	/**
	 * Built by createAdapter in onViewCreated; onDataLoaded rewrites the position extras on every
	 * model it holds.
	 */
	protected HeaderFooterAdapter<Model<T>> adapter;
	/**
	 * Assigned only at the end of onCreateView, after the refresh listener that uses it is
	 * registered.
	 */
	protected DataLoader<T> dataLoader;

	protected XRefreshHeader refreshHeader;
	protected XRefreshView xRefreshView;

	public RecyclerView recyclerView;

	protected RecyclerView.ItemDecoration itemDecoration;

	/**
	 * Holds the empty or failure message shown inside listStatusPanel when the adapter has no
	 * items.
	 */
	TextView listStatus;

	public FrameLayout listStatusPanel;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_list;
	}

	/**
	 * Compared with the type carried by each RefreshListEvent; only an equal type triggers a
	 * reload.
	 */
	protected String getListType() {
		return "";
	}

	/**
	 * Read by createDataLoader and read again on each UpdatePageUrlEvent.
	 */
	protected String getPageUrl() {
		return "";
	}

	/**
	 * Passed unchanged to the DataLoader constructor by createDataLoader.
	 */
	protected Type getResponseType() {
		return null;
	}

	@Override
	public void loadData() {
		// Only starts the refresh view; the request is made when the refresh view calls the
		// listener's onRefresh, which calls dataLoader.refresh().
		xRefreshView.startRefresh();
	}

	/**
	 * This fragment is both the load callback and the parameter provider, so results arrive in
	 * onDataLoaded or onLoadError and parameters come from getRequestParams.
	 */
	protected DataLoader createDataLoader() {
		return new DataLoader(getPageUrl(),
							  getResponseType(), this, this);
	}

	/**
	 * When false, no footer is added and the scroll listener never calls loadMore.
	 */
	protected boolean isLoadMoreEnabled() {

		return true;
	}

	protected String getEmptyText() {
		return getString(R.string.list_empty);
	}

	protected RecyclerView.ItemDecoration createItemDecoration() {
		return new ThinDividerItemDecoration();
	}

	protected RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(recyclerView.getContext());
	}

	protected String getNoMoreText() {
		return getString(R.string.list_no_more);
	}

	/**
	 * Used by onLoadError only when items are already on screen, because the status panel would
	 * hide them.
	 */
	protected void showLoadFailed() {
		showToastRes(R.string.list_failed_code, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		recyclerView.setItemViewCacheSize(2);

		RecyclerView.LayoutManager layoutManager = createLayoutManager();
		recyclerView.setLayoutManager(layoutManager);

		itemDecoration = createItemDecoration();
		recyclerView.addItemDecoration(itemDecoration);

		// With no item animator, footer state changes and list replacements rebind at once instead
		// of animating.
		recyclerView.setItemAnimator(null);

		// Only pull-down refresh is enabled; the refresh view's own pull and automatic load-more
		// are switched off because paging runs through scrollListener and the footer item.
		xRefreshView.setMoveForHorizontal(true);
		xRefreshView.setAutoRefresh(false);
		xRefreshView.setPullLoadEnable(false);
		xRefreshView.setAutoLoadMore(false);
		xRefreshView.setPullRefreshEnable(true);
		refreshHeader = new XRefreshHeader(getContext());
		xRefreshView.setCustomHeaderView(refreshHeader);
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// dataLoader is assigned at the end of this method, so a refresh fired before then
				// would throw here; the catch logs any throwable instead of crashing.
				try {
					dataLoader.refresh();
					// Hides the old empty or failure message once a new request has started.
					listStatusPanel.setVisibility(View.INVISIBLE);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				// Ends the refresh view's own load-more at once; paging is handled by
				// scrollListener.
				xRefreshView.stopLoadMore();
			}
		});

		dataLoader = createDataLoader();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels the requests on the application's request queue whose tag is this fragment.
		BaseApplication.getRequestQueue().cancelAll(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		recyclerView.addOnScrollListener(scrollListener);

		adapter = createAdapter();

		// footerItem stays null when load-more is off, and every later footer update checks for
		// that.
		if (isLoadMoreEnabled()) {
			footerItem = new HeaderFooterAdapter.ItemModel(true) {
				@Override
				public ViewBinder createViewHolder(ViewGroup parent) {
					View view = ViewInflater.inflate(parent, R.layout.xrefresh_footer);

					ViewBinder footerViewHolder = new ViewBinder(view);
					footerViewHolder.setBinderListener(new BinderListener() {
						@Override
						protected void bindViewHolder(Object data) {
							// loading shows the spinner panel and hides the no-more panel,
							// otherwise the reverse; visible hides the whole footer with
							// INVISIBLE, so it still takes its space.
							FooterState footerState = (FooterState) data;

							getItemView().findViewById(R.id.loading_more_panel)
									.setVisibility(footerState.loading ? View.VISIBLE : View.INVISIBLE);
							getItemView().findViewById(R.id.no_more_panel)
									.setVisibility(footerState.loading ? View.INVISIBLE : View.VISIBLE);

							TextView noMoreText = getItemView()
									.findViewById(R.id.no_more_text);
							noMoreText.setText(getNoMoreText());
							getItemView().setVisibility(footerState.visible ? View.VISIBLE : View.INVISIBLE);
						}
					});

					return footerViewHolder;
				}
			};
			// The footer starts hidden and not loading until the first result or a scroll to the
			// end.
			footerItem.setData(new FooterState(false, false));
			adapter.addFooter(footerItem);
		}

		recyclerView.setAdapter(adapter);
	}

	/**
	 * Called once, in onViewCreated, before the footer is added.
	 */
	protected abstract HeaderFooterAdapter<Model<T>> createAdapter();

	private HeaderFooterAdapter.ItemModel footerItem;

	/**
	 * Footer data: (false, false) hides the footer, (true, true) shows the spinner while a page
	 * loads, and (true, false) shows the no-more text; the constructor always overwrites the field
	 * initializers.
	 */
	private static class FooterState {
		public FooterState(boolean visible, boolean loading) {
			this.visible = visible;
			this.loading = loading;
		}

		public boolean visible = false;
		public boolean loading = true;
	}

	/**
	 * onScrolled keeps lastVisiblePosition current, and onScrollStateChanged uses it only once
	 * scrolling stops.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		private int lastVisiblePosition = 0;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

				int viewCount = layoutManager.getChildCount();

				int itemCount = layoutManager.getItemCount();

				// Skips a list with no laid-out children.
				if (viewCount > 0) {
					// With itemCount 21, itemCount - 2 is 19, so loading starts once position 19
					// or 20, one of the last two, is visible.
					if (lastVisiblePosition >= itemCount - 2) {
						if (isLoadMoreEnabled() && dataLoader.hasMore()) {
							if (footerItem != null) {
								FooterState footerState = new FooterState(true, true);
								footerItem.setData(footerState);
							}

							dataLoader.loadMore();
						}
					}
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
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
				lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
			} else if (layoutManager instanceof GridLayoutManager) {
				GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
				lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
			} else if (layoutManager instanceof StaggeredGridLayoutManager) {
				StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
				int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
				staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
				lastVisiblePosition = findMax(lastPositions);
			}
		}
	};

	/**
	 * Starts from element 0, so the array must hold at least one value; for {7, 9, 8} it returns
	 * 9.
	 */
	private int findMax(int[] lastPositions) {
		int max = lastPositions[0];
		for (int value : lastPositions) {
			if (value > max) {
				max = value;
			}
		}

		return max;
	}

	/**
	 * Runs on the main thread; TextUtils.equals also treats two null types as equal.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RefreshListEvent refreshListEvent) {
		if (TextUtils.equals(getListType(), refreshListEvent.getListType())) {
			loadData();
		}
	}

	/**
	 * Only swaps the URL in dataLoader; nothing reloads until the next refresh or loadMore.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UpdatePageUrlEvent updatePageUrlEvent) {
		dataLoader.setPageUrl(getPageUrl());
	}

	/**
	 * Hook called after the adapter and its extras are updated, before the status panel and footer
	 * change.
	 */
	protected void onListUpdated() {

	}

	/**
	 * append keeps current items and adds the new page; otherwise the new page replaces the whole
	 * list.
	 */
	protected void updateList(List<Model<T>> models, boolean append) {
		if (append) {
			adapter.appendItems(models);
		} else {
			adapter.setItems(models);
		}
	}

	@Override
	public void onDataLoaded(ListModel<T> listModel, boolean append) {

		// Responses can arrive after the fragment is removed, when views and getString are no
		// longer usable.
		if (!isAdded()) return;

		List<Model<T>> models = new ArrayList<>();

		// A null response or null data gives an empty list: with append false this clears the
		// adapter, with append true it adds nothing.
		if (listModel != null && listModel.getData() != null) {
			for (T data : listModel.getData()) {
				// The default createModel returns null, so every item is dropped unless a subclass
				// overrides it.
				Model<T> model = createModel(data);
				if (model != null) {
					models.add(model);
				}
			}
		}

		updateList(models, append);

		// Flags are rewritten on every item, not only new ones, because an append moves the last
		// position. With 10 items and 5 appended, item 9 loses key 2 and item 14 gains it. Key 20
		// takes the latest response's request id on all items; a null
		// response leaves the ids as they were.
		for (int i = 0;i < adapter.getDataCount();i++) {
			Model model = adapter.getItem(i);

			// Key 1 marks the first item and key 3 holds the index; the third item gets 1 = false
			// and 3 = 2.
			if (i == 0) {
				model.putExtra(1, true);
			} else {
				model.putExtra(1, false);
			}

			if (i == adapter.getDataCount()-1) {
				model.putExtra(2, true);
			} else {
				model.putExtra(2, false);
			}

			model.putExtra(3, i);
			if (listModel != null) model.putExtra(20, listModel.getReqId());
		}

		onListUpdated();

		// Checked after the update, so an appended empty page on a filled list keeps the list
		// visible.
		if (adapter.getDataCount() == 0 && shouldShowStatusPanel()) {
			listStatusPanel.setVisibility(View.VISIBLE);
			listStatus.setText(getEmptyText());
			recyclerView.setVisibility(View.INVISIBLE);
		} else {
			listStatusPanel.setVisibility(View.INVISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
		}

		xRefreshView.stopRefresh();

		// While more pages exist the footer is hidden until the next scroll to the end; otherwise
		// it shows the no-more text.
		if (footerItem != null) {
			if (dataLoader.hasMore()) {
				FooterState footerState = new FooterState(false, false);
				footerItem.setData(footerState);

			} else {
				FooterState footerState = new FooterState(true, false);
				footerItem.setData(footerState);
			}
		}
	}

	protected boolean shouldShowStatusPanel() {
		return true;
	}

	/**
	 * Returning null drops that item from the page.
	 */
	protected Model createModel(T data) {
		return null;
	}

	@Override
	public void onLoadError(int errorCode) {
		if (!isAdded()) return;

		// Resets the footer so a failed loadMore does not leave the spinner showing.
		if (footerItem != null) {
			FooterState footerState = new FooterState(false, false);
			footerItem.setData(footerState);
		}

		// For ERROR_IGNORED only the footer is reset; no panel, toast or refresh-view call follows.
		if (errorCode != DataLoader.ERROR_IGNORED) {
			// With no items the failure text replaces the list; otherwise showLoadFailed reports
			// it and the loaded items stay visible.
			if (adapter.getDataCount() == 0 && shouldShowStatusPanel()) {
				listStatusPanel.setVisibility(View.VISIBLE);
				listStatus.setText(getString(R.string.list_failed_code));
				recyclerView.setVisibility(View.INVISIBLE);
			} else {
				showLoadFailed();
			}

			xRefreshView.stopRefresh();
		}
	}

	@Override
	public Map<String, String> getRequestParams(boolean firstPage) {
		return new HashMap<String, String>();
	}
}
