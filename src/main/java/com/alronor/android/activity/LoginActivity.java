/*
 * Runs sign-in by phone or WeChat and then closes the screen. A phone tap opens phone registration
 * for request code 2; a WeChat tap sends an authorization request, and the code carried by an
 * AuthEvent is posted to the WeChat login endpoint, which either returns a logged-in profile for
 * handleLoginSuccess or leads to WeChat registration, also under code 2. Both ends set the push
 * alias, refresh favourite images, post UpdatePageUrlEvent and finish; with extra_code 1,
 * loadFirstFeed also asks the server which home tab to open.
 */
package com.alronor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.resources.context.AppContext;
import app.resources.base.network.HttpRequest;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.FirstFeedBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.bean.WeixinLoginBean;
import com.alronor.android.imageupload.FavImageStore;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.ScreenUtils;
import com.alronor.base.activity.BaseActivity;
import com.alronor.base.event.AuthEvent;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.alronor.base.model.ContentModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    /**
     * Created and registered with the WeChat app id in onCreate and used by clickWechatLogin.
     */
    private IWXAPI wxApi;
    /**
     * extra_code from the launching intent, default 0; the value 1 makes both success paths call
     * loadFirstFeed before finishing.
     */
    private int extraCode;

    void clickPhoneLogin() {
        // Request code 2 is shared with the WeChat registration flow, so both return through the
        // same onActivityResult case.
        Navigator.openUriForResult(this, "lanvarix://user/phone_register", 2);
    }

    void clickWechatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // Scope and state are fixed values sent with every authorization request.
        req.scope = "snsapi_userinfo";
        req.state = "lanvarix_app";
        wxApi.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 2 does anything; cancelled or other results leave the
        // activity open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // Binds the push alias, with sequence 1, to the saved user's id only if a
                    // login is stored.
                    if (AppPreferences.isLoggedIn()) {
                        JPushInterface.setAlias(this, 1, String.valueOf(AppPreferences.getUserProfile().user.id));
                    }

                    FavImageStore.fetchFavImages(null);

                    EventBus
                            .getDefault()
                            .post(new UpdatePageUrlEvent());
                    // With extra_code 1 the first-feed request starts before finish; its callback
                    // still navigates with this activity as context.
                    if (extraCode == 1) {
                        loadFirstFeed(AppPreferences.getUserProfile().user.id,this);
                        finish();
                    }else{
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the stored salt when the screen opens; handleLoginSuccess later stores the one
        // returned by the server.
        AppPreferences.setSalt("");

        wxApi = WXAPIFactory.createWXAPI(AppContext.getContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        extraCode = getIntent().getIntExtra("extra_code", 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AuthEvent event) {
        // Runs on the main thread for each posted AuthEvent while this activity is subscribed to
        // the default EventBus, showing progress until the request answers.
        showProgress(getString(R.string.progress_submit));

        HttpRequest<ContentModel<WeixinLoginBean>> request = new HttpRequest();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/oauth/weixin/login");
        request.setType(new TypeToken<ContentModel<WeixinLoginBean>>() {
        }.getType());
        request.addParam("code", event.getCode());
        request.setListener(new Response.Listener<ContentModel<WeixinLoginBean>>() {
            @Override
            public void onResponse(ContentModel<WeixinLoginBean> response) {
                // The response can arrive after the user has left; returning when destroyed keeps
                // the progress and toast calls off a dead activity.
                if (isDestroyed()) return;

                hideProgress();

                // Success needs code 0 and a non-null data object. Anything else shows the server
                // message, or the network error when there is no response.
                if (response != null && response.getCode() == 0 && response.getData() != null) {
                    // A null userInfoWithToken leads to WeChat registration: the whole response
                    // bean goes as extra_weixin_login and the outcome returns as request code 2.
                    if (response.getData().userInfoWithToken != null) {
                        handleLoginSuccess(response.getData().userInfoWithToken);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_weixin_login", response.getData());

                        Navigator.openUriForResultWithExtras(LoginActivity.this, "lanvarix://user/weixin_register", bundle, 2);
                    }
                } else {
                    showToast(response != null ? response.getMessage() : getString(R.string.toast_network_error), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDestroyed()) return;

                hideProgress();

                showToastRes(R.string.toast_network_error, true);
            }
        });
        request.send();
    }

    private void handleLoginSuccess(final UserProfileBean userProfile) {
        // Profile and salt are saved first, so later reads of AppPreferences see the new login.
        AppPreferences.saveUserProfile(userProfile);

        AppPreferences.setSalt(userProfile.salt);

        JPushInterface.setAlias(LoginActivity.this, 1, String.valueOf(userProfile.user.id));
        if (extraCode == 1) {
            loadFirstFeed(userProfile.user.id,this);
            // finish only schedules closing, so the calls below still run.
            finish();
        }else{
            finish();
        }

        FavImageStore.fetchFavImages(null);

        EventBus.getDefault().post(new UpdatePageUrlEvent());
    }
    private void loadFirstFeed(String userId,Context context) {
        HttpRequest<ContentModel<FirstFeedBean>> request = new HttpRequest();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/feed/first");
        request.addParam("userId", userId);
        // Sends the user id and a device guid from ScreenUtils; the response key picks the home
        // tab to open.
        request.addParam("guid", ScreenUtils.getGuid(getApplicationContext()));
        request.setType(new TypeToken<ContentModel<FirstFeedBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ContentModel<FirstFeedBean>>() {
            @Override
            public void onResponse(ContentModel<FirstFeedBean> response) {
                if (response != null && response.getCode() == 0) {
                    // Key 0 opens home/index and 1 opens home/discovery. Any other key saves
                    // nothing and navigates nowhere.
                    if (response.getData().key.equals(0)){
                        AppPreferences.saveFirstFeed(response.getData());
                        Navigator.openUri(context,"lanvarix://home/index");
                    }else if (response.getData().key.equals(1)) {
                        AppPreferences.saveFirstFeed(response.getData());
                        Navigator.openUri(context,"lanvarix://home/discovery");
                    }
                } else {
                    showToast(response != null ? response.getMessage() : getString(R.string.toast_network_error), true);
                }

            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a toast and opens no home tab.
                showToastRes(R.string.toast_network_error, true);
            }
        });
        request.send();
    }
}
