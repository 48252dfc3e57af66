/*
 * One activity hosts many pages. onCreate sets up a back-arrow toolbar, then
 * showFragmentFromIntent builds a page key from the URI's host and path. A switch on that key
 * picks the fragment and the toolbar state, the intent's extras are merged into the arguments, and
 * the fragment replaces frame_container. A missing URI or an unknown key shows no fragment. Back
 * goes to the fragment first through isFinishable().
 */
package com.alronor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.resources.core.listener.OnViewClickListener;

import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.BaseFragment;
import com.lanvarix.android.R;

/**
 * Host of the lanvarix:// pages that have no activity of their own (user/*, user_guide/*, publish/*,
 * topic/choice, screen/medias, web, wallet/cashout, task/center, setting/*): maps the URI to its
 * fragment, with the query values and the extras as the fragment's arguments.
 */
public class PageActivity extends ToolbarActivity {

    private BaseFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar arrow goes through onBackPressed, so the page fragment gets the same chance
        // to handle it as the hardware key.
        toolbar.setNavigationOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onBackPressed();
            }
        });
        setupToolbar();
        // The title starts empty; cases that call setTitleRes replace it, and pages without a
        // title case, such as web and the publish pages, stay untitled.
        setTitle("");

        showFragmentFromIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        // With no fragment shown, back always leaves; with a fragment, a true isFinishable() keeps
        // the activity.
        if (fragment == null || !fragment.isFinishable()) super.onBackPressed();
    }

    private void showFragmentFromIntent(Intent intent) {
        // With no URI nothing is attached, and only the empty toolbar page remains.
        if (intent == null || intent.getData() == null) return;

        Uri uri = intent.getData();
        // Host and path are joined with no separator: host setting with path /main gives the key
        // setting/main.
        String page = uri.getHost() + uri.getPath();
        Bundle args = new Bundle();
        Bundle extras = intent.getExtras();

        // One case a page, named by host + path; query values become arguments of the same name.
        switch (page) {
            case "setting/main":
                fragment = new com.alronor.android.fragment.SettingMainFragment();
                setTitleRes(R.string.title_setting);
                break;
            case "setting/account":
                fragment = new com.alronor.android.fragment.SettingAccountFragment();
                setTitleRes(R.string.title_setting_account);
                break;
            case "web":
                fragment = new com.alronor.android.fragment.WebViewFragment();
                // Only the url query value is copied, stored as extra_url; a missing parameter
                // stores null.
                args.putString("extra_url", uri.getQueryParameter("url"));
                break;
            case "setting/about":
                fragment = new com.alronor.android.fragment.SettingAboutFragment();
                setTitleRes(R.string.title_about);
                break;
            case "user/phone_register":
                fragment = new com.alronor.android.fragment.PhoneRegisterFragment();
                setTitleRes(R.string.title_phone_login);
                break;
            case "user/weixin_register":
                fragment = new com.alronor.android.fragment.WeixinRegisterFragment();
                setTitleRes(R.string.title_weixin_register);
                break;
            case "user_guide/create_basic":
                fragment = new com.alronor.android.fragment.CreateProfileBasicFragment();
                setTitleRes(R.string.title_create_profile);
                break;
            case "publish/form":
                fragment = new com.alronor.android.fragment.PublishFormFragment();
                // The form and the picker draw their own top bars.
                toolbarContainer.setVisibility(View.GONE);
                toolbarLine.setVisibility(View.GONE);
                break;
            case "publish/choose":
                fragment = new com.alronor.android.fragment.PublishChooseFragment();
                toolbarContainer.setVisibility(View.GONE);
                toolbarLine.setVisibility(View.GONE);
                break;
            case "topic/choice":
                fragment = new com.alronor.android.fragment.TopicChoiceFragment();
                setTitleRes(R.string.title_topic_choice);
                break;
            case "task/center":
                // The task centre and cash-out pages draw their own header with a back button.
                fragment = new com.alronor.android.fragment.TaskCenterFragment();
                setTitleRes(R.string.title_task_center);
                toolbarContainer.setVisibility(View.GONE);
                setToolbarLineVisible(false);
                break;
            case "wallet/cashout":
                fragment = new com.alronor.android.fragment.CashoutFragment();
                setTitleRes(R.string.title_cashout);
                toolbarContainer.setVisibility(View.GONE);
                setToolbarLineVisible(false);
                break;
            case "screen/medias":
                // The media viewer is full screen and draws its own back button and index.
                fragment = new com.alronor.android.fragment.ScreenMediaFragment();
                toolbarContainer.setVisibility(View.GONE);
                setToolbarLineVisible(false);
                break;
            // An unknown key leaves fragment null, so nothing is attached and the title stays
            // empty.
            default:
                break;
        }

        if (fragment != null) {
            // Extras are added after the switch's own arguments, so an extra named extra_url
            // replaces the value taken from the query.
            if (extras != null) args.putAll(extras);

            fragment.setArguments(args);

            // replace removes whatever the container already held, including a fragment restored
            // after recreation, so a recreated activity shows a fresh fragment built from the
            // intent.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
