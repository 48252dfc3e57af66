/*
 * Shows the replies to one comment as a paged list, adds the comment itself as a list header once
 * it loads, and lets the user post a new reply either to the comment or to one of its replies. The
 * comment id and feed id come from fragment arguments in onViewCreated. loadComment fetches the
 * comment, while the base list pages replies through getPageUrl and getRequestParams. Tapping the
 * bottom bar, or a reply tap event, opens a CommentInputDialog whose hint depends on replyTarget.
 * When the dialog's media upload finishes, onUploadComplete saves the reply, inserts it at the top
 * and broadcasts ReplySuccessEvent. replyTarget and inputDialog are shared state that
 * clearReplyState resets whenever the list is touched or a card is tapped.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.framework.core.presenter.BasePresenter;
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
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.dialog.CommentInputDialog;
import com.alronor.android.event.ReplySuccessEvent;
import com.alronor.android.event.TapCardItemEvent;
import com.alronor.android.event.TapReplyCommentEvent;
import com.alronor.android.event.TapReplyReplyEvent;
import com.alronor.android.holder2.ViewHolderFactory;
import com.alronor.android.model.TemplateType;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.upload.MediaUploader;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.model.StringModel;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentReplyFragment extends BaseListFragment<CommentReplyBean> implements MediaUploader.UploadCallback {
    /**
     * Id of the comment whose replies are shown, read from the "extra_comment_id" argument; it is
     * also stamped onto every reply model and sent with the comment-info and save requests.
     */
    private long commentId;
    /**
     * Comment returned by loadComment; it stays null until that request succeeds, and until then
     * buildHintText falls back to the generic hint.
     */
    private CommentBean comment;
    private String feedId;
    /**
     * Reply the user is answering; null means the new reply goes to the comment itself and no
     * atReplyId is sent.
     */
    private CommentReplyBean replyTarget;
    /**
     * Dialog currently open for typing, kept so onActivityResult and onUploadComplete can reach
     * its input bar; clearReplyState sets it back to null.
     */
    private CommentInputDialog inputDialog;

    // 发布回复
    private RelativeLayout bottomInput;

    /**
     * Label in the bottom bar; it starts with the generic hint and switches to naming the
     * commentator once the comment loads.
     */
    private TextView commentTip;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_with_input_grey;
    }

    @Override
    protected boolean shouldShowStatusPanel() {
        return false;
    }

    @Override
    protected HeaderFooterAdapter<Model<CommentReplyBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected String getPageUrl() {
        // Logged-in and anonymous users read replies from different endpoints, and the login state
        // is checked on every call rather than cached.
        if (AppPreferences.isLoggedIn()) {
            return "https://api.example/huotui/reply/list";
        } else {
            return "https://api.example/huotui/anon/reply/list";
        }
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<CommentReplyBean>>>() {}.getType();
    }

    @Override
    protected Model<CommentReplyBean> createModel(CommentReplyBean data) {
        // Stamps the parent comment id onto every reply the list receives and renders it with the
        // REPLY_ITEM template, the same template addReplyItem uses for locally added replies.
        data.commentId = commentId;
        Model<CommentReplyBean> item = new Model<>(data);
        item.setTemplateType(TemplateType.REPLY_ITEM.getValue());
        return item;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomInput = view.findViewById(R.id.bottom_input);
        commentTip = view.findViewById(R.id.comment_tip);

        bottomInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar reuses the event handler with a null payload, which clears replyTarget
                // so the reply goes to the comment itself; the handler's isResumed check applies
                // here too.
                onMessageEvent(new TapReplyCommentEvent(null));
            }
        });
        commentTip.setText(R.string.hint_reply);

        // feedId may be absent, and the header then hides its feed link.
        feedId = getStringArg("extra_feed_id");
        commentId = getLongArg("extra_comment_id");
        // 监听滑动列表
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any finger-down on the list closes the input dialog and forgets the reply
                // target. Returning false leaves the event to RecyclerView, so scrolling still
                // works.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    clearReplyState();
                }
                return false;
            }
        });

        // The comment is fetched separately from the reply pages so that it can be shown as a
        // header.
        loadComment();
    }

    private void loadComment() {
        HttpRequest<ContentModel<CommentBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        String url;
        if (AppPreferences.isLoggedIn()) {
            url = "https://api.example/huotui/comment/info";
        } else {
            url = "https://api.example/huotui/anon/comment/info";
        }
        request.setUrl(url);
        request.addParam("commentId", String.valueOf(commentId));
        request.setType(new TypeToken<ContentModel<CommentBean>>() {}.getType());
        request.setListener(new Response.Listener<ContentModel<CommentBean>>() {
            @Override
            public void onResponse(ContentModel<CommentBean> contentModel) {
                // The response can arrive after the fragment is detached, when getString and the
                // views are no longer usable, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                // Success needs both code 0 and a non-null payload; anything else shows the
                // server's message as a toast.
                if (contentModel.getCode() == 0 && contentModel.getData() != null) {
                    comment = contentModel.getData();

                    // The bottom hint now names the commentator through the format string.
                    commentTip.setText(getString(R.string.hint_reply_target, comment.commentator));
                    // Header row that renders the comment with the shared comment holder, plus a
                    // link that opens the whole feed's comment list.
                    HeaderFooterAdapter.ItemModel headerItemModel = new HeaderFooterAdapter.ItemModel(true) {
                        @Override
                        public ViewBinder createViewHolder(ViewGroup parent) {
                            ViewBinder holder = ViewHolderFactory.createCommentHolder((ViewGroup) ViewInflater.inflate(parent, R.layout.header_reply_list));
                            holder.bind(R.id.feed_link, new BasePresenter() {
                                @Override
                                protected void bind(Model model) {
                                    // The link is hidden when no feed id was passed, because the
                                    // comments page it opens receives only that id as its extra.
                                    getView().setVisibility(TextUtils.isEmpty(feedId) ? View.GONE : View.VISIBLE);
                                    getView().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Bundle extras = new Bundle();
                                            extras.putString("extra_feed_id", feedId);
                                            Navigator.openUriWithExtras(getContext(), "lanvarix://list/comments", extras);
                                        }
                                    });
                                }
                            });
                            return holder;
                        }
                    };
                    // The header's model wraps the comment, so the holder's presenters bind from
                    // it.
                    headerItemModel.setData(new Model<CommentBean>(comment));
                    adapter.addHeader(headerItemModel);
                } else {
                    showToast(contentModel.getMessage(), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) {
                    return;
                }
                showToastRes(R.string.toast_network_error, true);
            }
        });
        request.send();
    }
    
    /**
     * Picks the dialog hint: the targeted reply's author if one is set, otherwise the commentator,
     * otherwise the generic hint while the comment has not loaded. The isAnon flags are passed on
     * so the helper can format anonymous authors.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded, and only while a dialog is open; a result that
        // arrives after clearReplyState is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (inputDialog != null) {
                inputDialog.getInputBarManager().handleActivityResult(requestCode, data);
            }
        }
    }

    /**
     * EventBus delivers to every registered subscriber, so the isResumed check keeps a paused
     * instance of this screen from opening a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapReplyCommentEvent event) {
        if (!isResumed()) {
            return;
        }
        // Replying to the comment itself: the target is cleared before the dialog builds its hint.
        replyTarget = null;
        showInputDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapCardItemEvent event) {
        if (!isResumed()) {
            return;
        }
        // Tapping a card counts as leaving the reply, so the dialog closes and the target is
        // reset.
        clearReplyState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final TapReplyReplyEvent event) {
        if (!isResumed()) {
            return;
        }
        // The target must be set before showInputDialog so that the hint names that reply's
        // author.
        replyTarget = event.getReplyBean();
        showInputDialog();
    }

    /**
     * A new dialog is built on every call, with this fragment as both host and upload callback;
     * any earlier reference is simply replaced.
     */
    private void showInputDialog() {
        inputDialog = new CommentInputDialog(this,
                this,
                buildHintText());
        inputDialog.show();
    }

    /**
     * Resets to replying to the comment and closes the dialog; with no dialog open, it only clears
     * the target.
     */
    private void clearReplyState() {
        replyTarget = null;
        if (inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;
        }
    }

    @Override
    public Map<String, String> getRequestParams(boolean refresh) {
        // Every page request, whether a refresh or not, sends the same commentId, read again from
        // the arguments rather than from the field.
        long commentId = getLongArg("extra_comment_id");
        Map<String, String> params = new HashMap<>();
        params.put("commentId", String.valueOf(commentId));
        return params;
    }

    @Override
    public void onUploadComplete(List<ImageMetaBean> images, List<VideoMetaBean> videos, List<AudioMetaBean> audios, String orderInfo) {
        // Runs after the dialog's upload finishes. The text and anonymous flag are read from the
        // dialog here, so inputDialog must still be non-null at this point.
        showProgressDialog(getString(R.string.progress_submit));
        final String content = inputDialog.getInputBarManager().commentInputView.getText().toString();
        // isAnon is sent as 1 for an anonymous reply and 0 otherwise.
        final int anonFlag = inputDialog.getInputBarManager().anonymousCheckboxView.isChecked() ? 1 : 0;

        HttpRequest<StringModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.example/huotui/reply/save");
        request.addParam("commentId", String.valueOf(commentId));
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
                // The response data is parsed as a long; if it is null or not numeric, the parse
                // throws and the current time in milliseconds is used instead.
                if (stringModel.getCode() == 0) {
                    long createTime;
                    try {
                        createTime = Long.valueOf(stringModel.getData());
                    } catch (Exception ex) {
                        createTime = System.currentTimeMillis();
                    }
                    // The new reply is built locally from what was sent, including the upload
                    // results and replyTarget as it stands when the response arrives, instead of
                    // reloading the list.
                    CommentReplyBean replyBean = FeedDataUtils.createCommentReply(createTime, content, replyTarget, audios, images, videos, orderInfo, anonFlag);
                    addReplyItem(replyBean);

                    // The input is cleared before clearReplyState sets inputDialog to null; in the
                    // reverse order this call would hit a null reference.
                    inputDialog.getInputBarManager().clear();
                    clearReplyState();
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

        // Optional parameters are added after the listeners and before send. atReplyId links the
        // reply to the targeted reply, each non-empty media list goes as a Gson JSON array, and
        // empty or null lists are left out.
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

    /**
     * Inserts the reply at index 0 so the newest appears first, redraws the whole adapter, then
     * broadcasts ReplySuccessEvent with the comment id so other subscribers can show it too.
     */
    private void addReplyItem(CommentReplyBean replyBean) {
        Model<CommentReplyBean> replyItem = new Model<>(replyBean);
        replyItem.setTemplateType(TemplateType.REPLY_ITEM.getValue());
        adapter.insertItem(0, replyItem);
        adapter.notifyDataSetChanged();

        EventBus.getDefault().post(new ReplySuccessEvent(commentId, replyBean));
    }
}
