/*
 * Robolectric test of the liked list. It logs in user 10001, likes posts 1001 and 1003 through
 * ApiRequests.collectArticleType2, and waits until the server store records both likes. It then
 * opens ListActivity for the my-liked URI and reads the adapter of each pager page. loadedList
 * polls until a page's RecyclerView has data, so the checks run only after that page's request has
 * returned.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.activity.ListActivity;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * My liked (lanvarix://list/my_liked in ListActivity): after the user likes a post and a video
 * through the app's like action, the posts tab lists the post and the videos tab the video.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLikedTest {
    private BackendServer server;
    /**
     * Set only once the test builds the activity, so tearDown must allow for null.
     */
    private ActivityController<ListActivity> controller;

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

    /** The list of a tab page once it shows its rows. */
    private static HeaderFooterAdapter<?> loadedList(final View page) throws Exception {
        // The list and its adapter may not exist yet while the page inflates and loads, hence the
        // null checks before getDataCount.
        await("rows", () -> {
            RecyclerView list = (RecyclerView) page.findViewById(R.id.recylcler_view);
            return list != null && list.getAdapter() != null && ((HeaderFooterAdapter<?>) list.getAdapter()).getDataCount() > 0;
        });
        // Looked up again after the wait, so it returns the adapter that holds the loaded rows.
        return (HeaderFooterAdapter<?>) ((RecyclerView) page.findViewById(R.id.recylcler_view)).getAdapter();
    }

    @Test
    public void myLikedListsThePostAndTheVideoTheUserLiked() throws Exception {
        Backend.logIn("10001", "tok-alice-0001", "salt-alice");
        // Both likes are sent before the screen opens, and the await confirms that the server
        // stored them, so that the list loads them on its first request.
        ApiRequests.collectArticleType2("1001");
        ApiRequests.collectArticleType2("1003");
        await("the likes", () -> server.store().posts.get(1001L).likedBy.contains("10001")
                && server.store().posts.get(1003L).likedBy.contains("10001"));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lanvarix://list/my_liked"));
        // Screens.host confirms that the URI routes to ListActivity before the activity is built
        // directly.
        assertEquals(ListActivity.class.getName(), Screens.host(intent));
        controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        ListActivity activity = controller.get();
        assertEquals("My likes", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        HeaderFooterAdapter<?> posts = loadedList(pager.getChildAt(0));
        assertEquals(1, posts.getDataCount());
        // Items are Model wrappers around UgcFeedBean; besides the id, the liked post must carry
        // an extra under key 20.
        Model<?> post = (Model<?>) posts.getItem(0);
        assertEquals(1001L, ((UgcFeedBean) post.getContent()).id);
        assertTrue(post.getExtra(20) != null);

        // Idling after the page switch lets the videos page be created and send its request before
        // loadedList polls it.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        HeaderFooterAdapter<?> videos = loadedList(pager.getChildAt(1));
        assertEquals(1, videos.getDataCount());
    }
}
