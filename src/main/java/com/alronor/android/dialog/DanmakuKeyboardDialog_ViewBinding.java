/*
 * Connects a DanmakuKeyboardDialog to its layout. It fills all seven view fields the dialog uses
 * and routes clicks on publish, emoji, content input and close to clickPublish, clickEmojiButton,
 * clickContentInput and clickClose. The close button has no field on the dialog and is kept only
 * here. unbind nulls the fields, removes the four click listeners and may run only once.
 */
package com.alronor.android.dialog;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class DanmakuKeyboardDialog_ViewBinding implements Unbinder {
    private DanmakuKeyboardDialog target;

    /**
     * These four references exist so that unbind can detach the listeners it set; the close button
     * is reachable only through closeButtonView.
     */
    private View publishButtonView;
    private View emojiButtonView;
    private View contentInputView;
    private View closeButtonView;

    public DanmakuKeyboardDialog_ViewBinding(final DanmakuKeyboardDialog target, View source) {
        this.target = target;

        View view;
        // danmakuColors gets no click handler here; setupViews later gives each of its children a
        // listener of its own.
        target.danmakuColors = Utils.findRequiredViewAsType(source, R.id.danmaku_colors, "field 'danmakuColors'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.publish_button, "field 'publishButton' and method 'clickPublish'");
        target.publishButton = Utils.castView(view, R.id.publish_button, "field 'publishButton'", TextView.class);
        publishButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPublish();
            }
        });
        view = Utils.findRequiredView(source, R.id.fav_emoji_button, "field 'emojiButton' and method 'clickEmojiButton'");
        target.emojiButton = Utils.castView(view, R.id.fav_emoji_button, "field 'emojiButton'", ImageView.class);
        emojiButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEmojiButton();
            }
        });
        // The content input gets this click listener, and setupViews also gives it a touch
        // listener, so one tap can reach both clickContentInput and the touch handler.
        view = Utils.findRequiredView(source, R.id.content_input, "field 'contentInput' and method 'clickContentInput'");
        target.contentInput = Utils.castView(view, R.id.content_input, "field 'contentInput'", EditText.class);
        contentInputView = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one's
        // re-enable has run, so a double tap cannot call a click method twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickContentInput();
            }
        });
        // These three views only feed FavImagePanel and the emoji toggle; none of them has a
        // click handler.
        target.favImageBar = Utils.findRequiredViewAsType(source, R.id.fav_image_bar, "field 'favImageBar'", FrameLayout.class);
        target.favImageViewPagerView = Utils.findRequiredViewAsType(source, R.id.fav_image_view_pager, "field 'favImageViewPagerView'", ViewPager.class);
        target.favImageDotContainerView = Utils.findRequiredViewAsType(source, R.id.fav_image_dot_container, "field 'favImageDotContainerView'", LinearLayout.class);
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
        DanmakuKeyboardDialog target = this.target;
        // The null check makes unbind one-shot: the first call clears target, and a second call
        // throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The dialog's fields are cleared first so it no longer refers to the layout's views, and
        // then each listener is removed from its view.
        target.danmakuColors = null;
        target.publishButton = null;
        target.emojiButton = null;
        target.contentInput = null;
        target.favImageBar = null;
        target.favImageViewPagerView = null;
        target.favImageDotContainerView = null;

        publishButtonView.setOnClickListener(null);
        publishButtonView = null;
        emojiButtonView.setOnClickListener(null);
        emojiButtonView = null;
        contentInputView.setOnClickListener(null);
        contentInputView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
