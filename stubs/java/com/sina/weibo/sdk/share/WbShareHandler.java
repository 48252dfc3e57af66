package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's WbShareHandler. shareMessage hands the message to the Weibo client
 * (package com.sina.weibo, action ACTION_SHARE, the text object's fields as extras) with
 * startActivityForResult(REQUEST_CODE); without a client nothing is sent. The client's answer,
 * handed to doResultIntent from the activity's result, carries the error code (0 success,
 * 1 cancel, 2 fail, as the SDK's response intent carries it); an intent without one is no Weibo
 * answer and calls nothing back.
 */
public class WbShareHandler {
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String EXTRA_APP_KEY = "_weibo_appKey";
    public static final String EXTRA_TEXT = "_weibo_message_text";
    public static final String EXTRA_TITLE = "_weibo_message_title";
    public static final String EXTRA_DESCRIPTION = "_weibo_message_description";
    public static final String EXTRA_ACTION_URL = "_weibo_message_action_url";
    public static final int REQUEST_CODE = 765;

    private final Activity activity;
    private boolean registered;
    private WeiboMultiMessage lastMessage;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    /**
     * clientOnly is ignored, so with no Weibo client nothing is shared; in the SDK, clientOnly
     * false falls back to sharing through a web page.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        lastMessage = message;
        Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE);
        if (registered) {
            intent.putExtra(EXTRA_APP_KEY, WbSdk.getAuthInfo().getAppKey());
        }
        // Only a TextObject's fields travel, so any other media object sends no content here,
        // unlike the SDK, which also shares images and web pages.
        if (message != null && message.mediaObject instanceof TextObject) {
            TextObject text = (TextObject) message.mediaObject;
            intent.putExtra(EXTRA_TEXT, text.text);
            intent.putExtra(EXTRA_TITLE, text.title);
            intent.putExtra(EXTRA_DESCRIPTION, text.description);
            intent.putExtra(EXTRA_ACTION_URL, text.actionUrl);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w("WbShareHandler", "no Weibo client: nothing shared");
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (callback == null || data == null || !data.hasExtra(EXTRA_ERRCODE)) {
            return;
        }
        int code = data.getIntExtra(EXTRA_ERRCODE, 2);
        if (code == 0 && registered && lastMessage != null) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
