/*
 * Opens ListActivity on the three feed URIs the discovery tab links to. Each test checks the
 * toolbar title and the type of fragment placed in frame_container. It then waits until that
 * fragment's adapter holds exactly the expected post ids, each with the expected row template. The
 * comparison uses sets of "id:templateType" strings, so order does not matter. Some checks also
 * require attached rows, showing the data was actually bound and not just loaded.
 */
package com.alronor.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.activity.ListActivity;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.model.TemplateType;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Waits;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/**
 * The feeds the discovery tab opens through ListActivity: danmaku videos by hot topic
 * (lanvarix://list/danmaku_feed), the emoji feed and the anonymous feed, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFeedsTest {
    private BackendServer server;
    private ActivityController<ListActivity> controller;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    private ListActivity start(String uri) {
        controller = Screens.open(ListActivity.class, uri);
        return controller.get();
    }

    /**
     * Passes a label and the current activity to Waits.await along with the condition.
     */
    private void await(String what, Condition condition) throws InterruptedException {
        Waits.await(what, controller.get(), condition);
    }

    @SuppressWarnings("unchecked")
    private static HeaderFooterAdapter<Model<UgcFeedBean>> adapter(RecommendFeedFragment feed) {
        // The cast is unchecked; the adapter is null until the fragment installs one.
        return (HeaderFooterAdapter<Model<UgcFeedBean>>) feed.recyclerView.getAdapter();
    }

    /** The posts the list shows, each with its row template. */
    private static Set<String> rows(RecommendFeedFragment feed) {
        // Each entry joins the post id and its template value. For example, post 1003 with the
        // danmaku video template becomes "1003:" plus that type's value.
        Set<String> rows = new HashSet<>();
        HeaderFooterAdapter<Model<UgcFeedBean>> adapter = adapter(feed);
        // A missing adapter yields an empty set, so waits keep polling instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getDataCount(); i++) {
            rows.add(adapter.getItem(i).getContent().id + ":" + adapter.getItem(i).getTemplateType());
        }
        return rows;
    }

    /**
     * Builds the expected set in the same "id:templateType" form as the adapter's rows.
     */
    private static Set<String> rows(TemplateType type, long... ids) {
        Set<String> rows = new HashSet<>();
        for (long id : ids) {
            rows.add(id + ":" + type.getValue());
        }
        return rows;
    }

    private String title() {
        return ((TextView) controller.get().findViewById(R.id.toolbar_title)).getText().toString();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Fails when frame_container holds no fragment or one of another type.
        assertTrue(type.isInstance(fragment));
        return type.cast(fragment);
    }

    @Test
    public void danmakuFeedShowsTheHotTopicsAsTabsWithTheirVideos() throws Exception {
        start("lanvarix://list/danmaku_feed");
        assertEquals("Danmaku videos", title());
        final DanmakuTopicTabFragment tabs = shown(DanmakuTopicTabFragment.class);
        await("the hot topics", new Condition() {
            @Override
            public boolean met() {
                // The two hot topics become the two tabs.
                return tabs.getTabCount() == 2;
            }
        });
        TabLayout strip = (TabLayout) tabs.getView().findViewById(R.id.sliding_tab);
        assertEquals("Pets", strip.getTabAt(0).getText().toString());
        assertEquals("Music", strip.getTabAt(1).getText().toString());

        await("topic 401's videos", new Condition() {
            @Override
            public boolean met() {
                for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                    // getUserVisibleHint picks the page the pager is showing. Its rows must match,
                    // and it must have attached children, so the videos are laid out and not only
                    // loaded.
                    if (page instanceof TopicDanmakuFragment && page.getUserVisibleHint()
                            && rows((TopicDanmakuFragment) page).equals(rows(TemplateType.DANMAKU_VIDEO, 1003, 1011))) {
                        return ((TopicDanmakuFragment) page).recyclerView.getChildCount() > 0;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void emojiFeedListsTheEmojiPosts() throws Exception {
        start("lanvarix://list/emoji_feed");
        assertEquals("Emoji posts", title());
        final EmoticonFeedFragment feed = shown(EmoticonFeedFragment.class);
        await("the emoji posts", new Condition() {
            @Override
            public boolean met() {
                // Both emoji posts use the plain feed template.
                return rows(feed).equals(rows(TemplateType.UGC_FEED, 1005, 1009));
            }
        });
    }

    @Test
    public void anonymousFeedListsTheAnonymousPosts() throws Exception {
        start("lanvarix://list/anonymous_feed");
        assertEquals("Anonymous posts", title());
        final AnonymousFeedFragment feed = shown(AnonymousFeedFragment.class);
        await("the anonymous posts", new Condition() {
            @Override
            public boolean met() {
                // The anonymous posts use their own template and must also be laid out as rows.
                return rows(feed).equals(rows(TemplateType.ANONYMOUS_FEED, 1006, 1013))
                        && feed.recyclerView.getChildCount() > 0;
            }
        });
    }
}
