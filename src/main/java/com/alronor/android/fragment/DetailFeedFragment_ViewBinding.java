/*
 * Binds the views of a detail-feed fragment's layout to fields on DetailFeedFragment and routes
 * their clicks to its handler methods, using ButterKnife's lookup helpers. The constructor does
 * all lookups and listener wiring against one root view, and it keeps private references to every
 * clickable view. unbind() later clears the fragment's view fields and detaches those listeners.
 * It must be called once per binding, after the constructor; a second call throws.
 */
package com.alronor.android.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alronor.android.view.MyJzvdStd;
import com.alronor.base.view.MyScrollView;
import com.lanvarix.android.R;

/**
 * Holds the binding between one DetailFeedFragment and one inflated view tree, so it must be
 * created again whenever the fragment's view is recreated.
 */
public class DetailFeedFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(); null therefore means the bindings are already
   * cleared, and it is the state a repeated unbind() checks.
   */
  private DetailFeedFragment target;

  /**
   * Private references to each view that got a click listener are kept here, because unbind()
   * nulls the matching fields on the target first and still needs these views to remove their
   * listeners.
   */
  private View avatarClickable;

  private View nameClickable;

  private View followButtonClickable;

  private View contentClickable;

  private View likeButtonClickable;

  private View commentCountClickable;

  private View commentButtonClickable;

  private View loadFailedClickable;

  /**
   * The back and share buttons have no field on the target at all, so these references are the
   * only way unbind() can reach them to detach their listeners.
   */
  private View backButtonView;

  private View shareButtonView;

  /**
   * Finds every view by id under source and assigns it to the target's fields; the required-view
   * helpers throw if an id is absent or the view has the wrong class. The description string, such
   * as "field 'avatarView'", names the member in that error. Each clickable view is found, cast,
   * stored and only then given its listener.
   */
  public DetailFeedFragment_ViewBinding(final DetailFeedFragment target, View source) {
    this.target = target;

    target.toolbarTitleView = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitleView'", TextView.class);
    // One local is reused for each view that needs both a typed field and a click listener; it is
    // overwritten before every use.
    View view;
    // The avatar and the name are separate views, but both call clickAuthor(), so tapping either
    // opens the same author action.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarView' and method 'clickAuthor'");
    target.avatarView = Utils.castView(view, R.id.avatar, "field 'avatarView'", ImageView.class);
    avatarClickable = view;
    // A debouncing listener drops rapid repeated taps, so a quick double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAuthor();
      }
    });
    view = Utils.findRequiredView(source, R.id.name, "field 'nameView' and method 'clickAuthor'");
    target.nameView = Utils.castView(view, R.id.name, "field 'nameView'", TextView.class);
    nameClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAuthor();
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_button, "field 'followButtonView' and method 'clickFollowButton'");
    target.followButtonView = Utils.castView(view, R.id.follow_button, "field 'followButtonView'", TextView.class);
    followButtonClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFollowButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.content_container, "field 'contentContainerView' and method 'clickMainContent'");
    target.contentContainerView = Utils.castView(view, R.id.content_container, "field 'contentContainerView'", LinearLayout.class);
    contentClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMainContent();
      }
    });
    // These views only receive fields and no listener, so the one-step find-and-cast helper is
    // enough for them.
    target.ugcContainerView = Utils.findRequiredViewAsType(source, R.id.ugc_container, "field 'ugcContainerView'", LinearLayout.class);
    target.imageContainerView = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'imageContainerView'", FrameLayout.class);
    target.singleImageView = Utils.findRequiredViewAsType(source, R.id.single_image, "field 'singleImageView'", ImageView.class);
    target.videoContainerView = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'videoContainerView'", FrameLayout.class);
    target.singleVideoView = Utils.findRequiredViewAsType(source, R.id.single_video, "field 'singleVideoView'", MyJzvdStd.class);
    target.imagePagerView = Utils.findRequiredViewAsType(source, R.id.image_pager, "field 'imagePagerView'", ViewPager.class);
    target.imageDotContainerView = Utils.findRequiredViewAsType(source, R.id.image_dot_container, "field 'imageDotContainerView'", LinearLayout.class);
    target.ugcTitleView = Utils.findRequiredViewAsType(source, R.id.ugc_title, "field 'ugcTitleView'", TextView.class);
    target.ugcContentView = Utils.findRequiredViewAsType(source, R.id.ugc_content, "field 'ugcContentView'", TextView.class);
    target.webviewContainerView = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'webviewContainerView'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", MyScrollView.class);
    target.articleTitleView = Utils.findRequiredViewAsType(source, R.id.article_title, "field 'articleTitleView'", TextView.class);
    target.sourceView = Utils.findRequiredViewAsType(source, R.id.source, "field 'sourceView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeView'", TextView.class);
    target.readCountView = Utils.findRequiredViewAsType(source, R.id.read_count, "field 'readCountView'", TextView.class);
    // The like control is bound as a LinearLayout, not a button, so the whole row including its
    // children takes the click.
    view = Utils.findRequiredView(source, R.id.like_button, "field 'likeButtonView' and method 'clickLikeButton'");
    target.likeButtonView = Utils.castView(view, R.id.like_button, "field 'likeButtonView'", LinearLayout.class);
    likeButtonClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLikeButton();
      }
    });
    target.likeCountView = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'likeCountView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.comment_count, "field 'commentCountView' and method 'clickCommentCount'");
    target.commentCountView = Utils.castView(view, R.id.comment_count, "field 'commentCountView'", TextView.class);
    commentCountClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCommentCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_button, "field 'commentButtonView' and method 'clickCommentButton'");
    target.commentButtonView = Utils.castView(view, R.id.comment_button, "field 'commentButtonView'", TextView.class);
    commentButtonClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCommentButton();
      }
    });
    target.dragAreaView = Utils.findRequiredViewAsType(source, R.id.drag_area, "field 'dragAreaView'", RelativeLayout.class);
    // The load-failed panel is itself clickable, so tapping anywhere on it calls clickFailed().
    view = Utils.findRequiredView(source, R.id.load_failed_panel, "field 'loadFailedPanelView' and method 'clickFailed'");
    target.loadFailedPanelView = Utils.castView(view, R.id.load_failed_panel, "field 'loadFailedPanelView'", RelativeLayout.class);
    loadFailedClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFailed();
      }
    });
    // The description names only a method, because these views are needed for their clicks and are
    // never exposed as fields on the target.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'clickBackButton'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBackButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_button, "method 'clickShareButton'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShareButton();
      }
    });
  }

  /**
   * Clears the binding in a fixed order: it copies the target to a local, then nulls the stored
   * target so any later call throws. It then nulls every view field on the fragment, and finally
   * detaches the listeners, whose anonymous classes capture the target.
   */
  @Override
  public void unbind() {
    DetailFeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the fragment's view fields are null, so fragment code must not touch them
    // once unbind() has run.
    target.toolbarTitleView = null;
    target.avatarView = null;
    target.nameView = null;
    target.followButtonView = null;
    target.contentContainerView = null;
    target.ugcContainerView = null;
    target.imageContainerView = null;
    target.singleImageView = null;
    target.videoContainerView = null;
    target.singleVideoView = null;
    target.imagePagerView = null;
    target.imageDotContainerView = null;
    target.ugcTitleView = null;
    target.ugcContentView = null;
    target.webviewContainerView = null;
    target.scrollView = null;
    target.articleTitleView = null;
    target.sourceView = null;
    target.timeView = null;
    target.readCountView = null;
    target.likeButtonView = null;
    target.likeCountView = null;
    target.commentCountView = null;
    target.commentButtonView = null;
    target.dragAreaView = null;
    target.loadFailedPanelView = null;

    // Setting the listener to null drops the view's reference to the anonymous listener and,
    // through it, to the fragment; the private reference is then cleared as well.
    avatarClickable.setOnClickListener(null);
    avatarClickable = null;
    nameClickable.setOnClickListener(null);
    nameClickable = null;
    followButtonClickable.setOnClickListener(null);
    followButtonClickable = null;
    contentClickable.setOnClickListener(null);
    contentClickable = null;
    likeButtonClickable.setOnClickListener(null);
    likeButtonClickable = null;
    commentCountClickable.setOnClickListener(null);
    commentCountClickable = null;
    commentButtonClickable.setOnClickListener(null);
    commentButtonClickable = null;
    loadFailedClickable.setOnClickListener(null);
    loadFailedClickable = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
