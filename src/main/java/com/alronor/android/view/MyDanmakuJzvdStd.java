/*
 * Same player as MyJzvdStd, except that it inflates jz_layout_my_danmaku_std, so all behaviour
 * comes from the parent class.
 */
package com.alronor.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvarix.android.R;

public class MyDanmakuJzvdStd extends MyJzvdStd {
  public MyDanmakuJzvdStd(Context context) {
    super(context);
  }

  public MyDanmakuJzvdStd(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public int getLayoutId() {
    return R.layout.jz_layout_my_danmaku_std;
  }
}
