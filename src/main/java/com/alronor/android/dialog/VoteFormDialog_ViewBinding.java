/*
 * Binds the vote form layout to a VoteFormDialog. It writes the option container and the add-more
 * button into the dialog's fields and routes three buttons to its click methods through debouncing
 * listeners. unbind() clears those fields and listeners and throws if called twice.
 */
package com.alronor.android.dialog;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

/**
 * VoteFormDialog 的绑定。
 *
 */

public class VoteFormDialog_ViewBinding implements Unbinder {
	private VoteFormDialog target;

	private View addMoreButtonView;
	private View backButtonView;
	private View addButtonView;

	public VoteFormDialog_ViewBinding(final VoteFormDialog target, View source) {
		this.target = target;

		View view;
		target.opinionContainerView = Utils.findRequiredViewAsType(source, R.id.opinion_container, "field 'opinionContainerView'", LinearLayout.class);
		// The same view serves as a field and a click target; castView throws
		// IllegalStateException unless it is a LinearLayout.
		view = Utils.findRequiredView(source, R.id.add_more_button, "field 'addMoreButtonView' and method 'clickAddMoreButton'");
		target.addMoreButtonView = Utils.castView(view, R.id.add_more_button, "field 'addMoreButtonView'", LinearLayout.class);
		addMoreButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickAddMoreButton();
			}
		});
		view = Utils.findRequiredView(source, R.id.back_button, "method 'clickBackButton'");
		backButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickBackButton();
			}
		});
		// add_button triggers clickAddButton, which validates and submits the options.
		view = Utils.findRequiredView(source, R.id.add_button, "method 'clickAddButton'");
		addButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickAddButton();
			}
		});
	}

	@Override
	public void unbind() {
		// Kept in a local because this.target is nulled before the dialog's fields are cleared
		// through it.
		VoteFormDialog target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.opinionContainerView = null;
		target.addMoreButtonView = null;

		addMoreButtonView.setOnClickListener(null);
		addMoreButtonView = null;
		backButtonView.setOnClickListener(null);
		backButtonView = null;
		addButtonView.setOnClickListener(null);
		addButtonView = null;
	}
}
