/*
 * Shows the followed-authors feed, which has only one endpoint, so loading is gated on login. When
 * signed out, loadData skips the request and shows a login panel whose button opens the login
 * screen. When signed in, it loads and hides the panel. An UpdatePageUrlEvent from the event bus
 * simply reruns loadData, so a later login can trigger the first load. It uses its own layout,
 * which must contain the login panel and button views.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.resources.core.network.DataLoader;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FocusFeedFragment extends RecommendFeedFragment {
    @Override
    protected String getPageUrl() {
        return "https://api.feedapp.example/huotui/feed/article/focus/v3/list";
    }

    @Override
    protected DataLoader createDataLoader() {
        return new DataLoader<>(getPageUrl(),
                getResponseType(), this, this);
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<UgcFeedBean>>>() {
        }.getType();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(UpdatePageUrlEvent event) {
        // The URL here is fixed, so handling the event only means re-checking login and reloading.
        loadData();
    }

    private FrameLayout loginPanel;
    private LinearLayout loginButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginPanel = view.findViewById(R.id.login_panel);
        loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openUri(getContext(), "lanvarix://login");
            }
        });
        // Sets the initial panel state before any load, so a signed-out user sees the prompt at
        // once.
        if (AppPreferences.isLoggedIn()) {
            loginPanel.setVisibility(View.GONE);
        } else {
            loginPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        // Requires onViewCreated to have run, since the panel is looked up there. Through the
        // parent, the request is still sent only while the page is visible to the user.
        if (AppPreferences.isLoggedIn()) {
            super.loadData();
            loginPanel.setVisibility(View.GONE);
        } else {
            loginPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_follow;
    }
}
