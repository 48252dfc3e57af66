/*
 * Collects poll options in a bottom sheet of editable rows and reports them to a SubmitListener.
 * The constructor copies any given options, and show() builds the dialog, binds the views and
 * pre-fills one row per option. The add-more button appends rows, each with its own delete button,
 * and row hints are renumbered from 1 after every change. Submitting passes only non-empty texts
 * and requires at least two of them. The keyboard is hidden before the dialog closes, whether it
 * is submitted, backed out of or dismissed.
 */
package com.alronor.android.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.resources.view.ViewInflater;

import butterknife.ButterKnife;

import com.alronor.android.util.KeyboardUtils;
import com.alronor.android.view.DismissibleDialog;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票表单。
 *
 */
public class VoteFormDialog {

    LinearLayout opinionContainerView;
    LinearLayout addMoreButtonView;

    private Context context;
    /**
     * The dialog's own copy of the constructor's options; later changes to the caller's list do
     * not reach it.
     */
    private List<String> opinions = new ArrayList<>();
    private SubmitListener listener;
    private DismissibleDialog dialog;

    /**
     * 初始化投票表单对话框。
     *
     * @param context   上下文。
     * @param opinions  已有的选项。
     * @param listener  提交成功事件监听器
     */
    public VoteFormDialog(Context context, List<String> opinions, SubmitListener listener) {
        this.context = context;
        // A null list leaves this empty, so show() pre-fills nothing.
        if (opinions != null) {
            this.opinions.addAll(opinions);
        }
        this.listener = listener;
    }

	/**
	 * 选项提交成功事件监听器。
	 *
	 */
    public interface SubmitListener {
		/**
         * 如果填写的选项有效，触发该事件。
         *
         * @param opinions 填写的选项列表。
         */
        void onSubmit(List<String> opinions);
    }

    /**
     * Numbers hints by position, so after deleting the first of three rows the remaining two read
     * as options 1 and 2.
     */
    private void updateOpinionHints() {
        for (int i = 0; i < opinionContainerView.getChildCount(); i++) {
            EditText editText = opinionContainerView.getChildAt(i).findViewById(R.id.opinion);
            editText.setHint(context.getString(R.string.opinion_hint_format, i+1));
        }
    }

    /**
     * Bound to the add button, this submits the form. With rows "A", "", "B" the list is [A, B]
     * and passes; with only "A" filled, a toast is shown and the dialog stays open.
     */
    void clickAddButton() {
        List<String> opinions = collectOpinions();
        if (opinions.size() < 2) {
            Toast.makeText(context, R.string.toast_two_opinion, Toast.LENGTH_SHORT).show();
            return;
        }
        KeyboardUtils.hideKeyboard(opinionContainerView);
		// The listener may be null; the dialog still closes.
		if (listener != null) {
			listener.onSubmit(opinions);
		}
        dialog.dismiss();
    }

    void clickBackButton() {
        KeyboardUtils.hideKeyboard(opinionContainerView);
        dialog.dismiss();
    }

    void clickAddMoreButton() {
        // 新增选项
        final View itemView = ViewInflater.inflate(context, R.layout.list_item_form_opinion_delete);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 8 dp to pixels, truncated: density 2.0 gives 16 px and 1.5 gives 12.
        params.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        opinionContainerView.addView(itemView, params);

        // 删除选项
        itemView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opinionContainerView.removeView(itemView);
                addMoreButtonView.setVisibility(View.VISIBLE);
                updateOpinionHints();
            }
        });
        // The button hides once the container holds four or more rows, and deleting a row shows it
        // again. fillOpinions calls this method directly, so the hidden button does not stop it.
        if (opinionContainerView.getChildCount() >= 4) {
            addMoreButtonView.setVisibility(View.GONE);
        }
        updateOpinionHints();
    }

    private List<String> collectOpinions() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < opinionContainerView.getChildCount(); i++) {
            EditText editText = opinionContainerView.getChildAt(i).findViewById(R.id.opinion);
            String opinion = editText.getText().toString();
            // TextUtils.isEmpty only rejects null or zero length, so a row of spaces counts as an
            // option.
            if (!TextUtils.isEmpty(opinion)) {
                list.add(opinion);
            }
        }
        return list;
    }

    public void show() {
        dialog = new DismissibleDialog(context, R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View view = ViewInflater.inflate(context, R.layout.dialog_form_vote);
        // Binding must come before fillOpinions, which reads the opinionContainerView that the
        // binding sets.
        ButterKnife.bind(this, view);
        fillOpinions(opinions);
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setDismissListener(new DismissibleDialog.DismissListener() {
            @Override
            public void onDismiss() {
                KeyboardUtils.hideKeyboard(opinionContainerView);
                dialog.performDismiss();
            }
        });
        dialog.show();
    }

    private void fillOpinions(List<String> opinions) {
        // 显示指定的已有选项
        for (int i = 0; i < opinions.size(); i++) {
            // Existing rows are reused, and a row is added only when index i has none. If the
            // container holds two rows and three options are given, only the third triggers
            // clickAddMoreButton.
            if (opinionContainerView.getChildCount() <= i) {
                clickAddMoreButton();
            }
            // 显示指定选项
            EditText editText = opinionContainerView.getChildAt(i).findViewById(R.id.opinion);
            editText.setText(opinions.get(i));
        }
        updateOpinionHints();
    }

}
