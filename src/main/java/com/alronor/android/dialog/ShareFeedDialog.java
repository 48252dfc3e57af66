/*
 * Shows a bottom share panel for a feed item, sending one title, text, link and image to share
 * targets or opening a QR code dialog. show() inflates the feed layout, and ButterKnife fills the
 * four view fields and wires the buttons to the click methods. Each click dismisses the panel
 * first and then acts. The view fields are package-private because the binding class in the same
 * package assigns them directly.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.resources.view.ViewInflater;

import butterknife.ButterKnife;

import com.alronor.android.share.ShareManager;
import com.alronor.android.util.UrlUtils;
import com.lanvarix.android.R;

public class ShareFeedDialog {
    /**
     * Set by ShareFeedDialog_ViewBinding during show(); null before then and after unbind.
     */
    LinearLayout contentView;
    ScrollView scrollView;
    FrameLayout feedView;
    ImageView qrcodeView;

    private Dialog dialog;

    private Context context;
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private Bitmap bitmap;

    public ShareFeedDialog(Context context, String title, String content, String url, String imageUrl, Bitmap bitmap) {
        this.context = context;
        this.title = title;
        this.content = content;
        // This rewritten link is what every share and the QR code receive.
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
        View view = ViewInflater.inflate(context, R.layout.dialog_share_feed);
        ButterKnife.bind(this, view);
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    void clickCircle() {
        dialog.dismiss();
        ShareManager.getInstance().shareWebpageToWeixin(context, title, content, url, true, bitmap);
    }

    void clickClose() {
        dialog.dismiss();
    }

    void clickQQ() {
        dialog.dismiss();
        // The QQ and Qzone actions differ only in the final boolean, false here and true in
        // clickQzone. Both, like Weibo, need context to be an Activity, or the cast throws
        // ClassCastException.
        ShareManager.getInstance().shareToQq((Activity) context, title, content, url, imageUrl, false);
    }

    void clickQrcode() {
        dialog.dismiss();
        // Reached from the layout's download button; the new QR dialog gets the rewritten url and
        // the bitmap.
        new QrcodeDialog(context, url, bitmap).show();
    }

    void clickQzone() {
        dialog.dismiss();
        ShareManager.getInstance().shareToQq((Activity) context, title, content, url, imageUrl, true);
    }

    void clickWeibo() {
        dialog.dismiss();
        ShareManager.getInstance().shareTextToWeibo((Activity) context, title, content, url);
    }

    void clickWeixin() {
        dialog.dismiss();
        ShareManager.getInstance().shareWebpageToWeixin(context, title, content, url, false, bitmap);
    }
}
