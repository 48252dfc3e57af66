/*
 * Shows one feed article and tracks how the reader spends time on it. onViewCreated reads the feed
 * id, source and request id from the arguments, configures the WebView and touch listeners, and
 * starts a repeating reading-progress task. loadData then fetches the article, and bindFeed
 * renders it either with native views (author type 1, with text, a video, one image or an image
 * pager) or as generated HTML in the WebView. A drag layout reveals a comment fragment, and its
 * callbacks split elapsed time between readTime and commentTime, which onDestroy reports once.
 * Likes, follows and shares change local state and send requests.
 */
package com.alronor.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.ImagePagerAdapter;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.bean.FeedBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.MediaMetaBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.dialog.ShareContentDialog;
import com.alronor.android.event.CommentSuccessEvent;
import com.alronor.android.event.FollowChangedEvent;
import com.alronor.android.event.TapCardItemEvent;
import com.alronor.android.imageupload.RichTextRenderer;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.util.AssetFileReader;
import com.alronor.android.util.BitmapUtils;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.TimeUtils;
import com.alronor.android.util.ViewPositionHelper;
import com.alronor.android.view.DetailDragRelativeLayout;
import com.alronor.android.view.MyJzvdStd;
import app.resources.base.network.HttpRequest;
import app.resources.base.util.NetworkUtils;
import app.resources.view.ViewInflater;
import com.alronor.base.fragment.LazyLoadFragment;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentModel;
import com.alronor.base.view.MyScrollView;
import com.alronor.base.view.ScrollChangeListener;
import com.alronor.base.view.ScrollType;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DragStateListener so the drag layout that holds the comment panel can report drag and
 * settle events. rootView is always cast to DetailDragRelativeLayout, so the layout's root must be
 * that type.
 */
public class DetailFeedFragment extends LazyLoadFragment implements DetailDragRelativeLayout.DragStateListener {
    /**
     * Null until the first successful detail response. The click handlers check it, but
     * refreshStats, the bindFeed helpers and the follow callbacks assume it is set.
     */
    private FeedBean feed;
    FrameLayout imageContainerView;
    LinearLayout imageDotContainerView;
    ViewPager imagePagerView;
    ImageView avatarView;
    TextView nameView;
    TextView sourceView;
    TextView timeView;
    TextView ugcTitleView;
    TextView articleTitleView;
    TextView ugcContentView;
    LinearLayout ugcContainerView;
    LinearLayout webviewContainerView;
    FrameLayout videoContainerView;
    MyJzvdStd singleVideoView;
    ImageView singleImageView;
    TextView followButtonView;
    RelativeLayout loadFailedPanelView;
    TextView commentButtonView;
    MyScrollView scrollView;
    RelativeLayout dragAreaView;
    TextView readCountView;
    LinearLayout contentContainerView;
    LinearLayout likeButtonView;
    TextView likeCountView;
    TextView commentCountView;
    TextView toolbarTitleView;
    WebView webView;
    /**
     * Read from the fragment arguments in onViewCreated and sent with the detail request and every
     * report.
     */
    private String feedId;
    private String source;
    private String reqId;
    /**
     * Start of the interval that trackPageView has not yet credited. A value of 0 means no
     * interval is open, so nothing is counted before onResume or the first loaded response.
     */
    private long resumeTime;
    /**
     * Milliseconds accumulated by trackPageView and sent once by reportReadStats.
     */
    private long readTime;
    private long commentTime;
    /**
     * Becomes true once the comment panel settles open and is never reset, so the final report
     * only says whether the panel was opened at all.
     */
    private boolean commentOpened = false;
    /**
     * Time of the most recent touch or card tap. Reading credit only accrues within 15 seconds of
     * it.
     */
    private long lastTouchTime;
    /**
     * Start of the current reading-credit window. It stays 0 until the detail loads, which keeps
     * reportReadingProgress idle until then.
     */
    private long lastCheckTime;
    /**
     * Number of reading reports sent. The periodic task stops rescheduling once this reaches 10.
     */
    private int pollCount;
    private Handler handler = new Handler();
    /**
     * Runs one second after onViewCreated and then every 30 seconds. It stops when the fragment is
     * no longer added, or once pollCount reaches 10. Ticks that send nothing do not count toward
     * that limit, so polling continues for as long as fewer than ten reports have gone out.
     */
    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            reportReadingProgress();
            if (pollCount < 10) {
                handler.postDelayed(this, 30 * 1000);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_feed;
    }

    /**
     * Shows the read and like counts only when they are positive. The like button's selected state
     * comes from LikeFlagManager rather than from the response, so a local toggle stays visible
     * after a refresh. Needs feed to be loaded.
     */
    private void refreshStats() {
        readCountView.setVisibility(feed.readCount > 0 ? View.VISIBLE : View.GONE);
        readCountView.setText(getString(R.string.news_read_format, feed.readCount));
        likeButtonView.setVisibility(View.VISIBLE);
        likeCountView.setVisibility(feed.upCount > 0 ? View.VISIBLE : View.GONE);
        likeCountView.setText(String.valueOf(feed.upCount));
        likeButtonView.setSelected(LikeFlagManager.getInstance().isFeed(feedId));
    }

    private void recordTouch() {
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Builds imageList from imageUrls when the response has no image beans, so the rest of the
     * fragment only reads imageList. For example, two URLs and an empty list give two beans that
     * carry only imageUrl. An existing non-empty list is left alone.
     */
    private void fillImageList() {
        if (feed.content.imageList != null && feed.content.imageList.size() > 0) {
            return;
        }

        if (feed.content.imageUrls != null && feed.content.imageUrls.size() > 0) {
            feed.content.imageList = new ArrayList<>();
            for (String url : feed.content.imageUrls) {
                ImageMetaBean image = new ImageMetaBean();
                image.imageUrl = url;
                feed.content.imageList.add(image);
            }
        }
    }

    /**
     * Child views are removed before destroy. The field is then cleared so that pauseWebView and
     * resumeWebView become no-ops.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Falls back to an empty string when the feed, its content or the title is missing, so the
     * toolbar and the share dialog never receive null.
     */
    private String getArticleTitle() {
        if (feed != null && feed.content != null && !TextUtils.isEmpty(feed.content.title)) {
            return feed.content.title;
        }
        return "";
    }

    /**
     * rootView comes from the base fragment. The cast fails at runtime unless the layout's root is
     * a DetailDragRelativeLayout.
     */
    private DetailDragRelativeLayout getDragLayout() {
        return (DetailDragRelativeLayout) rootView;
    }

    /**
     * Puts an ArticleCommentFragment for this feed into the activity's comment_container,
     * replacing any previous one. commitAllowingStateLoss lets the commit go through even if the
     * activity has already saved its state, which can happen when the response arrives late.
     */
    private void showCommentFragment() {
        Bundle args = new Bundle();
        args.putString("extra_feed_id", feedId);
        Fragment fragment = new ArticleCommentFragment();
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.comment_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Dots are added only for two or more images, one per image. selectDot's bounds check
     * therefore leaves a single image with no indicator. The page listener keeps the selected dot
     * in step with the pager.
     */
    private void setupImagePager() {
        if (feed.content.imageList != null && feed.content.imageList.size() > 0) {
            imagePagerView.setAdapter(new ImagePagerAdapter(feed.content.imageList));
            if (feed.content.imageList.size() >= 2) {
                for (int i = 0; i < feed.content.imageList.size(); i++) {
                    imageDotContainerView.addView(ViewInflater.inflate(imageDotContainerView, R.layout.dot_image));
                }
            }
            imagePagerView.addOnPageChangeListener(new ImagePageChangeListener());
        }
    }

    /**
     * Sets the scroll view's bottom margin to the drag area's height. That height is only known
     * after layout, so the runnable posts itself again until the height is positive or the
     * fragment is detached.
     */
    private void adjustScrollMargin() {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                // Wait until the drag area has been laid out
                if (dragAreaView.getHeight() <= 0) {
                    rootView.post(this);
                    return;
                }

                // Assumes the scroll view sits in a RelativeLayout; the cast throws otherwise.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

                params.bottomMargin = dragAreaView.getHeight();

                scrollView.setLayoutParams(params);
            }
        });
    }

    /**
     * Enables JavaScript and DOM storage for the generated article page and disables the HTTP
     * cache. Mixed content is blocked on Lollipop and later, where the setting exists.
     */
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDatabasePath("/data/data/" + getActivity().getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The custom client decides where links go, and the chrome client suppresses full-screen
        // custom views.
        webView.setWebViewClient(createWebViewClient());

        webView.setWebChromeClient(new DetailWebChromeClient());
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // measure(0, 0) runs only after two passes through the view's message queue. Each
                // pass checks isAdded, so nothing touches the view once the fragment is detached.
                // Passing 0 for both specs asks for an unspecified measurement.
                view.post(() -> {
                    if (!isAdded()) {
                        return;
                    }

                    view.post(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        view.measure(0, 0);
                    });
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);

            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every error reported through this callback only produces a network toast; the
                // page itself is left as it is.
                showToastRes(R.string.network_connection_error, true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
                // Cancels the load on any certificate error instead of proceeding, so that page or
                // resource does not load.
                handler.cancel();
            }

            // Always returns true, so the WebView never navigates by itself. http and https links
            // open through Navigator. Everything else, including the payment-scheme prefix, is
            // handed to the system as an ACTION_VIEW intent, and a failure such as no matching
            // activity is only printed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    Navigator.openWebUrl(getContext(), url);
                    return true;
                }
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
    }

    @Override
    public void loadData() {
        loadDetail(0);
    }

    /**
     * Opens the author's person page with the id, type and key taken from the loaded feed. Does
     * nothing before the detail has loaded.
     */
    void clickAuthor() {
        if (feed != null) {
            Bundle args = new Bundle();
            args.putString("extra_person_id", String.valueOf(feed.author.authorId));
            args.putInt("extra_user_type", feed.author.authorType);
            args.putString("extra_user_key", feed.author.userNameUrlKey);
            Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", args);
        }
    }

    void clickBackButton() {
        getActivity().finish();
    }

    /**
     * pauseTimers acts on every WebView in the process, not only this one, so each pause must be
     * matched by resumeWebView.
     */
    private void pauseWebView() {
        if (webView == null) {
            return;
        }
        webView.onPause();
        webView.pauseTimers();
    }

    private void resumeWebView() {
        if (webView == null) {
            return;
        }
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Native layout: the author header and the content container are visible and the WebView
     * container is hidden. The follow button is hidden when the logged-in user's id equals the
     * author id, compared as strings.
     */
    private void showUgcLayout() {
        avatarView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
        if (AppPreferences.isLoggedIn() && TextUtils.equals(String.valueOf(feed.author.authorId), AppPreferences.getUserProfile().user.id)) {
            followButtonView.setVisibility(View.GONE);
        } else {
            followButtonView.setVisibility(View.VISIBLE);
        }
        toolbarTitleView.setVisibility(View.GONE);
        ugcContainerView.setVisibility(View.VISIBLE);
        webviewContainerView.setVisibility(View.GONE);
    }

    /**
     * Web layout: the header views are hidden, the toolbar title is shown, and the WebView
     * container replaces the native content.
     */
    private void showWebLayout() {
        avatarView.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        followButtonView.setVisibility(View.GONE);
        toolbarTitleView.setVisibility(View.VISIBLE);
        ugcContainerView.setVisibility(View.GONE);
        webviewContainerView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends one reading report each time the user has kept touching the page for a full award time
     * unit. While the fragment is paused, or after 15 idle seconds, the window restarts at now, so
     * that time is never credited. Example: with timeUnit 2 the threshold is 2 × 60 × 1000 =
     * 120000 ms. If touches keep arriving, the 30-second ticks pass this threshold about four
     * ticks after the window opened; a report is then sent, the window restarts and pollCount
     * rises by one.
     */
    private void reportReadingProgress() {
        if (!isResumed()) {
            lastCheckTime = System.currentTimeMillis();
            return;
        }

        // Nothing happens until the award settings are cached and loadDetail has opened the first
        // window.
        if (ContentCache.getReadAward() == null || lastCheckTime <= 0) {
            return;
        }

        // Reading only counts while the user touched the page within the last 15 seconds
        long now = System.currentTimeMillis();
        if (now - lastTouchTime >= 15 * 1000) {
            lastCheckTime = now;
            return;
        }

        if (now - lastCheckTime >= ContentCache.getReadAward().timeUnit * 60 * 1000) {
            ApiRequests.reportTaskRead(feedId, source, reqId);

            lastCheckTime = now;
            ++pollCount;
        }
    }

    /**
     * Sends the accumulated read and comment times once, and is skipped when both are zero.
     * commentOpened is sent as 1 or 0.
     */
    private void reportReadStats() {
        if (readTime > 0 || commentTime > 0) {
            ApiRequests.reportArticleRead(feedId, readTime, commentTime, source, reqId, 0, commentOpened ? 1 : 0);
        }
    }

    /**
     * Back handling in three steps. An expanded comment panel is closed first. Otherwise the video
     * player gets a chance to consume back, and only when it does not are all videos released and
     * the base class asked. Both consumed cases return true without calling super.
     */
    @Override
    public boolean isFinishable() {

        if (getDragLayout().isExpanded()) {
            getDragLayout().setDragNormalRule();
            getDragLayout().close();
            return true;
        }

        if (!Jzvd.backPress()) {
            Jzvd.releaseAllVideos();
            return super.isFinishable();
        }

        return true;
    }

    /**
     * Requires login, unlike clickCommentCount, which opens the same panel for anyone.
     * setDragNormalRule is applied before open in both.
     */
    void clickCommentButton() {
        if (!AppPreferences.isLoggedIn()) {
            Navigator.openUri(getContext(), "lanvarix://login");
            return;
        }

        getDragLayout().setDragNormalRule();
        getDragLayout().open(true);
    }

    void clickCommentCount() {
        getDragLayout().setDragNormalRule();
        getDragLayout().open(true);
    }

    /**
     * Hides the failure panel and restarts loading from retry count 0.
     */
    void clickFailed() {
        loadFailedPanelView.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Requires login. isFollowAuthor 1 asks for confirmation before unfollowing, 0 follows at
     * once, and any other value does nothing.
     */
    void clickFollowButton() {
        if (!AppPreferences.isLoggedIn()) {
            Navigator.openUri(getContext(), "lanvarix://login");
            return;
        }

        if (feed != null) {
            if (feed.isFollowAuthor == 1) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.alert_unfollow_title)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                unfollowAuthor(feed.author);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (feed.isFollowAuthor == 0) {
                followAuthor(feed.author);
            }
        }
    }

    /**
     * Toggles the like locally before the request is sent, so the count and state change
     * immediately and are not rolled back if the request fails. Unliking clamps at zero, so an
     * upCount of 0 stays 0. Requires login and an available network.
     */
    void clickLikeButton() {
        if (!AppPreferences.isLoggedIn()) {
            Navigator.openUri(getContext(), "lanvarix://login");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
            return;
        }

        if (!LikeFlagManager.getInstance().isFeed(feedId)) {
            LikeFlagManager.getInstance().markFeed(feedId);
            ++feed.upCount;
            ApiRequests.collectArticleType2(feedId);
        } else {
            LikeFlagManager.getInstance().unmarkFeed(feedId);
            feed.upCount = Math.max(0, feed.upCount - 1);
            ApiRequests.collectArticleType5(feedId);
        }

        refreshStats();
    }

    /**
     * A tap on the main content counts as activity for the 15-second reading window.
     */
    void clickMainContent() {
        recordTouch();
    }

    /**
     * When there is a cover image, it is loaded first and converted to a bitmap, and the dialog
     * opens only once the image is ready. Without a cover, the dialog opens at once with a null
     * bitmap.
     */
    void clickShareButton() {
        if (feed != null) {
            String coverImageUrl = FeedDataUtils.getCoverImageUrl(feed);
            if (!TextUtils.isEmpty(coverImageUrl)) {
                GlideUtils.loadInto(getContext(), coverImageUrl, new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        Bitmap bmp = BitmapUtils.drawableToBitmap(drawable);
                        shareArticle(feed, bmp);
                    }
                });
            } else {
                shareArticle(feed, null);
            }
        }
    }

    /**
     * Reports the totals before the WebView is destroyed and before the base class tears down. It
     * relies on onPause, which runs earlier in the lifecycle, to have credited the last interval.
     */
    @Override
    public void onDestroy() {
        reportReadStats();

        releaseWebView();
        super.onDestroy();
    }

    /**
     * Card taps count as reading activity only while this fragment is resumed, so events posted
     * while it is in the background are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapCardItemEvent event) {
        if (!isResumed()) {
            return;
        }

        recordTouch();
    }

    /**
     * Credits the open interval before pausing: to readTime while the comment panel is collapsed,
     * and to commentTime while it is expanded. The WebView and the video are then paused so
     * playback stops while the page is hidden.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        trackPageView(!getDragLayout().isExpanded());
        pauseWebView();
        Jzvd.goOnPlayOnPause();
        super.onPause();
    }

    /**
     * Opens a new timing interval so time spent paused is never credited. The WebView and the
     * video resume alongside it.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
        resumeTime = System.currentTimeMillis();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        feedId = getStringArg("extra_feed_id");
        source = getStringArg("extra_source");
        reqId = getStringArg("extra_req_id");

        // After three seconds, collectArticle is sent with the feed id and 1, whether or not the
        // detail has loaded by then.
        view.postDelayed(() -> ApiRequests.collectArticle(feedId, 1), 3000);

        webView = view.findViewById(R.id.webview_content);
        setupWebView();

        // The touch listeners return false so the WebView and the drag area still handle the
        // gesture. Only ACTION_DOWN refreshes the touch time.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordTouch();
                }
                return false;
            }
        });
        dragAreaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordTouch();
                }
                return false;
            }
        });

        // The toolbar shows the title once the scroll offset passes the bottom of the in-page
        // title, and clears it otherwise. For example, with a title bottom of 300 px, the toolbar
        // title appears at scrollY 301.
        scrollView.setOnScrollChangeListener(new ScrollChangeListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > articleTitleView.getBottom()) {
                    toolbarTitleView.setText(getArticleTitle());
                } else {
                    toolbarTitleView.setText("");
                }
            }

            @Override
            public void onScrollTypeChanged(ScrollType scrollType) {

            }
        });

        // Registers this fragment for the drag and settle callbacks below.
        getDragLayout().setDragStateChangedListener(this);

        // Fetches the award settings if none are cached. Until they arrive, reportReadingProgress
        // does nothing.
        if (ContentCache.getReadAward() == null) {
            ApiRequests.fetchTaskReadAward();
        }

        handler.postDelayed(periodicTask, 1000);
    }

    /**
     * Marks the dot at position and clears the rest. It is skipped when position is not below the
     * dot count, which covers the single-image case where no dots exist.
     */
    private void selectDot(int position) {
        if (imageDotContainerView.getChildCount() > position) {
            for (int i = 0; i < imageDotContainerView.getChildCount(); i++) {
                View dotView = imageDotContainerView.getChildAt(i).findViewById(R.id.dot);
                dotView.setSelected(i == position);
            }
        }
    }

    /**
     * next counts how many times an empty body has been re-requested. bindFeed passes next + 1, so
     * at most three requests are made. The endpoint depends on login state.
     */
    private void loadDetail(final int next) {
        showProgressDialog(getString(R.string.progress_feed));

        HttpRequest<ContentModel<FeedBean>> task = new HttpRequest<>();
        task.setMethod(Request.Method.POST);
        task.setUrl(AppPreferences.isLoggedIn() ? "https://api.feedapp.example/app/feed/article/detail"
                : "https://api.feedapp.example/app/anon/feed/article/pk/detail");
        task.addParam("articleId", feedId);
        task.setType(new TypeToken<ContentModel<FeedBean>>() {
        }.getType());
        task.setListener(new Response.Listener<ContentModel<FeedBean>>() {
            @Override
            public void onResponse(ContentModel<FeedBean> response) {
                // Responses that arrive after detach are dropped, so no view is touched.
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();

                // Success needs code 0 and a non-null body. Anything else shows the failure panel
                // and the server message.
                if (response.getCode() == 0 && response.getData() != null) {
                    feed = response.getData();
                    fillImageList();
                    // Even when bindFeed re-requests, the lines below still run, so the clocks
                    // restart and the comment fragment is replaced once per response.
                    bindFeed(response.getData(), next);
                    resumeTime = System.currentTimeMillis();
                    lastCheckTime = resumeTime;
                    lastTouchTime = resumeTime;
                    // refreshStats is delayed by two seconds and skipped if the fragment has been
                    // detached in the meantime.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            refreshStats();
                        }
                    }, 2000);
                    showCommentFragment();
                } else {
                    loadFailedPanelView.setVisibility(View.VISIBLE);
                    showToast(response.getMessage(), true);
                }
            }
        });

        // Network failures show the retry panel. clickFailed hides it and starts again from next
        // 0.
        task.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                loadFailedPanelView.setVisibility(View.VISIBLE);
                showToastRes(R.string.toast_network_error, true);
            }
        });

        task.send();
    }

    /**
     * Increments the shown comment count only for this feed and only after the detail has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentSuccessEvent event) {
        if (TextUtils.equals(event.getFeedId(), feedId) && feed != null) {
            feed.commentCount++;
            commentCountView.setText(getString(R.string.comment_count_format, feed.commentCount));
        }
    }

    /**
     * On code 0, the local flag and the button change, and a FollowChangedEvent carries the author
     * id to other subscribers. Otherwise the server message, or a network toast for a null
     * response, is shown.
     */
    private void unfollowAuthor(final FeedBean.Author author) {
        HttpRequest<BaseModel> task = new HttpRequest<>();
        task.setMethod(Request.Method.POST);
        task.setUrl("https://api.feedapp.example/app/api/author/cancel/follow");
        task.addParam("userId", String.valueOf(author.authorId));
        task.addParam("userType", String.valueOf(author.authorType));
        task.addParam("userKey", author.userNameUrlKey);
        task.setType(new TypeToken<BaseModel>() {
        }.getType());
        task.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    feed.isFollowAuthor = 0;
                    followButtonView.setSelected(false);
                    followButtonView.setText(R.string.follow);
                    EventBus.getDefault().post(new FollowChangedEvent(String.valueOf(author.authorId)));
                } else if (response != null) {
                    showToast(response.getMessage(), true);
                } else {
                    showToastRes(R.string.toast_network_error, true);
                }
            }
        });
        task.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToastRes(R.string.toast_network_error, true);
            }
        });
        task.send();
    }

    /**
     * Shows the share dialog with the article title, summary, url and cover. The share source and
     * feed id are then recorded in ContentCache.
     */
    private void shareArticle(FeedBean article, Bitmap bitmap) {
        new ShareContentDialog(getContext(),
                getArticleTitle(),
                article.content.summary, article.url,
                FeedDataUtils.getCoverImageUrl(article),
                bitmap
        ).show();

        ContentCache.setShareSource(3);
        ContentCache.setSharedFeedId(String.valueOf(article.id));
    }

    /**
     * Renders the article into one of two layouts chosen by author type: 1 uses native views, and
     * anything else builds an HTML page for the WebView. The parameter shadows the field;
     * loadDetail has already stored the same object there.
     */
    private void bindFeed(final FeedBean feed, final int next) {
        // An empty body is fetched again, at most two more times
        if (TextUtils.isEmpty(feed.content.contentBody)) {
            // When next is already 2, the empty body is rendered as it is.
            if (next < 2) {
                loadDetail(next + 1);
                return;
            }
        }

        if (feed.author.authorType == 1) {
            showUgcLayout();

            // Anonymous posts hide the whole author header. Otherwise the header shows the avatar,
            // the name and a follow button whose text and selection mirror isFollowAuthor.
            if (feed.isAnon == 1) {
                avatarView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
                followButtonView.setVisibility(View.GONE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                followButtonView.setVisibility(View.VISIBLE);
                GlideUtils.loadCircleImage(getContext(), feed.author.portrait, avatarView);
                nameView.setText(feed.author.name);
                if (feed.isFollowAuthor == 1) {
                    followButtonView.setText(R.string.followed);
                    followButtonView.setSelected(true);
                } else {
                    followButtonView.setText(R.string.follow);
                    followButtonView.setSelected(false);
                }
            }

            RichTextRenderer.render(getContext(), ugcTitleView, getArticleTitle());
            RichTextRenderer.render(getContext(), ugcContentView, feed.content.contentBody);

            // Media priority: the first video wins, then a single image, then a pager for two or
            // more images. With none, all three views stay as the layout left them.
            if (feed.content.videoUrls != null && feed.content.videoUrls.size() > 0) {
                VideoMetaBean video = feed.content.videoUrls.get(0);
                imageContainerView.setVisibility(View.GONE);
                singleImageView.setVisibility(View.GONE);
                videoContainerView.setVisibility(View.VISIBLE);

                // The first video is set to loop and starts playing at once, with its cover as the
                // thumbnail.
                JZDataSource dataSource = new JZDataSource(video.videoUrl, "");
                dataSource.looping = true;
                GlideUtils.loadImage(getContext(), feed.content.videoUrls.get(0).coverUrl, singleVideoView.thumbImageView);
                singleVideoView.setUp(dataSource, 0);
                singleVideoView.startVideo();

                // The height follows the video's aspect ratio at the container's current width, or
                // is square when either dimension is missing. Example: a width of 1080 and a 1920
                // × 1080 video give 1080 × 1080 / 1920 = 607 after integer division.
                int videoHeight = contentContainerView.getWidth();
                if (video.height > 0 && video.width > 0) {
                    videoHeight = contentContainerView.getWidth() * video.height / video.width;
                }
                ViewGroup.LayoutParams layoutParams = videoContainerView.getLayoutParams();
                layoutParams.height = videoHeight;
                videoContainerView.setLayoutParams(layoutParams);
            } else if (feed.content.imageList != null && feed.content.imageList.size() == 1) {
                imageContainerView.setVisibility(View.GONE);
                singleImageView.setVisibility(View.VISIBLE);
                videoContainerView.setVisibility(View.GONE);
                loadImage(feed.content.imageList.get(0).imageUrl, singleImageView);
                // A tap opens the media viewer at index 0, with every image serialized as JSON and
                // the image's on-screen position. overridePendingTransition(0, 0) removes the
                // activity animation.
                singleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        List<MediaMetaBean> medias = new ArrayList<>();
                        for (ImageMetaBean image : feed.content.imageList) {
                            medias.add(new MediaMetaBean(image));
                        }
                        args.putString("extra_medias", new Gson().toJson(medias));
                        args.putInt("extra_index", 0);
                        args.putStringArrayList("extra_positions", ViewPositionHelper.getPositions(singleImageView));
                        Navigator.openUriWithExtras(v.getContext(), "lanvarix://screen/medias", args);
                        ((Activity) v.getContext()).overridePendingTransition(0, 0);
                    }
                });
            } else if (feed.content.imageList != null && feed.content.imageList.size() > 1) {
                imageContainerView.setVisibility(View.VISIBLE);
                singleImageView.setVisibility(View.GONE);
                videoContainerView.setVisibility(View.GONE);
                // The pager starts on page 0, so the first dot is selected by hand; later dots
                // follow the page listener.
                setupImagePager();
                selectDot(0);
            }
        } else {
            showWebLayout();

            // The extra head script and the author-info block are added only when the feed source
            // contains sourceName.
            boolean weixin = false;
            final String sourceName = "WEIXIN";
            if (!TextUtils.isEmpty(feed.source) && feed.source.contains(sourceName)) {
                weixin = true;
            }
            // customStyles is added for every web article, while the article stylesheet is added
            // only for other sources.
            String customStyles = "<style type='text/css'>\n" + new AssetFileReader().readAssetFile(getContext(), "weixin.css") + "\n</style>";
            String script = "";
            if (weixin) {
                script = "<script type='text/javascript'>\n" + new AssetFileReader().readAssetFile(getContext(), "weixin.js") + "\n</script>";
            }
            sourceView.setText(feed.author.name);
            timeView.setText(TimeUtils.formatTime(feed.content.postTime));
            StringBuilder sb = new StringBuilder();
            String body = feed.content.contentBody;
            body = prepareBody(body);
            // Markup order: the optional head script, the body inside a content div, the shared
            // style, then either the article style or an inline script. The inline script exposes
            // only the author as articleInfo and calls the image, video and audio loaders by name
            // one second later.
            sb.append("<!DOCTYPE html><html><head>" + script + "</head><body class=\"container\"><div class=\"content\">" + body + "</div>");
            sb.append(customStyles);
            if (!weixin) {
                sb.append("<style type='text/css'>\n" + new AssetFileReader().readAssetFile(getContext(), "article.css") + "\n</style>");
            } else {
                FeedBean info = new FeedBean();
                info.author = feed.author;
                sb.append("<script type='text/javascript'>\n");
                sb.append("var articleInfo=" + new Gson().toJson(info) + ";\n");
                sb.append("setTimeout(function() { \n" +
                        "tryLoadImages();\n" +
                        "tryLoadVideos();\n" +
                        "tryLoadAudios();\n" +
                        "}, 1000);\n");
                sb.append("</script>");
            }
            sb.append("</body></html>");
            // The page is passed as a string, with UTF-8 named in both the MIME type and the
            // encoding.
            webView.loadData(sb.toString(), "text/html;charset=UTF-8", "UTF-8");
        }

        // Shared by both layouts: the comment count and the rendered title are set, then the
        // scroll margin is fitted to the drag area.
        commentCountView.setVisibility(View.VISIBLE);
        commentCountView.setText(getString(R.string.comment_count_format, feed.commentCount));
        RichTextRenderer.render(getContext(), articleTitleView, feed.content.title);

        adjustScrollMargin();
    }

    // The body is used unchanged
    private String prepareBody(String body) {
        return body;
    }

    /**
     * Credits the open interval when the panel starts settling: to readTime if the layout reports
     * expanded at that moment, otherwise to commentTime. commentOpened is set only when the settle
     * is towards expanded and the layout already reports expanded.
     */
    @Override
    public void onSettleStarted(boolean expand) {
        trackPageView(getDragLayout().isExpanded());
        if (expand && getDragLayout().isExpanded()) {
            commentOpened = true;
        }
    }

    /**
     * The comment button hides as soon as a drag starts. onStateChanged shows it again only after
     * the panel has fully collapsed.
     */
    @Override
    public void onDragging() {
        commentButtonView.setVisibility(View.INVISIBLE);
    }

    /**
     * When expanded, the button is hidden and, while still settling, the video is paused. When
     * collapsed and settled, the button is shown and playback resumes.
     */
    @Override
    public void onStateChanged(boolean expanded, boolean settling) {
        if (expanded) {
            commentButtonView.setVisibility(View.INVISIBLE);
            if (settling) {
                Jzvd.goOnPlayOnPause();
            }
        } else {
            if (!settling) {
                commentButtonView.setVisibility(View.VISIBLE);
                Jzvd.goOnPlayOnResume();
            }
        }
    }

    /**
     * Adds the time since resumeTime to readTime when detail is true, otherwise to commentTime,
     * then restarts the interval at now. With resumeTime 0, nothing is counted. Example:
     * resumeTime 10000 and now 25000 add 15000 ms. A clock step backwards gives a non-positive
     * delta, which is skipped, though resumeTime still moves to now.
     */
    private void trackPageView(boolean detail) {
        if (resumeTime > 0) {
            long now = System.currentTimeMillis();
            long delta = now - resumeTime;
            if (delta > 0) {
                if (detail) {
                    readTime += delta;
                } else {
                    commentTime += delta;
                }
            }
            resumeTime = now;
        }
    }

    /**
     * Passing true makes Glide wait for the view's layout before taking its size.
     */
    private void loadImage(String url, ImageView imageView) {
        GlideUtils.loadInto(getContext(), url, new DrawableImageViewTarget(imageView, true));
    }

    /**
     * Mirrors unfollowAuthor against the follow endpoint. On code 0 the flag becomes 1, the button
     * shows the followed state and a FollowChangedEvent is posted.
     */
    private void followAuthor(final FeedBean.Author author) {
        HttpRequest<BaseModel> task = new HttpRequest<>();
        task.setMethod(Request.Method.POST);
        task.setUrl("https://api.feedapp.example/app/api/author/follow");
        task.addParam("userId", String.valueOf(author.authorId));
        task.addParam("userType", String.valueOf(author.authorType));
        task.addParam("userKey", author.userNameUrlKey);
        task.setType(new TypeToken<BaseModel>() {
        }.getType());
        task.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    feed.isFollowAuthor = 1;
                    followButtonView.setSelected(true);
                    followButtonView.setText(R.string.followed);
                    EventBus.getDefault().post(new FollowChangedEvent(String.valueOf(author.authorId)));
                } else if (response != null) {
                    showToast(response.getMessage(), true);
                } else {
                    showToastRes(R.string.toast_network_error, true);
                }
            }
        });
        task.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToastRes(R.string.toast_network_error, true);
            }
        });
        task.send();
    }

    /**
     * Only page selection matters here; it moves the dot indicator.
     */
    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Full-screen custom views from page video are neither shown nor hidden, and the orientation
     * overload falls back to the two-argument form. A null loading view from the base class is
     * replaced by an empty FrameLayout, and no default poster is supplied.
     */
    private class DetailWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public View getVideoLoadingProgressView() {
            View view = super.getVideoLoadingProgressView();
            if (view == null) {
                view = new FrameLayout(getActivity());
            }
            return view;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
