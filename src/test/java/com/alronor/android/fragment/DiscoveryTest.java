/*
 * Covers the discovery tab in MainActivity and a topic's detail screen. Tests start the backend,
 * open a screen through Screens.open, and poll with await until async loads fill the tabs and
 * lists. Lists are compared as sets of post ids taken from each feed fragment's adapter. The entry
 * buttons are checked through the intents they start, which nextStarted reads after idling the
 * main looper. Following is checked both on the button label and in the backend store, and only
 * the detail test logs a user in.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Backend.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.activity.DetailTopicActivity;
import com.alronor.android.activity.MainActivity;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Waits;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The discovery tab (lanvarix://home/discovery in MainActivity) with its topic feeds and entries,
 * and a topic's detail (lanvarix://detail/topic) with follow / unfollow, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private BackendServer server;
    private ActivityController<? extends FragmentActivity> controller;

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    private <A extends FragmentActivity> A start(Class<A> type, String uri) {
        ActivityController<A> started = Screens.open(type, uri);
        // Kept in the field so await, discoveryTab and nextStarted all work on the screen just
        // opened.
        controller = started;
        return started.get();
    }

    private void await(String what, Condition condition) throws InterruptedException {
        Waits.await(what, controller.get(), condition);
    }

    @SuppressWarnings("unchecked")
    private static HeaderFooterAdapter<Model<UgcFeedBean>> adapter(RecommendFeedFragment feed) {
        return (HeaderFooterAdapter<Model<UgcFeedBean>>) feed.recyclerView.getAdapter();
    }

    private static Set<Long> feedIds(RecommendFeedFragment feed) {
        Set<Long> ids = new HashSet<>();
        HeaderFooterAdapter<Model<UgcFeedBean>> adapter = adapter(feed);
        // A missing adapter gives an empty set, so waits keep polling.
        for (int i = 0; adapter != null && i < adapter.getDataCount(); i++) {
            ids.add(adapter.getItem(i).getContent().id);
        }
        return ids;
    }

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private DiscoveryTabFragment discoveryTab() {
        // Only a DiscoveryTabFragment whose view exists is returned; the result is null until
        // then, so conditions check for null first.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiscoveryTabFragment && fragment.getView() != null) {
                return (DiscoveryTabFragment) fragment;
            }
        }
        return null;
    }

    /** The discovery page showing the topic's feed. */
    private TopicFeedFragment topicPage(long topicId) {
        // Relies on discoveryTab() being non-null, which the first wait in the test establishes.
        // Only the visible page whose extra_topic_id argument matches is returned.
        for (Fragment fragment : discoveryTab().getChildFragmentManager().getFragments()) {
            if (fragment instanceof TopicFeedFragment && fragment.getUserVisibleHint()
                    && fragment.getArguments().getLong("extra_topic_id") == topicId) {
                return (TopicFeedFragment) fragment;
            }
        }
        return null;
    }

    private Intent nextStarted() {
        // Idling first runs the work a click posted, and getNextStartedActivity then removes the
        // intent it returns, so each call reads the next start.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void discoveryTabShowsTheTopicsAsTabsWithTheirPostsAndOpensItsEntries() throws Exception {
        start(MainActivity.class, "lanvarix://home/discovery");
        await("the topic tabs", new Condition() {
            @Override
            public boolean met() {
                // The tab bar is ready once the four topics have loaded.
                return discoveryTab() != null && discoveryTab().getTabCount() == 4;
            }
        });
        DiscoveryTabFragment tab = discoveryTab();
        TabLayout tabs = (TabLayout) tab.getView().findViewById(R.id.sliding_tab);
        String[] titles = {"Daily life", "Funny", "Emoji", "Travel"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        // The first tab lists topic 301's posts; the second tab topic 302's.
        await("topic 301's posts", new Condition() {
            @Override
            public boolean met() {
                // Checked only after the page exists, since feedIds reads its adapter.
                return topicPage(301) != null && feedIds(topicPage(301)).equals(ids(1001L, 1002L, 1012L, 1014L));
            }
        });
        ((ViewPager) tab.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // The pager was moved to the second tab just above, so topic 302's page is now the visible
        // one.
        await("topic 302's posts", new Condition() {
            @Override
            public boolean met() {
                return topicPage(302) != null && feedIds(topicPage(302)).equals(ids(1003L, 1013L));
            }
        });

        // The entries above the tabs.
        tab.getView().findViewById(R.id.danmaku_video_button).performClick();
        // The three feed buttons open the list URIs that the feed tests cover.
        assertEquals("lanvarix://list/danmaku_feed", nextStarted().getDataString());
        tab.getView().findViewById(R.id.emoji_feed_button).performClick();
        assertEquals("lanvarix://list/emoji_feed", nextStarted().getDataString());
        tab.getView().findViewById(R.id.anonymous_feed_button).performClick();
        assertEquals("lanvarix://list/anonymous_feed", nextStarted().getDataString());
        tab.getView().findViewById(R.id.focus_card_button).performClick();
        Intent web = nextStarted();
        // The join button opens the web screen, with the page address passed in its url query
        // parameter.
        assertEquals("web", web.getData().getHost());
        assertEquals("https://www.service.example/h5/join.html", web.getData().getQueryParameter("url"));
    }

    @Test
    public void topicDetailShowsItsCardAndPostsAndFollowsAndUnfollows() throws Exception {
        // Logs in as user 10002, so the store's topicFollows is checked under that key.
        logIn("10002", "tok-bob-0002", "salt-bob");
        final DetailTopicActivity activity = start(DetailTopicActivity.class, "lanvarix://detail/topic?topic_id=302");
        final TopicDetailFragment detail = (TopicDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        await("the topic card and posts", new Condition() {
            @Override
            public boolean met() {
                // Waits for both the card's follow button and exactly the topic's two posts.
                return activity.findViewById(R.id.follow_button) != null
                        && feedIds(detail).equals(ids(1003L, 1013L));
            }
        });
        assertEquals("Funny", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Things that made you laugh", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        // The card is the list's first row, above the posts.
        assertTrue(detail.recyclerView.getChildAt(0).findViewById(R.id.follow_button) != null);

        // The follow button on the card is the first row of the detail list.
        final TextView follow = (TextView) activity.findViewById(R.id.follow_button);
        assertEquals(activity.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        await("following", new Condition() {
            @Override
            public boolean met() {
                return follow.getText().toString().equals(activity.getString(R.string.followed));
            }
        });
        assertTrue(server.store().topicFollows.get("10002").contains(302L));

        // Unfollowing asks first.
        follow.performClick();
        // A second tap on a followed topic shows a confirmation dialog; only its positive button
        // goes on to unfollow.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("not following", new Condition() {
            @Override
            public boolean met() {
                return follow.getText().toString().equals(activity.getString(R.string.follow));
            }
        });
        // After confirming, the topic id is gone from the user's follows.
        assertFalse(server.store().topicFollows.get("10002").contains(302L));
    }

    @Test
    public void followingATopicLoggedOutOpensTheLogin() throws Exception {
        // setUp logs no one in, so tapping follow here starts the login screen instead.
        final DetailTopicActivity activity = start(DetailTopicActivity.class, "lanvarix://detail/topic?topic_id=301");
        await("the topic card", new Condition() {
            @Override
            public boolean met() {
                return activity.findViewById(R.id.follow_button) != null;
            }
        });
        activity.findViewById(R.id.follow_button).performClick();
        Intent login = nextStarted();
        assertNotNull(login);
        assertEquals("lanvarix://login", login.getDataString());
    }
}
