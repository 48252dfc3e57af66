/*
 * Shows a bottom-anchored comment input sheet inside a fragment. The input bar is built and
 * managed by an InputBarManager that the constructor creates once. show() builds a fresh dialog on
 * each call, inflates the keyboard layout and hands it to the manager. When the dialog appears, it
 * posts a task that sets the hint, focuses the input and opens the keyboard. On dismissal the
 * keyboard is hidden and the manager released before performDismiss runs, and dismiss() does
 * nothing until show() has been called.
 */
package com.alronor.android.dialog;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.resources.view.ViewInflater;

import com.alronor.android.input.InputBarManager;
import com.alronor.android.upload.MediaUploader;
import com.alronor.android.util.KeyboardUtils;
import com.alronor.android.view.DismissibleDialog;
import com.lanvarix.android.R;

/**
 * 评论界面。
 *
 */
public class CommentInputDialog {

    /**
     * Null until show() runs; replaced by a new instance on every show() call.
     */
    private DismissibleDialog dialog;
    private InputBarManager inputBarManager;
    private Fragment fragment;
    private String hint;

    /**
     * 初始化评论对话框。
     *
     * @param fragment        对话框所在的 fragment。
     * @param uploadCallback  上传事件监听器。
     * @param hint            输入文本框初始提示文本
     */
    public CommentInputDialog(Fragment fragment, MediaUploader.UploadCallback uploadCallback, String hint) {
        this.fragment = fragment;
        // Created once here and reused across show() calls; it is handed the upload callback.
        inputBarManager = new InputBarManager(fragment, uploadCallback);
        this.hint = hint;
    }

    /**
     * 关闭对话框。
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示对话框。
     */
    public void show() {
        dialog = new DismissibleDialog(fragment.getContext(), R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The inflated view is passed to initViews before the manager's buttonContainerView and
        // commentInputView are used below.
        final View view = ViewInflater.inflate(fragment.getContext(), R.layout.dialog_keyboard);
        inputBarManager.initViews(view);
        inputBarManager.buttonContainerView.setVisibility(View.VISIBLE);
        window.setContentView(view);
        // Full screen width and content height, which with BOTTOM gravity pins the sheet to the
        // bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showHintAndFocus(hint);
            }
        });
        // Order matters: the keyboard is hidden while the input view still exists, the manager is
        // released, and performDismiss is called last.
        dialog.setDismissListener(new DismissibleDialog.DismissListener() {
            @Override
            public void onDismiss() {
                KeyboardUtils.hideKeyboard(inputBarManager.commentInputView);
                inputBarManager.release();
                dialog.performDismiss();
            }
        });

        dialog.show();
    }

    /**
     * 显示输入文字，同时弹出输入法。
     *
     * @param hint 提示文本
     */
    private void showHintAndFocus(final String hint) {
        // Posted to the input view's message queue so it runs after the dialog's view is attached;
        // by then the fragment may have been removed, hence the isAdded check.
        inputBarManager.commentInputView.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded()) {
                    return;
                }
                // 设置提示
                inputBarManager.commentInputView.setHint(hint);

                // 编辑框获取焦点
                inputBarManager.commentInputView.requestFocus();
                // Called after requestFocus so the keyboard opens for the focused input.
                KeyboardUtils.showKeyboard(inputBarManager.commentInputView);
            }
        });
    }

    public InputBarManager getInputBarManager() {
        return inputBarManager;
    }

}
