/*
 * Lists reply messages for the user and lets them answer one of these replies in place. Each row
 * uses the REPLY_MESSAGE template. A reply tap arrives as a TapReplyReplyEvent carrying both the
 * parent comment and the reply, which are stored in comment and replyTarget before the input
 * dialog opens. When the dialog's upload finishes, onUploadComplete saves the reply against the
 * stored comment, announces it with ReplySuccessEvent without changing this list, and resets the
 * state. A MessageDotChangeEvent reloads the list while unread reply messages exist and the page
 * is visible.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import app.resources.base.network.HttpRequest;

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
import com.alronor.android.bean.ReplyMessageBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.dialog.CommentInputDialog;
import com.alronor.android.event.MessageDotChangeEvent;
import com.alronor.android.event.ReplySuccessEvent;
import com.alronor.android.event.TapReplyReplyEvent;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.upload.MediaUploader;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.model.StringModel;
import com.alronor.base.view.recycler.WideDividerItemDecoration;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 评论的回复。
 */
public class ReplyMessageFragment extends BaseListFragment<ReplyMessageBean> implements MediaUploader.UploadCallback {
    /**
     * Parent comment of the reply being answered, set only from the tap event; onUploadComplete
     * does nothing while it is null.
     */
    private CommentBean comment;
    /**
     * Reply being answered; when it is null, the save request carries no atReplyId.
     */
    private CommentReplyBean replyTarget;
    private CommentInputDialog inputDialog;

    @Override
    protected HeaderFooterAdapter<Model<ReplyMessageBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new WideDividerItemDecoration();
    }

    @Override
    protected String getPageUrl() {
        return "https://api.example/huotui/reply/to/self/list";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<ReplyMessageBean>>>() {}.getType();
    }

    @Override
    protected Model<ReplyMessageBean> createModel(ReplyMessageBean data) {
        // Messages are wrapped as-is, with no comment id stamped on them, since each message
        // belongs to a different comment.
        Model<ReplyMessageBean> item = new Model<>(data);
        item.setTemplateType(TemplateType.REPLY_MESSAGE.getValue());
        return item;
    }

    /**
     * Same fallback order as the comment screen, but here comment is only ever set by a tap event,
     * so the generic hint appears only when neither value is set.
     */
    private String buildHintText() {
        if (replyTarget != null) {
            return FeedDataUtils.buildReplyTargetHint(getContext(), replyTarget.replier, replyTarget.isAnon);
        } else if (comment != null) {
            return FeedDataUtils.buildReplyTargetHint(getContext(), comment.commentator, comment.isAnon);
        } else {
            return getString(R.string.hint_reply);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyReplyEvent event) {
        // Besides being resumed, the page must also be user-visible; in a pager, an off-screen
        // page can stay resumed, and this check keeps it from opening a second dialog.
        if (!isResumed() || !getUserVisibleHint()) {
            return;
        }
        // Both values come from the event and must be stored before showInputDialog builds the
        // hint.
        comment = event.getCommentBean();
        replyTarget = event.getReplyBean();
        showInputDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageDotChangeEvent event) {
        // Reloads only when the stored unread reply count is above zero and the page is visible;
        // unlike the tap handler, this one does not check isResumed.
        if (AppPreferences.getMessageReplyCount() > 0 && getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the input bar only while a dialog is open and the result is OK.
        if (resultCode == Activity.RESULT_OK && inputDialog != null) {
            inputDialog.getInputBarManager().handleActivityResult(requestCode, data);
        }
    }

    private void showInputDialog() {
        // A fresh dialog replaces any earlier reference on every tap, with this fragment as host
        // and upload callback.
        inputDialog = new CommentInputDialog(this,
                this,
                buildHintText());
        inputDialog.show();
    }

    private void clearReplyState() {
        // Forgets the comment as well as the target, so an upload that completes without a new tap
        // event is dropped by onUploadComplete.
        comment = null;
        replyTarget = null;
        if (inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;
        }
    }

    @Override
    public void onUploadComplete(List<ImageMetaBean> images, List<VideoMetaBean> videos, List<AudioMetaBean> audios, String orderInfo) {
        // 单独回复一条评论
        if (comment == null) {
            // With no comment there is nothing to reply to, so the upload result is discarded
            // before any progress dialog is shown.
            return;
        }
        showProgressDialog(getString(R.string.progress_submit));
        // Text and anonymous flag come from the open dialog, so inputDialog must be non-null here.
        final String content = inputDialog.getInputBarManager().commentInputView.getText().toString();
        final int anonFlag = inputDialog.getInputBarManager().anonymousCheckboxView.isChecked() ? 1 : 0;

        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.example/huotui/reply/save");
        // The reply is saved against the comment carried by the tap event, not against a fragment
        // argument.
        request.addParam("commentId", String.valueOf(comment.commentId));
        request.addParam("content", content);
        request.addParam("isAnon", String.valueOf(anonFlag));
        request.setType(new TypeToken<StringModel>() {}.getType());
        request.setListener(new Response.Listener<StringModel>() {
            @Override
            public void onResponse(StringModel stringModel) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                if (stringModel.getCode() == 0) {
                    long replyId;
                    try {
                        // Parsed from the response data; null or non-numeric data throws and falls
                        // back to the current time in milliseconds.
                        replyId = Long.valueOf(stringModel.getData());
                    } catch (Exception ex) {
                        replyId = System.currentTimeMillis();
                    }
                    CommentReplyBean replyBean = FeedDataUtils.createCommentReply(replyId, content, replyTarget, audios, images, videos, orderInfo, anonFlag);

                    // This list is left unchanged; the event lets subscribers that hold this
                    // comment add the reply. comment.commentId is read here, before
                    // clearReplyState sets comment to null.
                    EventBus.getDefault().post(new ReplySuccessEvent(comment.commentId, replyBean));
                    // Cleared while inputDialog is still set, since clearReplyState nulls it right
                    // after.
                    inputDialog.getInputBarManager().clear();
                    clearReplyState();
                    showToastRes(R.string.toast_reply_success, true);
                } else {
                    showToast(stringModel.getMessage(), true);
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

        // Optional parameters are added before send: atReplyId only when a reply is targeted, each
        // media list only when non-empty, and orderInfo only when non-empty.
        if (replyTarget != null) {
            request.addParam("atReplyId", String.valueOf(replyTarget.replyId));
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
}
