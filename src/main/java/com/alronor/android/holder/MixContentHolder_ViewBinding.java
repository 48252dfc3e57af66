/*
 * ButterKnife binding for MixContentHolder: the constructor finds each view by id in source and
 * fills the holder's public fields, and the required lookups throw when a view is absent or of the
 * wrong type. unbind nulls every field and clears the target, so it may run only once.
 */
package com.alronor.android.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alronor.android.view.NineGridView;
import com.alronor.android.view.text.CollapsibleTextView;
import com.lanvarix.android.R;

public class MixContentHolder_ViewBinding implements Unbinder {
    private MixContentHolder target;

    public MixContentHolder_ViewBinding(MixContentHolder target, View source) {
        this.target = target;

        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", CollapsibleTextView.class);
        // The separators are plain View fields, so the untyped lookup is used instead of the typed
        // one.
        target.seperator1 = Utils.findRequiredView(source, R.id.seperator_1, "field 'seperator1'");
        target.voiceContent = Utils.findRequiredViewAsType(source, R.id.voice_content, "field 'voiceContent'", RelativeLayout.class);
        target.voicePlayButton = Utils.findRequiredViewAsType(source, R.id.voice_play_button, "field 'voicePlayButton'", ImageView.class);
        target.voiceLength = Utils.findRequiredViewAsType(source, R.id.voice_length, "field 'voiceLength'", TextView.class);
        target.voiceStatus = Utils.findRequiredViewAsType(source, R.id.voice_status, "field 'voiceStatus'", ImageView.class);
        target.seperator2 = Utils.findRequiredView(source, R.id.seperator_2, "field 'seperator2'");
        target.mediaGridContainer = Utils.findRequiredViewAsType(source, R.id.media_grid_container, "field 'mediaGridContainer'", NineGridView.class);
    }

    @Override
    public void unbind() {
        MixContentHolder target = this.target;
        // Calling unbind a second time throws IllegalStateException because the target is already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;
        target.seperator1 = null;
        target.voiceContent = null;
        target.voicePlayButton = null;
        target.voiceLength = null;
        target.voiceStatus = null;
        target.seperator2 = null;
        target.mediaGridContainer = null;
    }
}
