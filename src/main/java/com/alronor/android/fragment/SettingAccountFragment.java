/*
 * Shows whether the current user's account is linked to Alipay and lets them link or unlink it. On
 * activity creation, and again after each successful auth or unbind, loadUserInfo fetches the user
 * record and stores it in user. It then sets bindStatus according to whether alipayUid is empty.
 * The same field decides what a tap on the panel does: with no uid it starts Alipay auth, and with
 * a uid it asks for confirmation before unbindAlipay calls the server. All network replies are
 * checked with isAdded before they touch the UI.
 */
package com.alronor.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import app.resources.base.network.HttpRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.ActionCallback;
import com.alronor.android.StringCallback;
import com.alronor.android.bean.UserBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.AlipayAuthHelper;
import com.alronor.base.fragment.BaseFragment;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

public class SettingAccountFragment extends BaseFragment {
    /**
     * Assigned by the view binding; it shows the binded or unbinded string resource once user data
     * has loaded.
     */
    TextView bindStatus;

    /**
     * Stays null until loadUserInfo succeeds for the first time, and every later successful load
     * replaces it.
     */
    private UserBean user;

    /**
     * Does nothing until user has loaded, so a tap that comes before the first response, or after
     * a failed load, is ignored.
     */
    void clickAlipay() {
        if (user == null) {
            return;
        }
        // An empty or null alipayUid means no account is linked, so this branch starts the auth
        // flow instead of the unbind flow.
        if (TextUtils.isEmpty(user.alipayUid)) {
            showProgressDialog(getString(R.string.progress_submit));
            AlipayAuthHelper.startAlipayAuth(getActivity(), new ActionCallback() {
                @Override
                public void call() {
                    dismissProgressDialog();
                    // After a successful auth the user record is fetched again, so user.alipayUid
                    // and bindStatus reflect the new link before the next tap.
                    loadUserInfo();
                }
            }, new StringCallback() {
                @Override
                public void onString(String result) {
                    dismissProgressDialog();
                    // On failure, the text passed in by AlipayAuthHelper is shown directly as the
                    // toast.
                    showToast(result, true);
                }
            });
        } else {
            // A linked account is unlinked only after the user confirms; cancelling just closes
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.alert_title_unbind);
            builder.setMessage(R.string.alert_message_unbind);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    unbindAlipay();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void loadUserInfo() {
        HttpRequest<ContentModel<UserBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/user/get");
        // The request sends the logged-in profile's user id; AppPreferences.getUserProfile() and
        // its user are dereferenced with no null check.
        request.addParam("id", AppPreferences.getUserProfile().user.id);
        request.setType(new TypeToken<ContentModel<UserBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ContentModel<UserBean>>() {
            @Override
            public void onResponse(ContentModel<UserBean> response) {
                // The response can arrive after the fragment has been detached; returning here
                // keeps it from calling showToast or touching bindStatus on a fragment that is no
                // longer added.
                if (!isAdded()) {
                    return;
                }
                // A null body, a non-zero code or missing data all count as failure, and user and
                // bindStatus keep their previous values.
                if (response == null || response.getCode() != 0 || response.getData() == null) {
                    if (response != null) showToast(response.getMessage(), true);
                    return;
                }
                // Storing the fresh record here is what lets clickAlipay choose between binding
                // and unbinding on the next tap.
                user = response.getData();
                if (!TextUtils.isEmpty(response.getData().alipayUid)) {
                    bindStatus.setText(R.string.binded);
                } else {
                    bindStatus.setText(R.string.unbinded);
                }
            }
        });
        // Network errors are dropped on purpose, so a failed load leaves bindStatus as it was and
        // gives the user no message.
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are ignored here.
            }
        });
        request.send();
    }

    private void unbindAlipay() {
        // The progress dialog is shown before the request is sent, and each response path below is
        // what dismisses it.
        showProgressDialog(getString(R.string.progress_submit));
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/pay/unbind/channel1");
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                // A null response falls back to the generic network-error string, since it has no
                // message of its own.
                if (response == null || response.getCode() != 0) {
                    showToast(response != null ? response.getMessage() : getString(R.string.toast_network_error), true);
                    return;
                }
                // A successful unbind triggers a fresh load, and that load sets bindStatus to
                // unbinded once alipayUid comes back empty.
                loadUserInfo();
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
        request.send();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_account;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after the activity exists, so the response handlers have a
        // host for getString and the toasts.
        loadUserInfo();
    }
}
