/*
 * Handles taps on the follow button by reading the PersonBean's isFollow flag at tap time. When
 * the person is already followed it asks for confirmation in a dialog whose confirm button runs
 * ConfirmUnfollowListener; otherwise it follows directly through the presenter.
 */
package com.alronor.android.presenter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.alronor.android.bean.PersonBean;
import com.lanvarix.android.R;

class FollowClickListener implements View.OnClickListener {
    final FollowButtonPresenter presenter;
    final PersonBean bean;

    FollowClickListener(FollowButtonPresenter presenter, PersonBean personBean) {
        this.presenter = presenter;
        this.bean = personBean;
    }

    @Override
    public void onClick(View view) {
        if (bean.isFollow == 1) {
            // 取消关注提示
            new AlertDialog.Builder(presenter.getContext())
                    .setMessage(R.string.alert_unfollow_title)
                    .setPositiveButton(R.string.confirm, new ConfirmUnfollowListener(this))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel only closes the dialog; no request is sent.
                            dialog.dismiss();
                        }
                    }).show();
        } else if (bean.isFollow == 0) {
            // This branch runs only for isFollow 0; any value other than 0 or 1 makes the tap do
            // nothing.
            presenter.follow(bean);
        }
    }
}
