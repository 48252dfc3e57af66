/*
 * Shows a feed item's comments in an expanded bottom sheet and lets the user post a comment on the
 * feed, or a reply to a comment or to a reply. The host must call setData first. onActivityCreated
 * then either shows the comments passed in and scrolls to one, or asks the DataLoader for the
 * first page, and the scroll listener asks for more pages near the end of the list. Taps that
 * arrive over EventBus set targetComment and targetReply and open a CommentInputDialog. When the
 * media upload completes, those targets choose between the comment and reply endpoints, and the
 * results come back as toasts, list inserts and EventBus events.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.core.network.DataLoader;
import app.resources.base.network.HttpRequest;

import app.resources.holder.BinderListener;
import app.resources.holder.ViewBinder;
import app.resources.view.ViewInflater;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.AudioMetaBean;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.CommentReplyBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.dialog.CommentInputDialog;
import com.alronor.android.event.CommentSuccessEvent;
import com.alronor.android.event.ReplySuccessEvent;
import com.alronor.android.event.TapCardItemEvent;
import com.alronor.android.event.TapReplyCommentEvent;
import com.alronor.android.event.TapReplyFeedEvent;
import com.alronor.android.event.TapReplyReplyEvent;
import com.alronor.android.event.TapTiktokCloseEvent;
import com.alronor.android.holder2.ViewHolderFactory;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.upload.MediaUploader;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.view.scroller.TopSmoothScroller;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.ListModel;
import com.alronor.base.model.Model;
import com.alronor.base.model.StringModel;
import com.alronor.base.view.LoadingDialog;
import com.alronor.base.view.recycler.WideDividerItemDecoration;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TiktokCommentFragment extends BottomSheetDialogFragment
        implements DataLoader.LoadCallback, DataLoader.ParamsProvider, MediaUploader.UploadCallback {
    /**
     * Behavior of the sheet's container view. It is taken in onCreateDialog and used in onStart to
     * force the expanded state.
     */
    private BottomSheetBehavior bottomSheet;
    TextView commentCountView;
    /**
     * Pixel height applied to the sheet in onStart; it is set only through setData.
     */
    private int sheetHeight;
    protected DataLoader<CommentBean> dataLoader;
    private UgcFeedBean feed;
    TextView commentTipView;
    protected RecyclerView.ItemDecoration itemDecoration;
    public RecyclerView recyclerView;
    /**
     * Reply target. A null targetComment sends the next upload as a new comment on the feed.
     * targetComment alone replies to that comment, and both set reply to a reply inside that
     * comment.
     */
    private CommentBean targetComment;
    private CommentReplyBean targetReply;
    private LoadingDialog progressDialog;
    protected HeaderFooterAdapter<Model<CommentBean>> adapter;
    private HeaderFooterAdapter.ItemModel headerItem;
    private HeaderFooterAdapter.ItemModel footerItem;
    private LinearLayoutManager layoutManager;
    private CommentInputDialog inputDialog;
    /**
     * Comments handed in by the host through setData. When non-empty they are shown directly
     * instead of loading the first page from the server.
     */
    private List<CommentBean> comments;
    /**
     * Index within comments to scroll to once they are shown.
     */
    private int scrollPosition;

    /**
     * Paging listener: onScrolled records the last visible adapter position, and that position is
     * compared with the item count only once scrolling settles.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int lastVisiblePosition = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager)lm).findLastVisibleItemPosition();
            } else if (lm instanceof GridLayoutManager) {
                lastVisiblePosition = ((GridLayoutManager)lm).findLastVisibleItemPosition();
            } else if (lm instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager sgm = (StaggeredGridLayoutManager)lm;
                // One entry per span; the largest is the last visible item, so spans reporting 7
                // and 9 give 9.
                int[] lastVisiblePositions = new int[sgm.getSpanCount()];
                sgm.findLastVisibleItemPositions(lastVisiblePositions);
                lastVisiblePosition = maxPosition(lastVisiblePositions);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            /**
             * 计算最后可见项的位置，如果列表最后的项已被显示出来，则开始加载下一页
             */
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            int visibleChildCount = lm.getChildCount();
            int totalItemCount = lm.getItemCount();
            // The item count includes the header and footer, so loading fires once the last
            // visible position reaches count minus two. With a header, 20 comments and a footer
            // (22 items), that is position 20. The child-count check skips an empty or not yet
            // laid out list.
            if (visibleChildCount > 0 && lastVisiblePosition >= totalItemCount - 2) {
                if (dataLoader.hasMore()) {
                    if (footerItem != null) {
                        // Shows the footer's loading panel until onDataLoaded or onLoadError
                        // replaces the state.
                        footerItem.setData(new LoadState(true, true));
                    }
                    dataLoader.loadMore();
                }
            }
        }
    };

    /**
     * Reuses the feed-reply handler, which ignores its event's contents. Passing null therefore
     * clears both targets and opens the dialog for a top-level comment.
     */
    void clickBottomInput() {
        onMessageEvent(new TapReplyFeedEvent(null));
    }

    /**
     * Only broadcasts the request; the sheet is not dismissed here.
     */
    void clickCloseButton() {
        EventBus.getDefault().post(new TapTiktokCloseEvent());
    }

    /**
     * Chooses the list endpoint by login state. It is read when the loader is built and again on
     * each UpdatePageUrlEvent.
     */
    private String getCommentUrl() {
        if (AppPreferences.isLoggedIn()) {
            return "https://api.service.example/app/comment/list";
        }
        return "https://api.service.example/app/anon/comment/list";
    }

    /**
     * Hint priority follows the target: a reply target names its replier, otherwise a comment
     * target names its commentator, otherwise the generic hint is used. The anonymity flag goes
     * along so the helper can render anonymous authors.
     */
    private String getInputHint() {
        if (targetReply != null) {
            return FeedDataUtils.buildReplyTargetHint(getContext(), targetReply.replier,
                    targetReply.isAnon);
        } else if (targetComment != null) {
            return FeedDataUtils.buildReplyTargetHint(getContext(), targetComment.commentator,
                    targetComment.isAnon);
        }
        return getString(R.string.hint_comment);
    }

    protected int getHeaderLayout() {
        return R.layout.header_tiktok_comment_list;
    }

    /**
     * Expects a non-empty array, since it starts from positions[0].
     */
    private int maxPosition(int[] positions) {
        int max = positions[0];
        for (int pos: positions) {
            if (pos > max) {
                max = pos;
            }
        }
        return max;
    }

    /**
     * 隐藏进度条
     */
    protected void hideProgress() {
        // Nulling the field makes the next showProgress build a new dialog instead of reusing a
        // dismissed one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // feed must already be set by setData, or this dereference fails.
        showCommentCount(feed.commentCount);
        updateHeader(feed);
        if (comments != null && comments.size() > 0) {
            // The loader is not refreshed in this branch, so its page is set by hand to match the
            // comments already shown.
            dataLoader.setPage(1);
            List<Model<CommentBean>> modelList = new ArrayList<>();
            for (CommentBean data : comments) {
                Model<CommentBean> model = new Model<>(data);
                model.setTemplateType(TemplateType.COMMENT_ITEM.getValue());
                modelList.add(model);
            }
            adapter.setItems(modelList);
            // Posted so the scroll starts after the RecyclerView has laid out the new items.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.SmoothScroller scroller = new TopSmoothScroller(getContext());
                    // Offset by one for the header item added by updateHeader just above, so a
                    // scrollPosition of 3 targets adapter position 4.
                    scroller.setTargetPosition(scrollPosition + 1);
                    layoutManager.startSmoothScroll(scroller);
                }
            });
        } else {
            // Starts from an empty list and asks the loader for the first page, whose result
            // arrives in onDataLoaded or onLoadError. An exception is only printed, so the sheet
            // still opens.
            try {
                adapter.setItems(new ArrayList<Model<CommentBean>>());
                dataLoader.refresh();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded, and only while the input dialog exists, so its
        // input bar can take what the launched activity returned.
        if (resultCode == Activity.RESULT_OK) {
            if (inputDialog != null) {
                inputDialog.getInputBarManager().handleActivityResult(requestCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events arrive even while the fragment is
        // paused. That is why the handlers check isResumed themselves.
        EventBus.getDefault().register(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BottomSheetDialog dialog = (BottomSheetDialog)super.onCreateDialog(savedInstanceState);
        View root = View.inflate(getContext(), R.layout.fragment_tiktok_comment, null);
        dialog.setContentView(root);
        // Binding must come before setupRecyclerView, which reads recyclerView and commentTipView;
        // in the reverse order those fields would still be null.
        ButterKnife.bind(this, root);
        // 获取内容区域上层View容器的BottomSheetBehavior
        bottomSheet = BottomSheetBehavior.from((View)root.getParent());
        setupRecyclerView();
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatePageUrlEvent event) {
        // Rebuilds the list URL from the current login state; this does not reload the list by
        // itself.
        dataLoader.setPageUrl(getCommentUrl());
    }

    @Override
    public void onStart() {
        super.onStart();
        // 显式指定Bottom Sheet为展开状态
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // 按传入的高度设置Bottom Sheet的高度
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This local is the sheet's container view and hides the behavior field of the same
            // name.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            // Changes the container's existing layout params in place, using the height given to
            // setData.
            layoutParams.height = sheetHeight;
        }
    }

    /**
     * Clears both reply targets and closes the input dialog, so the next tap starts from the
     * feed-level default. It runs after a successful submit and on TapCardItemEvent.
     */
    private void resetTarget() {
        targetComment = null;
        targetReply = null;
        if (inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;
        }
    }

    private void setupRecyclerView() {
        recyclerView.setItemViewCacheSize(2);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());

        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new WideDividerItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        // 禁用item的动画
        recyclerView.setItemAnimator(null);

        // Handed to the loader so each page can be parsed as
        // ContentModel<ContentBean<CommentBean>>. Gson needs the anonymous TypeToken subclass to
        // keep the generic arguments.
        Type type = new TypeToken<ContentModel<ContentBean<CommentBean>>>() {}
                .getType();
        // This fragment acts as both the load callback (onDataLoaded, onLoadError) and the params
        // provider (getRequestParams).
        dataLoader = new DataLoader<>(getCommentUrl(), type, this, this);
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new TemplateAdapter<>();
        footerItem = new HeaderFooterAdapter.ItemModel(true) {
            @Override
            public ViewBinder createViewHolder(ViewGroup parentView) {
                View view = ViewInflater.inflate(parentView, R.layout.xrefresh_footer);
                ViewBinder binder = new ViewBinder(view);
                binder.setBinderListener(new BinderListener() {
                    @Override
                    protected void bindViewHolder(Object object) {
                        // Rebinds on every setData of the footer. A (true, true) state shows the
                        // spinner, (true, false) shows the no-more text, and a false visible hides
                        // the footer while it keeps its space, since INVISIBLE is used rather than
                        // GONE.
                        LoadState data = (LoadState) object;
                        getItemView().findViewById(R.id.loading_more_panel).
                                setVisibility(data.loading ? View.VISIBLE : View.INVISIBLE);
                        getItemView().findViewById(R.id.no_more_panel).
                                setVisibility(data.loading ? View.INVISIBLE : View.VISIBLE);
                        TextView noMore = getItemView().findViewById(R.id.no_more_text);
                        noMore.setText(R.string.list_no_more);
                        getItemView().setVisibility(data.visible ? View.VISIBLE : View.INVISIBLE);

                    }
                });
                return binder;
            }
        };
        // The footer starts hidden until a page load begins.
        footerItem.setData(new LoadState(false, false));
        adapter.addFooter(footerItem);
        recyclerView.setAdapter(adapter);

        commentTipView.setText(R.string.hint_comment);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapCardItemEvent event) {
        // Only the resumed sheet reacts, dropping any pending reply target and closing the dialog.
        if (!isResumed()) {
            return;
        }
        resetTarget();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyCommentEvent event) {
        // A paused fragment, or one not visible to the user, does not open its dialog.
        if (!isResumed() || !getUserVisibleHint()) {
            return;
        }
        // Replying to a comment clears any earlier reply target, so the reply is sent without
        // atReplyId.
        targetComment = event.getCommentBean();
        targetReply = null;
        showReplyDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyFeedEvent event) {
        if (!isResumed() || !getUserVisibleHint()) {
            return;
        }
        targetComment = null;
        targetReply = null;
        showReplyDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyReplyEvent event) {
        if (!isResumed() || !getUserVisibleHint()) {
            return;
        }
        // With both targets set, the reply goes under the comment and atReplyId names the reply.
        targetComment = event.getCommentBean();
        targetReply = event.getReplyBean();
        showReplyDialog();
    }

    private void showReplyDialog() {
        // The hint is computed from the targets the caller has just set, so those must be assigned
        // before this call.
        inputDialog = new CommentInputDialog(this, this, getInputHint());
        inputDialog.show();
    }

    /**
     * Runs once media upload finishes. A null targetComment means a feed-level comment and
     * anything else means a reply; targetReply only adds atReplyId.
     */
    @Override
    public void onUploadComplete(List<ImageMetaBean> imageInfos, List<VideoMetaBean> videos,
                                 List<AudioMetaBean> audios, String orderInfo) {
        if (targetComment == null) {
            submitComment(imageInfos, videos, audios, orderInfo);
        } else {
            submitReply(imageInfos, videos, audios, orderInfo);
        }
    }

    private void submitComment(final List<ImageMetaBean> imageInfos,
                               final List<VideoMetaBean> videos,
                               final List<AudioMetaBean> audios,
                               final String orderInfo) {
        showProgress(getString(R.string.progress_submit));
        // Text and the anonymity box are read from the dialog at submit time, so inputDialog must
        // still exist. isAnon becomes 1 or 0.
        final String commentContent = inputDialog.getInputBarManager().commentInputView.getText().toString();
        final int isAnon = inputDialog.getInputBarManager().anonymousCheckboxView.isChecked() ? 1 : 0;
        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/app/comment/save");
        request.addParam("articleId", String.valueOf(feed.id));
        request.addParam("comment", commentContent);
        request.addParam("isAnon", String.valueOf(isAnon));
        request.setType(new TypeToken<StringModel>(){}.getType());
        request.setListener(new Response.Listener<StringModel>() {
            @Override
            public void onResponse(StringModel response) {
                if (!isAdded()) {
                    return;
                }
                hideProgress();
                // A code of 0 means success; any other code shows the server's message.
                if (response.getCode() == 0) {
                    // Uses the server's returned id when the data parses as a long, and the
                    // current epoch-millisecond time otherwise.
                    long commentId = System.currentTimeMillis();
                    try {
                        commentId = Long.valueOf(response.getData());
                    } catch (Exception ignored) {

                    }
                    CommentBean comment = FeedDataUtils.createComment(commentId,
                            commentContent, imageInfos, videos, audios, orderInfo, isAnon);
                    // Shows the new comment at once, without reloading the list.
                    addCommentItem(comment);
                    inputDialog.getInputBarManager().clear();
                    // The input is cleared before resetTarget dismisses the dialog, because the
                    // clear goes through that dialog.
                    resetTarget();
                } else {
                    showToast(response.getMessage(), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) {
                    return;
                }
                hideProgress();
                showToastRes(R.string.toast_network_error, true);
            }
        });
        // Optional media and order info are added only when present, still before send, so empty
        // lists and empty orderInfo are never sent.
        if (imageInfos != null && imageInfos.size() > 0) {
            request.addParam("imageInfos", new Gson().toJson(imageInfos));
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

    private void submitReply(final List<ImageMetaBean> imageInfos,
                             final List<VideoMetaBean> videos,
                             final List<AudioMetaBean> audios,
                             final String orderInfo) {
        showProgress(getString(R.string.progress_submit));
        final String replyContent = inputDialog.getInputBarManager().commentInputView.getText().toString();
        final int isAnon = inputDialog.getInputBarManager().anonymousCheckboxView.isChecked() ? 1 : 0;
        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/app/reply/save");
        // targetComment is non-null here because onUploadComplete sends only replies to this
        // method.
        request.addParam("commentId", String.valueOf(targetComment.commentId));
        request.addParam("content", replyContent);
        request.addParam("isAnon", String.valueOf(isAnon));
        request.setType(new TypeToken<StringModel>(){}.getType());
        request.setListener(new Response.Listener<StringModel>() {
            @Override
            public void onResponse(StringModel response) {
                if (!isAdded()) {
                    return;
                }
                hideProgress();
                if (response.getCode() == 0) {
                    long replyId = System.currentTimeMillis();
                    try {
                        replyId = Long.valueOf(response.getData());
                    } catch (Exception ignored) {

                    }
                    CommentReplyBean reply = FeedDataUtils.createCommentReply(replyId,
                            replyContent, targetReply, audios, imageInfos, videos, orderInfo, isAnon);
                    // The reply is not inserted into this list. It is broadcast with its parent
                    // comment's id, and whoever shows that comment must handle the event.
                    EventBus.getDefault().post(new ReplySuccessEvent(targetComment.commentId, reply));
                    inputDialog.getInputBarManager().clear();
                    // resetTarget must come last: createCommentReply and the event above read
                    // targetReply and targetComment, which it nulls.
                    resetTarget();
                } else {
                    showToast(response.getMessage(), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) {
                    return;
                }
                hideProgress();
                showToastRes(R.string.toast_network_error, true);
            }
        });
        // atReplyId is sent only when replying to a reply.
        if (targetReply != null) {
            request.addParam("atReplyId", String.valueOf(targetReply.replyId));
        }
        if (audios != null && audios.size() > 0) {
            request.addParam("audios", new Gson().toJson(audios));
        }
        if (imageInfos != null && imageInfos.size() > 0) {
            request.addParam("imageInfos", new Gson().toJson(imageInfos));
        }
        if (videos != null && videos.size() > 0) {
            request.addParam("videos", new Gson().toJson(videos));
        }
        if (!TextUtils.isEmpty(orderInfo)) {
            request.addParam("orderInfo", orderInfo);
        }
        request.send();
    }

    /**
     * Call before the fragment is shown, since feed is read in onActivityCreated and
     * getRequestParams and sheetHeight in onStart. comments may be null or empty, and then the
     * first page is loaded from the server.
     */
    public void setData(UgcFeedBean feed, List<CommentBean> comments,
                        final int scrollPos, int sheetHeight) {
        this.feed = feed;
        this.comments = comments;
        this.scrollPosition = scrollPos;
        this.sheetHeight = sheetHeight;
    }

    private void addCommentItem(CommentBean comment) {
        Model<CommentBean> model = new Model<>(comment);
        model.setTemplateType(TemplateType.COMMENT_ITEM.getValue());
        // Data index 0 puts the newest comment first, below the header.
        adapter.insertItem(0, model);
        adapter.notifyDataSetChanged();
        // Other screens showing this feed learn of the new comment through this event, keyed by
        // the feed id as a string.
        EventBus.getDefault().post(new CommentSuccessEvent(String.valueOf(feed.id),
                comment));

        // The count is kept locally; for example 12 becomes 13 and the title is redrawn.
        feed.commentCount++;
        showCommentCount(feed.commentCount);

    }

    protected void showCommentCount(int count) {
        commentCountView.setText(getString(R.string.title_comment_list_count, count));
    }

    /**
     * 显示进度条
     *
     * @param message 消息
     */
    protected void showProgress(String message) {
        if (null == progressDialog) {
            progressDialog = new LoadingDialog(getContext(), R.style.ProgressDialogEx);
        }
        progressDialog.setLoadText(message);
        progressDialog.show();
    }

    @Override
    public Map<String, String> getRequestParams(boolean loadMore) {
        // Refresh and load-more send the same parameters; only articleId is supplied here.
        Map<String, String> params = new HashMap<>();
        params.put("articleId", String.valueOf(feed.id));
        return params;
    }

    /**
     * append adds a page after the existing items; otherwise the list is replaced, as on refresh.
     */
    protected void updateList(List<Model<CommentBean>> items, boolean append) {
        if (append) {
            adapter.appendItems(items);
        } else {
            adapter.setItems(items);
        }
    }

    @Override
    public void onDataLoaded(ListModel listModel, boolean append) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        List<Model<CommentBean>> modelList = new ArrayList<>();
        // A null page or null data gives an empty list, which still clears the adapter on refresh.
        if (listModel != null && listModel.getData() != null) {
            for (CommentBean data : (List<CommentBean>) listModel.getData()) {
                Model<CommentBean> model = toModel(data);
                if (model != null) {
                    modelList.add(model);
                }
            }
        }
        updateList(modelList, append);
        // 标记首项、末项及各项在列表中的索引
        for (int i = 0; i < adapter.getDataCount(); i++) {
            // Runs over every item, not just the new page, because appending moves the last item.
            // With 3 items, index 0 gets key 1 true and key 2 false, index 2 gets key 1 false and
            // key 2 true, and key 3 holds 0, 1, 2.
            Model<CommentBean> model = adapter.getItem(i);
            if (i == 0) {
                model.putExtra(1, true);
            } else {
                model.putExtra(1, false);
            }
            if (i == adapter.getDataCount() - 1) {
                model.putExtra(2, true);
            } else {
                model.putExtra(2, false);
            }
            model.putExtra(3, i); // 在列表中的索引
            model.putExtra(20, listModel != null ? listModel.getReqId() : null); // 请求ID
        }
        if (footerItem != null) {
            // With more pages the footer is hidden; otherwise it shows the no-more panel.
            if (dataLoader.hasMore()) {
                footerItem.setData(new LoadState(false, false));
            } else {
                // 无更多项
                footerItem.setData(new LoadState(true, false));
            }
        }
    }

    @Override
    public void onLoadError(int errorCode) {
        if (!isAdded()) {
            return;
        }
        if (footerItem != null) {
            // Hides the footer so the spinner set by the scroll listener does not stay up.
            footerItem.setData(new LoadState(false, false));
        }
        // Every error code except ERROR_IGNORED shows a toast. That one code is silent.
        if (errorCode != DataLoader.ERROR_IGNORED) {
            showToastRes(R.string.list_failed_code, true);
        }

    }

    public void updateHeader(UgcFeedBean item) {
        // The header item is created and added only on the first call. Later calls just replace
        // its data, so it is never added twice.
        if (headerItem == null) {
            headerItem = new HeaderFooterAdapter.ItemModel(true) {
                @Override
                public ViewBinder createViewHolder(ViewGroup parentView) {
                    return ViewHolderFactory.createCommentListHolder((ViewGroup)ViewInflater
                            .inflate(parentView, getHeaderLayout()));
                }
            };
            adapter.addHeader(headerItem);
        }
        Model<UgcFeedBean> model = new Model<>(item);
        headerItem.setData(model);
        showCommentCount(item.commentCount);
    }

    private Model<CommentBean> toModel(CommentBean data) {
        Model<CommentBean> model = new Model<>(data);
        model.setTemplateType(TemplateType.COMMENT_ITEM.getValue());
        return model;
    }

    private void showToastRes(int resId, boolean longDuration) {
        Toast.makeText(getContext(), resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    private void showToast(String str, boolean longDuration) {
        Toast.makeText(getContext(), str, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Footer state: visible shows or hides the whole footer, and loading chooses the spinner panel
     * over the no-more panel.
     */
    private static class LoadState {
        public boolean visible = false;
        public boolean loading = true;
        public LoadState(boolean visible, boolean loading) {
            this.visible = visible;
            this.loading = loading;
        }
    }
}
