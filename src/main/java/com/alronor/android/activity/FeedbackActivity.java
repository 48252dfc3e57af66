/*
 * Hosts a FeedbackFragment in frame_container under a toolbar with the feedback title and
 * feedback_menu, and hands menu selections to that fragment.
 */
package com.alronor.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import app.resources.core.listener.OnViewClickListener;

import com.alronor.android.fragment.FeedbackFragment;
import com.alronor.android.util.KeyboardUtils;
import com.alronor.base.activity.ToolbarActivity;
import com.lanvarix.android.R;

public class FeedbackActivity extends ToolbarActivity {

    Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Hides the soft keyboard using the tapped navigation view before going back.
                KeyboardUtils.hideKeyboard(v);
                onBackPressed();
            }
        });
        setTitle("");

        setupContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // setupContent assigns the fragment during onCreate, so from then on the fragment's result
        // is returned and the superclass handler is not reached.
        if (fragment != null) {
            return fragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupContent() {
        setTitleRes(R.string.feedback);
        setMenuResId(R.menu.feedback_menu);
        fragment = new FeedbackFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
    }
}
