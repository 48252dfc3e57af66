/*
 * Connects TaskCenterFragment's four card and container fields to views in its inflated layout by
 * id, and routes back-button clicks to clickBackButton. unbind reverses this: it nulls those
 * fields and detaches the click listener, and it may run only once per binding.
 */
package com.alronor.android.fragment;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class TaskCenterFragment_ViewBinding implements Unbinder {
  private TaskCenterFragment target;

  private View backButtonView;

  public TaskCenterFragment_ViewBinding(final TaskCenterFragment target, View source) {
    this.target = target;

    View view;
    // A view that is missing or of the wrong type fails the binding here, rather than leaving a
    // null field.
    target.newTaskCard = Utils.findRequiredViewAsType(source, R.id.new_task_card, "field 'newTaskCard'", CardView.class);
    target.newTaskContainer = Utils.findRequiredViewAsType(source, R.id.new_task_container, "field 'newTaskContainer'", LinearLayout.class);
    target.taskCard = Utils.findRequiredViewAsType(source, R.id.task_card, "field 'taskCard'", CardView.class);
    target.taskContainer = Utils.findRequiredViewAsType(source, R.id.task_container, "field 'taskContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'clickBackButton'");
    // Kept so that unbind can detach the listener later.
    backButtonView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so finish()
    // is not triggered twice by one fast double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBackButton();
      }
    });
  }

  @Override
  public void unbind() {
    TaskCenterFragment target = this.target;
    // Clearing target makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newTaskCard = null;
    target.newTaskContainer = null;
    target.taskCard = null;
    target.taskContainer = null;

    // Detaching the listener drops the anonymous class's reference to the fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
