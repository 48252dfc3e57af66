/*
 * Drives MainActivity's home screen under Robolectric against a local BackendServer, with user
 * "10001" logged in, and selects the second tab of the index tab to reach the paged video feed.
 * Fragments, adapters and players appear asynchronously, so each step polls a Condition through
 * await, and fragments are found by a recursive walk through child fragment managers. The first
 * test plays, swipes forward and back, opens the comment sheet, posts a comment and checks it in
 * the server's store. The second test first strips every video post from the store and expects
 * only the footer row. tearDown releases Jzvd before it destroys the activity and stops the
 * server.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alronor.android.activity.MainActivity;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Waits;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The index tab's video tab (TiktokFragment in MainActivity's home): one video a page from the
 * backend stand-in, the current one playing, and its comment sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class TiktokFeedTest {
    /**
     * Started fresh for every test; its store is also read directly, to build expected video URLs
     * and to find saved comments.
     */
    private BackendServer server;
    /**
     * Stays null until openVideoTab runs, which is why tearDown checks it before driving the
     * lifecycle down.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = Backend.start();
        // The login comes before the activity opens, so the comment posted later belongs to
        // "10001", as the first test asserts.
        Backend.logIn("10001", "tok-alice-0001", "salt-alice");
    }

    @After
    public void tearDown() {
        // Jzvd.CURRENT_JZVD is static and the waits compare against it, so the players are
        // released before the activity goes and the next test starts with no current player.
        Jzvd.releaseAllVideos();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    /**
     * Depth-first search: a fragment of the wanted type is returned as soon as it is met;
     * otherwise only added fragments are searched into. Returns null when nothing matches,
     * including for an empty list, so a Condition can keep polling until the fragment exists.
     */
    private <T extends Fragment> T find(Iterable<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T inner = find(fragment.getChildFragmentManager().getFragments(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private <T extends Fragment> T find(Class<T> type) {
        // Starts from the activity's top-level fragments; the video feed sits inside the index
        // tab's child fragments, which is why the search recurses.
        return find(controller.get().getSupportFragmentManager().getFragments(), type);
    }

    @SuppressWarnings("unchecked")
    private static TemplateAdapter<UgcFeedBean> videos(TiktokFragment tiktok) {
        // The cast is unchecked: the feed's adapter is taken to hold UgcFeedBean items, whose
        // getContent() the first test reads as feed entries.
        return (TemplateAdapter<UgcFeedBean>) tiktok.recyclerView.getAdapter();
    }

    private static JzvdStd player(RecyclerView list, int position) {
        // The holder is null while that position is not laid out, so this returns null instead of
        // throwing, and callers can compare it with Jzvd.CURRENT_JZVD while polling.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : (JzvdStd) holder.itemView.findViewById(R.id.video_player);
    }

    /**
     * A slow drag (no fling) of one page up (next) or down (previous); it ends on the page's edge,
     * where the list settles and selects the page.
     */
    private static void drag(RecyclerView list, boolean next) {
        int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        // One card height plus the touch slop plus one pixel: the first slop pixels only start the
        // scroll, so the list itself moves a full card. For example, an 800 px card and a 16 px
        // slop give dy = -817 when moving to the next page.
        float dy = (next ? -1 : 1) * (list.getChildAt(0).getHeight() + slop + 1);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The finger starts one pixel inside the edge it moves away from: the bottom when going to
        // the next page, the top when going back.
        float y = next ? list.getHeight() - 1 : 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10, each 2000 ms after the last (about 82 px per 2 s in the example
        // above), keep the release velocity near zero, so the list snaps to the page instead of
        // flinging past it.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The finger lifts 1000 ms after the last move, at the full offset.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 21000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private String videoUrl(long feedId) {
        // The store holds the video path, so the expected URL is the server's base URL followed by
        // the first video's path; an unknown feed id throws here.
        return server.baseUrl() + server.store().posts.get(feedId).videos.get(0).videoUrl;
    }

    /** Opens the home screen and taps its "video" tab. */
    private void openVideoTab() throws InterruptedException {
        controller = Screens.open(MainActivity.class, "lanvarix://home/index");
        // The index tab's view is created asynchronously, so its fragment and view are polled
        // before the tab bar is read.
        await("the index tab", new Condition() {
            @Override
            public boolean met() {
                IndexTabFragment index = find(IndexTabFragment.class);
                return index != null && index.getView() != null;
            }
        });
        // the user taps the "video" tab
        TabLayout tabs = find(IndexTabFragment.class).getView().findViewById(R.id.sliding_tab);
        // Selecting tab 1 is how the test taps the video tab; this throws if the bar has fewer
        // than two tabs.
        tabs.getTabAt(1).select();
    }

    @Test
    public void theVideoTabPlaysTheCurrentVideoAndItsSheetPostsAComment() throws Exception {
        openVideoTab();
        // Three entries loaded, and the first card's player already the current Jzvd, means
        // playback started on the first page without any tap.
        await("the videos", new Condition() {
            @Override
            public boolean met() {
                TiktokFragment tiktok = find(TiktokFragment.class);
                return tiktok != null && tiktok.recyclerView != null && videos(tiktok).getDataCount() == 3
                        && player(tiktok.recyclerView, 0) == Jzvd.CURRENT_JZVD;
            }
        });
        final TiktokFragment tiktok = find(TiktokFragment.class);
        assertEquals(1003L, videos(tiktok).getItem(0).getContent().id);
        JzvdStd first = player(tiktok.recyclerView, 0);
        assertEquals(videoUrl(1003), first.jzDataSource.getCurrentUrl().toString());
        // The test stops at STATE_PREPARING: the player was started on the expected URL, and
        // nothing further is checked for it.
        assertEquals(Jzvd.STATE_PREPARING, first.state);
        // its caption shows at the bottom of the card, outside the player
        ViewGroup card = (ViewGroup) tiktok.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        View caption = null;
        // Only the card's direct children other than the player are searched, and Waits.find looks
        // through each subtree for the caption text; the loop stops at the first match.
        for (int i = 0; i < card.getChildCount() && caption == null; i++) {
            caption = card.getChildAt(i) == first ? null : Waits.find(card.getChildAt(i), "My cat discovered the printer");
        }
        assertTrue(caption != null && caption.isShown());

        // the next page plays the next video
        drag(tiktok.recyclerView, true);
        // A player found at position 1 that is also the current Jzvd shows the swipe both settled
        // on the second page and moved playback to it.
        await("the second video", new Condition() {
            @Override
            public boolean met() {
                JzvdStd second = player(tiktok.recyclerView, 1);
                return second != null && second == Jzvd.CURRENT_JZVD;
            }
        });
        assertEquals(videoUrl(1007), player(tiktok.recyclerView, 1).jzDataSource.getCurrentUrl().toString());

        // back to the first one, and open its comment sheet
        drag(tiktok.recyclerView, false);
        // After the drag back, position 0's player must be the current one again.
        await("the first video again", new Condition() {
            @Override
            public boolean met() {
                return player(tiktok.recyclerView, 0) == Jzvd.CURRENT_JZVD;
            }
        });
        tiktok.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_button).performClick();
        // The sheet is found through the fragment managers like the feed; its adapter is set
        // before its two comments arrive, so both are checked.
        await("the comments", new Condition() {
            @Override
            public boolean met() {
                TiktokCommentFragment sheet = find(TiktokCommentFragment.class);
                return sheet != null && sheet.recyclerView != null && sheet.recyclerView.getAdapter() != null
                        && ((TemplateAdapter<?>) sheet.recyclerView.getAdapter()).getDataCount() == 2;
            }
        });
        final TiktokCommentFragment sheet = find(TiktokCommentFragment.class);
        final Dialog sheetDialog = sheet.getDialog();
        TextView count = sheetDialog.findViewById(R.id.comment_count);
        // The header is built from the same string resource with 2, so the check does not depend
        // on the wording of the text.
        assertEquals(controller.get().getString(R.string.title_comment_list_count, 2), count.getText().toString());

        // write a comment from the bottom input
        sheetDialog.findViewById(R.id.bottom_input).performClick();
        // Tapping the input only asks for the dialog; idling the main looper lets it show before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog input = ShadowDialog.getLatestDialog();
        // The latest dialog has to be a new one; the sheet itself would also pass the isShowing
        // check.
        assertTrue(input != sheetDialog && input.isShowing());
        EditText text = input.findViewById(R.id.comment_input);
        text.setText("what a jump");
        text.setSelection(text.length());
        input.findViewById(R.id.publish_button).performClick();
        await("the new comment", new Condition() {
            @Override
            public boolean met() {
                TemplateAdapter<?> comments = (TemplateAdapter<?>) sheet.recyclerView.getAdapter();
                return comments.getDataCount() == 3;
            }
        });
        // The store is searched by text; if several comments matched, the last one seen would be
        // kept.
        Store.Comment saved = null;
        for (Store.Comment c : server.store().comments.values()) {
            if ("what a jump".equals(c.comment)) {
                saved = c;
            }
        }
        assertNotNull(saved);
        assertEquals(1003L, saved.articleId);
        assertEquals("10001", saved.userId);
        // Item 0 is checked because the new comment is expected at the top of the sheet's list.
        CommentBean shown = (CommentBean) ((TemplateAdapter<?>) sheet.recyclerView.getAdapter()).getItem(0).getContent();
        assertEquals(saved.commentId, shown.commentId);
        // The header TextView read earlier is the same view, updated in place from 2 to 3.
        assertEquals(controller.get().getString(R.string.title_comment_list_count, 3), count.getText().toString());
    }

    @Test
    public void theVideoTabWithNoVideosLoadsAnEmptyList() throws Exception {
        // Removes every post that has at least one video, so only posts without video remain and
        // the feed's first page comes back empty.
        server.store().posts.values().removeIf(post -> !post.videos.isEmpty());
        openVideoTab();
        // the list's only row, its footer, shows once the (empty) first page is in
        await("the loaded list", controller.get(), new Condition() {
            @Override
            public boolean met() {
                TiktokFragment tiktok = find(TiktokFragment.class);
                // With no entries the only child is the footer; one visible child means the empty
                // page has finished loading.
                return tiktok != null && tiktok.recyclerView != null && tiktok.recyclerView.getChildCount() == 1
                        && tiktok.recyclerView.getChildAt(0).getVisibility() == View.VISIBLE;
            }
        });
        // Zero data items confirms that the single row is not a video card.
        assertEquals(0, videos(find(TiktokFragment.class)).getDataCount());
    }
}
