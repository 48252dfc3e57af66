/*
 * Sets up the app process and shared request handling. onCreate stores the static instance, binds
 * the local socket in the main process, and installs the HttpRequest handler. It then starts the
 * Weibo, Umeng and JPush SDKs, tagging analytics and push with the user id when a session exists.
 * The handler adds common device and app fields to each parameter map and signs it when a salt is
 * known. When the server refuses the session, the handler ends the session and calls
 * obtainFirstFeed, whose answer decides which home screen opens.
 */
package com.alronor.android;

import android.content.Context;
import android.net.LocalServerSocket;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jzvd.Jzvd;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.bean.FirstFeedBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.storage.WeiboConfig;
import com.alronor.android.util.DeviceUtils;
import com.alronor.android.util.ProcessUtils;
import com.alronor.android.util.ScreenUtils;
import com.alronor.android.util.SignatureUtils;
import com.alronor.base.application.BaseApplication;
import com.alronor.base.event.FinishEvent;
import com.alronor.base.model.ContentModel;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.lanvarix.android.R;

import lib.device.core.info.SystemInfo;
import app.resources.base.network.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AlronorApplication extends BaseApplication {
    /**
     * Assigned in onCreate, so get() returns null until the application object has been created.
     */
    private static AlronorApplication instance;
    /**
     * Set right after the upload call returns, so later calls skip it for the life of this object.
     */
    private boolean deviceDataUploaded = false;
    /**
     * Starts true and changes only through setFirstLaunch.
     */
    private boolean firstLaunch = true;
    private static LocalServerSocket serverSocket;

    /**
     * Only the main process, whose name equals the package name, binds the fixed-name local
     * socket. A second bind of the same name throws, and that is rethrown so startup fails. The
     * static field keeps the socket held for the life of the process, so it is bound once per process.
     */
    private void checkMultiApp() {
        String packageName = getPackageName();
        if (serverSocket == null && TextUtils.equals(packageName, ProcessUtils.getProcessName(this))) {
            try {
                serverSocket = new LocalServerSocket("lanvarix");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static AlronorApplication get() {
        return instance;
    }

    /**
     * POSTs the user id and device guid and parses the reply into ContentModel<FirstFeedBean>. On
     * code 0, key 0 opens home/index and key 1 opens home/discovery, and both save the bean first.
     * Any other key saves nothing and opens nothing. A reply with another code, or no reply, shows
     * its message or the network error string. A Volley error always shows the network error
     * toast.
     */
    private void obtainFirstFeed(String userId, final Context context) {
        HttpRequest request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/app/feed/first");
        request.addParam("userId", userId);
        request.addParam("guid", ScreenUtils.getGuid(context));
        // The anonymous TypeToken subclass keeps the nested generic type, so Gson can build
        // ContentModel<FirstFeedBean> and not a raw map.
        request.setType(new com.google.gson.reflect.TypeToken<ContentModel<FirstFeedBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ContentModel<FirstFeedBean>>() {
            @Override
            public void onResponse(ContentModel<FirstFeedBean> response) {
                if (response != null && response.getCode() == 0) {
                    if (response.getData().key.equals(0)) {
                        AppPreferences.saveFirstFeed(response.getData());
                        Navigator.openUri(context, "lanvarix://home/index");
                    } else if (response.getData().key.equals(1)) {
                        AppPreferences.saveFirstFeed(response.getData());
                        Navigator.openUri(context, "lanvarix://home/discovery");
                    }
                } else {
                    // A null reply has no message, so the string resource is used in its place.
                    Toast.makeText(context, response != null ? response.getMessage() : context.getString(R.string.toast_network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.toast_network_error, Toast.LENGTH_LONG).show();
            }
        });
        request.send();
    }

    public boolean isFirstLaunch() {
        return this.firstLaunch;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so get() already returns this application while the rest of onCreate
        // runs.
        instance = this;
        // If the socket bind throws, onCreate stops here, before the handler or any SDK is set up.
        checkMultiApp();
        HttpRequest.setRequestHandler(new HttpRequest.RequestHandler() {
            @Override
            public Map<String, String> buildParams(Map<String, String> origin) {
                String salt = "";
                Map<String, String> params = new HashMap<>();
                if (AppPreferences.isLoggedIn()) {
                    params.put("token", AppPreferences.getUserProfile().token);
                    params.put("uid", String.valueOf(AppPreferences.getUserProfile().user.id));
                    salt = AppPreferences.getSalt();
                } else if (origin != null && origin.containsKey("salt")) {
                    salt = origin.get("salt");
                    origin.remove("salt");
                }
                params.put("v", DeviceUtils.getAppVersion(AlronorApplication.this.getApplicationContext()));
                // Milliseconds since the epoch, as a decimal string.
                params.put("t", System.currentTimeMillis() + "");
                params.put("f", "Android");
                params.put("ch", DeviceUtils.getChannel(AlronorApplication.this.getApplicationContext()));
                params.put("osv", "android" + SystemInfo.getOsVersion());
                params.put("pinfo", SystemInfo.getPhoneInfo());
                params.put("serial", SystemInfo.getSerial());
                params.put("androidid", SystemInfo.getAndroidId(AlronorApplication.this.getApplicationContext()));
                params.put("guid", ScreenUtils.getGuid(AlronorApplication.this.getApplicationContext()));
                if (origin != null) {
                    // Copied after the common fields, so a caller key such as v or guid replaces
                    // the common value of the same name.
                    params.putAll(origin);
                }
                if (!TextUtils.isEmpty(salt)) {
                    try {
                        // The signature covers every parameter put so far; s itself is added
                        // afterwards. If signing throws, the map goes out without s.
                        params.put("s", SignatureUtils.sign(params, salt));
                    } catch (Exception e) {
                    }
                }
                return params;
            }

            @Override
            public void onSessionInvalid() {
                // Several answers can be refused at once; the first one has already cleared the
                // session and asked for the first feed.
                if (!AppPreferences.isLoggedIn()) {
                    return;
                }
                // The user id is read before the session is cleared, which leaves no profile. The
                // finish event goes out before the session is cleared.
                String userId = AppPreferences.getUserProfile().user.id;
                org.greenrobot.eventbus.EventBus.getDefault().post(new FinishEvent("TERMINATE"));
                AppPreferences.clearUserSession();
                // The application itself is passed as the context, so the feed's toasts and
                // navigation run against the application context.
                AlronorApplication.this.obtainFirstFeed(userId, AlronorApplication.this);
            }
        });
        // Installs the Weibo SDK with the key, redirect URL and scope held in WeiboConfig.
        WbSdk.install(this, new AuthInfo(this, WeiboConfig.appKey, WeiboConfig.redirectUrl, WeiboConfig.scope));
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        // In manual mode Umeng does not record page views by itself.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        if (AppPreferences.isLoggedIn()) {
            // Ties Umeng analytics to the stored user id, with WEIXIN as the sign-in provider.
            MobclickAgent.onProfileSignIn("WEIXIN", String.valueOf(AppPreferences.getUserProfile().user.id));
        }
        JPushInterface.init(this);
        if (AppPreferences.isLoggedIn()) {
            // The 1 is JPush's sequence number, which identifies this alias call in its callback.
            JPushInterface.setAlias(this, 1, String.valueOf(AppPreferences.getUserProfile().user.id));
        }
        // Marks Jzvd's mobile network tip as already shown.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    /**
     * Runs the upload at most once per application object. If uploadDeviceInfo throws, the flag
     * stays false and a later call tries again.
     */
    public void tryUploadDeviceData() {
        if (!this.deviceDataUploaded) {
            ApiRequests.uploadDeviceInfo();
            this.deviceDataUploaded = true;
        }
    }
}
