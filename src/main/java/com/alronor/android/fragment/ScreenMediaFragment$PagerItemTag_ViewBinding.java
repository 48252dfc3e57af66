/*
 * Binds the views of one pager page into a ScreenMediaFragment.PagerItemTag and later releases
 * them. The constructor looks up fourteen views under the page root by id and stores each one in
 * the tag field of the same name. unbind clears those same fields so the tag no longer holds the
 * view tree. PagerItemTag's constructor creates this binding through ButterKnife.bind, before it
 * reads cover or video.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.alronor.android.danmu.DanmuView;
import com.alronor.android.view.MyJzvdStd;
import com.lanvarix.android.R;

public class ScreenMediaFragment$PagerItemTag_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null means the bindings are cleared.
   */
  private ScreenMediaFragment.PagerItemTag target;

  /**
   * Every lookup is required. If an id is missing from source, or its view has another type,
   * ButterKnife's Utils throws an IllegalStateException that names the field. So the page layout
   * must contain every id used here.
   */
  public ScreenMediaFragment$PagerItemTag_ViewBinding(ScreenMediaFragment.PagerItemTag target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", GestureImageView.class);
    target.longCover = Utils.findRequiredViewAsType(source, R.id.long_cover, "field 'longCover'", SubsamplingScaleImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // loading is stored as a plain View, so its id may point at any view type.
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", MyJzvdStd.class);
    target.starButton = Utils.findRequiredViewAsType(source, R.id.star_button, "field 'starButton'", FrameLayout.class);
    target.downloadImgButton = Utils.findRequiredViewAsType(source, R.id.download_img_button, "field 'downloadImgButton'", FrameLayout.class);
    target.videoActionBar = Utils.findRequiredViewAsType(source, R.id.video_action_bar, "field 'videoActionBar'", RelativeLayout.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'downloadButton'", FrameLayout.class);
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareButton'", FrameLayout.class);
    target.sendDanmakuButton = Utils.findRequiredViewAsType(source, R.id.send_danmaku_button, "field 'sendDanmakuButton'", FrameLayout.class);
    target.danmakuCheckbox = Utils.findRequiredViewAsType(source, R.id.danmaku_checkbox, "field 'danmakuCheckbox'", CheckBox.class);
    target.danmakuButtonText = Utils.findRequiredViewAsType(source, R.id.danmaku_button_text, "field 'danmakuButtonText'", TextView.class);
    target.danmakuView = Utils.findRequiredViewAsType(source, R.id.danmaku, "field 'danmakuView'", DanmuView.class);
  }

  @Override
  public void unbind() {
    ScreenMediaFragment.PagerItemTag target = this.target;
    // A second unbind fails here rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // root and positionListener are not bound here, so unbind leaves them alone.
    target.cover = null;
    target.longCover = null;
    target.progress = null;
    target.loading = null;
    target.video = null;
    target.starButton = null;
    target.downloadImgButton = null;
    target.videoActionBar = null;
    target.downloadButton = null;
    target.shareButton = null;
    target.sendDanmakuButton = null;
    target.danmakuCheckbox = null;
    target.danmakuButtonText = null;
    target.danmakuView = null;
  }
}
