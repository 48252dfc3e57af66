/*
 * Main settings screen. It opens the profile editor, the account settings and the feedback page
 * through lanvarix URIs, shows the cache size, and can clear the cache in the background or log
 * the user out. onViewCreated and ClearCacheTask both update the same two bound views: the panel
 * and its title are enabled and show a size when the cache is non-empty, and are disabled when it
 * is empty. Logging out posts a FinishEvent, clears the stored session and the first-feed data,
 * and then opens the login screen.
 */
package com.alronor.android.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alronor.android.ActionCallback;
import com.alronor.android.dialog.ConfirmDialog;
import com.alronor.android.event.ClearCacheEvent;
import com.alronor.android.likes.LikeManager;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.FileUtils;
import com.alronor.base.event.FinishEvent;
import com.alronor.base.fragment.BaseFragment;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;

public class SettingMainFragment extends BaseFragment {
    /**
     * Assigned by the view binding; it is enabled only while the cache directory has a size
     * greater than zero.
     */
    RelativeLayout clearCachePanel;

    TextView clearCacheTitle;

    /**
     * The stored user profile is passed as a Serializable extra, so the create_basic screen opens
     * pre-filled with the current profile.
     */
    void clickProfile() {
        Bundle extras = new Bundle();
        extras.putSerializable("extra_user_profile", AppPreferences.getUserProfile());
        Navigator.openUriWithExtras(getContext(), "lanvarix://user_guide/create_basic", extras);
    }

    void clickAccount() {
        Navigator.openUri(getContext(), "lanvarix://setting/account");
    }

    /**
     * Clearing the cache needs confirmation; only the positive button starts ClearCacheTask.
     */
    void clickClearCache() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.clear_cache_alert_title)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new ClearCacheTask().execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    void clickFeedback() {
        Navigator.openUri(getContext(), "lanvarix://feedback");
    }

    /**
     * Logging out goes through a ConfirmDialog, and nothing is cleared unless the confirm callback
     * runs.
     */
    void clickQuit() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(R.string.title_quit_account);
        dialog.setConfirmText(R.string.sure);
        dialog.setCancelText(R.string.cancel);
        dialog.setConfirmCallback(new ActionCallback() {
            @Override
            public void call() {
                // The FinishEvent is posted first, then session and first-feed data are cleared,
                // and only then is login opened with extra_code set to 1.
                EventBus.getDefault().post(new FinishEvent("TERMINATE"));
                AppPreferences.clearUserSession();
                AppPreferences.clearFirstFeed();
                Bundle extras = new Bundle();
                extras.putInt("extra_code", 1);
                Navigator.openUriWithExtras(getContext(), "lanvarix://login", extras);
            }
        });
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cache size is computed synchronously in onViewCreated each time the view is created.
        long size = FileUtils.calculateSize(FileUtils.getCacheDir());
        // A size of zero, for example an empty or freshly cleared cache, disables both views and
        // shows the plain clear_cache text with no size.
        if (size > 0) {
            clearCachePanel.setEnabled(true);
            clearCacheTitle.setEnabled(true);
            clearCacheTitle.setText(getString(R.string.clear_cache_format, FileUtils.formatSize(size)));
        } else {
            clearCachePanel.setEnabled(false);
            clearCacheTitle.setEnabled(false);
            clearCacheTitle.setText(R.string.clear_cache);
        }
    }

    /**
     * Non-static inner task: it calls the fragment's progress-dialog methods and writes to its
     * bound views, so it runs against whichever fragment instance created it.
     */
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.progress_clear));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Deletes the cache directory and then clears the LikeManager singleton, both on the
            // background thread.
            FileUtils.deleteRecursively(FileUtils.getCacheDir());
            LikeManager.getInstance().clear();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgressDialog();
            clearCachePanel.setEnabled(false);
            clearCacheTitle.setEnabled(false);
            clearCacheTitle.setText(R.string.clear_cache);
            EventBus.getDefault().post(new ClearCacheEvent());
        }
    }
}
