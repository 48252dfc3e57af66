/*
 * Binds a person item's avatar, nickname and follow button, and sends follow and unfollow requests
 * for that button. bind branches on the id of the view this presenter is attached to, and only the
 * follow_button branch attaches a FollowClickListener, which later calls back into follow or
 * unfollow. Both requests post the person's id and type as form parameters. On a zero result code
 * they flip the PersonBean's isFollow flag, redraw the button text and selected state, and post a
 * FollowChangedEvent. The isFollow flag is the state shared with FollowClickListener: it decides
 * which action the next tap performs.
 */
package com.alronor.android.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.PersonBean;
import com.alronor.android.event.FollowChangedEvent;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.GlideUtils;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;

import app.resources.base.network.HttpRequest;
import base.framework.core.presenter.BasePresenter;

/**
 * 关注按钮的Presenter
 *
 */
public class FollowButtonPresenter extends BasePresenter {

    @Override
    protected void bind(final Model model) {
        // The model's content must be a PersonBean; any other type fails this cast with a
        // ClassCastException.
        final PersonBean personBean = (PersonBean) model.getContent();
        if (this.getView().getId() == R.id.avatar) {
            GlideUtils.loadCircleImage(this.getContext(), personBean.userPortrait, this.getImageView());
        } else if (this.getView().getId() == R.id.name) {
            this.getTextView().setText(personBean.userNickname);
        } else if (this.getView().getId() == R.id.follow_button) {
            // Invite-list items never show a follow button, and this branch attaches no click
            // listener for them.
            if (model.getTemplateType() == TemplateType.INVITE_PERSON_ITEM.getValue()) {
                this.getView().setVisibility(View.GONE);
            } else {
                // 对于自己的关注按钮不显示
                if (AppPreferences.isLoggedIn() && TextUtils.equals(AppPreferences.getUserProfile().user.id, String.valueOf(personBean.userId))) {
                    // The button is hidden when a user is logged in and the stored profile id
                    // equals the person's numeric userId as text, for example profile id 42
                    // against userId 42; when logged out it is shown.
                    this.getView().setVisibility(View.GONE);
                } else {
                    this.getView().setVisibility(View.VISIBLE);
                }
                // isFollow==1表示已经关注对方，点击按钮是取消关注；isFollow==0时点击是关注
                if (personBean.isFollow == 1) {
                    // Selected is false in the followed state and true in the follow state, so
                    // selected styling marks the not-yet-followed case. Any isFollow other than 1,
                    // such as 0 or 2, gets the follow text here.
                    this.getTextView().setText(R.string.followed);
                    this.getTextView().setSelected(false);
                } else {
                    this.getTextView().setText(R.string.follow);
                    this.getTextView().setSelected(true);
                }
                // A new listener is set on every bind and replaces the earlier one, so taps act on
                // the bean bound here.
                this.getView().setOnClickListener(new FollowClickListener(this, personBean));
            }
        }
    }

    /**
     * Sends a follow request for the person; the listeners set below handle the outcome.
     */
    final void follow(final PersonBean person) {
        final String personId = String.valueOf(person.userId);
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/api/author/follow");
        // The id is sent as text built from the numeric userId, together with the user type.
        request.addParam("userId", personId);
        request.addParam("userType", String.valueOf(person.userType));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                // A result code of 0 is the only success case; a null response or any other code
                // shows a toast instead.
                if (response != null && response.getCode() == 0) {
                    // 关注成功
                    person.isFollow = 1;
                    // Because isFollow is already 1 at this point, FollowClickListener will offer
                    // unfollow on the next tap.
                    getTextView().setText(R.string.followed);
                    getTextView().setSelected(false);
                    // Other subscribers learn which person changed through the id string.
                    EventBus.getDefault().post(new FollowChangedEvent(personId));
                } else {
                    // With a null response the generic network error string is shown; otherwise
                    // the server's own message is.
                    Toast.makeText(getContext(), response == null ? getContext().getString(R.string.toast_network_error) : response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures leave isFollow and the button unchanged.
                Toast.makeText(getContext(), R.string.toast_network_error, Toast.LENGTH_LONG).show();
            }
        });
        // userKey is optional and is only sent when the person has a non-empty unique key; it has
        // to be added before send.
        if (!TextUtils.isEmpty(person.userUniqueKey)) {
            request.addParam("userKey", person.userUniqueKey);
        }
        request.send();
    }

    /**
     * Mirrors follow with the cancel request: on a zero code it sets isFollow to 0 and restores
     * the follow text and selected state.
     */
    final void unfollow(final PersonBean person) {
        final String personId = String.valueOf(person.userId);
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/api/author/cancel/follow");
        request.addParam("userId", personId);
        request.addParam("userType", String.valueOf(person.userType));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    // 取消关注成功
                    person.isFollow = 0;
                    getTextView().setText(R.string.follow);
                    getTextView().setSelected(true);
                    // 取消关注后通知其他页面也更新关注状态
                    EventBus.getDefault().post(new FollowChangedEvent(personId));
                } else {
                    Toast.makeText(getContext(), response == null ? getContext().getString(R.string.toast_network_error) : response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getContext(), R.string.toast_network_error, Toast.LENGTH_LONG).show();
            }
        });
        if (!TextUtils.isEmpty(person.userUniqueKey)) {
            request.addParam("userKey", person.userUniqueKey);
        }
        request.send();
    }
}
