/*
 * Binds PublishChooseFragment's view fields and click handlers to the inflated layout with
 * ButterKnife's helpers, and releases them in unbind. The next, close and folder buttons call
 * clickNext, clickClose and clickFolder through debouncing listeners. The find calls require each
 * id to exist in the layout and fail when it is missing or has the wrong type. unbind clears the
 * fragment's fields and the listeners and may be called only once.
 */
package com.alronor.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class PublishChooseFragment_ViewBinding implements Unbinder {
    private PublishChooseFragment target;

    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    private View nextButton;
    private View closeButton;
    private View folderButton;

    public PublishChooseFragment_ViewBinding(final PublishChooseFragment target, View source) {
        this.target = target;

        View next_button = Utils.findRequiredView(source, R.id.next_button, "field 'nextButtonView' and method 'clickNext'");
        target.nextButtonView = Utils.castView(next_button, R.id.next_button, "field 'nextButtonView'", TextView.class);
        nextButton = next_button;
        // The debouncing listener drops rapid repeated taps, so clickNext cannot finish the
        // activity twice.
        next_button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNext();
            }
        });

        target.folderNameView = Utils.findRequiredViewAsType(source, R.id.folder_name, "field 'folderNameView'", TextView.class);
        target.folderArrowView = Utils.findRequiredViewAsType(source, R.id.folder_arrow, "field 'folderArrowView'", ImageView.class);
        target.mediaContainerView = Utils.findRequiredViewAsType(source, R.id.media_container, "field 'mediaContainerView'", GridView.class);
        target.folderListView = Utils.findRequiredViewAsType(source, R.id.folder_list, "field 'folderListView'", RecyclerView.class);

        View close_button = Utils.findRequiredView(source, R.id.close_button, "method 'clickClose'");
        closeButton = close_button;
        close_button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickClose();
            }
        });

        View folder_button = Utils.findRequiredView(source, R.id.folder_button, "method 'clickFolder'");
        folderButton = folder_button;
        folder_button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickFolder();
            }
        });
    }

    @Override
    public void unbind() {
        PublishChooseFragment target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so unbind cannot run twice.
        this.target = null;

        // The fragment's view fields are nulled so it no longer holds the views after unbinding.
        target.nextButtonView = null;
        target.folderNameView = null;
        target.folderArrowView = null;
        target.mediaContainerView = null;
        target.folderListView = null;

        // The listeners are removed so the views no longer hold the fragment through them.
        nextButton.setOnClickListener(null);
        nextButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
        folderButton.setOnClickListener(null);
        folderButton = null;
    }
}
