/*
 * Wires the input bar's layout into an InputBarManager. The constructor looks up each view by
 * resource id in the given source hierarchy and stores it in a field of the target. Nine of those
 * views also get a debouncing click listener that forwards to the matching click method on the
 * target. Those nine views are kept in this object's own fields so that unbind can later detach
 * their listeners. unbind reverses the whole binding by nulling the target's view fields, removing
 * the listeners and dropping the target, and it may run only once.
 */
package com.alronor.android.input;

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

import com.lanvarix.android.R;

/**
 * One instance binds one InputBarManager to one view hierarchy and holds the target and its
 * clickable views from construction until unbind.
 */
public class InputBarManager_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects that it is
   * being called a second time.
   */
  private InputBarManager target;

  /**
   * Each view* field keeps the view that received a click listener, so unbind can still call
   * setOnClickListener(null) on it after the target's own fields have been nulled.
   */
  private View viewPublishButton;

  private View viewCommentInput;

  private View viewAnonymousButton;

  private View viewEmojiButton;

  private View viewVoiceRerecordButton;

  private View viewVoiceButton;

  private View viewImageButton;

  private View viewStarButton;

  private View viewVoiceContent;

  /**
   * source must contain every referenced id with a compatible view class. Utils.findRequiredView
   * and castView throw IllegalStateException, naming the field and method from the description
   * string, when an id is missing or has the wrong type. A layout change that drops or retypes one
   * of these views therefore fails here, at bind time.
   */
  public InputBarManager_ViewBinding(final InputBarManager target, View source) {
    this.target = target;

    // Reused for each clickable view: the view is looked up once as a plain View, cast into the
    // target's typed field, remembered in a view* field and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.publish_button, "field 'publishButtonView' and method 'clickPublishButton'");
    target.publishButtonView = Utils.castView(view, R.id.publish_button, "field 'publishButtonView'", TextView.class);
    viewPublishButton = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been handled, so a rapid double tap reaches clickPublishButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPublishButton();
      }
    });
    // Views without a click handler are fetched and cast in one step and are not remembered here,
    // because unbind only has to null them on the target.
    target.inputContainerView = Utils.findRequiredViewAsType(source, R.id.input_container, "field 'inputContainerView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.comment_input, "field 'commentInputView' and method 'clickCommentInput'");
    target.commentInputView = Utils.castView(view, R.id.comment_input, "field 'commentInputView'", EditText.class);
    viewCommentInput = view;
    // The text field also gets a click listener, so taps on it are routed to clickCommentInput.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCommentInput();
      }
    });
    target.inputImageContainerView = Utils.findRequiredViewAsType(source, R.id.input_image_container, "field 'inputImageContainerView'", LinearLayout.class);
    target.buttonContainerView = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'buttonContainerView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.anonymous_button, "field 'anonymousButtonView' and method 'clickAnonymousButton'");
    target.anonymousButtonView = Utils.castView(view, R.id.anonymous_button, "field 'anonymousButtonView'", LinearLayout.class);
    viewAnonymousButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAnonymousButton();
      }
    });
    // The checkbox is bound on its own, without a listener; taps on the anonymous button bound
    // just above go to clickAnonymousButton.
    target.anonymousCheckboxView = Utils.findRequiredViewAsType(source, R.id.anonymous_checkbox, "field 'anonymousCheckboxView'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.emoji_button, "field 'emojiButtonView' and method 'clickEmojiButton'");
    target.emojiButtonView = Utils.castView(view, R.id.emoji_button, "field 'emojiButtonView'", FrameLayout.class);
    viewEmojiButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEmojiButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.voice_button, "field 'voiceButtonView' and method 'clickVoiceButton'");
    target.voiceButtonView = Utils.castView(view, R.id.voice_button, "field 'voiceButtonView'", RelativeLayout.class);
    viewVoiceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceButton();
      }
    });
    target.voiceDotView = Utils.findRequiredViewAsType(source, R.id.voice_dot, "field 'voiceDotView'", ImageView.class);
    target.voiceIconView = Utils.findRequiredViewAsType(source, R.id.voice_icon, "field 'voiceIconView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.image_button, "field 'imageButtonView' and method 'clickImageButton'");
    target.imageButtonView = Utils.castView(view, R.id.image_button, "field 'imageButtonView'", FrameLayout.class);
    viewImageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickImageButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.star_button, "field 'starButtonView' and method 'clickStarButton'");
    target.starButtonView = Utils.castView(view, R.id.star_button, "field 'starButtonView'", FrameLayout.class);
    viewStarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickStarButton();
      }
    });
    // The emoji and favourite-image panels each get a bar, a ViewPager and a dot container, and
    // the recording views follow; none of these gets a listener here.
    target.emojiBarView = Utils.findRequiredViewAsType(source, R.id.emoji_bar, "field 'emojiBarView'", FrameLayout.class);
    target.emojiViewPagerView = Utils.findRequiredViewAsType(source, R.id.emoji_view_pager, "field 'emojiViewPagerView'", ViewPager.class);
    target.emojiDotContainerView = Utils.findRequiredViewAsType(source, R.id.emoji_dot_container, "field 'emojiDotContainerView'", LinearLayout.class);
    target.favImageBarView = Utils.findRequiredViewAsType(source, R.id.fav_image_bar, "field 'favImageBarView'", FrameLayout.class);
    target.favImageViewPagerView = Utils.findRequiredViewAsType(source, R.id.fav_image_view_pager, "field 'favImageViewPagerView'", ViewPager.class);
    target.favImageDotContainerView = Utils.findRequiredViewAsType(source, R.id.fav_image_dot_container, "field 'favImageDotContainerView'", LinearLayout.class);
    target.recordBarView = Utils.findRequiredViewAsType(source, R.id.record_bar, "field 'recordBarView'", FrameLayout.class);
    target.recordPreBarView = Utils.findRequiredViewAsType(source, R.id.record_pre_bar, "field 'recordPreBarView'", RelativeLayout.class);
    target.recordButtonView = Utils.findRequiredViewAsType(source, R.id.record_button, "field 'recordButtonView'", ImageView.class);
    target.recordLengthView = Utils.findRequiredViewAsType(source, R.id.record_length, "field 'recordLengthView'", TextView.class);
    target.recordTipView = Utils.findRequiredViewAsType(source, R.id.record_tip, "field 'recordTipView'", TextView.class);
    target.recordFinishBarView = Utils.findRequiredViewAsType(source, R.id.record_finish_bar, "field 'recordFinishBarView'", RelativeLayout.class);
    // voice_content gets a listener, while the play button, length and status views bound right
    // after it are not clickable through this binding.
    view = Utils.findRequiredView(source, R.id.voice_content, "field 'voiceContentView' and method 'clickVoiceContent'");
    target.voiceContentView = Utils.castView(view, R.id.voice_content, "field 'voiceContentView'", RelativeLayout.class);
    viewVoiceContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceContent();
      }
    });
    target.voicePlayButtonView = Utils.findRequiredViewAsType(source, R.id.voice_play_button, "field 'voicePlayButtonView'", ImageView.class);
    target.voiceLengthView = Utils.findRequiredViewAsType(source, R.id.voice_length, "field 'voiceLengthView'", TextView.class);
    target.voiceStatusView = Utils.findRequiredViewAsType(source, R.id.voice_status, "field 'voiceStatusView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.voice_rerecord_button, "field 'voiceRerecordButtonView' and method 'clickVoiceRerecordButton'");
    target.voiceRerecordButtonView = Utils.castView(view, R.id.voice_rerecord_button, "field 'voiceRerecordButtonView'", TextView.class);
    viewVoiceRerecordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceRerecordButton();
      }
    });
  }

  /**
   * Call this once, when the views go away; a second call finds target null and throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    InputBarManager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so that the check above fails on every later call; the rest of
    // the method works through the local copy.
    this.target = null;

    // Nulling the view fields lets the hierarchy be collected while the InputBarManager lives on;
    // code in the target that reads these fields after unbind will see null.
    target.publishButtonView = null;
    target.inputContainerView = null;
    target.commentInputView = null;
    target.inputImageContainerView = null;
    target.buttonContainerView = null;
    target.anonymousButtonView = null;
    target.anonymousCheckboxView = null;
    target.emojiButtonView = null;
    target.voiceButtonView = null;
    target.voiceDotView = null;
    target.voiceIconView = null;
    target.imageButtonView = null;
    target.starButtonView = null;
    target.emojiBarView = null;
    target.emojiViewPagerView = null;
    target.emojiDotContainerView = null;
    target.favImageBarView = null;
    target.favImageViewPagerView = null;
    target.favImageDotContainerView = null;
    target.recordBarView = null;
    target.recordPreBarView = null;
    target.recordButtonView = null;
    target.recordLengthView = null;
    target.recordTipView = null;
    target.recordFinishBarView = null;
    target.voiceContentView = null;
    target.voicePlayButtonView = null;
    target.voiceLengthView = null;
    target.voiceStatusView = null;
    target.voiceRerecordButtonView = null;

    // Each anonymous listener holds the target, so leaving the listeners on views that outlive the
    // binding would keep the InputBarManager reachable and let a late click call into it after
    // unbind.
    viewPublishButton.setOnClickListener(null);
    viewPublishButton = null;
    viewCommentInput.setOnClickListener(null);
    viewCommentInput = null;
    viewAnonymousButton.setOnClickListener(null);
    viewAnonymousButton = null;
    viewEmojiButton.setOnClickListener(null);
    viewEmojiButton = null;
    viewVoiceButton.setOnClickListener(null);
    viewVoiceButton = null;
    viewImageButton.setOnClickListener(null);
    viewImageButton = null;
    viewStarButton.setOnClickListener(null);
    viewStarButton = null;
    viewVoiceContent.setOnClickListener(null);
    viewVoiceContent = null;
    viewVoiceRerecordButton.setOnClickListener(null);
    viewVoiceRerecordButton = null;
  }
}
