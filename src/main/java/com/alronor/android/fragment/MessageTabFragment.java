/*
 * Message center with two tabs, replies at index 0 and notifications at index 1, plus badges for
 * unseen items on the tab not on screen. The counts live in AppPreferences. Selecting a tab zeroes
 * its count and posts a MessageDotChangeEvent, and the main-thread handler redraws both badges
 * from the stored counts and the current page. The view fields must be looked up before the first
 * updateDotState call, because that handler reads them.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.common.base.tab.TabInfo;

import com.alronor.android.o.ApiRequests;
import com.alronor.android.event.MessageDotChangeEvent;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.fragment.TabFragment;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageTabFragment extends TabFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_message;
    }

    private List<TabInfo.Tab> createTabs() {
        List<TabInfo.Tab> tabs = new ArrayList<>();
        // This order fixes the indices that updateDotState and onMessageEvent compare against, so
        // reply must stay at 0 and notify at 1.
        tabs.add(new TabInfo.Tab(getString(R.string.message_tab_reply), "reply", ReplyMessageFragment.class, getArguments()));
        tabs.add(new TabInfo.Tab(getString(R.string.message_tab_notify), "notify", NotifyListFragment.class, getArguments()));
        return tabs;
    }

    private TextView replyCountView;

    private ImageView notifyDotView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an extra_tab argument, the reply tab opens.
        setTabs(createTabs(), hasArg("extra_tab") ? getStringArg("extra_tab") : "reply");
        replyCountView = view.findViewById(R.id.reply_count);
        notifyDotView = view.findViewById(R.id.notify_dot);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateDotState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Handles the opening tab directly, since the listener was attached only after setTabs
        // chose it; this clears that tab's count and redraws the badges.
        updateDotState(viewPager.getCurrentItem());
        ApiRequests.refreshMessageDot();
    }

    @Override
    protected boolean isPageTrackingEnabled() {
        return false;
    }

    /**
     * For example, landing on position 1 zeroes the notify count but keeps the reply count, so the
     * reply badge can still show. Any other position changes no count but still posts the event.
     */
    private void updateDotState(int position) {
        if (position == 0) {
            AppPreferences.setMessageReplyCount(0);
        } else if (position == 1) {
            AppPreferences.setMessageNotifyCount(0);
        }

        EventBus.getDefault().post(new MessageDotChangeEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageDotChangeEvent event) {
        // The reply badge shows its number only while the count is positive and the reply tab is
        // not selected; for example, a count of 3 seen from the notify tab shows "3". INVISIBLE
        // rather than GONE keeps its layout space.
        if (AppPreferences.getMessageReplyCount() > 0 && viewPager.getCurrentItem() != 0) {
            replyCountView.setVisibility(View.VISIBLE);
            replyCountView.setText(String.valueOf(AppPreferences.getMessageReplyCount()));
        } else {
            replyCountView.setVisibility(View.INVISIBLE);
        }

        // The notify badge is a bare dot with no number and follows the same rule for index 1.
        if (AppPreferences.getMessageNotifyCount() > 0 && viewPager.getCurrentItem() != 1) {
            notifyDotView.setVisibility(View.VISIBLE);
        } else {
            notifyDotView.setVisibility(View.INVISIBLE);
        }
    }
}
