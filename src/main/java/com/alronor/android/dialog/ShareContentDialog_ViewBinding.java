/*
 * Wires the seven buttons of the share panel layout to ShareContentDialog's click methods and
 * removes them again on unbind(). Each view is found by id, stored so unbind() can clear its
 * listener, and given a debouncing listener that forwards to one method. No view is written into
 * the dialog itself. The ids share_link and share_qrcode go to clickLink and clickQrcode, and the
 * rest go to the share and close methods.
 */
package com.alronor.android.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

/**
 * ShareContentDialog 的绑定。
 *
 */

public class ShareContentDialog_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind(); unbind() uses the null to reject a second call.
	 */
	private ShareContentDialog target;

	private View shareWeixinView;
	private View shareCircleView;
	private View shareWeiboView;
	private View shareQqView;
	private View shareLinkView;
	private View shareQrcodeView;
	private View cancelButtonView;

	public ShareContentDialog_ViewBinding(final ShareContentDialog target, View source) {
		this.target = target;

		View view;
		// Throws IllegalStateException with this description if the id is missing, so a wrong
		// layout fails at show() rather than at click time.
		view = Utils.findRequiredView(source, R.id.share_weixin, "method 'clickWeixin'");
		shareWeixinView = view;
		// ButterKnife's debouncing listener ignores extra clicks on bound views until the main
		// thread processes the first, which prevents a double share or two QR dialogs.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickWeixin();
			}
		});
		view = Utils.findRequiredView(source, R.id.share_circle, "method 'clickCircle'");
		shareCircleView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickCircle();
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
		view = Utils.findRequiredView(source, R.id.share_qq, "method 'clickQQ'");
		shareQqView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickQQ();
			}
		});
		view = Utils.findRequiredView(source, R.id.share_link, "method 'clickLink'");
		shareLinkView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickLink();
			}
		});
		view = Utils.findRequiredView(source, R.id.share_qrcode, "method 'clickQrcode'");
		shareQrcodeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickQrcode();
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
		// Only the first call clears the bindings; later calls throw.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		shareWeixinView.setOnClickListener(null);
		shareWeixinView = null;
		shareCircleView.setOnClickListener(null);
		shareCircleView = null;
		shareWeiboView.setOnClickListener(null);
		shareWeiboView = null;
		shareQqView.setOnClickListener(null);
		shareQqView = null;
		shareLinkView.setOnClickListener(null);
		shareLinkView = null;
		shareQrcodeView.setOnClickListener(null);
		shareQrcodeView = null;
		cancelButtonView.setOnClickListener(null);
		cancelButtonView = null;
	}
}
