/*
 * Completes sign-up after a WeChat login by binding a phone number, using the open ID and access
 * token from the WeixinLoginBean read in onViewCreated. clickCode posts the phone for an SMS code,
 * and on success starts a 60-second countdown on the code button. clickNext posts the phone, code,
 * device GUID and token to the register endpoint. A user status of 10 opens the basic-profile
 * guide for a result, whose RESULT_OK finishes this screen. A status of 0 saves the profile, sets
 * the push alias and finishes with RESULT_OK.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.CodeBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.bean.WeixinLoginBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.ScreenUtils;
import com.alronor.base.fragment.BaseFragment;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

import app.resources.base.network.HttpRequest;
import app.resources.base.util.NetworkUtils;

public class WeixinRegisterFragment extends BaseFragment {

    /**
     * These views are set by the generated view binding and nulled by its unbind.
     */
    EditText phone;

    EditText code;

    TextView codeButton;

    TextView nextButton;

    /**
     * Both request methods dereference this field, so they rely on the argument having been
     * passed.
     */
    private WeixinLoginBean weixinLogin;

    /**
     * The Handler binds to the looper of the thread that creates the fragment and runs the
     * countdown ticks.
     */
    private Handler handler = new Handler();
    /**
     * Holds the time in milliseconds when the last code request succeeded; the countdown is
     * measured from it.
     */
    private long lastCodeTime;

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the fragment is detached, the loop stops and no further ticks are posted.
            if (!isAdded()) {
                return;
            }

            // Each tick recomputes from the clock, so late ticks do not drift. With 12,400 ms
            // elapsed the button shows 60 - 12 = 48; at 60,000 ms or more it is re-enabled with
            // its normal text.
            long elapsed = System.currentTimeMillis() - lastCodeTime;
            if (elapsed >= 60 * 1000) {
                codeButton.setEnabled(true);
                codeButton.setText(R.string.get_code);
            } else {
                codeButton.setText(getString(R.string.code_countdown_format, (60 - elapsed / 1000)));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weixin_register;
    }

    void clickCode() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showToastRes(R.string.toast_no_network, true);
            return;
        }

        // Only emptiness is checked here; the phone's format is not validated.
        if (TextUtils.isEmpty(phone.getText())) {
            showToastRes(R.string.phone_empty, true);
            return;
        }

        showProgressDialog(getString(R.string.progress_submit));

        HttpRequest<ContentModel<CodeBean>> request = new HttpRequest<ContentModel<CodeBean>>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.sample-app.example/huotui/sms/send");
        request.setType(new TypeToken<ContentModel<CodeBean>>() {}.getType());
        request.addParam("mobile", phone.getText().toString());
        request.addParam("type", "0");
        request.addParam("wxOpenId", weixinLogin.wxOpenId);
        request.setListener(new Response.Listener<ContentModel<CodeBean>>() {
            @Override
            public void onResponse(ContentModel<CodeBean> response) {
                if (!isAdded()) {
                    return;
                }

                dismissProgressDialog();

                // Code 0 means success. The button stays disabled until the countdown re-enables
                // it, and any other code shows the server's message.
                if (response.getCode() == 0) {
                    codeButton.setEnabled(false);

                    lastCodeTime = System.currentTimeMillis();
                    // Posting at once shows the first countdown value straight away, not a second
                    // later.
                    handler.post(countdownRunnable);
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
        request.send();
    }

    void clickLicense() {
        Navigator.openWebUrl(getContext(), "https://www.sample-app.example/h5/user_agreement.html");
    }

    void clickNext() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showToastRes(R.string.toast_no_network, true);
            return;
        }

        if (TextUtils.isEmpty(phone.getText())) {
            showToastRes(R.string.phone_empty, true);
            return;
        }

        if (TextUtils.isEmpty(code.getText())) {
            showToastRes(R.string.code_empty, true);
            return;
        }

        showProgressDialog(getString(R.string.progress_submit));

        HttpRequest<ContentModel<UserProfileBean>> request = new HttpRequest<ContentModel<UserProfileBean>>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.sample-app.example/huotui/user/wx/register");
        request.setType(new TypeToken<ContentModel<UserProfileBean>>() {}.getType());
        request.addParam("mobile", phone.getText().toString());
        request.addParam("openId", weixinLogin.wxOpenId);
        request.addParam("smsCode", code.getText().toString());
        request.addParam("guid", ScreenUtils.getGuid(getContext()));
        // The "salt" parameter carries the WeChat access token.
        request.addParam("salt", weixinLogin.wxAccessToken);
        request.setListener(new Response.Listener<ContentModel<UserProfileBean>>() {
            @Override
            public void onResponse(ContentModel<UserProfileBean> response) {
                if (!isAdded()) {
                    return;
                }

                dismissProgressDialog();

                if (response.getCode() == 0
                        && response.getData() != null) {
                    // Status 10 sends the user on to create a basic profile with the whole
                    // response, and status 0 saves the profile directly. Any other status, or a
                    // null user, only closes the dialog.
                    if (response.getData().user != null && response.getData().user.status == 10) {
                        Bundle args = new Bundle();
                        args.putSerializable("extra_user_profile", response.getData());

                        String uri = "lanvarix://user_guide/create_basic";
                        // onActivityResult matches this request code 1.
                        Navigator.openUriForFragmentResultWithExtras(
                                WeixinRegisterFragment.this, uri, args, 1);
                    } else if (response.getData().user != null && response.getData().user.status == 0) {
                        saveUserProfile(response.getData());
                    }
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
        request.send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the guide started with code 1 finishes this screen; a cancel leaves
        // the user on this form.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        weixinLogin = (WeixinLoginBean) getSerializableArg("extra_weixin_login");
    }

    private void saveUserProfile(UserProfileBean userProfile) {
        // The profile and salt are stored before the activity finishes, so they are saved by the
        // time RESULT_OK is delivered.
        AppPreferences.saveUserProfile(userProfile);
        AppPreferences.setSalt(userProfile.salt);

        // The alias uses sequence 1 and the user ID as text. It dereferences userProfile.user,
        // which the status check in clickNext has already required to be non-null.
        JPushInterface.setAlias(getContext(), 1, String.valueOf(userProfile.user.id));

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
