/*
 * Shows a vertically paged feed of videos, one full page per item, and keeps the video on the
 * current page playing through Jzvd. ViewPagerLayoutManager reports page changes to pageListener,
 * which starts the newly selected video and records currentPosition. Lifecycle and visibility
 * callbacks pause the shared player or resume the video at currentPosition. Tap events open or
 * close a TiktokCommentFragment for a feed, seeded with the comments cached on that feed's list
 * item and a player height derived from the view.
 */
package com.alronor.android.fragment;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import app.resources.core.network.DataLoader;

import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.event.TapTiktokCloseEvent;
import com.alronor.android.event.TapTiktokOpenEvent;
import com.alronor.android.model.PageContentBean;
import com.alronor.android.o.PagedDataSource;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.view.tiktok.PageSelectListener;
import com.alronor.android.view.tiktok.ViewPagerLayoutManager;
import com.alronor.base.fragment.BaseSwipeListFragment;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.ListModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TiktokFragment extends BaseSwipeListFragment<UgcFeedBean> {
    private ViewPagerLayoutManager layoutManager;
    private TiktokCommentFragment commentFragment;
    /**
     * Page whose video should be playing. It is -1 until the first load sets it to 0; RecyclerView
     * finds no holder for -1, so until then playVideoAt plays nothing.
     */
    private int currentPosition = -1;
    @Override
    protected HeaderFooterAdapter<Model<UgcFeedBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected DataLoader createDataLoader() {
        // Paging uses the same URL and response type as the base list, with "video_page_key"
        // handed to the data source and this fragment passed as both of its callbacks.
        return new PagedDataSource(getPageUrl(), getResponseType(), this, this, "video_page_key");
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Stored in a field and wired to pageListener when created, so page-selection callbacks
        // are in place before any items load.
        layoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
        layoutManager.setPageSelectListener(pageListener);
        return layoutManager;
    }

    @Override
    protected String getPageUrl() {
        if (AppPreferences.isLoggedIn()) {
            return "https://api.example/huotui/api/article/video/recommend/list";
        }
        return "https://api.example/huotui/anon/article/video/recommend/list";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<PageContentBean<UgcFeedBean>>>() {}.getType();
    }

    @Override
    protected Model<UgcFeedBean> createModel(UgcFeedBean data) {
        Model<UgcFeedBean> item = new Model<>(data);
        item.setTemplateType(TemplateType.TIKTOK_VIDEO.getValue());
        return item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_tiktok;
    }

    @Override
    public void onDataLoaded(ListModel model, boolean refresh) {
        super.onDataLoaded(model, refresh);
        // Only a load that is not a refresh and returns at least one item schedules playback of
        // item 0.
        if (!refresh && model.getData() != null && model.getData().size() > 0) {
            // Wait two layout passes before starting the first video
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // The second post waits one more turn of the message queue; isAdded is checked
                    // at each step because the fragment can be detached in between.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            // currentPosition becomes 0 even while hidden, so a later
                            // setUserVisibleHint(true) or onResume starts item 0.
                            if (getUserVisibleHint()) {
                                playVideoAt(0);
                            }
                            currentPosition = 0;
                        }
                    });
                }
            });
        }
    }

    private PageSelectListener pageListener = new PageSelectListener() {
        @Override
        public void onPageSelected(int position, boolean isBottom) {
            // Repeated callbacks for the page already playing are ignored, so its video is not
            // restarted.
            if (currentPosition == position) {
                return;
            }
            playVideoAt(position);
            currentPosition = position;
        }

        @Override
        public void onInitComplete() {

        }

        @Override
        public void onPageRelease(boolean isNext, int position) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapTiktokOpenEvent event) {
        if (!isResumed() || !getUserVisibleHint()) {
            return;
        }
        // A new sheet is created for each tap; its comments come from the list item's cache, or an
        // empty list if none is cached.
        commentFragment = new TiktokCommentFragment();
        commentFragment.setData(event.getUgcFeedBean(), getFeedComments(event.getUgcFeedBean().id), event.getIndex(),
                getPlayerHeight());
        commentFragment.show(getFragmentManager(), "dialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapTiktokCloseEvent event) {
        if (!isResumed() || !getUserVisibleHint()) {
            return;
        }
        // Closing when no sheet is open does nothing; after closing, the reference is dropped so
        // the next open creates a fresh sheet.
        if (commentFragment != null) {
            commentFragment.dismiss();
            commentFragment = null;
        }
    }

    /**
     * Scans the loaded items for the feed id and returns the list stored as extra 9 on that item;
     * the unchecked cast assumes that extra holds CommentBean objects. If no item matches, or
     * nothing is stored, it returns a new empty list.
     */
    private List<CommentBean> getFeedComments(long feedId) {
        for (int i = 0; i < adapter.getDataCount(); i++) {
            Model<UgcFeedBean> item = adapter.getItem(i);
            UgcFeedBean feedData = item.getContent();
            if (feedData.id == feedId && item.getExtra(9) != null) {
                return (List<CommentBean>) item.getExtra(9);
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the visible page pauses the shared player; a hidden page already paused it in
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            playVideoAt(currentPosition);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible resumes or starts the video at currentPosition, and becoming hidden
        // pauses whatever Jzvd is playing. playVideoAt returns early if the list has not been
        // created yet.
        if (isVisibleToUser) {
            playVideoAt(currentPosition);
        } else {
            Jzvd.goOnPlayOnPause();
        }
    }

    private int getPlayerHeight() {
        // Subtracts 150 dp from the fragment view's height: at density 3 and a view 2000 px tall,
        // 2000 − 450 gives 1550 px. getView() must be non-null when this is called.
        int paddingHeight = 150;
        float density = getResources().getDisplayMetrics().density;
        return (int)(getView().getHeight() - paddingHeight * density);
    }

    private void playVideoAt(int position) {
        // Each lookup can fail: the list may not exist yet, the page may not be laid out, or the
        // row may have no player. Any failure simply skips playback.
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        JzvdStd videoView = holder.itemView.findViewById(R.id.video_player);
        if (videoView == null) {
            return;
        }
        // The display type is a global Jzvd setting, so it is set for this video before playback
        // starts.
        if (isTallVideo(position)) {
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
        } else {
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        }
        // If this view is already Jzvd's current player, it is resumed instead of restarted, so it
        // keeps its playback position.
        if (videoView == Jzvd.CURRENT_JZVD) {
            Jzvd.goOnPlayOnResume();
        } else {
            videoView.startVideo();
        }
    }

    /**
     * Treats the first video as tall when height/width is above 3/2, using integer
     * cross-multiplication. For 720×1280, 2560 > 2160, so it is tall and uses fill-crop; for
     * 720×1000, 2000 < 2160, so it is not. A missing item, no videos, or a non-positive size all
     * return false.
     */
    private boolean isTallVideo(int pos) {
        Model<UgcFeedBean> feedItemModel = adapter.getItem(pos);
        if (feedItemModel != null) {
            UgcFeedBean feedData = feedItemModel.getContent();
            List<VideoMetaBean> videoList = feedData.content.videoUrls;
            if (videoList != null && videoList.size() > 0) {
                VideoMetaBean video = feedData.content.videoUrls.get(0);
                if (video.width > 0 && video.height > 0) {
                    if (video.height * 2 > 3 * video.width) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
