/*
 * Robolectric tests that open the media viewer the way a user does: from the card of a post in the
 * home feed. Each test logs user 10001 into a fresh local BackendServer, opens the home screen,
 * waits until the feed shows the card of a given post, taps one of its media tiles, and builds
 * PageActivity from the intent that tap starts. The image test swipes, stars and downloads, then
 * checks the server's store and the download folder. The video test checks the player, the danmaku
 * loaded and sent, the danmaku switch and sharing. Every activity controller is kept so that
 * tearDown can destroy it after all videos are released and before the server stops.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import cn.jzvd.Jzvd;

import com.alronor.android.activity.MainActivity;
import com.alronor.android.activity.PageActivity;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.danmu.DanmuItem;
import com.alronor.android.danmu.DanmuView;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.util.FileUtils;
import com.alronor.android.view.MyJzvdStd;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The media viewer (lanvarix://screen/medias in PageActivity) as a feed card opens it: images with
 * the index, star and download; a video with its danmaku from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {
    /**
     * Started fresh for each test; its store is read back to confirm what the app sent, and its
     * baseUrl prefixes the stored media paths.
     */
    private BackendServer server;
    /**
     * Holds every controller that openFromCard builds, home first and then viewer, so that
     * tearDown destroys all of them even when a test fails midway.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
        // The session is set before any screen opens, so the feed request, the star and the
        // danmaku requests all carry user 10001.
        Backend.logIn("10001", "tok-alice-0001", "salt-alice");
    }

    @After
    public void tearDown() {
        // Jzvd keeps the current player in the static CURRENT_JZVD, which outlives a test, so
        // players are released before the activities that hold them are destroyed.
        Jzvd.releaseAllVideos();
        for (ActivityController<?> controller : controllers) {
            // Walks each activity down its lifecycle in order; destroy alone would skip pause and
            // stop.
            controller.pause().stop().destroy();
        }
        // Stopped last, once no activity is left to send it requests.
        Backend.stop(server);
    }

    /** Opens the home feed, taps media item `index` on the card of the post, and opens what it starts. */
    private PageActivity openFromCard(final long feedId, int index) throws InterruptedException {
        final ActivityController<MainActivity> home = Screens.open(MainActivity.class, "lanvarix://home/index");
        controllers.add(home);
        // A one-element array lets the anonymous Condition hand the found list back out, because
        // captured locals must be effectively final.
        final RecyclerView[] list = new RecyclerView[1];
        await("the card", new Condition() {
            @Override
            public boolean met() {
                // The card lies two fragment levels down, in a HomeFeedFragment page inside the
                // IndexTabFragment tab. The condition holds only once that page has a list whose
                // adapter contains the post, so await polls until the feed has loaded from the
                // server.
                for (Fragment tab : home.get().getSupportFragmentManager().getFragments()) {
                    if (tab instanceof IndexTabFragment && tab.getView() != null) {
                        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                            if (page instanceof HomeFeedFragment && ((HomeFeedFragment) page).recyclerView != null
                                    && position(((HomeFeedFragment) page).recyclerView, feedId) >= 0) {
                                list[0] = ((HomeFeedFragment) page).recyclerView;
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
        // Scrolling and then idling makes the RecyclerView bind a holder at that position; without
        // it findViewHolderForAdapterPosition can return null for a card off screen.
        int position = position(list[0], feedId);
        list[0].scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View card = list[0].findViewHolderForAdapterPosition(position).itemView;
        // index counts the children of media_grid_container, so 0 taps the first tile.
        ViewGroup grid = card.findViewById(R.id.media_grid_container);
        grid.getChildAt(index).findViewById(R.id.click_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap only records a started intent. The test checks its URI, and that the package
        // manager resolves it to PageActivity, before building the viewer from that same intent.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("lanvarix://screen/medias", started.getDataString());
        assertEquals(PageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(started, 0).activityInfo.name);
        // setup runs create, start and resume; the idle after it runs work posted to the main
        // looper, such as the pager's first layout.
        ActivityController<PageActivity> viewer = Robolectric.buildActivity(PageActivity.class, started).setup();
        controllers.add(viewer);
        shadowOf(Looper.getMainLooper()).idle();
        return viewer.get();
    }

    @SuppressWarnings("unchecked")
    private static int position(RecyclerView list, long feedId) {
        TemplateAdapter<UgcFeedBean> adapter = (TemplateAdapter<UgcFeedBean>) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getDataCount(); i++) {
            if (adapter.getItem(i).getContent().id == feedId) {
                return i + adapter.getHeaderCount();
            }
        }
        return -1;
    }

    /**
     * A ViewPager keeps only the pages near the current one as children, so page index is matched
     * by its left edge rather than by child index. In a 400-pixel pager, page 1 sits at left 400.
     * An AssertionError is thrown when that page is not attached.
     */
    private static View page(PageActivity viewer, int index) {
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // pages lie side by side, one pager width each
            if (child.getLeft() == index * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page " + index);
    }

    /**
     * Copies the stream to its end in 4096-byte chunks, stopping when read returns -1, then closes
     * it.
     */
    private static byte[] read(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void imagesSwipeWithTheIndexStarAndDownload() throws Exception {
        // Opens the first tile of post 1001, so the viewer starts on its first image and the
        // indicator shows the one-based position over the image count.
        final PageActivity viewer = openFromCard(1001, 0);
        final TextView indicator = viewer.findViewById(R.id.indicator);
        assertEquals("1 / 3", indicator.getText().toString());

        // swipe to the second image
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Idling lets the page-change handling update the indicator to the new position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 3", indicator.getText().toString());
        // The store keeps a path, and baseUrl is prepended to it, giving the address the download
        // is later compared against.
        final String imageUrl = server.baseUrl() + server.store().posts.get(1001L).images.get(1).imageUrl;

        // star it: it becomes one of Alice's favourite images
        final View star = page(viewer, 1).findViewById(R.id.star_button);
        star.performClick();
        // The star request is answered asynchronously; the view becomes selected only once the app
        // has handled the answer, so the store is checked after that.
        await("the star", new Condition() {
            @Override
            public boolean met() {
                return star.isSelected();
            }
        });
        boolean found = false;
        for (Store.FavImage fav : server.store().favImages.values()) {
            // Any favourite of user 10001 whose stored URL is the tail of imageUrl counts;
            // endsWith matches the stored path without the server's base.
            found |= "10001".equals(fav.userId) && imageUrl.endsWith(fav.image.imageUrl);
        }
        assertTrue("favourite saved", found);

        // download it: the stand-in's image lands in the download folder
        final File folder = FileUtils.getDownloadFile("x").getParentFile();
        final int before = folder.list().length;
        page(viewer, 1).findViewById(R.id.download_img_button).performClick();
        await("the download", new Condition() {
            @Override
            public boolean met() {
                // The saved toast marks the end of the download, so the folder is read only after
                // that.
                return ShadowToast.showedToast(viewer.getString(R.string.saved));
            }
        });
        File[] files = folder.listFiles();
        assertEquals(before + 1, files.length);
        // The newest file by lastModified is taken as the download, with >= letting a later entry
        // with an equal time win. Its bytes must equal a fresh fetch of the same URL from the
        // server.
        File newest = files[0];
        for (File f : files) {
            if (f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        assertTrue(Arrays.equals(read(new URL(imageUrl).openStream()), read(new java.io.FileInputStream(newest))));

        // back closes the viewer
        viewer.onBackPressed();
        await("the close", new Condition() {
            @Override
            public boolean met() {
                return viewer.isFinishing();
            }
        });
    }

    @Test
    public void aVideoPlaysLoopingWithTheDanmakuOfTheStandInAndSendsOne() throws Exception {
        // The first tile of post 1003 is a video, so page 0 holds the player.
        final PageActivity viewer = openFromCard(1003, 0);
        View page = page(viewer, 0);
        MyJzvdStd video = page.findViewById(R.id.video);
        // The player must load the server's video URL, loop, be the static current player, and be
        // in the preparing state, which shows playback started on open without a tap.
        assertEquals(server.baseUrl() + server.store().posts.get(1003L).videos.get(0).videoUrl,
                video.jzDataSource.getCurrentUrl().toString());
        assertTrue(video.jzDataSource.looping);
        assertTrue(video == Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_PREPARING, video.state);

        // the danmaku of the stand-in, in time order
        final DanmuView danmaku = page.findViewById(R.id.danmaku);
        // Danmaku arrive asynchronously from the server. Three are expected, checked in time
        // order: two texts, then an item that carries an image.
        await("the danmaku", new Condition() {
            @Override
            public boolean met() {
                return danmaku.getDanmus().size() == 3;
            }
        });
        assertEquals("haha", danmaku.getDanmus().get(0).text);
        assertEquals("look at her face", danmaku.getDanmus().get(1).text);
        assertNotNull(danmaku.getDanmus().get(2).image);

        // send one in the second colour
        page.findViewById(R.id.send_danmaku_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.content_input)).setText("so fast");
        ((LinearLayout) dialog.findViewById(R.id.danmaku_colors)).getChildAt(1).performClick();
        dialog.findViewById(R.id.publish_button).performClick();
        // The fourth danmaku appears only after the send finished. The loops keep the last match,
        // and the barrageId check shows that the local item carries the id the server assigned.
        await("the sent danmaku", new Condition() {
            @Override
            public boolean met() {
                return danmaku.getDanmus().size() == 4;
            }
        });
        Store.Barrage saved = null;
        for (Store.Barrage b : server.store().barrages.values()) {
            if ("so fast".equals(b.content)) {
                saved = b;
            }
        }
        assertNotNull(saved);
        assertEquals("#FFC06A", saved.fontColor);
        assertEquals(1003L, saved.articleId);
        DanmuItem sent = null;
        for (DanmuItem item : danmaku.getDanmus()) {
            if ("so fast".equals(item.text)) {
                sent = item;
            }
        }
        assertEquals(saved.barrageId, sent.barrage.barrageId);
        assertTrue(!dialog.isShowing());

        // danmaku off: hidden, remembered, and the button now sends a comment on the post
        page.findViewById(R.id.danmaku_checkbox).performClick();
        assertEquals(View.INVISIBLE, danmaku.getVisibility());
        assertTrue(!AppPreferences.isShowDanmu());
        assertEquals(viewer.getString(R.string.send_comment),
                ((TextView) page.findViewById(R.id.danmaku_button_text)).getText().toString());
        page.findViewById(R.id.send_danmaku_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_input)).setText("nice cat");
        dialog.findViewById(R.id.publish_button).performClick();
        await("the comment", new Condition() {
            @Override
            public boolean met() {
                for (Store.Comment c : server.store().comments.values()) {
                    if ("nice cat".equals(c.comment) && c.articleId == 1003L) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(4, danmaku.getDanmus().size());

        // share opens the dark share panel
        page.findViewById(R.id.share_button).performClick();
        // The share panel is recognised as the latest showing dialog that contains a share_qzone
        // view.
        await("the share panel", new Condition() {
            @Override
            public boolean met() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest.isShowing() && latest.findViewById(R.id.share_qzone) != null;
            }
        });
    }
}
