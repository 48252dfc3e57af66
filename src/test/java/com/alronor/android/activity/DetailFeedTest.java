/*
 * Robolectric tests of DetailFeedActivity, opened through its deep link against a local
 * BackendServer while user 10001 is logged in. Each test opens one or more posts by id and waits
 * until the comment count becomes visible, taking that as the sign the post has loaded. It then
 * checks the views and, for likes and follows, the server store. Every controller opened goes into
 * one list, so tearDown can destroy them in reverse order before the server stops. The failure
 * test toggles a post's deleted flag in the store to drive the retry panel.
 */
package com.alronor.android.activity;

import static com.alronor.android.testing.Waits.await;
import static com.alronor.android.testing.Waits.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The post detail (lanvarix://detail/feed?feed_id=) against the backend stand-in: a post with its
 * text, images, video or web body; like it; follow its author.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailFeedTest {
    private BackendServer server;
    /**
     * Holds every activity a test opens; showsImagesVideoOrWebBody opens four in a row.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
        Backend.logInAlice();
    }

    @After
    public void tearDown() {
        // Torn down from the last opened to the first.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        Backend.stop(server);
    }

    private DetailFeedActivity start(long id) {
        ActivityController<DetailFeedActivity> controller = Screens.open(DetailFeedActivity.class,
                "lanvarix://detail/feed?feed_id=" + id);
        controllers.add(controller);
        return controller.get();
    }

    private DetailFeedActivity openPost(long id) throws InterruptedException {
        final DetailFeedActivity activity = start(id);
        await(new Condition() {
            @Override
            public boolean met() {
                // A visible comment count is taken as the sign that the post's data has arrived
                // and been shown.
                return activity.findViewById(R.id.comment_count).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    private static String text(DetailFeedActivity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void readLikeAndFollowATextPost() throws InterruptedException {
        final DetailFeedActivity activity = openPost(1014);
        assertEquals("Weekend plan: nothing at all", text(activity, R.id.ugc_title));
        assertEquals("Dan", text(activity, R.id.name));
        // a text-only post shows no empty image box
        assertEquals(View.GONE, activity.findViewById(R.id.image_container).getVisibility());
        // The single-image view is hidden as well as the multi-image container.
        assertEquals(View.GONE, activity.findViewById(R.id.single_image).getVisibility());

        // The count and the selected state are checked after one idle(), while the store is polled
        // separately afterwards. The screen is therefore expected to update without waiting for
        // the server's reply.
        activity.findViewById(R.id.like_button).performClick();
        idle();
        // One like from user 10001 takes the count from one to two, both on screen and in the
        // store's upCount.
        assertEquals("2", text(activity, R.id.like_count));
        assertTrue(activity.findViewById(R.id.like_button).isSelected());
        await(new Condition() {
            @Override
            public boolean met() {
                return server.store().posts.get(1014L).likedBy.contains("10001");
            }
        });
        assertEquals(2, server.store().posts.get(1014L).upCount);

        // The button text turns to the followed string once the request succeeds, and the store
        // then lists 10004 under 10001.
        activity.findViewById(R.id.follow_button).performClick();
        await(new Condition() {
            @Override
            public boolean met() {
                return activity.getString(R.string.followed).equals(text(activity, R.id.follow_button));
            }
        });
        assertTrue(server.store().following.get("10001").contains("10004"));
    }

    @Test
    public void showsImagesVideoOrWebBody() throws InterruptedException {
        // Post 1001 has three images: the pager adapter and the dot indicator both count 3, one
        // dot per page.
        DetailFeedActivity images = openPost(1001);
        ViewPager pager = (ViewPager) images.findViewById(R.id.image_pager);
        assertEquals(View.VISIBLE, images.findViewById(R.id.image_container).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) images.findViewById(R.id.image_dot_container)).getChildCount());

        // A single image uses its own view rather than the pager.
        DetailFeedActivity single = openPost(1005);
        assertEquals(View.VISIBLE, single.findViewById(R.id.single_image).getVisibility());

        DetailFeedActivity video = openPost(1003);
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_container).getVisibility());

        DetailFeedActivity web = openPost(1010);
        assertEquals(View.VISIBLE, web.findViewById(R.id.webview_container).getVisibility());
        assertEquals("Ten small habits that changed my mornings", text(web, R.id.article_title));
        // getLastLoadData returns the HTML last passed to loadData, so the article body and the
        // injected script can be checked as text.
        String page = shadowOf((WebView) web.findViewById(R.id.webview_content)).getLastLoadData().data;
        assertTrue(page.contains("<h2>Ten small habits</h2>"));
        // a WEIXIN article gets the lazy-media script, which the page then calls
        assertTrue(page.contains("function tryLoadImages()"));
        assertTrue(page.contains("tryLoadImages();"));
    }

    @Test
    public void startedWithoutALinkClosesOnBack() {
        // Built with no deep link, so the activity has no post id; back must still finish it.
        ActivityController<DetailFeedActivity> controller = Robolectric.buildActivity(DetailFeedActivity.class).setup();
        controllers.add(controller);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheRetryPanel() throws InterruptedException {
        // A deleted post makes the load fail, which is expected to bring up the failure panel.
        server.store().posts.get(1014L).deleted = true;
        final DetailFeedActivity activity = start(1014);
        final View failed = activity.findViewById(R.id.load_failed_panel);
        await(new Condition() {
            @Override
            public boolean met() {
                return failed.getVisibility() == View.VISIBLE;
            }
        });

        // The flag is cleared before the click, so the retry started by clicking the panel loads
        // the post and hides the panel.
        server.store().posts.get(1014L).deleted = false;
        failed.performClick();
        await(new Condition() {
            @Override
            public boolean met() {
                return "Weekend plan: nothing at all".equals(text(activity, R.id.ugc_title));
            }
        });
        assertEquals(View.GONE, failed.getVisibility());
    }
}
