/*
 * Shows a bottom dialog with a QR code bitmap. The constructor keeps the text to encode and an
 * optional logo. show binds the layout, draws the code into the bound ImageView and displays the
 * dialog, and clickClose, wired to the cancel button by the view binding, dismisses it.
 */
package com.alronor.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.resources.view.ViewInflater;

import butterknife.ButterKnife;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.lanvarix.android.R;

/**
 * 二维码对话框
 */
public class QrcodeDialog {

    ImageView qrcode;

    private Context context;
    private Dialog dialog;
    private String content;
    private Bitmap logo;

    public QrcodeDialog(Context context, String content, Bitmap logo) {
        this.context = context;
        this.content = content;
        this.logo = logo;
    }

    public void show() {
        dialog = new Dialog(context, R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View dialogView = ViewInflater.inflate(context, R.layout.dialog_qrcode);
        ButterKnife.bind(this, dialogView);

        // A null logo falls back to the app launcher icon, and the image is square, with
        // getQrcodeSize on both sides.
        Bitmap qrcodeBitmap = CodeUtils.createImage(content, getQrcodeSize(),
                getQrcodeSize(), logo == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher) : logo);
        qrcode.setImageBitmap(qrcodeBitmap);

        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // This overrides the earlier true, so only the back key or the close button dismisses the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private int getQrcodeSize()
    {
        // Converts 300 dp to pixels and truncates; for example, density 2.75 gives 825 px and
        // density 1.5 gives 450.
        return (int) (300.0f * context.getResources().getDisplayMetrics().density);
    }

    void clickClose() {
        dialog.dismiss();
    }
}
