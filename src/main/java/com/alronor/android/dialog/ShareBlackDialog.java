/*
 * Offers a dark bottom share panel that sends one title, text, link and image to several share
 * targets through the ShareManager singleton. The constructor stores the share data, and show()
 * builds the dialog and lets ButterKnife wire the panel's buttons to the click methods. Each click
 * method closes the dialog before starting its share. The click methods use the dialog field, so
 * they only work after show().
 */
package com.alronor.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.resources.view.ViewInflater;

import butterknife.ButterKnife;

import com.alronor.android.share.ShareManager;
import com.alronor.android.util.UrlUtils;
import com.lanvarix.android.R;

/**
 * 分享到各个平台。 风格：黑色。
 *
 */
public class ShareBlackDialog {

    private Dialog dialog;

    private Context context;
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private Bitmap bitmap;

    public ShareBlackDialog(Context context, String title, String content, String url, String imageUrl, Bitmap bitmap) {
        this.context = context;
        this.title = title;
        this.content = content;
        // The link is rewritten once here, so every share target receives the rewritten form.
        this.url = UrlUtils.appendOriginUid(url);
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
    }

    public void show() {
        dialog = new Dialog(context, R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View view = ViewInflater.inflate(context, R.layout.dialog_share_black);
        // Binds through ShareBlackDialog_ViewBinding, which attaches the click listeners for the
        // six panel buttons.
        ButterKnife.bind(this, view);
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Same call as clickWeixin except that the boolean is true.
     */
    void clickCircle() {
        dialog.dismiss();
        ShareManager.getInstance().shareWebpageToWeixin(context, title, content, url, true, bitmap);
    }

    void clickWeixin() {
        dialog.dismiss();
        ShareManager.getInstance().shareWebpageToWeixin(context, title, content, url, false, bitmap);
    }

    void clickWeibo() {
        dialog.dismiss();
        // context must be an Activity for Weibo and both QQ targets; any other Context throws
        // ClassCastException at this cast.
        ShareManager.getInstance().shareTextToWeibo((Activity) context, title, content, url);
    }

    void clickQZone() {
        dialog.dismiss();
        // Passes imageUrl rather than bitmap, with the boolean true; clickQQ passes false.
        ShareManager.getInstance().shareToQq((Activity) context, title, content, url, imageUrl, true);
    }

    void clickQQ() {
        dialog.dismiss();
        ShareManager.getInstance().shareToQq((Activity) context, title, content, url, imageUrl, false);
    }

    void clickClose() {
        dialog.dismiss();
    }

}
