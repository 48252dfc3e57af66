/*
 * Looks up the four views of one vote-option row for an OptionItemHolder by resource id and clears
 * them in unbind(). A missing view or a wrong view class throws as soon as the holder is built.
 */
package com.alronor.android.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class UgcFeedPresenter$OptionItemHolder_ViewBinding implements Unbinder {
    private UgcFeedPresenter.OptionItemHolder target;

    public UgcFeedPresenter$OptionItemHolder_ViewBinding(UgcFeedPresenter.OptionItemHolder target, View source) {
        this.target = target;

        target.titleCenter = Utils.findRequiredViewAsType(source, R.id.title_center, "field 'titleCenter'", TextView.class);
        // progress is fetched as a plain View with no cast, because the holder sets only its
        // visibility and selected state.
        target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
        target.upCount = Utils.findRequiredViewAsType(source, R.id.up_count, "field 'upCount'", TextView.class);
        target.titleLeft = Utils.findRequiredViewAsType(source, R.id.title_left, "field 'titleLeft'", TextView.class);
    }

    @Override
    public void unbind() {
        UgcFeedPresenter.OptionItemHolder target = this.target;
        // Like every ButterKnife Unbinder, this allows only one unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleCenter = null;
        target.progress = null;
        target.upCount = null;
        target.titleLeft = null;
    }
}
