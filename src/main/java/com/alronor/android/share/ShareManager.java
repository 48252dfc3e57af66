/*
 * Singleton that sends web pages to WeChat sessions or Moments, text to Weibo, and links to QQ or
 * Qzone, creating each platform API lazily on first use. It is also the result listener for QQ and
 * Weibo, so their outcomes all end in the success, failure and cancel handlers. shareType records
 * the channel last used, so onActivityResult, which the hosting Activity must forward, can route
 * the result to the right SDK. A successful share whose cached share source is 3 is also recorded
 * with the server and announced on the EventBus.
 */
package com.alronor.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.resources.context.AppContext;

import com.alronor.android.o.ApiRequests;
import com.alronor.android.event.IdPayloadEvent;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.util.BitmapUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 分享功能管理器
 */

public class ShareManager implements IUiListener, WbShareCallback {
    private String wxAppId = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxApi;
    private Tencent qqApi;
    private WbShareHandler weiboHandler;
    // 1 微信好友, 2 微信朋友圈, 3 微博, 4 QQ
    private int shareType;

    private static ShareManager instance;

    /**
     * Private, so getInstance is the only way to get the shared instance.
     */
    private ShareManager() {

    }

    /**
     * Unlike the QQ and WeChat set-up, this builds a new handler on every Weibo share, tied to the
     * calling Activity.
     */
    private void initWeibo(Activity activity) {
        weiboHandler = new WbShareHandler(activity);
        weiboHandler.registerApp();
    }

    private void initQq() {
        if (qqApi == null) {
            qqApi = Tencent.createInstance("YOUR_QQ_APP_ID",
                    AppContext.getContext());
        }
    }

    /**
     * Created once with the application context and registered under the same app id used when
     * building the API.
     */
    private void initWx() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(AppContext.getContext(), wxAppId,
                    true);
            wxApi.registerApp(wxAppId);
        }
    }

    /**
     * Created lazily. The class lock and the second null check stop two threads from both
     * constructing an instance.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    public void shareWebpageToWeixin(Context context, String title, String description, String webpageUrl, boolean timeline, Bitmap thumbBitmap) {
        initWx();
        shareType = timeline ? 2 : 1;
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // An empty title is replaced with a fixed default title.
        if (title.equals("")) {
            msg.title = "我在暖暖上发现一个非常好玩儿的东西";
        } else {
            msg.title = title;
        }
        msg.description = description;
        // Without a thumbnail, the launcher icon is decoded and converted instead.
        if (thumbBitmap == null) {
            msg.thumbData = BitmapUtils.toThumbData(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), true);
        } else {
            msg.thumbData = BitmapUtils.toThumbData(thumbBitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        Log.d("ShareManager", "shareInfoToWeixin: " + msg.title + "," + msg.description + "," + msg.thumbData.length + "," + webpage.webpageUrl);
        // The timestamp makes each transaction string differ between requests.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public void shareTextToWeibo(Activity activity, String title, String description, String actionUrl) {
        initWeibo(activity);
        shareType = 3;
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // The post text is the title and the link joined by one space: "Hi" and a url u give "Hi
        // u".
        textObject.text = title + " " + actionUrl;
        textObject.title = title;
        textObject.description = description;
        textObject.actionUrl = actionUrl;
        multiMessage.mediaObject = textObject;
        weiboHandler.shareMessage(multiMessage, false);
    }

    public void onShareFailed() {
        this.showShareFailed();
    }

    public void onShareSucceeded() {
        this.showShareSuccess();
    }

    @Override
    public void onCancel() {
        onShareCancel();
    }

    @Override
    public void onComplete(Object o) {
        showShareSuccess();
    }

    @Override
    public void onError(UiError uiError) {
        showShareFailed();
    }

    /**
     * Every success shows a toast. Only when ContentCache reports share source 3 does it also call
     * collectArticle with the cached feed id and 4, and post an IdPayloadEvent for that id.
     */
    private void showShareSuccess() {
        Toast.makeText(AppContext.getContext(), R.string.toast_share_success, Toast.LENGTH_SHORT).show();
        if (ContentCache.getShareSource() == 3) {
            ApiRequests.collectArticle(ContentCache.getSharedFeedId(), 4);
            EventBus.getDefault().post(new IdPayloadEvent(ContentCache.getSharedFeedId()));
        }
    }

    private void showShareFailed() {
        Toast.makeText(AppContext.getContext(), R.string.toast_share_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing, so a cancelled share shows no toast.
     */
    private void onShareCancel() {

    }

    @Override
    public void onWbShareSuccess() {
        showShareSuccess();
    }

    @Override
    public void onWbShareCancel() {
        onShareCancel();
    }

    @Override
    public void onWbShareFail() {
        showShareFailed();
    }

    public void shareToQq(Activity activity, String title, String summary, String url, String imageUrl, boolean toQzone) {
        initQq();
        shareType = 4;
        if (toQzone) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", url);
            // Qzone gets an empty image list, so imageUrl is used only for the share to QQ
            // friends.
            params.putStringArrayList("imageUrl", new ArrayList<String>());
            qqApi.shareToQzone(activity, params, this);
        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", url);
            params.putString("appName", activity.getString(R.string.app_name_alronor));
            params.putString("imageUrl", imageUrl);
            qqApi.shareToQQ(activity, params, this);
        }
    }

    /**
     * Only QQ (4) and Weibo (3) results are handled here. shareType is reset to 0 afterwards so
     * that a later unrelated result is not passed to an SDK. WeChat shares set 1 or 2, which this
     * method ignores.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareType == 4) {
            Tencent.onActivityResultData(requestCode, resultCode, data, getInstance());
            shareType = 0;
        } else if (shareType == 3) {
            weiboHandler.doResultIntent(data, this);
            shareType = 0;
        }
    }

    /**
     * 取消分享
     */
    public void cancelShare() {
        onShareCancel();
    }
}
