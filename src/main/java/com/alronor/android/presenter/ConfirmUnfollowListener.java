/*
 * Confirms an unfollow from the dialog's positive button: it closes the dialog, then asks the
 * owning presenter to unfollow the person held by the click listener.
 */
package com.alronor.android.presenter;

import android.content.DialogInterface;

class ConfirmUnfollowListener implements DialogInterface.OnClickListener {
    final FollowClickListener clickListener;

    ConfirmUnfollowListener(FollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        clickListener.presenter.unfollow(clickListener.bean);
    }
}
