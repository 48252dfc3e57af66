package com.alronor.android.fragment;

import static com.alronor.android.testing.Backend.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonParser;

import com.alronor.android.activity.MainActivity;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.likes.LikeManager;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Waits;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * The home index tab as the app hosts it (lanvarix://home/index in MainActivity): the recommend
 * feed, the follow feed and the actions on a feed card, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexTabTest {
    /**
     * Started in setUp and stopped in tearDown; tests read its store() to check the requests and
     * state changes the app caused.
     */
    private BackendServer server;
    /**
     * Set only by start(), so it stays null in a test that never opens the screen, which tearDown
     * checks before walking the lifecycle down.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Clicks.enable();
        // The home feed cache is process-wide too: a new process starts without it.
        LikeManager.getInstance().clear();
        server = Backend.start();
        // The flag store is a process-wide singleton: start every test with a fresh one.
        Field instance = LikeFlagManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Every data source gets a 3000 ms duration with no preparation delay, so the voice card's
        // player can be prepared; aVoiceClipPlaysAndStops swaps this provider for one tap.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity and its fragments are paused, stopped and destroyed before the server
            // they may still call is shut down.
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    private MainActivity start() {
        // The controller is kept for tearDown and for the helpers, which all read
        // controller.get().
        controller = Screens.open(MainActivity.class, "lanvarix://home/index");
        return controller.get();
    }

    private void await(String what, Condition condition) throws InterruptedException {
        // Callers must run after start(), since controller is null before it.
        Waits.await(what, controller.get(), condition);
    }

    private IndexTabFragment findIndexTab() {
        // Only the activity's top-level fragments are searched; null means no IndexTabFragment
        // exists yet.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IndexTabFragment) {
                return (IndexTabFragment) fragment;
            }
        }
        return null;
    }

    private IndexTabFragment indexTab() throws InterruptedException {
        await("the index tab", new Condition() {
            @Override
            public boolean met() {
                // The view must exist too, since callers go on to use the tab's child fragments
                // and their views.
                return findIndexTab() != null && findIndexTab().getView() != null;
            }
        });
        return findIndexTab();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> type) throws InterruptedException {
        // Pages live in the index tab's own child fragment manager; the first instance of the type
        // wins, and a missing page fails the test instead of returning null.
        for (Fragment fragment : indexTab().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The recommend page once its first page of cards is in. */
    private HomeFeedFragment recommendFeed() throws InterruptedException {
        start();
        final HomeFeedFragment feed = page(HomeFeedFragment.class);
        await("the first page", new Condition() {
            @Override
            public boolean met() {
                // Ten cards make the first page; the load-more in the first test adds four more,
                // giving 14.
                return adapter(feed).getDataCount() == 10;
            }
        });
        return feed;
    }

    @SuppressWarnings("unchecked")
    private static TemplateAdapter<UgcFeedBean> adapter(RecommendFeedFragment feed) {
        // The cast is unchecked: it assumes the list's adapter is a TemplateAdapter of UgcFeedBean
        // items, and callers pass both the recommend and the follow page.
        return (TemplateAdapter<UgcFeedBean>) feed.recyclerView.getAdapter();
    }

    private int indexOf(RecommendFeedFragment feed, long feedId) {
        // Linear scan by post id over the adapter's data; -1 means the card is not in the list,
        // which the dislike and delete waits rely on.
        for (int i = 0; i < adapter(feed).getDataCount(); i++) {
            if (adapter(feed).getItem(i).getContent().id == feedId) {
                return i;
            }
        }
        return -1;
    }

    /** The card of the post, scrolled into view. */
    private View card(RecommendFeedFragment feed, long feedId) {
        int index = indexOf(feed, feedId);
        assertTrue("card " + feedId, index >= 0);
        // Scrolling and then laying out is needed because findViewHolderForAdapterPosition gives
        // null for positions that are not currently laid out.
        feed.recyclerView.scrollToPosition(index);
        Waits.layout(controller.get());
        RecyclerView.ViewHolder holder = feed.recyclerView.findViewHolderForAdapterPosition(index);
        assertNotNull("card " + feedId, holder);
        return holder.itemView;
    }

    private Intent nextStarted() {
        // Idling first lets posted click handlers run so the activity they start is recorded; each
        // call consumes one started intent.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private View popupButton(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // The application's latest popup is read, so a second call after another tap sees the new
        // popup, such as the confirmation after delete.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a popup", popup);
        View button = popup.getContentView().findViewById(id);
        assertNotNull("popup button", button);
        return button;
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** A slow drag on the list: the list goes idle again, which is when load-more is decided. */
    private void dragUp(RecyclerView list) {
        // All three events share down time t; the move comes 5 s after the down and the up 5 s
        // later, all at the same spot 100 px above the middle, so the release carries no speed.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    @Test
    public void recommendFeedShowsEveryKindOfCardLoadsMoreAndRefreshesOncePerPull() throws Exception {
        final HomeFeedFragment feed = recommendFeed();

        // text and images, a poll, a video, a voice clip
        View images = card(feed, 1001);
        assertEquals(server.store().posts.get(1001L).title, text(images, R.id.content));
        // Post 1001 has three media items, so the grid holds three child views.
        assertEquals(3, ((ViewGroup) images.findViewById(R.id.media_grid_container)).getChildCount());
        View poll = card(feed, 1002);
        // Post 1002 is a poll with three options: the third option row shows and the fourth is
        // hidden.
        assertEquals(View.VISIBLE, poll.findViewById(R.id.option_3).getVisibility());
        assertEquals(View.GONE, poll.findViewById(R.id.option_4).getVisibility());
        // The first option's text is compared against the store's first option of post 1002.
        assertEquals(server.store().posts.get(1002L).options.get(0).option, text(poll.findViewById(R.id.option_1), R.id.title_center));
        View video = card(feed, 1003);
        // The video card's play button sits inside its media grid.
        assertEquals(View.VISIBLE, video.findViewById(R.id.media_grid_container).findViewById(R.id.play_button).getVisibility());
        View voice = card(feed, 1004);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voice_content).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.media_grid_container).getVisibility());

        // load more: the last 4 posts, then nothing more
        feed.recyclerView.scrollBy(0, 100000);
        // Scrolling far past the end, laying out and then dragging lets the list go idle at its
        // bottom, which is when the next page is requested.
        Waits.layout(controller.get());
        dragUp(feed.recyclerView);
        await("the second page", new Condition() {
            @Override
            public boolean met() {
                return adapter(feed).getDataCount() == 14;
            }
        });
        // Two recommend list calls: the first page and the load-more.
        assertEquals(2, server.store().requests("feed/article/recommend/v3/list").size());

        // one pull: one existence check and one reload; the loaded cards stay
        ((XRefreshView) feed.getView().findViewById(R.id.xrefresh_view)).startRefresh();
        // The wait only needs the third list call to arrive; the exact count is checked after more
        // idling.
        await("the refresh", new Condition() {
            @Override
            public boolean met() {
                return server.store().requests("feed/article/recommend/v3/list").size() >= 3;
            }
        });
        // Ten rounds of looper idling with 20 ms sleeps, about 200 ms, give a duplicate reload
        // from the same pull time to reach the server before the count must be exactly 3.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, server.store().requests("feed/article/recommend/v3/list").size());
        // (the first load checked too, with no cards yet)
        assertEquals(2, server.store().requests("feed/article/exists").size());
        // The count stays 14 after the reload instead of falling back to a first page of 10.
        assertEquals(14, adapter(feed).getDataCount());
    }
    @Test
    public void followTabAsksALoggedOutUserToLogInAndListsFollowedPostsOnceLoggedIn() throws Exception {
        start();
        // The follow tab is selected before its page is looked up.
        indexTab().selectTab("follow");
        final FocusFeedFragment focus = page(FocusFeedFragment.class);
        await("the follow page", new Condition() {
            @Override
            public boolean met() {
                return focus.getView() != null;
            }
        });
        View loginPanel = focus.getView().findViewById(R.id.login_panel);
        assertEquals(View.VISIBLE, loginPanel.getVisibility());
        focus.getView().findViewById(R.id.login_button).performClick();
        assertEquals("lanvarix://login", nextStarted().getData().toString());
        // While logged out the follow page requests nothing from the follow list.
        assertEquals(0, server.store().requests("feed/article/focus/v3/list").size());

        // Logs in as user 10001, whose followed ids the last check reads from the store.
        logIn("10001", "tok-alice-0001", "salt-alice");
        // what LoginActivity tells the pages after a login
        EventBus.getDefault().post(new UpdatePageUrlEvent());
        await("the followed posts", new Condition() {
            @Override
            public boolean met() {
                return adapter(focus).getDataCount() > 0;
            }
        });
        // Once posts are in, the same login panel view is hidden.
        assertEquals(View.GONE, loginPanel.getVisibility());
        for (int i = 0; i < adapter(focus).getDataCount(); i++) {
            UgcFeedBean post = adapter(focus).getItem(i).getContent();
            // authorId is turned into a string because the store's following sets hold string ids.
            assertTrue(server.store().following.get("10001").contains(String.valueOf(post.author.authorId)));
        }
    }

    @Test
    public void aCardLikesUnlikesAndFollowsItsAuthor() throws Exception {
        logIn("10002", "tok-bob-0002", "salt-bob");
        final HomeFeedFragment feed = recommendFeed();
        final Store.Post post = server.store().posts.get(1002L);
        // The store's count is read before any tap, so n becomes n+1 after the like and returns to
        // n after the unlike, on screen and on the server.
        int upCount = post.upCount;

        View card = card(feed, 1002);
        card.findViewById(R.id.like_button).performClick();
        // The count and the selected icon change right after the tap; the server side is awaited
        // afterwards.
        assertEquals(String.valueOf(upCount + 1), text(card, R.id.like_count));
        assertTrue(card.findViewById(R.id.like_icon).isSelected());
        await("the like", new Condition() {
            @Override
            public boolean met() {
                return post.likedBy.contains("10002");
            }
        });
        assertEquals(upCount + 1, post.upCount);

        card.findViewById(R.id.like_button).performClick();
        assertEquals(String.valueOf(upCount), text(card, R.id.like_count));
        await("the unlike", new Condition() {
            @Override
            public boolean met() {
                return !post.likedBy.contains("10002");
            }
        });
        assertEquals(upCount, post.upCount);

        // Post 1002's author is user 10003, whom Bob does not follow yet, so the follow button
        // shows.
        final TextView follow = (TextView) card.findViewById(R.id.follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        await("the follow", new Condition() {
            @Override
            public boolean met() {
                // Success is read from the button's text switching to the followed string.
                return follow.getText().toString().equals(feed.getString(R.string.followed));
            }
        });
        assertTrue(server.store().following.get("10002").contains("10003"));
        // no follow button on one's own post
        assertEquals(View.GONE, card(feed, 1001).findViewById(R.id.follow).getVisibility());
    }

    @Test
    public void theCardMenuDislikesReportsAndDeletesOnesOwnPost() throws Exception {
        logIn("10001", "tok-alice-0001", "salt-alice");
        final HomeFeedFragment feed = recommendFeed();

        // Dislike removes the card from the list and records user 10001 in the post's dislikedBy
        // set.
        card(feed, 1001).findViewById(R.id.add_menu).performClick();
        popupButton(R.id.dislike_button).performClick();
        await("the disliked card to go", new Condition() {
            @Override
            public boolean met() {
                return indexOf(feed, 1001) < 0 && server.store().posts.get(1001L).dislikedBy.contains("10001");
            }
        });

        card(feed, 1002).findViewById(R.id.add_menu).performClick();
        popupButton(R.id.report_button).performClick();
        await("the report", new Condition() {
            @Override
            public boolean met() {
                return server.store().reports.size() == 1;
            }
        });
        // The report's subject is the post id as a string.
        assertEquals("1002", server.store().reports.get(0).get("subject"));
        assertTrue("a report keeps the card", indexOf(feed, 1002) >= 0);

        // Alice's own post offers delete, after a confirmation
        card(feed, 1003).findViewById(R.id.add_menu).performClick();
        // Post 1003 is Alice's own, so its menu has no report button; delete opens a second popup
        // whose confirm button the next popupButton call reads.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.report_button));
        popupButton(R.id.delete_button).performClick();
        popupButton(R.id.confirm_button).performClick();
        await("the deleted card to go", new Condition() {
            @Override
            public boolean met() {
                return indexOf(feed, 1003) < 0 && server.store().posts.get(1003L).deleted;
            }
        });
    }

    @Test
    public void aVoteShowsEachOptionsShare() throws Exception {
        logIn("10002", "tok-bob-0002", "salt-bob");
        HomeFeedFragment feed = recommendFeed();
        // options.get(1) is the second option, the one tapped through option_2 below.
        final Store.Option ektar = server.store().posts.get(1002L).options.get(1);

        View card = card(feed, 1002);
        // Before voting no progress bar is shown.
        assertEquals(View.GONE, card.findViewById(R.id.option_1).findViewById(R.id.progress).getVisibility());
        card.findViewById(R.id.option_2).performClick();
        await("the vote", new Condition() {
            @Override
            public boolean met() {
                return ektar.voters.contains("10002");
            }
        });
        // Bob's vote brings the second option to 4 votes in the store.
        assertEquals(4, ektar.selectCount);

        // 7, 4 and 5 votes: bars in proportion, the chosen one marked
        View[] bars = new View[3];
        int[] options = {R.id.option_1, R.id.option_2, R.id.option_3};
        for (int i = 0; i < 3; i++) {
            View option = card.findViewById(options[i]);
            bars[i] = option.findViewById(R.id.progress);
            assertEquals(View.VISIBLE, bars[i].getVisibility());
            assertEquals(View.GONE, option.findViewById(R.id.title_center).getVisibility());
        }
        // The second option's count text uses the option_up_format string with the new count of 4.
        assertEquals(feed.getString(R.string.option_up_format, 4),
                text(card.findViewById(R.id.option_2), R.id.up_count));
        assertTrue(bars[1].isSelected());
        assertFalse(bars[0].isSelected());
        // Only the order of the widths is checked, option 1 > option 3 > option 2, not their pixel
        // values.
        int w1 = bars[0].getLayoutParams().width;
        int w2 = bars[1].getLayoutParams().width;
        int w3 = bars[2].getLayoutParams().width;
        assertTrue(w1 + " > " + w3 + " > " + w2, w1 > w3 && w3 > w2);
    }

    @Test
    public void aVoiceClipPlaysAndStops() throws Exception {
        HomeFeedFragment feed = recommendFeed();
        View card = card(feed, 1004);
        TextView length = (TextView) card.findViewById(R.id.voice_length);
        // The length shown before playing is kept to compare after stopping.
        String clipLength = length.getText().toString();

        // a tap while the clip's source cannot be set leaves nothing behind: the next tap plays it
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // With a null MediaInfo the source cannot be set for this tap.
        card.findViewById(R.id.voice_content).performClick();
        // The provider is restored before the second tap, so that tap can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        card.findViewById(R.id.voice_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playing shows the format with 0 elapsed and swaps the icon to pause.
        assertEquals(feed.getString(R.string.record_length_format, 0), length.getText().toString());
        assertEquals(R.drawable.ic_pause_small, shadowOf(((ImageView)
                card.findViewById(R.id.voice_play_button)).getDrawable()).getCreatedFromResId());

        // A third tap stops playback: the original length and the play icon return.
        card.findViewById(R.id.voice_content).performClick();
        assertEquals(clipLength, length.getText().toString());
        assertEquals(R.drawable.ic_play_small, shadowOf(((ImageView)
                card.findViewById(R.id.voice_play_button)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCardOpensItsAuthorCommentsTopicAndImages() throws Exception {
        HomeFeedFragment feed = recommendFeed();
        View card = card(feed, 1001);

        card.findViewById(R.id.name).performClick();
        // Each check reads the tap's launch with nextStarted, which consumes it, so the next check
        // sees only the following launch.
        Intent person = nextStarted();
        assertEquals("lanvarix://detail/person", person.getData().toString());
        // Post 1001's author is user 10002.
        assertEquals("10002", person.getStringExtra("extra_person_id"));

        card.findViewById(R.id.content_container).performClick();
        Intent comments = nextStarted();
        assertEquals("lanvarix://list/comments", comments.getData().toString());
        assertEquals("1001", comments.getStringExtra("extra_feed_id"));

        card.findViewById(R.id.topic).performClick();
        Intent topic = nextStarted();
        assertEquals("lanvarix://detail/topic", topic.getData().toString());
        // Post 1001 belongs to topic 301; 0 is only the fallback if the extra is missing.
        assertEquals(301L, topic.getLongExtra("extra_topic_id", 0));

        ViewGroup grid = (ViewGroup) card.findViewById(R.id.media_grid_container);
        // Tapping the second image opens the media screen at index 1 with all three media of the
        // post passed as a JSON array.
        grid.getChildAt(1).findViewById(R.id.click_button).performClick();
        Intent medias = nextStarted();
        assertEquals("lanvarix://screen/medias", medias.getData().toString());
        assertEquals(1, medias.getIntExtra("extra_index", -1));
        assertEquals(3, new JsonParser().parse(medias.getStringExtra("extra_medias"))
                .getAsJsonArray().size());
    }
}
