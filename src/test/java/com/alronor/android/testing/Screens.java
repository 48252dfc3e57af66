/*
 * Helps tests start screens the way a link or another app would. host asks the package manager
 * which activity the manifest resolves an intent to. open builds and sets up a given activity with
 * a VIEW intent for a URI. weChatAnswer packs a WeChat SDK response into an intent aimed at
 * WXEntryActivity.
 */
package com.alronor.android.testing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanvarix.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opening a lanvarix:// link as a user would: which activity the manifest routes it to, and that
 * activity started with it; and the intent another app (WeChat) answers with.
 */
public final class Screens {
    private Screens() {
    }

    /** The class name of the activity the manifest routes this intent to. */
    public static String host(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
    }

    /** Starts (up to resumed) the host activity with a VIEW intent for this link. */
    public static <A extends Activity> ActivityController<A> open(Class<A> type, String uri) {
        return Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }

    /** The WeChat app's answer, in the SDK's intent format, as it starts WXEntryActivity. */
    public static Intent weChatAnswer(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // Addressed by explicit class name in the app's package, as an answer from another app
        // would be.
        Intent intent = new Intent().setClassName("com.lanvarix.android", WXEntryActivity.class.getName());
        intent.putExtras(extras);
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        intent.putExtra(ConstantsAPI.CONTENT, content);
        intent.putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT);
        intent.putExtra(ConstantsAPI.APP_PACKAGE, ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME);
        // The checksum is derived from the same content, SDK version and WeChat package that are
        // put on the intent, so all of them must stay in step.
        intent.putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT,
                ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME));
        return intent;
    }
}
