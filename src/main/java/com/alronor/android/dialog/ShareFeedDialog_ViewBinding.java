/*
 * Binds the feed share layout to a ShareFeedDialog. Four views are written straight into the
 * dialog's package-private fields, and seven buttons get debouncing listeners that call its click
 * methods. unbind() reverses both, clearing the dialog's fields and every listener, and may run
 * only once. Button ids differ from the other share layouts, for example wechat_button and
 * close_button.
 */
package com.alronor.android.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class ShareFeedDialog_ViewBinding implements Unbinder {
	/**
	 * Null after unbind(); the null marks the bindings as cleared.
	 */
	private ShareFeedDialog target;

	private View wechatButtonView;
	private View circleButtonView;
	private View qqButtonView;
	private View qzoneButtonView;
	private View weiboButtonView;
	private View downloadButtonView;
	private View closeButtonView;

	public ShareFeedDialog_ViewBinding(final ShareFeedDialog target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws IllegalStateException if the id is missing or the view is
		// not of the given class. So content_view must be a LinearLayout, scroll_view a
		// ScrollView, feed a FrameLayout and qrcode an ImageView.
		target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", LinearLayout.class);
		target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
		target.feedView = Utils.findRequiredViewAsType(source, R.id.feed, "field 'feedView'", FrameLayout.class);
		target.qrcodeView = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'qrcodeView'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.wechat_button, "method 'clickWeixin'");
		wechatButtonView = view;
		// The debouncing listener suppresses further clicks on bound views until the main thread
		// has handled the first one.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickWeixin();
			}
		});
		view = Utils.findRequiredView(source, R.id.circle_button, "method 'clickCircle'");
		circleButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickCircle();
			}
		});
		view = Utils.findRequiredView(source, R.id.qq_button, "method 'clickQQ'");
		qqButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickQQ();
			}
		});
		view = Utils.findRequiredView(source, R.id.qzone_button, "method 'clickQzone'");
		qzoneButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickQzone();
			}
		});
		view = Utils.findRequiredView(source, R.id.weibo_button, "method 'clickWeibo'");
		weiboButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickWeibo();
			}
		});
		// The download button opens the QR code dialog through clickQrcode; no separate download
		// method is bound.
		view = Utils.findRequiredView(source, R.id.download_button, "method 'clickQrcode'");
		downloadButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickQrcode();
			}
		});
		view = Utils.findRequiredView(source, R.id.close_button, "method 'clickClose'");
		closeButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickClose();
			}
		});
	}

	@Override
	public void unbind() {
		// Copied to a local first because this.target is nulled before the dialog's fields are
		// cleared through it.
		ShareFeedDialog target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Clears the views held by the dialog so it no longer references the layout after
		// unbinding.
		target.contentView = null;
		target.scrollView = null;
		target.feedView = null;
		target.qrcodeView = null;

		wechatButtonView.setOnClickListener(null);
		wechatButtonView = null;
		circleButtonView.setOnClickListener(null);
		circleButtonView = null;
		qqButtonView.setOnClickListener(null);
		qqButtonView = null;
		qzoneButtonView.setOnClickListener(null);
		qzoneButtonView = null;
		weiboButtonView.setOnClickListener(null);
		weiboButtonView = null;
		downloadButtonView.setOnClickListener(null);
		downloadButtonView = null;
		closeButtonView.setOnClickListener(null);
		closeButtonView = null;
	}
}
