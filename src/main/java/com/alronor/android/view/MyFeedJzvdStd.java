/*
 * A MyJzvdStd player for feed lists that hides its top bar, bottom bar and bottom progress bar
 * whenever the parent changes control visibility. It turns taps on the video surface into a click
 * callback. setOnClickListener is overridden to store that callback rather than register a normal
 * view click listener. onTouch forwards ACTION_UP on surface_container to the callback and
 * consumes every surface event, so the parent's surface touch handling never runs.
 */
package com.alronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvarix.android.R;

public class MyFeedJzvdStd extends MyJzvdStd {
  private LinearLayout layoutBottom;

  public MyFeedJzvdStd(Context context) {
    super(context);
  }

  public MyFeedJzvdStd(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private View.OnClickListener surfaceClickListener;

  @Override
  public void dissmissControlView() {
    super.dissmissControlView();
    // Hidden in a posted runnable, so it runs after the current call returns and after whatever
    // visibility the parent just set.
    post(() -> bottomProgressBar.setVisibility(GONE));
  }

  @Override
  public void init(Context context) {
    super.init(context);
    // layout_bottom comes from the inherited layout and starts hidden, along with the bottom
    // progress bar.
    layoutBottom = findViewById(R.id.layout_bottom);
    layoutBottom.setVisibility(GONE);
    bottomProgressBar.setVisibility(GONE);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (v.getId() == R.id.surface_container) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        if (surfaceClickListener != null) {
          surfaceClickListener.onClick(v);
        }
      }
      return true;
    } else {
      return super.onTouch(v, event);
    }
  }

  @Override
  public void setAllControlsVisiblity(
      int clarityVisible,
      int topVisible,
      int bottomVisible,
      int centerStartVisible,
      int loadingVisible,
      int bottomProgressVisible,
      int centerVisible) {
    super.setAllControlsVisiblity(
        clarityVisible,
        topVisible,
        bottomVisible,
        centerStartVisible,
        loadingVisible,
        bottomProgressVisible,
        centerVisible);
    // These three are forced to GONE after the parent applies its values, so the arguments affect
    // only the other controls.
    topContainer.setVisibility(GONE);
    bottomContainer.setVisibility(GONE);
    bottomProgressBar.setVisibility(GONE);
  }

  /**
   * Does not call super, so the view itself gets no click listener; the listener fires only from
   * surface ACTION_UP in onTouch.
   */
  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    this.surfaceClickListener = listener;
  }
}
