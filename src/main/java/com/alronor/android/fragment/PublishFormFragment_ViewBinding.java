/*
 * Binds the publish form's layout to a PublishFormFragment: the constructor looks up each required
 * view in the source tree and writes it into the fragment's fields, and it attaches debounced
 * click listeners that call the fragment's click methods. Views that only receive clicks are kept
 * in this object's own fields so that unbind can detach their listeners later. The constructor
 * must run once the layout exists, and unbind must run at most once. After unbind, both the
 * fragment's view fields and this binding's own view references are null.
 */
package com.alronor.android.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alronor.android.view.MyGridView;
import com.lanvarix.android.R;

public class PublishFormFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind; unbind uses a null value here to detect that it
   * has already been called.
   */
  private PublishFormFragment target;

  /**
   * Each of these fields holds a view that has a click listener set below; they exist only so
   * unbind can remove those listeners.
   */
  private View topicButton;

  private View contentInput;

  private View voteContainer;

  private View backButton;

  private View publishButton;

  private View anonymousButton;

  private View emojiButton;

  private View voiceButton;

  private View imageButton;

  private View starButton;

  private View voteButton;

  private View voiceContent;

  private View voiceDeleteButton;

  private View voteCloseButton;

  /**
   * Utils.findRequiredView and findRequiredViewAsType throw if an id is missing from source or the
   * view has the wrong type, and the quoted string names the field or method in that error, so a
   * layout that lacks any id here fails at bind time.
   */
  public PublishFormFragment_ViewBinding(final PublishFormFragment target, View source) {
    this.target = target;

    View view;
    target.anonymousCheckboxView = Utils.findRequiredViewAsType(source, R.id.anonymous_checkbox, "field 'anonymousCheckboxView'", CheckBox.class);
    target.voiceIconView = Utils.findRequiredViewAsType(source, R.id.voice_icon, "field 'voiceIconView'", ImageView.class);
    // This view gets both a field and a click method, so it is found once, cast for the fragment
    // field, and then stored locally for listener cleanup.
    view = Utils.findRequiredView(source, R.id.topic_button, "field 'addTopicView' and method 'clickTopicButton'");
    target.addTopicView = Utils.castView(view, R.id.topic_button, "field 'addTopicView'", TextView.class);
    topicButton = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives while an earlier
    // debounced click is still being dispatched, so a fast double tap calls clickTopicButton only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTopicButton();
      }
    });
    target.emojiBarView = Utils.findRequiredViewAsType(source, R.id.emoji_bar, "field 'emojiBarView'", FrameLayout.class);
    target.emojiViewPagerView = Utils.findRequiredViewAsType(source, R.id.emoji_view_pager, "field 'emojiViewPagerView'", ViewPager.class);
    target.emojiDotContainerView = Utils.findRequiredViewAsType(source, R.id.emoji_dot_container, "field 'emojiDotContainerView'", LinearLayout.class);
    target.favImageBarView = Utils.findRequiredViewAsType(source, R.id.fav_image_bar, "field 'favImageBarView'", FrameLayout.class);
    target.favImageViewPagerView = Utils.findRequiredViewAsType(source, R.id.fav_image_view_pager, "field 'favImageViewPagerView'", ViewPager.class);
    target.favImageDotContainerView = Utils.findRequiredViewAsType(source, R.id.fav_image_dot_container, "field 'favImageDotContainerView'", LinearLayout.class);
    target.recordBarView = Utils.findRequiredViewAsType(source, R.id.record_bar, "field 'recordBarView'", RelativeLayout.class);
    target.recordButtonView = Utils.findRequiredViewAsType(source, R.id.record_button, "field 'recordButtonView'", ImageView.class);
    target.recordLengthView = Utils.findRequiredViewAsType(source, R.id.record_length, "field 'recordLengthView'", TextView.class);
    target.recordTipView = Utils.findRequiredViewAsType(source, R.id.record_tip, "field 'recordTipView'", TextView.class);
    // The EditText itself takes a click listener, so clickContentInputView runs on each tap of the
    // input field, not just when it gains focus.
    view = Utils.findRequiredView(source, R.id.content_input, "field 'contentInputView' and method 'clickContentInputView'");
    target.contentInputView = Utils.castView(view, R.id.content_input, "field 'contentInputView'", EditText.class);
    contentInput = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickContentInputView();
      }
    });
    target.voiceContainerView = Utils.findRequiredViewAsType(source, R.id.voice_container, "field 'voiceContainerView'", LinearLayout.class);
    target.voicePlayButtonView = Utils.findRequiredViewAsType(source, R.id.voice_play_button, "field 'voicePlayButtonView'", ImageView.class);
    target.voiceLengthView = Utils.findRequiredViewAsType(source, R.id.voice_length, "field 'voiceLengthView'", TextView.class);
    target.mediaContainerView = Utils.findRequiredViewAsType(source, R.id.media_container, "field 'mediaContainerView'", MyGridView.class);
    // Tapping vote_container calls the same clickVoteButton as vote_button further down, so both
    // entry points lead to one handler.
    view = Utils.findRequiredView(source, R.id.vote_container, "field 'voteContainerView' and method 'clickVoteButton'");
    target.voteContainerView = Utils.castView(view, R.id.vote_container, "field 'voteContainerView'", FrameLayout.class);
    voteContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoteButton();
      }
    });
    target.voteOpinionContainerView = Utils.findRequiredViewAsType(source, R.id.vote_opinion_container, "field 'voteOpinionContainerView'", LinearLayout.class);
    // Views from here to the end are bound only for clicks: the fragment gets no field for them,
    // and the local field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'clickBackButton'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBackButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_button, "method 'clickPublishButton'");
    publishButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPublishButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.anonymous_button, "method 'clickAnonymousButton'");
    anonymousButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAnonymousButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.emoji_button, "method 'clickEmojiButton'");
    emojiButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEmojiButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.voice_button, "method 'clickVoiceButton'");
    voiceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_button, "method 'clickImageButton'");
    imageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickImageButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.star_button, "method 'clickStarButton'");
    starButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickStarButton();
      }
    });
    // This is the second view wired to clickVoteButton; if that method changes, both
    // vote_container and this button are affected.
    view = Utils.findRequiredView(source, R.id.vote_button, "method 'clickVoteButton'");
    voteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoteButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.voice_content, "method 'clickVoiceContent'");
    voiceContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceContent();
      }
    });
    // The voice delete button has its own handler, separate from clickVoiceContent, which is bound
    // to the voice_content view just above.
    view = Utils.findRequiredView(source, R.id.voice_delete_button, "method 'clickVoiceDeleteButton'");
    voiceDeleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceDeleteButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.vote_close_button, "method 'clickVoteCloseButton'");
    voteCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoteCloseButton();
      }
    });
  }

  /**
   * Clears everything the constructor set; a second call throws because target is already null.
   */
  @Override
  public void unbind() {
    PublishFormFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before any other cleanup, so a repeated call fails at the check above
    // instead of hitting the now-null view fields below.
    this.target = null;

    // Nulling the fragment's view fields drops its references to the old layout; any fragment code
    // that reads these fields after unbind will get null.
    target.anonymousCheckboxView = null;
    target.voiceIconView = null;
    target.addTopicView = null;
    target.emojiBarView = null;
    target.emojiViewPagerView = null;
    target.emojiDotContainerView = null;
    target.favImageBarView = null;
    target.favImageViewPagerView = null;
    target.favImageDotContainerView = null;
    target.recordBarView = null;
    target.recordButtonView = null;
    target.recordLengthView = null;
    target.recordTipView = null;
    target.contentInputView = null;
    target.voiceContainerView = null;
    target.voicePlayButtonView = null;
    target.voiceLengthView = null;
    target.mediaContainerView = null;
    target.voteContainerView = null;
    target.voteOpinionContainerView = null;

    // The anonymous listeners capture target, so each one is removed before its view reference is
    // dropped; otherwise the views would keep the fragment reachable.
    topicButton.setOnClickListener(null);
    topicButton = null;
    contentInput.setOnClickListener(null);
    contentInput = null;
    voteContainer.setOnClickListener(null);
    voteContainer = null;
    backButton.setOnClickListener(null);
    backButton = null;
    publishButton.setOnClickListener(null);
    publishButton = null;
    anonymousButton.setOnClickListener(null);
    anonymousButton = null;
    emojiButton.setOnClickListener(null);
    emojiButton = null;
    voiceButton.setOnClickListener(null);
    voiceButton = null;
    imageButton.setOnClickListener(null);
    imageButton = null;
    starButton.setOnClickListener(null);
    starButton = null;
    voteButton.setOnClickListener(null);
    voteButton = null;
    voiceContent.setOnClickListener(null);
    voiceContent = null;
    voiceDeleteButton.setOnClickListener(null);
    voiceDeleteButton = null;
    voteCloseButton.setOnClickListener(null);
    voteCloseButton = null;
  }
}
