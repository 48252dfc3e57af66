/*
 * Renders one cashout record into whichever child view this presenter is attached to, choosing the
 * branch by the view's id: title, apply time, end time, status or amount. Each view gets its own
 * bind call with the same CashoutRecordBean, so every branch only reads the record and only writes
 * its own view.
 */
package com.alronor.android.presenter;

import android.text.TextUtils;

import com.alronor.android.bean.CashoutRecordBean;
import com.alronor.android.util.TimeUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import base.framework.core.presenter.BasePresenter;

public class CashoutRecordPresenter extends BasePresenter {

    @Override
    protected void bind(Model model) {
        CashoutRecordBean record = (CashoutRecordBean) model.getContent();
        if (getView().getId() == R.id.title) {
            if (TextUtils.isEmpty(record.payUserName)) {
                getTextView().setText(R.string.cashout_record_title);
            } else {
                getTextView().setText(getContext().getString(R.string.cashout_record_format_user, record.payUserName));
            }
        } else if (getView().getId() == R.id.apply_time) {
            // A time of zero or less counts as not recorded, and the label is still shown with an
            // empty string in place of the time.
            if (record.applyTime > 0) {
                getTextView().setText(getContext().getString(R.string.apply_time_format, TimeUtils.formatTime(record.applyTime)));
            } else {
                getTextView().setText(getContext().getString(R.string.apply_time_format, ""));
            }

        } else if (getView().getId() == R.id.end_time) {
            // Status 2 shows the pass time under the fund label, and status 3 shows the fail time
            // under the fail label. Any other status, or a missing time, falls back to the fund
            // label with no time.
            if (record.status == 2 && record.passTime > 0) {
                getTextView().setText(getContext().getString(R.string.fund_time_format, TimeUtils.formatTime(record.passTime)));
            } else if (record.status == 3 && record.failTime > 0) {
                getTextView().setText(getContext().getString(R.string.fail_time_format, TimeUtils.formatTime(record.failTime)));
            } else {
                getTextView().setText(getContext().getString(R.string.fund_time_format, ""));
            }
        } else if (getView().getId() == R.id.state) {
            // Only status 1 marks the view selected. Status 2 shows the pass text, and every other
            // value shows failReason as given.
            if (record.status == 1) {
                getView().setSelected(true);
                getTextView().setText(R.string.status_auditting);
            } else if (record.status == 2) {
                getView().setSelected(false);
                getTextView().setText(R.string.status_audit_pass);
            } else {
                getView().setSelected(false);
                getTextView().setText(record.failReason);
            }
        } else if (getView().getId() == R.id.rmb_count) {
            getTextView().setText(getContext().getString(R.string.amount_format, record.amout));
        }
    }

}
