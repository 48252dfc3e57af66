/*
 * Links an Alipay account to the signed-in user through a server signing step, the Alipay SDK, and
 * a server bind step. startAlipayAuth builds an unsigned auth query string and POSTs it to the
 * server for signing. It then appends the returned signature and runs AuthTask.authV2 on a new
 * thread so the SDK call stays off the main thread. The SDK result is posted back through
 * mainHandler, and a "9000" status with a non-empty result leads to bindAlipayAccount. That method
 * POSTs the value and, on success, calls the callback and refreshes the user profile, while every
 * failure reports a localized message through the optional errorCallback.
 */
package com.alronor.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.ActionCallback;
import com.alronor.android.StringCallback;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.pay.PayResult;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.StringModel;
import com.lanvarix.android.R;

import app.resources.context.AppContext;
import app.resources.base.network.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlipayAuthHelper {
    /**
     * Shared by every AuthResultRunnable, so SDK results are handled on the main thread, where the
     * callbacks and getString run.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Joins the key=value pairs with "&" in the listed order, and values are not URL-encoded here.
     * target_id is the current time in milliseconds, so each call gives a distinct string. The
     * exact text matters because the same string is sent for signing and later passed to the SDK
     * with the signature appended.
     */
    public static final String buildAuthInfo() {
        List<String> infoParams = new ArrayList<>();
        infoParams.add("apiname=com.alipay.account.auth");
        infoParams.add("method=alipay.open.auth.sdk.code.get");
        infoParams.add("app_id=YOUR_ALIPAY_APP_ID");
        infoParams.add("app_name=mc");
        infoParams.add("biz_type=openservice");
        infoParams.add("pid=YOUR_ALIPAY_PID");
        infoParams.add("product_id=APP_FAST_LOGIN");
        infoParams.add("scope=kuaijie");
        infoParams.add("target_id=" + System.currentTimeMillis());
        infoParams.add("auth_type=AUTHACCOUNT");
        infoParams.add("sign_type=RSA2");

        String infoStr = TextUtils.join("&", infoParams);
        return infoStr;
    }

    public static void startAlipayAuth(final Activity activity, final ActionCallback callback, final StringCallback errorCallback) {
        try {
            // Built once and captured, so the string the server signs is exactly the one sent to
            // the SDK. Rebuilding it would change target_id.
            final String authInfo = buildAuthInfo();

            HttpRequest request = new HttpRequest<StringModel>();
            request.setMethod(Request.Method.POST);
            request.setUrl("https://api.service.example/huotui/pay/channel1/p1/sign");
            // The body parameter is URL-encoded, while the copy kept in authInfo stays raw for the
            // SDK.
            request.addParam("content", URLEncoder.encode(authInfo, "utf-8"));
            request.setType(new TypeToken<StringModel>() {}.getType());
            request.setListener(new Response.Listener<StringModel>() {
                @Override
                public void onResponse(StringModel response) {
                    // Success needs code 0 and non-empty data holding the signature. Anything else
                    // goes to errorCallback with the server message, or with the generic
                    // network-error string when the response is null.
                    if (response != null && response.getCode() == 0 &&
                            !TextUtils.isEmpty(response.getData())) {
                        try {
                            // The signature is URL-encoded and appended as the last parameter, so
                            // the string ends "...&sign_type=RSA2&sign=" followed by the encoded
                            // value.
                            String sign = URLEncoder.encode(response.getData(), "utf-8");

                            String authStr = authInfo+"&sign="+sign;
                            runAlipayAuth(activity, authStr, callback, errorCallback);
                        } catch (Exception ex) {

                        }
                    } else {
                        if (errorCallback != null) {
                            errorCallback.onString(response != null ? response.getMessage() : activity.getString(R.string.toast_network_error));
                        }
                    }
                }
            });
            // Transport errors from Volley always map to the generic network-error string, never
            // to a server message.
            request.setErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (errorCallback != null) {
                        errorCallback.onString(activity.getString(R.string.toast_network_error));
                    }
                }
            });
            request.send();
        } catch (Exception ex) {

        }
    }

    /**
     * Starts a new thread for each call, so neither the Volley listener nor the main thread runs
     * authV2 itself.
     */
    private static void runAlipayAuth(final Activity activity,
                                     final String authInfo,
                                     final ActionCallback callback,
                                     final StringCallback errorCallback) {
        Runnable authRunnable = new AuthTaskRunnable(activity, authInfo, callback, errorCallback);
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Keeps the activity and both callbacks so the result runnable can reach them after the SDK
     * returns.
     */
    static final class AuthTaskRunnable implements Runnable {
        final Activity activity;
        final String authInfo;
        final ActionCallback callback;
        final StringCallback errorCallback;

        AuthTaskRunnable(Activity activity, String authInfo, ActionCallback callback, StringCallback errorCallback) {
            this.activity = activity;
            this.authInfo = authInfo;
            this.callback = callback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void run() {
            AuthTask alipay = new AuthTask(activity);
            // The second argument true is passed straight to authV2, and the returned map goes on
            // unchanged.
            Map<String, String> result = alipay.authV2(this.authInfo, true);

            // 在主线程处理授权结果
            mainHandler.post(new AuthResultRunnable(this, result));
        }

        /**
         * Static nested class that reads everything through owner, so the activity and callbacks
         * stay tied to the task that produced this result.
         */
        static class AuthResultRunnable implements Runnable {
            final AuthTaskRunnable owner;
            final Map result;

            AuthResultRunnable(AuthTaskRunnable owner, Map result) {
                this.owner = owner;
                this.result = result;
            }

            @Override
            public void run() {
                // PayResult parses the raw map. Only status "9000" with a non-empty result goes on
                // to binding; any other outcome reports the bind-failed string.
                PayResult resultPackage = new PayResult(result, true);
                if (TextUtils.equals(resultPackage.getResultStatus(), "9000") && !TextUtils.isEmpty(resultPackage.getResult())) {
                    // This result value is sent to the server as alipayUid.
                    String uid = resultPackage.getResult();
                    AlipayAuthHelper.bindAlipayAccount(uid, owner.callback, owner.errorCallback);
                } else {
                    if (owner.errorCallback != null) {
                        owner.errorCallback.onString(owner.activity.getString(R.string.toast_bind_failed));
                    }
                }
            }
        }
    }

    /**
     * Called from the main-thread result handler. It takes strings from AppContext because no
     * Activity is passed in.
     */
    static void bindAlipayAccount(String uid,
                                  final ActionCallback callback,
                                  final StringCallback errorCallback) {
        HttpRequest request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/pay/bind/channel1");
        request.addParam("alipayUid", uid);
        // alipayName is always sent as an empty string.
        request.addParam("alipayName", "");
        request.setType(new TypeToken<BaseModel>() {}.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    // The callback fires before the profile refresh is started.
                    if (callback != null) {
                        callback.call();
                    }

                    ApiRequests.refreshUserProfile();
                } else {
                    if (errorCallback != null) {
                        errorCallback.onString(response != null ? response.getMessage() : AppContext.getContext().getString(R.string.toast_network_error));
                    }
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorCallback != null) {
                    errorCallback.onString(AppContext.getContext().getString(R.string.toast_network_error));
                }
            }
        });
        request.send();
    }
}
