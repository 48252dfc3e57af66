/*
 * Connects the six buttons of the dark share panel to their click methods on a ShareBlackDialog
 * and later detaches them. The constructor looks up each view by id in the inflated layout, keeps
 * it in a field and sets a debouncing listener that calls the matching method. unbind() clears the
 * listeners and fields and may succeed only once.
 */
package com.alronor.android.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

/**
 * ShareBlackDialog 的绑定。
 *
 */

public class ShareBlackDialog_ViewBinding implements Unbinder {
	/**
	 * Null after unbind(), which is how a second unbind() call is detected.
	 */
	private ShareBlackDialog target;

	private View shareCircleView;
	private View shareWeixinView;
	private View shareWeiboView;
	private View shareQzoneView;
	private View shareQqView;
	private View cancelButtonView;

	public ShareBlackDialog_ViewBinding(final ShareBlackDialog target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws IllegalStateException naming the quoted method if the layout
		// lacks this id, so the layout must contain all six ids.
		view = Utils.findRequiredView(source, R.id.share_circle, "method 'clickCircle'");
		shareCircleView = view;
		// ButterKnife's debouncing listener drops further clicks on bound views until the main
		// thread has handled the first, so a fast double tap does not start two shares.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickCircle();
			}
		});
		view = Utils.findRequiredView(source, R.id.share_weixin, "method 'clickWeixin'");
		shareWeixinView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickWeixin();
			}
		});
		view = Utils.findRequiredView(source, R.id.share_weibo, "method 'clickWeibo'");
		shareWeiboView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickWeibo();
			}
		});
		view = Utils.findRequiredView(source, R.id.share_qzone, "method 'clickQZone'");
		shareQzoneView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickQZone();
			}
		});
		view = Utils.findRequiredView(source, R.id.share_qq, "method 'clickQQ'");
		shareQqView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickQQ();
			}
		});
		view = Utils.findRequiredView(source, R.id.cancel_button, "method 'clickClose'");
		cancelButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickClose();
			}
		});
	}

	@Override
	public void unbind() {
		// A second unbind() throws instead of touching fields that are already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		shareCircleView.setOnClickListener(null);
		shareCircleView = null;
		shareWeixinView.setOnClickListener(null);
		shareWeixinView = null;
		shareWeiboView.setOnClickListener(null);
		shareWeiboView = null;
		shareQzoneView.setOnClickListener(null);
		shareQzoneView = null;
		shareQqView.setOnClickListener(null);
		shareQqView = null;
		cancelButtonView.setOnClickListener(null);
		cancelButtonView = null;
	}
}
