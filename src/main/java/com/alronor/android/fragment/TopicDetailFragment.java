/*
 * Adds a topic header card with a follow button on top of the topic feed. The topic is fetched by
 * the id in extra_topic_id when the view is created. Follow and unfollow requests set
 * topicBean.isFollow locally on success and call showTopicHeader again, which reuses the same
 * header item with the updated model. A failed topic fetch is silent, while a failed follow or
 * unfollow shows a toast.
 */
package com.alronor.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import base.framework.core.presenter.BasePresenter;
import app.resources.holder.ViewBinder;
import app.resources.base.network.HttpRequest;
import app.resources.view.ViewInflater;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.TopicBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.holder2.ViewHolderFactory;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

public class TopicDetailFragment extends TopicFeedFragment {

    /**
     * Created once by showTopicHeader and reused, so the header is never added twice.
     */
    private HeaderFooterAdapter.ItemModel headerItem;
    /**
     * Id from the arguments, used for the topic fetch and for unfollowing.
     */
    private long topicId;
    /**
     * Null until loadTopic succeeds. The follow button only exists once the header is shown, which
     * happens after this field is set.
     */
    private TopicBean topicBean;

    @Override
    protected boolean shouldShowStatusPanel() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        topicId = getLongArg("extra_topic_id");
        loadTopic();
    }

    private void loadTopic() {
        HttpRequest<ContentModel<TopicBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        if (AppPreferences.isLoggedIn()) {
            request.setUrl("https://api.service.example/huotui/api/topic/get");
        } else {
            request.setUrl("https://api.service.example/huotui/anon/topic/get");
        }
        request.addParam("topicId", String.valueOf(topicId));
        request.setType(new TypeToken<ContentModel<TopicBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ContentModel<TopicBean>>() {
            @Override
            public void onResponse(ContentModel<TopicBean> response) {
                if (!isAdded()) {
                    return;
                }
                // A null response or a non-zero code leaves the fragment without a header; no
                // message is shown.
                if (response != null && response.getCode() == 0 &&
                        response.getData() != null) {
                    topicBean = response.getData();

                    showTopicHeader(topicBean);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.send();
    }

    public void showTopicHeader(final TopicBean topic) {
        if (headerItem == null) {
            // The follow presenter reads isFollow from the topic passed on the first call. Later
            // calls pass the same topicBean object, so the updated flag shows when the header is
            // bound again.
            headerItem = new HeaderFooterAdapter.ItemModel(true) {
                @Override
                public ViewBinder createViewHolder(ViewGroup parent) {
                    ViewBinder holder = ViewHolderFactory.createTopicCardHolder(
                            (ViewGroup) ViewInflater.inflate(parent, R.layout.header_detail_topic));
                    holder.bind(R.id.follow_button, new BasePresenter() {
                        @Override
                        protected void bind(Model model) {
                            // isFollow 1 means followed: the button is shown unselected with the
                            // followed text. Any other value shows it selected with the follow
                            // text.
                            if (topic.isFollow == 1) {
                                getView().setSelected(false);
                                getTextView().setText(R.string.followed);
                            } else {
                                getView().setSelected(true);
                                getTextView().setText(R.string.follow);
                            }
                            getView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Logged-out users are sent to the login screen instead of a
                                    // follow request.
                                    if (!AppPreferences.isLoggedIn()) {
                                        Navigator.openUri(getContext(), "lanvarix://login");
                                        return;
                                    }
                                    // Unfollowing needs confirmation in a dialog; following is
                                    // sent at once.
                                    if (topic.isFollow == 1) {
                                        // show dialog
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(R.string.alert_unfollow_title)
                                                .setPositiveButton(R.string.confirm,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                dialog.dismiss();
                                                                cancelFollowTopic();
                                                            }
                                                        })
                                                .setNegativeButton(R.string.cancel,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .show();
                                    } else {
                                        followTopic();
                                    }
                                }
                            });
                        }
                    });
                    return holder;
                }
            };
            adapter.addHeader(headerItem);
        }
        Model<TopicBean> model = new Model<>(topic);
        headerItem.setData(model);
    }

    private void followTopic() {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/api/topic/follow");
        // Uses the fetched topic's id; topicBean is set, because this method is reached only from
        // the header's button.
        request.addParam("topicId", String.valueOf(topicBean.topicId));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (!isAdded()) {
                    return;
                }
                // A null response falls back to the network error text for the toast.
                if (response != null && response.getCode() == 0) {
                    // update data
                    topicBean.isFollow = 1;
                    showTopicHeader(topicBean);
                } else {
                    showToast(response != null ? response.getMessage() : getString(R.string.toast_network_error), true);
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

    private void cancelFollowTopic() {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/api/topic/cancel/follow");
        // Sends the id from the arguments, while followTopic sends the one from the fetched topic.
        request.addParam("topicId", String.valueOf(topicId));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null && response.getCode() == 0) {
                    // Clears the flag so the button shows the follow state after the header is
                    // bound again.
                    topicBean.isFollow = 0;
                    showTopicHeader(topicBean);
                } else {
                    showToast(response != null ? response.getMessage() : getString(R.string.toast_network_error), true);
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
}
