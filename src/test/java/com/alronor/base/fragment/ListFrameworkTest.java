/*
 * Each test builds HostActivity through Robolectric with the url and lazy flags as intent extras.
 * HostActivity passes those extras to a FeedListFragment, whose overrides read them back as the
 * page URL and the lazy-load switch. setUp starts the backend before any activity exists, and
 * tearDown ends the activity's lifecycle before stopping the backend. Tests wait through Waits
 * with the activity laid out on each pass, and they read rows by scrolling them into view first.
 */
package com.alronor.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.holder.ViewBinder;
import backend.BackendServer;
import base.framework.core.presenter.BasePresenter;

import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.model.PageContentBean;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Waits;
import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.event.FinishEvent;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Type;

/**
 * The list framework in a toolbar page: a BaseListFragment pages through the stand-in backend's
 * feed (10 + 4 posts), appends on load-more with the footer at the bottom, loads with lazy loading
 * off too, and shows its status panel for an empty or refused answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFrameworkTest {
    /**
     * The recommended feed, which the first test expects as a first page of 10 posts and a second
     * page of 4.
     */
    private static final String FEED_URL = "https://api.feedapp.example/huotui/anon/feed/article/recommend/v3/list";

    private BackendServer server;
    /**
     * Set by start; it stays null in tearDown when a test fails before any activity is built.
     */
    private ActivityController<HostActivity> controller;

    /** A toolbar page holding one list fragment, as ListActivity does. */
    public static class HostActivity extends ToolbarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the AppCompat views the activity
            // inflates get it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setupToolbar();
            setTitleText("Feed");
            FeedListFragment fragment = new FeedListFragment();
            // The intent's url and lazy extras become the fragment's arguments.
            fragment.setArguments(getIntent().getExtras());
            // commitNow adds the fragment synchronously, so start can look it up as soon as setup
            // returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
        }
    }

    /** A feed list whose rows show "#id" through a presenter, with one header row. */
    public static class FeedListFragment extends BaseListFragment<UgcFeedBean> {
        @Override
        protected String getPageUrl() {
            return getStringArg("url");
        }

        @Override
        protected boolean isLazyLoadEnabled() {
            // A missing lazy extra reads as false.
            return getArguments().getBoolean("lazy");
        }

        @Override
        protected Type getResponseType() {
            // Gson needs the full generic type to parse each answer into a ContentModel holding a
            // page of UgcFeedBean items.
            return new TypeToken<ContentModel<PageContentBean<UgcFeedBean>>>() {
            }.getType();
        }

        @Override
        protected Model<UgcFeedBean> createModel(UgcFeedBean data) {
            return new Model<>(data);
        }

        @Override
        protected HeaderFooterAdapter<Model<UgcFeedBean>> createAdapter() {
            return new HeaderFooterAdapter<Model<UgcFeedBean>>() {
                @Override
                protected int getDataViewType(int dataIndex) {
                    return 1;
                }

                @Override
                protected ViewBinder createDataViewHolder(ViewGroup parent, int viewType) {
                    ViewBinder binder = new ViewBinder(new TextView(parent.getContext()));
                    // The presenter writes the "#id" text that the first test compares with the
                    // first bean's id.
                    binder.bindItem(new BasePresenter() {
                        @Override
                        protected void bind(Model model) {
                            getTextView().setText("#" + ((UgcFeedBean) model.getContent()).id);
                        }
                    });
                    return binder;
                }
            };
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            HeaderFooterAdapter.ItemModel header = new HeaderFooterAdapter.ItemModel(true) {
                @Override
                public ViewBinder createViewHolder(ViewGroup parent) {
                    TextView text = new TextView(parent.getContext());
                    text.setText("header");
                    return new ViewBinder(text);
                }
            };
            // This single header is why the item count is 12 (header + 10 rows + footer) and why
            // position 0 reads "header".
            adapter.addHeader(header);
        }
    }

    @Before
    public void setUp() {
        // The backend is running before any activity is built, so the fragment's first request
        // finds it.
        Clicks.enable();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The fragment stops with its activity before the backend it talks to is stopped.
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    private FeedListFragment start(String url) {
        // Lazy loading is on by default; only aListWithoutLazyLoadingLoadsToo passes false.
        return start(url, true);
    }

    private FeedListFragment start(String url, boolean lazy) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putBoolean("lazy", lazy);
        controller = Robolectric.buildActivity(HostActivity.class,
                new Intent().putExtras(extras)).setup();
        return (FeedListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void await(Condition condition) throws InterruptedException {
        Waits.await("the condition", controller.get(), condition);
    }

    private String rowText(RecyclerView list, int adapterPosition) {
        // Only positions on screen have a view holder, so the list is scrolled and laid out first.
        // A position without a holder fails the assertion, and a row whose view is not a text view
        // gives null.
        list.scrollToPosition(adapterPosition);
        Waits.layout(controller.get());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapterPosition);
        assertNotNull("row " + adapterPosition, holder);
        return holder.itemView instanceof TextView ? ((TextView) holder.itemView).getText().toString() : null;
    }

    /** A slow drag on the list: the list goes idle again, which is when load-more is decided. */
    private void dragUp(RecyclerView list) {
        // The move and the up are both 100 px above the down and seconds after it, so the computed
        // velocity is far below any fling speed and the list returns straight to idle.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    @Test
    public void pagesThroughTheFeedWithHeaderOnTopAndFooterAtTheBottom() throws Exception {
        final FeedListFragment fragment = start(FEED_URL);
        await(new Condition() {
            @Override
            public boolean met() {
                return fragment.adapter.getDataCount() == 10;
            }
        });

        RecyclerView list = fragment.recyclerView;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, fragment.listStatusPanel.getVisibility());
        // header, 10 rows, footer
        assertEquals(12, fragment.adapter.getItemCount());
        assertEquals("header", rowText(list, 0));
        assertEquals("#" + fragment.adapter.getItem(0).getContent().id, rowText(list, 1));
        assertEquals(Boolean.TRUE, fragment.adapter.getItem(0).getExtra(1));
        assertEquals(Boolean.TRUE, fragment.adapter.getItem(9).getExtra(2));

        // The large offset is clamped at the end of the list, which brings the footer on screen;
        // the layout applies the scroll before the drag.
        list.scrollBy(0, 100000);
        Waits.layout(controller.get());
        dragUp(list);
        await(new Condition() {
            @Override
            public boolean met() {
                return fragment.adapter.getDataCount() == 14;
            }
        });
        // 16 = header + 14 rows + footer.
        assertEquals(16, fragment.adapter.getItemCount());
        // Extra 2 moves from item 9 to item 13, so it follows the last loaded item, and extra 3 on
        // item 13 equals its index.
        assertEquals(Boolean.FALSE, fragment.adapter.getItem(9).getExtra(2));
        assertEquals(Boolean.TRUE, fragment.adapter.getItem(13).getExtra(2));
        assertEquals(13, fragment.adapter.getItem(13).getExtra(3));

        // the last row is the footer, now telling that nothing more comes
        rowText(list, 15);
        View footer = list.findViewHolderForAdapterPosition(15).itemView;
        TextView noMore = (TextView) footer.findViewById(R.id.no_more_text);
        assertNotNull(noMore);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.no_more_panel).getVisibility());
        assertEquals(View.INVISIBLE, footer.findViewById(R.id.loading_more_panel).getVisibility());
        assertEquals(fragment.getString(R.string.list_no_more), noMore.getText().toString());
    }

    @Test
    public void aListWithoutLazyLoadingLoadsToo() throws Exception {
        final FeedListFragment fragment = start(FEED_URL, false);
        await(new Condition() {
            @Override
            public boolean met() {
                return fragment.adapter.getDataCount() == 10;
            }
        });
    }

    @Test
    public void anEmptyAnswerShowsTheEmptyText() throws Exception {
        final FeedListFragment fragment = start(
                "https://api.service.example/huotui/anon/feed/article/topic/v3/list?topicId=999999");
        await(new Condition() {
            @Override
            public boolean met() {
                return fragment.listStatusPanel.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(fragment.getString(R.string.list_empty), fragment.listStatus.getText().toString());
        // In both the empty case and the refused case, the list is hidden while the status panel
        // shows.
        assertEquals(View.INVISIBLE, fragment.recyclerView.getVisibility());
    }

    @Test
    public void aRefusedAnswerShowsTheFailure() throws Exception {
        // The followed-authors feed needs a signed-in user; without one the answer is refused.
        final FeedListFragment fragment = start("https://api.feedapp.example/huotui/feed/article/focus/v3/list");
        await(new Condition() {
            @Override
            public boolean met() {
                return fragment.listStatusPanel.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(fragment.getString(R.string.list_failed_code), fragment.listStatus.getText().toString());
        assertEquals(View.INVISIBLE, fragment.recyclerView.getVisibility());
    }

    @Test
    public void theToolbarPageIsBoundAndClosesOnFinishEvent() throws Exception {
        start(FEED_URL);
        HostActivity activity = controller.get();
        assertTrue(activity.getSupportActionBar() != null);
        assertEquals("Feed", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(activity.getToolbar(), activity.findViewById(R.id.toolbar));
        // the page is laid out below the status bar, so the spacer above the toolbar stays away
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_margin).getVisibility());

        // Idling the main looper runs any delivery posted to the main thread before isFinishing is
        // read.
        EventBus.getDefault().post(new FinishEvent("TERMINATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
