package com.alronor.android.dialog;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The four view fields are filled by ShareFeedDialog_ViewBinding and set back to null by its
 * unbind.
 */
public class ShareFeedDialog {
    LinearLayout contentView;
    ScrollView scrollView;
    FrameLayout feedView;
    ImageView qrcodeView;

    void clickCircle() {
        throw null;
    }

    void clickClose() {
        throw null;
    }

    void clickQQ() {
        throw null;
    }

    void clickQrcode() {
        throw null;
    }

    void clickQzone() {
        throw null;
    }

    void clickWeibo() {
        throw null;
    }

    void clickWeixin() {
        throw null;
    }
}
