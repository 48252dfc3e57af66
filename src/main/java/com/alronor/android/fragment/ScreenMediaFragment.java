/*
 * Shows a full-screen, swipeable viewer for a list of images and videos passed in as fragment
 * arguments. Opening and closing animate from and back to the spots the items held on the calling
 * screen. onViewCreated decodes the arguments and hands the list to MediaPagerAdapter. The adapter
 * inflates and caches one layout per position, wraps it in a PagerItemTag, and binds it as an
 * image page or a video page. Video pages that belong to a feed also load danmaku from the server
 * and post new danmaku or comments through DanmakuKeyboardDialog. pendingIndex is shared between
 * setup and the bind methods so that only the starting page plays the animated entrance.
 */
package com.alronor.android.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.context.AppContext;
import app.resources.base.network.HttpRequest;
import app.resources.base.util.NetworkUtils;
import base.core.android.util.ReflectUtils;
import app.resources.view.ViewInflater;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.animation.ViewPosition;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.ActionCallback;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.bean.BarrageBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.MediaMetaBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.danmu.DanmuItem;
import com.alronor.android.danmu.DanmuView;
import com.alronor.android.danmu.DisplayUtil;
import com.alronor.android.danmu.TextMeasure;
import com.alronor.android.dialog.DanmakuKeyboardDialog;
import com.alronor.android.dialog.ShareBlackDialog;
import com.alronor.android.imageupload.FavImageStore;
import com.alronor.android.loader.LongImageLoader;
import com.alronor.android.loader.ProgressImageLoader;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.util.BitmapUtils;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.FileUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.ScreenUtils;
import com.alronor.android.view.MyJzvdStd;
import com.alronor.base.fragment.BaseFragment;
import com.alronor.base.model.ListModel;
import com.alronor.base.model.StringModel;
import com.lanvarix.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全屏的媒体页面，类似微信中的朋友圈全图浏览
 * Media 可以是图片组，视频
 */
public class ScreenMediaFragment extends BaseFragment {
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    TextView indicator;
    /**
     * Created once in onViewCreated. isFinishable reads its layout cache to find the page being
     * closed.
     */
    private MediaPagerAdapter adapter;
    // 所有多媒体的列表
    private List<MediaMetaBean> medias;
    // 媒体在原页面中的位置，用于进出场动画
    private List<ViewPosition> positionRects = new ArrayList<>();
    // 发送评论，弹幕
    DanmakuKeyboardDialog danmakuKeyboardDialog;
    // 视频所属的Feed对象
    private UgcFeedBean feed;

    /**
     * Fills positionRects from the "extra_positions" string list, one packed ViewPosition per
     * media index. With no argument the list stays empty, and every entrance or exit animation
     * that needs a source rectangle is then skipped.
     */
    private void loadPositionRects() {
        List<String> list = getStringListArg("extra_positions");
        if (list != null) {
            for (String s : list) {
                positionRects.add(ViewPosition.unpack(s));
            }
        }
    }

    // 初始显示的位置，进场动画结束后置为-1
    private int pendingIndex = -1;

    /**
     * Releases all players only when the starting page is a video and pendingIndex still holds it.
     * The bind methods reset pendingIndex to -1 once they start that page's entrance animation. A
     * negative or out-of-range index, or an image page, leaves playback alone.
     */
    private void stopCurrentVideo() {
        if (medias != null && pendingIndex >= 0 && pendingIndex < medias.size()) {
            MediaMetaBean meta = medias.get(pendingIndex);
            if (TextUtils.equals(meta.type, "video")) {
                Jzvd.releaseAllVideos();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_screen_media;
    }

    /**
     * Shows message in the custom danmaku tip layout, centered, for a short time. The two-argument
     * showToast and showToastRes used elsewhere are inherited, not defined here.
     */
    private void showToast(String message) {
        View customView = ViewInflater.inflate(getContext(), R.layout.toast_danmaku_tip);
        TextView text = customView.findViewById(R.id.text);
        text.setText(message);

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);
        toast.show();
    }

    /**
     * Starts the close sequence and returns true on every path. It first stops every video. Then
     * it acts on the current page. A visible image cover runs its exit animation toward the page's
     * source rectangle and fades the background. A video page hides the player controls and the
     * danmaku and runs the exit animation on the thumbnail. In both of these cases
     * PagerItemTag.positionListener finishes the activity when the animation reaches 0. With no
     * source rectangle or cached layout, or for any other page, it fades and finishes at once.
     */
    @Override
    public boolean isFinishable() {
        Jzvd.releaseAllVideos();

        // 使用PagerAdapter的Cache
        int currentPosition = viewPager.getCurrentItem();
        if (currentPosition >= 0 && currentPosition < positionRects.size()) {
            ViewPosition centerRect = positionRects.get(currentPosition);
            FrameLayout currentFrame = adapter.getCachedLayout(currentPosition);
            if (currentFrame != null) {
                // 图片模式，关闭
                GestureImageView cover = currentFrame.findViewById(R.id.cover);
                if (cover.getVisibility() == View.VISIBLE) {
                    // The exit target is set to this page's source rectangle before exit(true)
                    // animates toward it.
                    cover.getPositionAnimator().update(centerRect);
                    cover.getPositionAnimator().exit(true);
                    animateBackground(255, 0);
                    return true;
                }
                // 视频模式，关闭
                if (medias != null && currentPosition < medias.size()
                        && TextUtils.equals(medias.get(currentPosition).type, "video")) {
                    MyJzvdStd video = currentFrame.findViewById(R.id.video);
                    video.startButton.setVisibility(View.GONE);
                    video.bottomContainer.setVisibility(View.GONE);
                    video.progressBar.setVisibility(View.GONE);
                    GestureImageView videoCover = (GestureImageView) video.thumbImageView;
                    videoCover.getPositionAnimator().update(centerRect);
                    videoCover.getPositionAnimator().exit(true);
                    // 隐藏弹幕
                    DanmuView danmaku = currentFrame.findViewById(R.id.danmaku);
                    danmaku.hide();
                    return true;
                }
            }
        }
        animateBackground(255, 0);
        // Zero animation resources turn off the window transition for this finish.
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        return true;
    }

    /**
     * 点击返回按钮
     */
    @OnClick(R.id.back_button)
    void clickBackButton() {
        // The boolean result is ignored; isFinishable performs the whole close itself.
        isFinishable();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded, and only after the send button has created a
        // dialog. danmakuKeyboardDialog always refers to the most recent one.
        if (resultCode == Activity.RESULT_OK
                && danmakuKeyboardDialog != null) {
            danmakuKeyboardDialog.handleActivityResult(requestCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the active Jzvd player along with the fragment; onResume below resumes it.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        String mediaText = getStringArg("extra_medias");
        // The anonymous TypeToken subclass keeps the generic List<MediaMetaBean> type for Gson.
        // This field is later used by the indicator and by video counting, while the adapter keeps
        // its own copy of the list.
        medias = new Gson().fromJson(mediaText, new TypeToken<List<MediaMetaBean>>() {
        }.getType());
        feed = (UgcFeedBean) getSerializableArg("extra_feed");
        loadPositionRects();
        adapter = new MediaPagerAdapter(medias);

        // pendingIndex must hold the starting page before pages are bound. Each bind compares its
        // position with it to decide on the animated entrance.
        pendingIndex = getIntArg("extra_index");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pendingIndex);
        // The "n / total" indicator is written only when there are two or more items; with one
        // item the view keeps its layout text.
        if (medias.size() >= 2) {
            updateIndicator(pendingIndex);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (medias.size() >= 2) {
                    updateIndicator(position);
                }
                // 停止播放，播放当前视频
                Jzvd.goOnPlayOnPause();
                // Pausing first and then starting the new page's player keeps a single video
                // running. playVideoAt does nothing for image pages or pages not yet cached.
                adapter.playVideoAt(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        stopCurrentVideo();

        // view pager非透明
        animateBackground(0, 255);

    }

    /**
     * 获取当前是第几个视频
     */
    private int getVideoIndex(int currentIndex) {
        // Counts the videos at positions 0 through currentIndex, starting from -1, which gives the
        // zero-based rank of a video among the videos. For [image, video, image, video], index 3
        // gives 1 and index 1 gives 0. A position with no video at or before it gives -1. The
        // result is sent to the server as videoIndex.
        int index = -1;
        for (int i = 0; i <= currentIndex; i++) {
            String type = medias.get(i).type;
            if (TextUtils.equals(type, "video")) {
                index++;
            }
        }
        return index;
    }

    /**
     * Shows a one-based position; position 0 of 5 items reads "1 / 5".
     */
    private void updateIndicator(int position) {
        indicator.setText((position + 1) + " / " + medias.size());
    }

    /**
     * Animates the root background between two alpha levels of black over 1000 ms, slowing toward
     * the end. Updates that arrive after the view is gone are skipped.
     */
    private void animateBackground(int start, int end) {
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(start, end);
        alphaAnimator.setDuration(1000);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                String hexValue = Integer.toHexString(value);
                // Alpha is formatted as two hex digits in an ARGB string. For example, 10 gives
                // "a", padded to "0a", and so "#0a000000". Values from 16 to 255 already have two
                // digits.
                if (hexValue.length() == 1) {
                    hexValue = "0" + hexValue;
                }
                View view = getView();
                if (view != null) {
                    String colorString = "#" + hexValue + "000000";
                    view.setBackgroundColor(Color.parseColor(colorString));
                }
            }
        });
        alphaAnimator.start();
    }

    /**
     * Holds the views of one pager page, bound from root by ButterKnife. It is stored as the
     * root's tag so the adapter can reuse it for that layout. The image cover and the video
     * thumbnail both report their position animation to positionListener.
     */
    public class PagerItemTag {
        // 图片
        public GestureImageView cover;
        public SubsamplingScaleImageView longCover;
        public ProgressBar progress;
        public View loading;
        // 视频
        public MyJzvdStd video;

        // 图片，视频
        public FrameLayout starButton;
        public FrameLayout downloadImgButton;
        public RelativeLayout videoActionBar;
        public FrameLayout downloadButton;
        public FrameLayout shareButton;
        public FrameLayout sendDanmakuButton;
        public CheckBox danmakuCheckbox;
        public TextView danmakuButtonText;
        public View root;
        /**
         * Package-private, unlike the other fields; the binding class in this package still
         * assigns it.
         */
        DanmuView danmakuView;

        /**
         * positionListener is a field initializer, so it has already been assigned when this body
         * attaches it. video.thumbImageView is cast to GestureImageView, so the player layout must
         * use that view type for its thumbnail.
         */
        public PagerItemTag(View root) {
            this.root = root;
            ButterKnife.bind(this, root);

            cover.getPositionAnimator().addPositionUpdateListener(positionListener);
            GestureImageView videoCover = (GestureImageView) video.thumbImageView;
            videoCover.getPositionAnimator().addPositionUpdateListener(positionListener);
        }

        /**
         * Finishes the activity once an exit animation has fully returned to its source, that is,
         * position 0 while leaving. For an image it then hides the cover, removes its click
         * handler, turns off gestures and resets the animator state; a video gets the same steps
         * on its thumbnail. Any other update on an image page just keeps the cover visible. A
         * detached fragment skips the finish.
         */
        public ViewPositionAnimator.PositionUpdateListener positionListener = new ViewPositionAnimator.PositionUpdateListener() {
            @Override
            public void onPositionUpdate(float position, boolean isLeaving) {
                if (cover.getVisibility() == View.VISIBLE) {
                    boolean goneNow = position == 0 && isLeaving;
                    cover.setVisibility(goneNow ? View.INVISIBLE : View.VISIBLE);
                    // 关闭页面
                    if (goneNow) {
                        cover.setOnClickListener(null);
                        cover.getController().getSettings().disableGestures();
                        cover.getPositionAnimator().setState(0f, false, false);
                        if (getActivity() != null) {
                            getActivity().finish();
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }
                } else if (video.getVisibility() == View.VISIBLE) {
                    boolean goneNow = position == 0 && isLeaving;
                    if (goneNow) {
                        GestureImageView videoCover = (GestureImageView) video.thumbImageView;
                        videoCover.setOnClickListener(null);
                        videoCover.getController().getSettings().disableGestures();
                        videoCover.getPositionAnimator().setState(0f, false, false);
                        if (getActivity() != null) {
                            getActivity().finish();
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }
                }
            }
        };
    }

    /**
     * Works on a copy of the list it is given, so a null list gives zero pages. layoutCache keeps
     * every layout it inflates, keyed by position, and nothing here clears it.
     */
    private class MediaPagerAdapter extends PagerAdapter {
        private List<MediaMetaBean> medias = new ArrayList<>();
        private Map<Integer, FrameLayout> layoutCache = new HashMap<>();

        public MediaPagerAdapter(List<MediaMetaBean> items) {
            if (items != null) {
                medias.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return medias.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MediaMetaBean meta = medias.get(position);
            FrameLayout root;
            PagerItemTag tag;
            // A cached page reuses its layout and PagerItemTag but is still rebound below. So its
            // image is requested again and its entrance logic runs again each time the page is
            // instantiated.
            if (layoutCache.containsKey(position)) {
                root = layoutCache.get(position);
                tag = (PagerItemTag) root.getTag();
            } else {
                root = (FrameLayout) ViewInflater.inflate(container, R.layout.pager_item_media);
                tag = new PagerItemTag(root);
                root.setTag(tag);

                // 缓存起来，便于切换其他页面
                layoutCache.put(position, root);
            }
            // An item whose type is neither "image" nor "video", or whose matching bean is null,
            // is added with whatever state its layout already has.
            if (TextUtils.equals(meta.type, "image") && meta.imageBean != null) {
                bindImageItem(tag, meta.imageBean, position);
            } else if (TextUtils.equals(meta.type, "video") && meta.videoBean != null) {
                bindVideoItem(tag, meta.videoBean, position);
            }
            container.addView(root);
            // The root itself is the page key, and isViewFromObject compares it by identity.
            return root;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; the layout stays cached for the next instantiateItem at this
            // position.
            if (layoutCache.containsKey(position)) {
                container.removeView(layoutCache.get(position));
            }
        }

        public FrameLayout getCachedLayout(int position) {
            if (layoutCache.containsKey(position)) {
                return layoutCache.get(position);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * Starts the player of the page at currentPosition when that page is a video with metadata
         * and its layout is cached. Out-of-range positions and image pages are ignored.
         */
        public void playVideoAt(int currentPosition) {
            if (currentPosition >= 0 && currentPosition < medias.size()) {
                MediaMetaBean meta = medias.get(currentPosition);
                if (TextUtils.equals(meta.type, "video")
                        && meta.videoBean != null
                        && layoutCache.containsKey(currentPosition)) {
                    FrameLayout layout = layoutCache.get(currentPosition);
                    PagerItemTag tag = (PagerItemTag) layout.getTag();
                    tag.video.startVideo();
                }
            }
        }
    }

    /**
     * Sets up a page as an image page, loads the picture with a loader chosen by its size, runs
     * the entrance, and wires the close, favorite and download taps. There are three size cases.
     * Either side over 6000 px uses the tiled longCover together with the loading view. A picture
     * taller than the screen, narrower than it and under 6000 high fills the width from the top.
     * Everything else loads normally into cover with the progress bar.
     */
    private void bindImageItem(PagerItemTag tag, ImageMetaBean imageMetaBean, int position) {
        tag.cover.setVisibility(View.VISIBLE);
        tag.progress.setVisibility(View.VISIBLE);
        tag.loading.setVisibility(View.GONE);
        tag.video.setVisibility(View.GONE);
        tag.starButton.setVisibility(View.VISIBLE);
        tag.downloadImgButton.setVisibility(View.VISIBLE);
        tag.videoActionBar.setVisibility(View.GONE);
        tag.danmakuView.setVisibility(View.GONE);

        // 超大图片
        if (imageMetaBean.width > 6000
                || imageMetaBean.height > 6000) {
            // On a 1080 x 1920 screen an 800 x 7000 image lands here because its height is over
            // 6000.
            tag.cover.setVisibility(View.GONE);
            tag.longCover.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH);
            LongImageLoader loader = new LongImageLoader(tag.longCover,
                    tag.loading);
            loader.load(imageMetaBean, options);
        } else if (imageMetaBean.height > ScreenUtils.getScreenHeight(getContext())
                && imageMetaBean.height < 6000
                && imageMetaBean.width < ScreenUtils.getScreenWidth(getContext())) {
            // On a 1080 x 1920 screen a 720 x 3000 image lands here. A 1080 x 3000 image falls to
            // the normal branch because its width is not below 1080.
            tag.cover.setVisibility(View.VISIBLE);
            tag.longCover.setVisibility(View.GONE);

            // Fit.OUTSIDE with top gravity fills the viewport width and shows the top of the tall
            // image first.
            tag.cover.getController().getSettings().setFillViewport(true);
            tag.cover.getController().getSettings().setGravity(Gravity.TOP);
            tag.cover.getController().getSettings().setFitMethod(Settings.Fit.OUTSIDE);

            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH);
            ProgressImageLoader loader = new ProgressImageLoader(tag.cover,
                    tag.progress);
            loader.load(imageMetaBean.imageUrl, options);
        }
        // 正常模式
        else {
            tag.cover.setVisibility(View.VISIBLE);
            tag.longCover.setVisibility(View.GONE);

            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH);
            ProgressImageLoader loader = new ProgressImageLoader(tag.cover,
                    tag.progress);
            loader.load(imageMetaBean.imageUrl, options);
        }

        // The favorite state is read from FavImageStore each time the page is bound.
        tag.starButton.setSelected(FavImageStore.isFavorite(imageMetaBean));
        // 从原始位置进入
        if (position >= 0 && position < positionRects.size() && tag.cover.getVisibility() == View.VISIBLE) {
            // Only pages whose cover is visible animate, so the tiled view never does. The
            // starting page enters animated from its source rectangle and clears pendingIndex, so
            // no later page animates. Other pages are placed without animation.
            ViewPosition fromRect = positionRects.get(position);
            if (pendingIndex == position) {
                tag.cover.getPositionAnimator().enter(fromRect, pendingIndex == position);
                pendingIndex = -1;
            } else {
                tag.cover.getPositionAnimator().enter(fromRect, false);
            }
        }

        // 点击关闭时，如果当前是图片，则是原地淡出
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFinishable();
                animateBackground(255, 0);
            }
        };
        // The same listener goes on root, cover and longCover, so a tap anywhere on an image page
        // closes it through isFinishable.
        tag.root.setOnClickListener(closeListener);
        tag.cover.setOnClickListener(closeListener);
        tag.longCover.setOnClickListener(closeListener);

        tag.starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the favorite: a stored image is removed, any other is saved. The button
                // state and toast change only inside the store's callback.
                if (FavImageStore.isFavorite(imageMetaBean)) {
                    // 点击收藏，商店中有，则删除
                    FavImageStore.removeImage(imageMetaBean, new ActionCallback() {
                        @Override
                        public void call() {
                            tag.starButton.setSelected(false);
                            Toast.makeText(AppContext.getContext(), R.string.toast_fav_image_remove_success, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // 点击收藏，商店中没有，则添加
                    FavImageStore.saveImage(imageMetaBean, new ActionCallback() {
                        @Override
                        public void call() {
                            tag.starButton.setSelected(true);
                            Toast.makeText(AppContext.getContext(), R.string.toast_fav_image_success, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        // Saves into a download file named after the current time in milliseconds with a .jpg
        // extension.
        tag.downloadImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = imageMetaBean.imageUrl;
                Log.d("ScreenMediaFragment", "onClick: " + url);
                DownloadTask downloadTask = new DownloadTask(url,
                        FileUtils.getDownloadFile(System.currentTimeMillis() + ".jpg"));
                downloadTask.execute();
            }
        });
    }

    /**
     * Sets up a page as a video: it hides the image views, prepares a looping player with the
     * cover as thumbnail, and starts it only on the current page. It then runs the entrance on the
     * thumbnail. Danmaku, the send button and sharing are shown only when a feed was passed in.
     */
    private void bindVideoItem(PagerItemTag tag, final VideoMetaBean videoMetaBean, final int position) {
        tag.cover.setVisibility(View.GONE);
        tag.longCover.setVisibility(View.GONE);
        tag.progress.setVisibility(View.GONE);
        tag.loading.setVisibility(View.GONE);
        tag.video.setVisibility(View.VISIBLE);
        tag.starButton.setVisibility(View.GONE);
        tag.downloadImgButton.setVisibility(View.GONE);
        tag.videoActionBar.setVisibility(View.VISIBLE);
        //  图片的点击事件会影响视频的点击事件
        tag.root.setOnClickListener(null);

        JZDataSource dataSource = new JZDataSource(videoMetaBean.videoUrl, "");
        // 循环播放
        dataSource.looping = true;
        GlideUtils.loadDarkImage(getContext(), videoMetaBean.coverUrl, tag.video.thumbImageView);
        // setUp gives the player its looping source, which startVideo below and playVideoAt later
        // depend on.
        tag.video.setUp(dataSource, Jzvd.SCREEN_NORMAL);

        // 只有当前页面才播放视频
        if (position == viewPager.getCurrentItem()) {
            // Other video pages wait for onPageSelected to call playVideoAt.
            tag.video.startVideo();
        }

        // 从原始位置进入
        if (position >= 0 && position < positionRects.size()) {
            // Same entrance rule as image pages, applied to the thumbnail: only the page equal to
            // pendingIndex animates, and it then clears pendingIndex.
            ViewPosition fromRect = positionRects.get(position);
            if (pendingIndex == position) {
                GestureImageView videoCover = (GestureImageView) tag.video.thumbImageView;
                videoCover.getPositionAnimator().enter(fromRect, pendingIndex == position);
                pendingIndex = -1;
            } else {
                GestureImageView videoCover = (GestureImageView) tag.video.thumbImageView;
                videoCover.getPositionAnimator().enter(fromRect, false);
            }
        }

        // feed must be set here, because bindDanmakuControls and shareFeed both read its fields.
        if (feed != null) {
            tag.danmakuView.setVisibility(View.VISIBLE);
            tag.sendDanmakuButton.setVisibility(View.VISIBLE);
            tag.shareButton.setVisibility(View.VISIBLE);

            // 加载弹幕
            bindDanmakuControls(tag, position);

            tag.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a cover URL, the share dialog opens only after Glide delivers the cover
                    // and it is turned into a bitmap; only the ready callback is handled, so if
                    // the load fails no dialog opens. Without a cover URL it shares with no
                    // bitmap.
                    if (!TextUtils.isEmpty(videoMetaBean.coverUrl)) {
                        GlideUtils.loadInto(getContext(), videoMetaBean.coverUrl, new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                                shareFeed(feed, bitmap);
                            }
                        });
                    } else {
                        shareFeed(feed, null);
                    }
                }
            });

            // 弹幕
            if (videoMetaBean.height > 0 && videoMetaBean.width > 0 && videoMetaBean.width > videoMetaBean.height) {
                // A landscape video, with both sides known and wider than tall, gets a 250 dp
                // danmaku area. Portrait, square or unknown sizes get 150 dp. The cast requires
                // the danmaku view's parent to be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tag.danmakuView.getLayoutParams();
                params.height = (int) DisplayUtil.dpToPx(250);
                tag.danmakuView.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tag.danmakuView.getLayoutParams();
                params.height = (int) DisplayUtil.dpToPx(150);
                tag.danmakuView.setLayoutParams(params);
            }
        } else {
            tag.danmakuView.setVisibility(View.GONE);
            tag.sendDanmakuButton.setVisibility(View.GONE);
            tag.shareButton.setVisibility(View.GONE);
        }

        // 下载
        tag.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video file name is the current time in milliseconds with no extension.
                String url = videoMetaBean.videoUrl;
                DownloadTask downloadTask = new DownloadTask(url,
                        FileUtils.getDownloadFile(System.currentTimeMillis() + ""));
                downloadTask.execute();
            }
        });
    }

    /**
     * Syncs the danmaku toggle with the saved preference, wires the send button to a
     * DanmakuKeyboardDialog, and requests the existing danmaku for this video. The checkbox shows
     * or hides the danmaku view and also decides what the dialog posts. When checked it sends
     * danmaku stamped with the playback time; when unchecked it sends a plain comment on the feed.
     * It reads feed.id, so it is called only when feed is set.
     */
    private void bindDanmakuControls(PagerItemTag tag, final int position) {
        tag.danmakuCheckbox.setChecked(AppPreferences.isShowDanmu());
        if (AppPreferences.isShowDanmu()) {
            tag.danmakuView.show();
            tag.danmakuButtonText.setText(R.string.send_danmu);
        } else {
            tag.danmakuView.hide();
            tag.danmakuButtonText.setText(R.string.send_comment);
        }
        // Each change is also saved to the preference, so pages bound later start in the same
        // mode.
        tag.danmakuCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tag.danmakuView.show();
                    AppPreferences.setShowDanmu(true);
                    tag.danmakuButtonText.setText(R.string.send_danmu);
                } else {
                    tag.danmakuView.hide();
                    AppPreferences.setShowDanmu(false);
                    tag.danmakuButtonText.setText(R.string.send_comment);
                }
            }
        });
        tag.sendDanmakuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap builds a new dialog and replaces the field, so onActivityResult
                // reaches the latest one.
                danmakuKeyboardDialog = new DanmakuKeyboardDialog(ScreenMediaFragment.this,
                        new DanmakuKeyboardDialog.PublishListener() {
                            @Override
                            public void onPublish(String message, String fontColor) {
                                if (tag.danmakuCheckbox.isChecked()) {
                                    // The cast applies before the division, so 65432 ms of
                                    // playback becomes 65 seconds.
                                    submitDanmaku(tag.danmakuView, position, message, fontColor,
                                            (int) tag.video.getCurrentPositionWhenPlaying() / 1000, null);
                                } else {
                                    submitComment(message, null);
                                }
                            }

                            @Override
                            public void onImageSelected(final ImageMetaBean imageMetaBean) {
                                if (tag.danmakuCheckbox.isChecked()) {
                                    submitDanmaku(tag.danmakuView, position, "", "",
                                            (int) tag.video.getCurrentPositionWhenPlaying() / 1000, imageMetaBean);
                                } else {
                                    submitComment("", imageMetaBean);
                                }
                            }
                        });
                danmakuKeyboardDialog.show();
            }
        });
        // 显示弹幕
        HttpRequest<ListModel<BarrageBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        // Logged-in and anonymous users read from different endpoints. videoIndex selects which
        // video of the feed the danmaku belong to.
        request.setUrl(
                AppPreferences.isLoggedIn() ?
                        "https://api.service.example/app/api/barrage/all"
                        : "https://api.service.example/app/anon/barrage/all");
        request.addParam("articleId", String.valueOf(feed.id));
        request.addParam("videoIndex", String.valueOf(getVideoIndex(position)));
        request.setType(new TypeToken<ListModel<BarrageBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ListModel<BarrageBean>>() {
            @Override
            public void onResponse(ListModel<BarrageBean> response) {
                if (!isAdded()) {
                    return;
                }
                // Code 0 with data means success. An entry with an image URL becomes an image
                // danmu; otherwise, an entry with text becomes a text danmu; entries with neither
                // are dropped. startFromTime arrives in seconds and is stored in milliseconds, so
                // 12 becomes 12000.
                if (response != null && response.getCode() == 0 && response.getData() != null) {
                    List<DanmuItem> list = new ArrayList<>();
                    for (BarrageBean bean : response.getData()) {
                        if (bean.imageInfo != null && !TextUtils.isEmpty(bean.imageInfo.imageUrl)) {
                            list.add(new DanmuItem(bean, bean.imageInfo, bean.startFromTime * 1000));
                        } else if (!TextUtils.isEmpty(bean.content)) {
                            list.add(new DanmuItem(bean, bean.content, bean.fontColor, bean.startFromTime * 1000));
                        }
                    }
                    // The danmaku view asks the player for its current position to time each item.
                    tag.danmakuView.setDanmusAndPlay(list,
                            new DanmuView.DanmuPositionProvider() {
                                @Override
                                public long getCurrentPosition() {
                                    return tag.video.getCurrentPositionWhenPlaying();
                                }
                            });
                    tag.danmakuView.setDanmuClickListener(new DanmuView.DanmuClickListener() {
                        @Override
                        public void onDanmuClick(DanmuItem danmuItem) {
                            showDanmakuActionToast(danmuItem);
                        }
                    });
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are ignored, and no message is shown.
                if (!isAdded()) {
                    return;
                }
            }
        });
        request.send();
    }

    /**
     * Shows a centered toast with actions for a tapped danmu: report and like for every danmu,
     * plus a favorite star and preview for image danmaku. Image danmaku use a 250 x 80 dp box.
     * Text danmaku show the text in its own color, in a box as wide as the text at 13 dp plus 140
     * dp, capped at 290 dp. Where dpToPx returns its argument unchanged, text 120 px wide gives
     * min(290, 260) = 260.
     */
    private void showDanmakuActionToast(final DanmuItem danmuItem) {
        View customView = ViewInflater.inflate(getContext(), R.layout.toast_danmaku_action);
        RelativeLayout container = customView.findViewById(R.id.container);
        LinearLayout reportButton = customView.findViewById(R.id.report_button);
        LinearLayout starButton = customView.findViewById(R.id.star_button);
        final ImageView starIcon = customView.findViewById(R.id.star_icon);
        LinearLayout likeButton = customView.findViewById(R.id.like_button);
        final ImageView likeIcon = customView.findViewById(R.id.like_icon);
        TextView title = customView.findViewById(R.id.title);
        ImageView image = customView.findViewById(R.id.image);

        if (danmuItem.image != null) {
            ImageMetaBean imageMetaBean = danmuItem.image;
            starButton.setVisibility(View.VISIBLE);
            starIcon.setSelected(FavImageStore.isFavorite(imageMetaBean));
            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This star only saves; unlike the page's star button it never removes.
                    FavImageStore.saveImage(danmuItem.image, new ActionCallback() {
                        @Override
                        public void call() {
                            starIcon.setSelected(true);
                        }
                    });
                }
            });
            image.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(getContext(), imageMetaBean.imageUrl, image);
            container.setLayoutParams(new FrameLayout.LayoutParams((int) DisplayUtil.dpToPx(250),
                    (int) DisplayUtil.dpToPx(80)));
        } else {
            starButton.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText(danmuItem.text);
            // parseColor throws IllegalArgumentException for a color string it cannot read, so the
            // danmu's fontColor must be a valid color.
            title.setTextColor(Color.parseColor(danmuItem.fontColor));
            int textWidth = (int) (TextMeasure.measureWidthWithSize(danmuItem.text, DisplayUtil.dpToPx(13))
                    + DisplayUtil.dpToPx(140));
            int width = Math.min((int) DisplayUtil.dpToPx(290), textWidth);
            container.setLayoutParams(new FrameLayout.LayoutParams(width, (int) DisplayUtil.dpToPx(40)));
        }
        // 是否赞过
        likeIcon.setSelected(danmuItem.barrage.isLike == 1);

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation toast appears before the report request is sent.
                showToast(getString(R.string.reported));
                ApiRequests.saveTipOff(2, danmuItem.barrage.barrageId);
            }
        });
        // Likes are one-way, so an already liked danmu ignores taps. Login and network are checked
        // first. Then the item is marked liked and its icon updated before the request goes out,
        // without waiting for a reply.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 赞过，不取消赞
                if (danmuItem.barrage.isLike == 1) {
                    return;
                }
                if (!AppPreferences.isLoggedIn()) {
                    Navigator.openUri(getContext(), "lanvarix://login");
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(v.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                    return;
                }
                danmuItem.barrage.isLike = 1;
                likeIcon.setSelected(true);
                ApiRequests.likeBarrage(String.valueOf(danmuItem.barrage.barrageId));
            }
        });

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customView);

        try {
            // Reaches into the toast's private fields and replaces its window flags with only
            // keep-screen-on and not-focusable, clearing every other flag. If a field comes back
            // null the toast keeps its own flags. If the lookup throws, the exception is printed
            // and the toast still shows.
            Object mTN = ReflectUtils.getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = ReflectUtils.getField(mTN, "mParams");
                if (mParams != null) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    // 修改Toast窗口的flags
                    params.flags =
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        toast.show();
    }

    /**
     * Posts a comment on the feed with an optional single image, showing a progress dialog until a
     * reply arrives. Code 0 shows a confirmation, any other reply shows the server's message, and
     * a network error shows a generic toast.
     */
    private void submitComment(String message, ImageMetaBean imageMetaBean) {
        showProgressDialog(getString(R.string.progress_submit));
        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/app/comment/save");
        request.addParam("articleId", String.valueOf(feed.id));
        request.addParam("comment", message);
        request.setType(new TypeToken<StringModel>() {
        }.getType());
        request.setListener(new Response.Listener<StringModel>() {
            @Override
            public void onResponse(StringModel response) {
                // Replies that arrive after the fragment is detached are dropped, without touching
                // the dialog or showing toasts.
                if (!isAdded()) {
                    return;
                }
                hideProgressDialog();
                if (response != null && response.getCode() == 0) {
                    showToast(getString(R.string.commented));
                } else if (response != null) {
                    showToast(response.getMessage(), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                hideProgressDialog();
                showToastRes(R.string.toast_network_error, true);
            }
        });
        // The image goes as a one-element JSON list with orderInfo "0". These parameters are added
        // after the listeners but still before send.
        if (imageMetaBean != null) {
            List<ImageMetaBean> list = new ArrayList<>();
            list.add(imageMetaBean);
            request.addParam("imageInfos", new Gson().toJson(list));
            request.addParam("orderInfo", "0");
        }
        request.send();
    }


    /**
     * Posts a danmu for the video at position, with text, color, start time in seconds and an
     * optional image as JSON. On success it adds the danmu to danmakuView at once instead of
     * reloading the list. Failures are reported the same way as in submitComment.
     */
    final void submitDanmaku(final DanmuView danmakuView, int position, final String message, final String fontColor, final int startFromTime,
                             final ImageMetaBean imageMetaBean) {
        showProgressDialog(getString(R.string.progress_submit));
        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/app/api/barrage/save");
        request.addParam("articleId", String.valueOf(feed.id));
        request.addParam("videoIndex", String.valueOf(getVideoIndex(position)));
        request.addParam("content", message);
        request.addParam("fontColor", fontColor);
        request.addParam("startFromTime", String.valueOf(startFromTime));
        request.setType(new TypeToken<StringModel>() {
        }.getType());
        request.setListener(new Response.Listener<StringModel>() {
            @Override
            public void onResponse(StringModel response) {
                if (!isAdded()) {
                    return;
                }
                hideProgressDialog();
                if (response != null && response.getCode() == 0) {
                    // The id is parsed from the reply data. If that data is missing or not a
                    // number, the current time in milliseconds is used instead.
                    long barrageId = System.currentTimeMillis();
                    try {
                        barrageId = Long.valueOf(response.getData());
                    } catch (Exception ignore) {
                    }
                    danmakuView.addDanmu(buildDanmuItem(barrageId, startFromTime, message, fontColor, imageMetaBean));
                } else if (response != null) {
                    showToast(response.getMessage(), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                hideProgressDialog();
                showToastRes(R.string.toast_network_error, true);
            }
        });
        if (imageMetaBean != null) {
            request.addParam("imageInfo", new Gson().toJson(imageMetaBean));
        }
        request.send();
    }

    /**
     * Builds a local danmu that is not yet liked. An image takes priority over text, and the start
     * time goes from seconds to milliseconds, so 65 becomes 65000.
     */
    private DanmuItem buildDanmuItem(long barrageId, int startFromTime, String message, String fontColor,
                                     ImageMetaBean imageMetaBean) {
        BarrageBean bean = new BarrageBean();
        bean.barrageId = barrageId;
        bean.isLike = 0;
        if (imageMetaBean != null) {
            return new DanmuItem(bean, imageMetaBean, startFromTime * 1000);
        }
        return new DanmuItem(bean, message, fontColor, startFromTime * 1000);
    }


    /**
     * Opens the share dialog with the feed's title, summary, link and cover URL plus the optional
     * bitmap. It then records the share source and the feed id in ContentCache.
     */
    private void shareFeed(UgcFeedBean feed, Bitmap bitmap) {
        ShareBlackDialog dialog = new ShareBlackDialog(getContext(),
                FeedDataUtils.getFeedTitle(feed),
                feed.content.summary,
                feed.url,
                FeedDataUtils.getCoverImageUrl(feed),
                bitmap);
        dialog.show();

        ContentCache.setShareSource(3);
        ContentCache.setSharedFeedId(feed.id + "");
    }

    /**
     * Copies url into file on a background thread and reports the result on the main thread.
     * doInBackground returns false on any IOException, which includes a malformed URL, a failed
     * connection or a file that cannot be opened for writing. A failure shows no message.
     */
    public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        private String url;
        private File file;

        public DownloadTask(String url, File file) {
            this.url = url;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.connect();
                connection.getContentLength();
                InputStream is = connection.getInputStream();
                OutputStream os = new FileOutputStream(file);

                // Data is copied in 4 KB chunks until read returns -1 at end of stream.
                byte data[] = new byte[1024 * 4];
                int count;
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                }
                os.flush();
                os.close();
                is.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skips the toast and the broadcast once the fragment is detached, because getContext
            // is needed for both.
            if (!isAdded()) {
                return;
            }
            if (result) {
                // On success it also sends a media scanner broadcast with a file URI for the saved
                // path, so the new file gets indexed.
                showToastRes(R.string.saved, true);

                // 刷新媒体文件
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
            }
        }
    }
}
