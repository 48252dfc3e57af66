/*
 * Shows a bottom input sheet where the user writes a colored text message or picks a favorite
 * image, and reports the result to a PublishListener. show builds a DismissibleDialog, binds the
 * layout, sets up the image panel and the color swatches, and focuses the input once the dialog
 * appears. Adding an image opens a chooser for a fragment result with request code 2, which the
 * host must pass back through handleActivityResult. Publishing and adding both redirect to login
 * when the user is logged out.
 */
package com.alronor.android.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.view.ViewInflater;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.alronor.android.ValueCallback;
import com.alronor.android.bean.FavImageBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.imageupload.FavImagePanel;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.KeyboardUtils;
import com.alronor.android.view.DismissibleDialog;
import com.lanvarix.android.R;

import java.util.ArrayList;

public class DanmakuKeyboardDialog implements FavImagePanel.Listener {

    /**
     * These view fields are filled by DanmakuKeyboardDialog_ViewBinding during show and are null
     * until then.
     */
    LinearLayout danmakuColors;
    TextView publishButton;
    ImageView emojiButton;
    EditText contentInput;
    FrameLayout favImageBar;
    ViewPager favImageViewPagerView;
    LinearLayout favImageDotContainerView;

    private PublishListener listener;
    private Fragment fragment;
    private DismissibleDialog dialog;
    /**
     * Child i of danmakuColors maps to colors[i], so the layout's swatches must follow this order
     * and number at most eight.
     */
    private String [] colors = {"#FF7876", "#FFC06A", "#E33E3E", "#6FBEFF", "#83DB46", "#5DDBD4", "#CD5EFF", "#F3FF4C"};
    private String defaultColor = "#FFFFFF";
    private FavImagePanel favImagePanel;

    public interface PublishListener {
        void onPublish(String content, String color);
        void onImageSelected(ImageMetaBean image);
    }

    public DanmakuKeyboardDialog(Fragment fragment, PublishListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Called before a swatch is marked, so at most one swatch is selected at a time.
     */
    private void clearColorSelection()
    {
        for (int i = 0; i < danmakuColors.getChildCount(); ++i) {
            danmakuColors.getChildAt(i).setSelected(false);
        }
    }

    private void focusContentInput() {
        // Posted so that focus and the keyboard wait for the view's message queue; the isAdded
        // check skips this if the fragment was detached in the meantime.
        contentInput.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded()) {
                    return;
                }
                contentInput.requestFocus();
                KeyboardUtils.showKeyboard(contentInput);
            }
        });
    }

    void clickClose()
    {
        dialog.dismiss();
    }

    void clickContentInput() {
        emojiButton.setImageResource(R.drawable.ic_danmaku_emoji);
        favImageBar.setVisibility(View.GONE);
        contentInput.requestFocus();
        KeyboardUtils.showKeyboard(contentInput);
    }

    void clickEmojiButton()
    {
        // Visibility is read before the bar is hidden, so the click toggles: an open bar gives way
        // to the keyboard and the emoji icon, while a closed bar is shown, the keyboard is hidden
        // and the keyboard icon appears.
        boolean isShowing = favImageBar.getVisibility() == View.VISIBLE;
        favImageBar.setVisibility(View.GONE);
        if (isShowing) {
            emojiButton.setImageResource(R.drawable.ic_danmaku_emoji);
            contentInput.requestFocus();
            KeyboardUtils.showKeyboard(contentInput);
        } else {
            emojiButton.setImageResource(R.drawable.ic_danmaku_keyboard);
            favImageBar.setVisibility(View.VISIBLE);
            contentInput.clearFocus();
            KeyboardUtils.hideKeyboard(contentInput);
        }
    }

    void clickPublish() {
        // When logged out, the dialog stays open with its text, the keyboard is hidden and the
        // login page opens; nothing is published.
        if (!AppPreferences.isLoggedIn()) {
            KeyboardUtils.hideKeyboard(contentInput);
            Navigator.openUri(fragment.getContext(), "lanvarix://login");
            return;
        }
        if (listener != null) {
            // The text is passed exactly as entered, even if empty, together with the selected
            // color string.
            listener.onPublish(contentInput.getText().toString(), getSelectedColor());
        }
        dialog.dismiss();
    }

    private String getSelectedColor() {
        // For example, if the third swatch is selected this returns colors[2], "#E33E3E"; with no
        // swatch selected it returns "#FFFFFF".
        for (int i = 0; i < danmakuColors.getChildCount(); ++i) {
            if (danmakuColors.getChildAt(i).isSelected()) {
                return colors[i];
            }
        }
        return defaultColor;
    }

    private void setupViews()
    {
        // Must run after ButterKnife.bind, because the panel and the listeners use the bound
        // views; the panel receives this as its Listener.
        favImagePanel = new FavImagePanel(fragment, favImageViewPagerView, favImageDotContainerView, this);
        favImagePanel.bindPages();

        contentInput.setOnTouchListener(contentTouchListener);

        for (int i = 0; i < danmakuColors.getChildCount(); ++i) {
            // Each child is cast to TextView, so every child of danmakuColors must be one.
            TextView colorView = (TextView)danmakuColors.getChildAt(i);
                    colorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearColorSelection();
                            v.setSelected(true);
                        }
                    });
        }
    }

    /**
     * Called by the host with activity results. It returns true only when the panel handles
     * request code 2, and a chosen image then goes through onImageChosen, which notifies the
     * listener and dismisses.
     */
    public boolean handleActivityResult(int requestCode, Intent data)
    {
        // 2 is the request code used when opening the image chooser in onAddRequested
        if (requestCode == 2) {
            // The callback wraps the ImageMetaBean in a FavImageBean, so a chooser result takes
            // the same onImageChosen path as a panel pick.
            return favImagePanel.handleMediaResult(requestCode, data, new ValueCallback<ImageMetaBean>() {
                @Override
                public void onValue(ImageMetaBean image) {
                    FavImageBean favImage = new FavImageBean();
                    favImage.image = image;
                    onImageChosen(favImage);
                }
            });
        }
        return false;
    }

    public void show()
    {
        dialog = new DismissibleDialog(fragment.getContext(), R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View dialogView = ViewInflater.inflate(fragment.getContext(), R.layout.dialog_danmaku_keyboard);
        ButterKnife.bind(this, dialogView);
        setupViews();
        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The focus request waits for onShow, so the keyboard is raised only once the dialog
        // window is visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                focusContentInput();
            }
        });
        dialog.setDismissListener(new DismissibleDialog.DismissListener() {
            @Override
            public void onDismiss() {
                // The keyboard is hidden before the dismissal is passed on through performDismiss.
                KeyboardUtils.hideKeyboard(contentInput);
                dialog.performDismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onAddRequested() {
        if (!AppPreferences.isLoggedIn()) {
            KeyboardUtils.hideKeyboard(contentInput);
            Navigator.openUri(fragment.getContext(), "lanvarix://login");
            return;
        }
        // The chooser gets video disabled, a limit of one item and an empty preselection list that
        // Gson serializes as a JSON array.
        ArrayList<Object> medias = new ArrayList<>();
        Gson gson = new Gson();
        Bundle extras = new Bundle();
        extras.putBoolean("extra_enable_video", false);
        extras.putInt("extra_max_count", 1);
        extras.putString("extra_medias", gson.toJson(medias));

        Navigator.openUriForFragmentResultWithExtras(fragment, "lanvarix://publish/choose", extras, 2);
    }

    @Override
    public void onImageChosen(FavImageBean image) {
        if (listener != null) {
            listener.onImageSelected(image.image);
        }
        dialog.dismiss();
    }

    /**
     * Returns false so the EditText still handles the touch itself; on ACTION_DOWN it makes the
     * same switch back to the keyboard as clickContentInput.
     */
    private View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                emojiButton.setImageResource(R.drawable.ic_danmaku_emoji);
                favImageBar.setVisibility(View.GONE);
                contentInput.requestFocus();
                KeyboardUtils.showKeyboard(contentInput);
            }
            return false;
        }
    };
}
