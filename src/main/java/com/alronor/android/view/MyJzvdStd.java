/*
 * Customizes the JzvdStd video player with its own layout and progress drawables, and replaces its
 * switch between normal and fullscreen. Going fullscreen moves this view from its parent into the
 * activity's decor view and pushes the old parent onto Jzvd.CONTAINER_LIST. Going back removes it
 * from the decor view and restores it into the parent on top of that stack, so each return needs
 * an earlier fullscreen call.
 */
package com.alronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.lanvarix.android.R;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.JZUtils;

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
    public void init(Context context) {
        super.init(context);

        // Runs after super.init, so the views of the layout returned by getLayoutId already exist;
        // bottom_seek_progress must be a SeekBar there or the lookup yields null.
        bottomSeekBar = findViewById(R.id.bottom_seek_progress);
        bottomSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.player_seek_progress));
        bottomProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.player_progress));
    }

    @Override
    public void gotoScreenFullscreen() {
        // The parent is read before removeView; afterwards getParent would no longer return it.
        ViewGroup vg = (ViewGroup) this.getParent();
        vg.removeView(this);
        // cloneAJzvd is given the emptied parent, and that parent is pushed so gotoScreenNormal
        // can find it again with getLast.
        cloneAJzvd(vg);
        Jzvd.CONTAINER_LIST.add(vg);

        // MATCH_PARENT inside the decor view makes the player cover the whole window, including
        // the area of the bars hidden below.
        ViewGroup decorView = (ViewGroup) JZUtils.scanForActivity(getContext()).getWindow().getDecorView();
        decorView.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setScreenFullscreen();
        JZUtils.hideStatusBar(getContext());
        JZUtils.hideSystemUI(getContext());
    }

    @Override
    public void gotoScreenNormal() {
        gobakFullscreenTime = System.currentTimeMillis();
        // Reverses gotoScreenFullscreen(): the view leaves the decor view first, then replaces
        // every child of the last container in Jzvd.CONTAINER_LIST.
        ViewGroup decorView = (ViewGroup) JZUtils.scanForActivity(getContext()).getWindow().getDecorView();
        decorView.removeView(this);
        // Clearing the container drops whatever cloneAJzvd left there before this view goes back
        // in.
        Jzvd.CONTAINER_LIST.getLast().removeAllViews();
        Jzvd.CONTAINER_LIST.getLast().addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Popping only after the view has been re-added keeps getLast pointing at the same
        // container for both calls above.
        Jzvd.CONTAINER_LIST.pop();

        setScreenNormal();
        JZUtils.showStatusBar(getContext());
        JZUtils.showSystemUI(getContext());
    }
}
