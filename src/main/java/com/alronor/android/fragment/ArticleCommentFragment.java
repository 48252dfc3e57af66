/*
 * Shows the paged comment list for one article, with the article itself as a list header and a
 * bottom bar that opens a comment input dialog. The article id and a starting count come from
 * fragment arguments; loadArticle then fetches the article detail, which replaces the count and
 * fills the header. The subscribed tap handlers record which comment or reply the next submission
 * answers and open the dialog. When the dialog's media upload finishes, onUploadComplete sends
 * either a new comment or a reply, depending on whether a comment target is set. On success the
 * result is posted on EventBus and clearInputState resets the targets and closes the dialog.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.holder.ViewBinder;
import app.resources.base.network.HttpRequest;
import app.resources.view.ViewInflater;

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
import com.alronor.android.event.CommentHeaderSuccessEvent;
import com.alronor.android.event.CommentSuccessEvent;
import com.alronor.android.event.ReplySuccessEvent;
import com.alronor.android.event.TapCardItemEvent;
import com.alronor.android.event.TapReplyCommentEvent;
import com.alronor.android.event.TapReplyFeedEvent;
import com.alronor.android.event.TapReplyReplyEvent;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.upload.MediaUploader;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.holder2.ViewHolderFactory;
import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.model.StringModel;
import com.alronor.base.view.recycler.WideDividerItemDecoration;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the upload callback so the input dialog it creates can hand back the uploaded image,
 * video and audio lists before the text is posted.
 */
public class ArticleCommentFragment extends BaseListFragment<CommentBean>
        implements MediaUploader.UploadCallback {

    private RelativeLayout bottomInputLayout;
    private TextView commentTipView;
    private CommentInputDialog inputDialog;
    private String feedId;
    /**
     * Comment being answered by the next submission. Null means the next submission is a new
     * top-level comment; onUploadComplete routes on this field alone.
     */
    private CommentBean replyTargetComment;
    /**
     * Reply being answered inside replyTargetComment. Only TapReplyReplyEvent sets it, always
     * together with the comment, and submitReply sends its id as atReplyId.
     */
    private CommentReplyBean replyTargetReply;
    /**
     * Count shown in the title. It starts from the extra_count argument, is replaced by the server
     * count once the article loads, and is incremented locally for each comment added here.
     */
    private int commentCount;
    /**
     * Article detail from loadArticle; stays null until a successful response arrives.
     */
    private UgcFeedBean feedBean;
    /**
     * Header row holding the article. It is created on the first showFeedHeader call and reused
     * afterwards, so later calls replace its data instead of adding a second header.
     */
    private HeaderFooterAdapter.ItemModel headerItem;

    /**
     * Drops both reply targets and discards the dialog, so the next tap builds a fresh dialog
     * whose hint matches the new target.
     */
    private void clearInputState() {
        replyTargetComment = null;
        replyTargetReply = null;
        if (inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;
        }
    }

    /**
     * Picks the hint from the most specific target: a reply's replier wins over the comment's
     * commentator, and with no target the generic comment hint is used.
     */
    private String buildInputHint() {
        if (replyTargetReply != null) {
            return FeedDataUtils.buildReplyTargetHint(
                    getContext(),
                    replyTargetReply.replier, replyTargetReply.isAnon);
        } else if (replyTargetComment != null) {
            return FeedDataUtils.buildReplyTargetHint(
                    getContext(),
                    replyTargetComment.commentator, replyTargetComment.isAnon);
        } else {
            return getString(R.string.hint_comment);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_with_input;
    }

    @Override
    protected boolean shouldShowStatusPanel() {
        return false;
    }

    @Override
    protected boolean isPageTrackingEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomInputLayout = view.findViewById(R.id.bottom_input);
        commentTipView = view.findViewById(R.id.comment_tip);
        // A tap on the bottom bar goes through the same handler as a TapReplyFeedEvent. It clears
        // both targets and opens the dialog for a new comment, and it is ignored while the
        // fragment is not resumed.
        bottomInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMessageEvent(new TapReplyFeedEvent(null));
            }
        });
        commentTipView.setText(R.string.hint_comment);
        // Both arguments are read before loadArticle runs. When the id is empty, loadArticle
        // returns early, so the title keeps the argument count and no header is shown.
        feedId = getStringArg("extra_feed_id");
        commentCount = getIntArg("extra_count");
        loadArticle();
    }

    @Override
    public Map<String, String> getRequestParams(boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", getStringArg("extra_feed_id"));
        return params;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.comment_empty);
    }

    @Override
    protected String getNoMoreText() {
        return getString(R.string.comment_no_more);
    }

    @Override
    protected String getPageUrl() {
        // The endpoint is chosen on every call, so a login made while this screen is open affects
        // the next page load. Logged-out users get the anonymous list.
        if (AppPreferences.isLoggedIn()) {
            return "https://api.service.example/huotui/comment/list";
        } else {
            return "https://api.service.example/huotui/anon/comment/list";
        }
    }

    @Override
    protected Type getResponseType() {
        // List pages arrive as a ContentModel wrapping a ContentBean of comments; the base list
        // fragment parses them with this type.
        return new TypeToken<ContentModel<ContentBean<CommentBean>>>() {
        }.getType();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new WideDividerItemDecoration();
    }

    @Override
    protected HeaderFooterAdapter<Model<CommentBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected Model<CommentBean> createModel(CommentBean comment) {
        // Every server comment uses the COMMENT_ITEM template. appendComment builds the same model
        // by hand for comments added locally, so both render the same way.
        Model<CommentBean> model = new Model<>(comment);
        model.setTemplateType(TemplateType.COMMENT_ITEM.getValue());
        return model;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the argument count in the title until the article detail replaces it. This has an
        // effect only when the host activity is a ToolbarActivity.
        showCommentCount(commentCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed on, and only while a dialog exists. Its input bar
        // manager decides by requestCode what the result belongs to.
        if (resultCode == Activity.RESULT_OK) {
            if (inputDialog != null) {
                inputDialog.getInputBarManager().handleActivityResult(requestCode, data);
            }
        }
    }

    private void loadArticle() {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }
        HttpRequest<ContentModel<UgcFeedBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        if (AppPreferences.isLoggedIn()) {
            request.setUrl("https://api.service.example/huotui/feed/article/detail");
        } else {
            request.setUrl("https://api.service.example/huotui/anon/feed/article/pk/detail");
        }
        request.addParam("articleId", feedId);
        request.setType(new TypeToken<ContentModel<UgcFeedBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ContentModel<UgcFeedBean>>() {
            @Override
            public void onResponse(ContentModel<UgcFeedBean> response) {
                // The response can arrive after the fragment has been detached, when getString and
                // the adapter are no longer usable, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                // Code 0 with data counts as success; any other code shows the server's message.
                if (response.getCode() == 0 &&
                        response.getData() != null) {
                    feedBean = response.getData();
                    // The server count replaces the argument count, so later increments in
                    // appendComment start from it.
                    commentCount = feedBean.commentCount;
                    showCommentCount(commentCount);
                    showFeedHeader(feedBean);
                } else {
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
                showToastRes(R.string.toast_network_error, true);
            }
        });
        request.send();
    }

    /**
     * Overridable hook for the header layout that showFeedHeader inflates.
     */
    protected int getHeaderLayoutRes() {
        return R.layout.header_comment_list;
    }

    private void showInputDialog() {
        // The hint is computed once, when the dialog is built, so callers must set the reply
        // targets before calling this.
        inputDialog = new CommentInputDialog(
                this /* fragment */,
                this /* upload callback */,
                buildInputHint());
        inputDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyFeedEvent event) {
        // Events that arrive while this fragment is not in the foreground are dropped, so a
        // background instance never opens a dialog.
        if (!isResumed()) {
            return;
        }
        replyTargetComment = null;
        replyTargetReply = null;
        showInputDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyCommentEvent event) {
        if (!isResumed()) {
            return;
        }
        // A direct reply to a comment: the comment is the target and the reply is cleared, so no
        // atReplyId is sent.
        replyTargetComment = event.getCommentBean();
        replyTargetReply = null;
        showInputDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyReplyEvent event) {
        if (!isResumed()) {
            return;
        }
        // A reply to a reply: it is still posted under the parent comment's id, with the answered
        // reply sent as atReplyId.
        replyTargetComment = event.getCommentBean();
        replyTargetReply = event.getReplyBean();
        showInputDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapCardItemEvent event) {
        if (!isResumed()) {
            return;
        }
        // Tapping a card cancels any pending reply target and closes an open dialog.
        clearInputState();
    }

    protected void showCommentCount(int count) {
        if (getActivity() instanceof ToolbarActivity) {
            // For example, a count of 3 gives the formatted title with 3. A count of 0 or below
            // gives the plain title without a number.
            if (count > 0) {
                ((ToolbarActivity) getActivity()).setTitleText(getString(R.string.title_comment_list_count, count));
            } else {
                ((ToolbarActivity) getActivity()).setTitleText(getString(R.string.title_comment_list));
            }
        }
    }

    public void showFeedHeader(final UgcFeedBean feed) {
        if (headerItem == null) {
            headerItem = new HeaderFooterAdapter.ItemModel(true) {
                @Override
                public ViewBinder createViewHolder(ViewGroup parent) {
                    // The holder is built when the adapter first needs the header view; setData
                    // below only swaps the model it shows.
                    return ViewHolderFactory.createCommentListHolder(
                            (ViewGroup) ViewInflater.inflate(parent, getHeaderLayoutRes()));
                }
            };
            adapter.addHeader(headerItem);
        }
        Model<UgcFeedBean> model = new Model<>(feed);
        headerItem.setData(model);
        // The title takes the count from the article passed in, not the commentCount field.
        // loadArticle sets both to the same value before calling this.
        showCommentCount(feed.commentCount);
    }

    private void appendComment(CommentBean commentBean) {
        Model<CommentBean> model = new Model<>(commentBean);
        model.setTemplateType(TemplateType.COMMENT_ITEM.getValue());
        // New comments go to the top at position 0. The full data-set notification is sent after
        // insertItem.
        adapter.insertItem(0, model);
        adapter.notifyDataSetChanged();
        // Carries the new comment to other subscribers; a second event carrying only the article
        // id follows after the local state is updated.
        EventBus.getDefault().post(new CommentSuccessEvent(
                feedId, commentBean));

        commentCount++;
        showCommentCount(commentCount);
        // The list may have been empty before, with the status panel shown, so the list is made
        // visible and the panel hidden explicitly.
        recyclerView.setVisibility(View.VISIBLE);
        listStatusPanel.setVisibility(View.GONE);
        EventBus.getDefault().post(new CommentHeaderSuccessEvent(feedId));

    }

    private void submitNewComment(
            final List<ImageMetaBean> imageInfos,
            final List<VideoMetaBean> videoMetas,
            final List<AudioMetaBean> audioMetas,
            final String orderInfo) {
        showProgressDialog(getString(R.string.progress_submit));
        // Text and the anonymous flag are read from the dialog when the request is sent. The
        // dialog is still present here because clearInputState runs only after success.
        final String content = inputDialog.getInputBarManager().commentInputView.getText().toString();
        final int isAnon = inputDialog.getInputBarManager().anonymousCheckboxView.isChecked() ? 1 : 0;

        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/comment/save");
        request.addParam("articleId", feedId);
        request.addParam("comment", content);
        request.addParam("isAnon", String.valueOf(isAnon));

        request.setType(new TypeToken<StringModel>() {
        }.getType());
        request.setListener(new Response.Listener<StringModel>() {
            @Override
            public void onResponse(StringModel response) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                if (response.getCode() == 0) {
                    // If the response data does not parse as a long, for example when it is null
                    // or not a number, the current time in milliseconds is used as the local
                    // comment id.
                    long commentId = System.currentTimeMillis();
                    try {
                        commentId = Long.valueOf(response.getData());
                    } catch (Exception e) {
                        // ignore
                    }
                    CommentBean comment = FeedDataUtils.createComment(
                            commentId, content,
                            imageInfos, videoMetas, audioMetas,
                            orderInfo, isAnon);
                    // The comment is built locally from what was sent, not re-fetched, and it is
                    // inserted into the list at once.
                    appendComment(comment);

                    // The input must be cleared before clearInputState, because that method sets
                    // inputDialog to null.
                    inputDialog.getInputBarManager().clear();
                    clearInputState();
                } else {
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
                dismissProgressDialog();
                showToastRes(R.string.toast_network_error, true);
            }
        });
        // Media lists are sent as Gson JSON arrays, and only when they are non-empty. They are
        // added before send, so they are part of the request.
        if (imageInfos != null && imageInfos.size() > 0) {
            String imageInfosJson = new Gson().toJson(imageInfos);
            request.addParam("imageInfos", imageInfosJson);
        }
        if (videoMetas != null && videoMetas.size() > 0) {
            String videos = new Gson().toJson(videoMetas);
            request.addParam("videos", videos);
        }
        if (audioMetas != null && audioMetas.size() > 0) {
            String audios = new Gson().toJson(audioMetas);
            request.addParam("audios", audios);
        }
        // orderInfo is sent only when it is non-empty.
        if (!TextUtils.isEmpty(orderInfo)) {
            request.addParam("orderInfo", orderInfo);
        }

        request.send();
    }

    private void submitReply(
            final List<ImageMetaBean> imageInfos,
            final List<VideoMetaBean> videoMetas,
            final List<AudioMetaBean> audioMetas,
            final String orderInfo) {
        showProgressDialog(getString(R.string.progress_submit));
        final String content = inputDialog.getInputBarManager().commentInputView.getText().toString();
        final int isAnon = inputDialog.getInputBarManager().anonymousCheckboxView.isChecked() ? 1 : 0;

        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/reply/save");
        // Requires a non-null replyTargetComment; onUploadComplete calls this method only in that
        // case.
        request.addParam("commentId", String.valueOf(replyTargetComment.commentId));
        request.addParam("content", content);
        request.addParam("isAnon", String.valueOf(isAnon));

        request.setType(new TypeToken<StringModel>() {
        }.getType());
        request.setListener(new Response.Listener<StringModel>() {
            @Override
            public void onResponse(StringModel response) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                if (response.getCode() == 0) {
                    long commentReplyId = System.currentTimeMillis();
                    try {
                        commentReplyId = Long.valueOf(response.getData());
                    } catch (Exception e) {
                        // ignore
                    }
                    // The parent is the target reply, which may be null for a direct comment
                    // reply. Media lists go in audio, image, video order, unlike createComment.
                    CommentReplyBean reply = FeedDataUtils.createCommentReply(
                            commentReplyId,
                            content, replyTargetReply,
                            audioMetas, imageInfos, videoMetas,
                            orderInfo,
                            isAnon);
                    // The reply is not inserted into this list. Subscribers get the parent comment
                    // id and the reply through ReplySuccessEvent and update their own views.
                    EventBus.getDefault().post(new ReplySuccessEvent(
                            replyTargetComment.commentId,
                            reply));

                    inputDialog.getInputBarManager().clear();
                    clearInputState();
                } else {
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
                dismissProgressDialog();
                showToastRes(R.string.toast_network_error, true);
            }
        });

        // Sent only when a specific reply is being answered; a direct reply to a comment omits it.
        if (replyTargetReply != null) {
            request.addParam("atReplyId", String.valueOf(replyTargetReply.replyId));
        }
        if (audioMetas != null && audioMetas.size() > 0) {
            String audios = new Gson().toJson(audioMetas);
            request.addParam("audios", audios);
        }
        if (imageInfos != null && imageInfos.size() > 0) {
            String imageInfosJson = new Gson().toJson(imageInfos);
            request.addParam("imageInfos", imageInfosJson);
        }
        if (videoMetas != null && videoMetas.size() > 0) {
            String videos = new Gson().toJson(videoMetas);
            request.addParam("videos", videos);
        }
        if (!TextUtils.isEmpty(orderInfo)) {
            request.addParam("orderInfo", orderInfo);
        }

        request.send();
    }

    @Override
    public void onUploadComplete(List<ImageMetaBean> imageInfos,
                                 List<VideoMetaBean> videoMetas,
                                 List<AudioMetaBean> audioMetas,
                                 String orderInfo) {
        // A comment target decides the route: null means a new comment, anything else means a
        // reply under that comment.
        if (replyTargetComment == null) {
            // new comment
            submitNewComment(imageInfos, videoMetas, audioMetas,
                    orderInfo);
        } else {
            // reply comment
            submitReply(imageInfos, videoMetas, audioMetas,
                    orderInfo);
        }
    }
}
