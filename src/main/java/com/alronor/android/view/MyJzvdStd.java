package com.alronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.lanvarix.android.R;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.v;

public class MyJzvdStd extends JzvdStd {

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private SeekBar bottomSeekBar;

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_my_std;
    }

    @Override
    public void a(Context context) {
        super.a(context);

        bottomSeekBar = findViewById(R.id.bottom_seek_progress);
        bottomSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.player_seek_progress));
        V.setProgressDrawable(context.getResources().getDrawable(R.drawable.player_progress));
    }

    @Override
    public void g() {
        // Moves this player out of its current parent into the window's decor view. A view can
        // have only one parent, so it is removed before it is added again.
        ViewGroup vg = (ViewGroup) this.getParent();
        vg.removeView(this);
        a(vg);
        Jzvd.L.add(vg);

        ViewGroup decorView = (ViewGroup) v.f(getContext()).getWindow().getDecorView();
        // Fills the whole window before switching to the fullscreen screen state.
        decorView.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setScreenFullscreen();
        v.c(getContext());
        v.d(getContext());
    }

    @Override
    public void h() {
        i = System.currentTimeMillis();
        // Reverses g(): the view leaves the decor view first, then replaces every child of the
        // last container in Jzvd.L.
        ViewGroup decorView = (ViewGroup) v.f(getContext()).getWindow().getDecorView();
        decorView.removeView(this);
        Jzvd.L.getLast().removeAllViews();
        Jzvd.L.getLast().addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Jzvd.L.pop();

        setScreenNormal();
        v.g(getContext());
        v.h(getContext());
    }
}
