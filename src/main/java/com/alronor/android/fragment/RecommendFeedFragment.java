/*
 * Runs the recommended article feed and serves as the base for the other feed pages. It loads
 * pages through a keyed paged source and merges refreshed or appended pages against a map of
 * already loaded articles. Tap events from the event bus record one reply target in three fields
 * and open a comment dialog. The upload callback then posts either a comment or a reply, depending
 * on which field is set, broadcasts a success event and clears the target. A repeating handler
 * task reports each newly visible article once while the page is visible, and pulling to refresh
 * asks the server which listed articles still exist, so the missing ones are removed through
 * RemoveFeedEvent.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import app.resources.core.network.DataLoader;
import app.resources.base.network.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.ArticleExistsBean;
import com.alronor.android.bean.AudioMetaBean;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.CommentReplyBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.dialog.CommentInputDialog;
import com.alronor.android.event.CommentSuccessEvent;
import com.alronor.android.event.RemoveFeedEvent;
import com.alronor.android.event.ReplySuccessEvent;
import com.alronor.android.event.TapReplyCommentEvent;
import com.alronor.android.event.TapReplyFeedEvent;
import com.alronor.android.event.TapReplyReplyEvent;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.o.PagedDataSource;
import com.alronor.android.model.PageContentBean;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.upload.MediaUploader;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.ScreenUtils;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.ListModel;
import com.alronor.base.model.Model;
import com.alronor.base.model.StringModel;
import com.alronor.base.view.recycler.WideDividerItemDecoration;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推荐列表。
 * 可以回复文章或评论。
 */
public class RecommendFeedFragment extends BaseListFragment<UgcFeedBean>
        implements MediaUploader.UploadCallback {
    /**
     * One reply mode is set by each tap handler: replyFeed alone for an article comment,
     * replyComment alone for a reply to a comment, or replyComment plus replyReply for a reply to
     * a reply. onUploadComplete chooses the request from which field is non-null.
     */
    private UgcFeedBean replyFeed;
    private CommentBean replyComment;
    private CommentReplyBean replyReply;

    /**
     * Kept so the submit methods can read the typed text and the anonymous flag, and so activity
     * results reach its input bar. It is null before the first tap and after a successful submit.
     */
    private CommentInputDialog commentDialog;
    /**
     * Holds the article ids already sent as exposures. Nothing here clears it, so each article is
     * reported at most once per fragment instance, even across refreshes.
     */
    private HashSet<Long> reportedIds = new HashSet<>();

    /**
     * 定时上报列表中显示的文章曝光。
     */
    private class ExposureReporter implements Runnable {
        /**
         * Posts one exposure for the article. When the loaded model is known, it also attaches the
         * current read, up and comment counts, the request id stored in the model's extra 20 if
         * that is non-empty, and a fixed source value. Errors are ignored, and the caller marks
         * the id as reported regardless of the outcome.
         */
        private void reportExposure(long feedId, Model<UgcFeedBean> model) {
            if (!AppPreferences.isLoggedIn()) {
                // 未登录不用上传。
                return;
            }

            // 文章曝光上报。
            HttpRequest<BaseModel> request = new HttpRequest<>();
            request.setMethod(Request.Method.POST);
            request.setUrl("https://api.feedapp.example/huotui/app/collect/show");
            request.addParam("articleId", String.valueOf(feedId));
            request.setType(new TypeToken<BaseModel>() {
            }.getType());
            request.setListener(new Response.Listener<BaseModel>() {
                @Override
                public void onResponse(BaseModel baseModel) {
                    if (baseModel != null) {
                        baseModel.getCode();
                    }
                }
            });
            request.setErrorListener(error -> {});
            // The model is null when a visible row's id has no entry in feedModels; then only the
            // article id is sent.
            if (model != null) {
                String reqId = (String) model.getExtra(20);
                UgcFeedBean data = model.getContent();
                request.addParam("readCount", String.valueOf(data.readCount));
                request.addParam("upCount", String.valueOf(data.upCount));
                request.addParam("commentCount", String.valueOf(data.commentCount));
                if (!TextUtils.isEmpty(reqId)) {
                    request.addParam("reqId", reqId);
                }
                request.addParam("source", "1");
            }
            request.send();
        }

        @Override
        public void run() {
            // Returns without rescheduling, which ends the loop while the page is hidden or before
            // the list exists. setUserVisibleHint and onViewCreated post the task again.
            if (!getUserVisibleHint() || recyclerView == null) {
                return;
            }
            // Only attached child views are checked, so an article counts as shown once its row is
            // laid out. Rows without the item-id tag are skipped.
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; ++i) {
                View item = recyclerView.getChildAt(i);
                Object tag = item.getTag(R.id.tag_item_id);
                if (tag != null) {
                    Long feedId = (Long) tag;
                    // The id is recorded right after sending, so the next tick, one second later,
                    // skips that row.
                    if (!reportedIds.contains(feedId)) {
                        reportExposure(feedId, feedModels.get(feedId));
                        reportedIds.add(feedId);
                    }
                }
            }

            // Reschedules itself every 1000 ms on the handler until a run finds the page hidden or
            // removeCallbacks cancels it.
            handler.postDelayed(this, 1000); // 检查间隔。
        }
    }

    private ExposureReporter exposureTask = new ExposureReporter();
    /**
     * Set once a load has started while the page was visible. setUserVisibleHint checks it so that
     * becoming visible triggers only the first load.
     */
    private boolean hasLoaded = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; the exposure task runs
     * there.
     */
    private Handler handler = new Handler();

    /**
     * 已经加载的文章，按id索引。
     */
    protected HashMap<Long, Model<UgcFeedBean>> feedModels = new HashMap<>();

    /**
     * Called after a successful submit. It resets all three target fields and dismisses the
     * dialog, so the next tap builds a fresh dialog.
     */
    private void clearReplyTarget() {
        replyFeed = null;
        replyComment = null;
        replyReply = null;
        if (commentDialog != null) {
            commentDialog.dismiss();
            commentDialog = null;
        }
    }

    /**
     * Picks the hint from the most specific target: a reply's author first, then a comment's
     * author, or else the generic article-comment hint. The author is passed together with that
     * item's anonymous flag.
     */
    private String buildCommentHint() {
        if (replyReply != null) {
            return FeedDataUtils.buildReplyTargetHint(getContext(), replyReply.replier, replyReply.isAnon);
        } else if (replyComment != null) {
            return FeedDataUtils.buildReplyTargetHint(getContext(), replyComment.commentator, replyComment.isAnon);
        } else {
            return getString(R.string.hint_comment);
        }
    }

    /**
     * Builds a new dialog with the hint for the current target on every tap, and keeps it for the
     * submit and activity-result paths.
     */
    private void showCommentDialog() {
        commentDialog = new CommentInputDialog(this, this, buildCommentHint());
        commentDialog.show();
    }

    @Override
    public void loadData() {
        // Loads only while the page is visible, so pages not yet shown in a pager do not fetch.
        // hasLoaded records that a visible load happened.
        if (getUserVisibleHint()) {
            super.loadData();
            hasLoaded = true;
        }
    }

    @Override
    protected HeaderFooterAdapter<Model<UgcFeedBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected String getPageUrl() {
        if (AppPreferences.isLoggedIn()) {
            return "https://api.feedapp.example/huotui/feed/article/recommend/v3/list";
        } else {
            return "https://api.feedapp.example/huotui/anon/feed/article/recommend/v3/list";
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new WideDividerItemDecoration();
    }

    @Override
    protected DataLoader createDataLoader() {
        // The paged source gets a page-key name in addition to the URL and response type.
        // Subclasses that return a plain DataLoader leave that out.
        return new PagedDataSource(getPageUrl(),
                getResponseType(), this, this, "feed_page_key");
    }

    @Override
    protected Type getResponseType() {
        // This must match the loader. Here it is PageContentBean, while subclasses that switch to
        // DataLoader also switch to ContentBean.
        return new TypeToken<ContentModel<PageContentBean<UgcFeedBean>>>() {
        }.getType();
    }

    @Override
    protected Model<UgcFeedBean> createModel(UgcFeedBean data) {
        Model<UgcFeedBean> model = new Model<>(data);
        model.setTemplateType(TemplateType.UGC_FEED.getValue());
        return model;
    }

    /**
     * 过滤掉已加载过的数据。
     *
     * @param datas 从后台返回的数据。
     * @return 本次未加载的数据。
     */
    private List<Model<UgcFeedBean>> filterUnseen(List<Model<UgcFeedBean>> datas) {
        List<Model<UgcFeedBean>> unseen = new ArrayList<>();
        for (Model<UgcFeedBean> data : datas) {
            long feedId = data.getContent().id;
            // 未加载过而且没有点击“不喜欢”。
            if (!feedModels.containsKey(feedId) && !LikeFlagManager.getInstance().isFeedDislike(String.valueOf(feedId))) {
                unseen.add(data);
                feedModels.put(data.getContent().id, data);
            }
        }

        return unseen;
    }

    @Override
    protected void updateList(List<Model<UgcFeedBean>> datas, boolean append) {
        if (append) {
            List<Model<UgcFeedBean>> unseen = filterUnseen(datas);
            adapter.appendItems(unseen);
        } else {
            // 新数据放在前面。
            List<Model<UgcFeedBean>> models = new ArrayList<>();
            models.addAll(datas);

            // 当前有且数据中不含有的文章仍然显示。
            HashSet<Long> feedIds = new HashSet<>();
            for (Model<UgcFeedBean> data : datas) {
                feedIds.add(data.getContent().id);
                feedModels.put(data.getContent().id, data);
            }
            // Example: current rows 3, 2, 1 and a refresh returning 4, 3 give 4, 3, 2, 1. Article
            // 3 appears once, in its new position, followed by 2 and 1.
            int count = adapter.getDataCount();
            for (int i = 0; i < count; ++i) {
                Model<UgcFeedBean> model = adapter.getItem(i);
                if (!feedIds.contains(model.getContent().id)) {
                    models.add(model);
                }
            }
            adapter.setItems(models);

            recyclerView.scrollToPosition(0);

            // The count shown is the size of the returned page, including ids that were already on
            // screen.
            if (datas.size() > 0) {
                refreshHeader.setStatusText(getString(R.string.refresh_new_feeds_format, datas.size()));
            } else {
                refreshHeader.setStatusText(getString(R.string.refresh_no_new_feeds));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the exposure loop as soon as the list view exists. The task itself returns early
        // if the page is not visible.
        handler.post(exposureTask);

        // 刷新时检测文章是否存在。
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Collects the ids of every row held by the adapter, not only the visible
                    // ones, as strings for the existence check.
                    List<String> feedIdsList = new ArrayList<String>();
                    for (int i = 0; i < adapter.getDataCount(); i++) {
                        feedIdsList.add(String.valueOf(adapter.getItem(i).getContent().id));
                    }
                    // The existence check and the reload are both asynchronous. Removal events
                    // from the check may arrive before or after the new page is merged.
                    checkFeedsExist(feedIdsList);

                    dataLoader.refresh();
                    listStatusPanel.setVisibility(View.INVISIBLE);
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Ends the load-more gesture at once without requesting another page.
                xRefreshView.stopLoadMore();
            }

            @Override
            public void onRefresh(boolean b) {
                // The view calls onRefresh() and then onRefresh(boolean) for the same pull;
                // onRefresh() has already checked and reloaded the list.
                try {
                    listStatusPanel.setVisibility(View.INVISIBLE);
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }

            @Override
            public void onHeaderMove(double v, int i) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            /**
             * 第一个fragment的userVisibleHint是先设置为true的，
             * 后地isAdded才成为true。
             */
            if (!hasLoaded && isAdded()) {
                loadData();
            }
            // Becoming visible restarts the exposure ticks. Becoming hidden cancels any pending
            // tick, so no reports are sent while the page is off screen.
            handler.post(exposureTask);
        } else {
            handler.removeCallbacks(exposureTask);
        }
    }

    /**
     * 点击回复文章。
     *
     * @param event 要回复的文章。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyFeedEvent event) {
        if (!isResumed()) {
            // Fragment 没有真正显示出来时不处理。
            return;
        }

        if (!getUserVisibleHint()) {
            // 只有显示的fragment才处理。
            return;
        }

        // Only the article is kept, and the other two fields are cleared, so the upload callback
        // takes the comment path.
        replyFeed = event.getUgcFeedBean();
        replyComment = null;
        replyReply = null;

        showCommentDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyCommentEvent event) {
        if (!isResumed()) {
            // Fragment 没有真正显示出来时不处理。
            return;
        }

        if (!getUserVisibleHint()) {
            // 只有显示的fragment才处理。
            return;
        }

        // Setting replyComment alone makes the upload callback post a reply to this comment with
        // no atReplyId.
        replyFeed = null;
        replyComment = event.getCommentBean();
        replyReply = null;

        showCommentDialog();
    }

    /**
     * 对评论的回复。
     *
     * @param event 确定要回复额评论。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyReplyEvent event) {
        if (!isResumed()) {
            // Fragment 没有真正显示出来时不处理。
            return;
        }

        if (!getUserVisibleHint()) {
            // 只有显示的fragment才处理。
            return;
        }

        // Keeps the parent comment as well, because the reply request is addressed to the comment
        // id and adds the reply id as atReplyId.
        replyFeed = null;
        replyComment = event.getCommentBean();
        replyReply = event.getReplyBean();

        showCommentDialog();
    }

    /**
     * 删除文章。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoveFeedEvent event) {
        // Compares ids as strings and stops at the first matching row. This handler has no
        // visibility check, so each subscribed feed page drops its own copy of the row.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (TextUtils.equals(event.feedId, String.valueOf(adapter.getItem(i).getContent().id))) {
                adapter.removeItems(i, 1);
                break;
            }
        }
    }

    @Override
    public void onDataLoaded(ListModel listModel, boolean append) {
        // Runs after the base class has applied the page. It then writes an empty string into
        // extra 40 of every row in the adapter, including rows from earlier pages.
        super.onDataLoaded(listModel, append);
        // 清空每项的附加数据。
        int count = adapter.getDataCount();
        for (int i = 0; i < count; i++) {
            Model dataHolder = adapter.getItem(i);
            dataHolder.putExtra(40, "");
        }
    }

    @Override
    public void onUploadComplete(List<ImageMetaBean> images, List<VideoMetaBean> videos,
                                 List<AudioMetaBean> audios, String orderInfo) {

        // If neither field is set, nothing is sent.
        if (replyFeed != null) { // 回复文章
            submitComment(images, videos, audios, orderInfo);
        } else if (replyComment != null) { // 回复评论
            submitReply(images, videos, audios, orderInfo);
        }
    }

    /**
     * Reads the text and the anonymous checkbox from the open dialog, so commentDialog must still
     * be set when the upload finishes. Media lists are added as JSON, and they and the order info
     * are added only when non-empty.
     */
    private void submitComment(final List<ImageMetaBean> images, final List<VideoMetaBean> videos,
                               final List<AudioMetaBean> audios, final String orderInfo) {
        showProgressDialog(getString(R.string.progress_submit));
        final String comment = commentDialog.getInputBarManager().commentInputView.getText().toString();
        final int isAnon = commentDialog.getInputBarManager().anonymousCheckboxView.isChecked() ? 1 : 0;
        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.feedapp.example/huotui/comment/save");
        request.addParam("articleId", String.valueOf(replyFeed.id));
        request.addParam("comment", comment);
        request.addParam("isAnon", String.valueOf(isAnon));
        request.setType(new TypeToken<StringModel>() {
        }.getType());
        request.setListener(new Response.Listener<StringModel>() {
            @Override
            public void onResponse(StringModel idModel) {
                // Drops the response once the fragment is detached, since dialogs and toasts need
                // an attached context.
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                if (idModel.getCode() == 0) {
                    // 添加成功,通知更新文章列表
                    long commentId = System.currentTimeMillis();
                    // Uses the server's id when data parses as a long; otherwise the current time
                    // in milliseconds becomes the local id. For example, "123" gives 123, while
                    // "abc" keeps the timestamp.
                    try {
                        commentId = Long.valueOf(idModel.getData());
                    } catch (Exception ignore) {
                    }

                    CommentBean commentBean = FeedDataUtils.createComment(commentId, comment,
                            images, videos, audios, orderInfo, isAnon);
                    CommentSuccessEvent event = new CommentSuccessEvent(String.valueOf(replyFeed.id), commentBean);
                    EventBus.getDefault().post(event);
                    // The input is cleared before clearReplyTarget drops the dialog reference; in
                    // the reverse order commentDialog would already be null here.
                    commentDialog.getInputBarManager().clear();
                    clearReplyTarget();
                } else {
                    // On a non-zero code the target and the typed text stay, so the user can retry
                    // from the same dialog.
                    showToast(idModel.getMessage(), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                showToastRes(R.string.toast_network_error, true);
            }
        });

        if (images != null && images.size() > 0) {
            request.addParam("imageInfos", new Gson().toJson(images));
        }
        if (videos != null && videos.size() > 0) {
            request.addParam("videos", new Gson().toJson(videos));
        }
        if (audios != null && audios.size() > 0) {
            request.addParam("audios", new Gson().toJson(audios));
        }
        if (!TextUtils.isEmpty(orderInfo)) {
            request.addParam("orderInfo", orderInfo);
        }
        request.send();
    }

    /**
     * Follows the same flow as submitComment, but posts to the reply endpoint keyed by the comment
     * id and sends the text as content.
     */
    private void submitReply(final List<ImageMetaBean> images, final List<VideoMetaBean> videos,
                             final List<AudioMetaBean> audios, final String orderInfo) {
        showProgressDialog(getString(R.string.progress_submit));
        final String comment = commentDialog.getInputBarManager().commentInputView.getText().toString();
        final int isAnon = commentDialog.getInputBarManager().anonymousCheckboxView.isChecked() ? 1 : 0;
        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.feedapp.example/huotui/reply/save");
        request.addParam("commentId", String.valueOf(replyComment.commentId));
        request.addParam("content", comment);
        request.addParam("isAnon", String.valueOf(isAnon));
        request.setType(new TypeToken<StringModel>() {
        }.getType());
        request.setListener(new Response.Listener<StringModel>() {
            @Override
            public void onResponse(StringModel idModel) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                if (idModel.getCode() == 0) {
                    // 添加成功,通知更新评论的回复
                    long replyId = System.currentTimeMillis();
                    try {
                        replyId = Long.valueOf(idModel.getData());
                    } catch (Exception ignore) {
                    }
                    // Passes replyReply, which is null for a direct reply to the comment.
                    CommentReplyBean replyBean = FeedDataUtils.createCommentReply(replyId, comment,
                            replyReply, audios, images, videos, orderInfo, isAnon);
                    // The success event is keyed by the parent comment id, even for a reply to a
                    // reply.
                    ReplySuccessEvent event = new ReplySuccessEvent(replyComment.commentId, replyBean);
                    EventBus.getDefault().post(event);
                    commentDialog.getInputBarManager().clear();
                    clearReplyTarget();
                } else {
                    showToast(idModel.getMessage(), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                showToastRes(R.string.toast_network_error, true);
            }
        });

        // Only a reply to a reply carries atReplyId.
        if (replyReply != null) {
            request.addParam("atReplyId", String.valueOf(replyReply.replyId));
        }
        if (audios != null && audios.size() > 0) {
            request.addParam("audios", new Gson().toJson(audios));
        }
        if (images != null && images.size() > 0) {
            request.addParam("imageInfos", new Gson().toJson(images));
        }
        if (videos != null && videos.size() > 0) {
            request.addParam("videos", new Gson().toJson(videos));
        }
        if (!TextUtils.isEmpty(orderInfo)) {
            request.addParam("orderInfo", orderInfo);
        }
        request.send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 交给评论输入栏处理。
            if (commentDialog != null) {
                commentDialog.getInputBarManager().handleActivityResult(requestCode, data);
            }
        }
    }

    /**
     * Joins the ids with commas, so ["5","9"] becomes "5,9", and sends them with a device guid.
     * Each returned entry whose value is "0" posts a RemoveFeedEvent with its key. Errors and
     * non-zero codes are ignored, so the list is left unchanged.
     */
    public void checkFeedsExist(List<String> feedIdsList) {
        HttpRequest<ListModel<ArticleExistsBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.feedapp.example/huotui/anon/feed/article/exists");
        request.addParam("guid", ScreenUtils.getGuid(getContext()));
        String feedIds = String.join(",", feedIdsList);
        request.addParam("articleIds", feedIds);
        request.setType(new TypeToken<ListModel<ArticleExistsBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ListModel<ArticleExistsBean>>() {
            @Override
            public void onResponse(ListModel<ArticleExistsBean> model) {
                // Skips the response once the fragment is detached, so no removal events are
                // posted for a page that is gone.
                if (!isAdded()) {
                    return;
                }
                if (model.getCode() == 0) {
                    List<ArticleExistsBean> data = model.getData();
                    if (data != null) {
                        for (int i = 0; i < model.getData().size(); i++) {
                            if (model.getData().get(i).value.equals("0")) {
                                RemoveFeedEvent event = new RemoveFeedEvent(model.getData().get(i).key);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        request.send();
    }
}
