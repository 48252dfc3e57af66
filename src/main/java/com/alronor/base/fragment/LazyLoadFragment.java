/*
 * Fragment base that calls loadData once the activity is created: onInitData runs first, then
 * loading runs at once or, with lazy loading on, is posted to the root view's queue. onCreateView
 * binds views through ButterKnife, and onDestroyView releases that binding.
 */
package com.alronor.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 带数据延迟加载功能的 Fragment
 */
abstract public class LazyLoadFragment extends BaseFragment {
	protected boolean lazyLoadEnabled = true;
	/**
	 * 当前窗口是否有数据等待加载
	 */
	private boolean pendingLoad;

	/**
	 * 加载数据
	 */
	abstract public void loadData();

	/**
	 * 是否开启延时加载数据，默认为开启
	 */
	protected boolean isLazyLoadEnabled() {
		return lazyLoadEnabled;
	}

	protected void onInitData() {
	}

	private Unbinder unbinder;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Hook for subclasses, called before the first load.
		onInitData();

		// Without lazy loading the first load runs at once.
		if (!isLazyLoadEnabled()) {
			loadData();
			return;
		}

		// The posted runnable runs later, so it re-checks isAdded and skips loading if the
		// fragment was removed in the meantime.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) return;

				if (isLazyLoadEnabled()) {
					loadData();
				} else {
					pendingLoad = true;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Binding follows the super call that creates the view, so subclass code after its own
		// super call sees the bound fields.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the view references bound in onCreateView so they do not outlive the view.
		unbinder.unbind();
	}
}
