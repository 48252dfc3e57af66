/*
 * A themed dialog built from dialog_loading whose one line of text can change while it shows;
 * BaseFragment reuses one per page.
 */
package com.alronor.base.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lanvarix.android.R;

/**
 * 加载进度框：一个转圈和一行文字，点击外部不关闭
 */
public class LoadingDialog extends Dialog {
    private TextView loadText;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        // Must follow setContentView, otherwise the view isn't there to find.
        loadText = findViewById(R.id.load_text);
    }

    /**
     * 设置加载文字
     *
     * @param text 文字
     */
    public void setLoadText(String text) {
        loadText.setText(text);
    }
}
