/*
 * Tests the comment screens end to end. Each test starts the backend, logs a user in, and opens
 * either the comments list or the post detail. It then waits until seeded comments show before
 * acting through the rows and the input dialog. Assertions check both the screen (row text,
 * counts, toasts, popup menus) and the backend store (newest comment, likes, reports, delete
 * flags). The helpers share the controller and activity fields set by openComments or by the test
 * itself. The tall screen qualifier matters because row() only searches rows the list has
 * attached.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static com.alronor.android.testing.Waits.find;
import static com.alronor.android.testing.Waits.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import com.alronor.android.activity.DetailFeedActivity;
import com.alronor.android.activity.ListActivity;
import com.alronor.android.imageupload.FavImageStore;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Png;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * A post's comments (ArticleCommentFragment), in lanvarix://list/comments and in the post detail's
 * comment panel, against the backend stand-in: read them, post one (text, emoji, favourite image, picked image,
 * voice clip), like / report / delete one, reply to a reply, like a reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CommentsTest {
    private BackendServer server;
    /**
     * Tests that destroy the activity themselves set this to null, so tearDown does not destroy it
     * a second time.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
        // Every test here runs as the logged-in default user, so long-press menus treat that
        // user's own comments differently from others'.
        Backend.logInAlice();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    /** Opens the post and its comment panel (tap on the comment count), as a reader does. */
    private RecyclerView openComments(long feedId, final String waitForText) throws InterruptedException {
        controller = Screens.open(DetailFeedActivity.class, "lanvarix://detail/feed?feed_id=" + feedId);
        activity = controller.get();
        // The tap below needs the comment count to be visible and the list to exist, so the wait
        // comes first.
        await(new Condition() {
            @Override
            public boolean met() {
                return activity.findViewById(R.id.comment_count).getVisibility() == View.VISIBLE
                        && activity.findViewById(R.id.recylcler_view) != null;
            }
        });
        activity.findViewById(R.id.comment_count).performClick();
        // Runs a second of main-looper time so delayed work queued by the tap has run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recylcler_view);
        // Returns only once a row holding waitForText is attached, so callers can look up rows by
        // text right away.
        await(new Condition() {
            @Override
            public boolean met() {
                return row(list, waitForText) != null;
            }
        });
        return list;
    }

    /** The list row holding a text view with this text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row that is off screen or not yet bound gives
        // null, and callers wrap the lookup in await.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private Dialog openInput(View tapped) {
        tapped.performClick();
        idle();
        // The latest dialog shown is taken to be the comment input; the assert fails if the tap
        // showed none or it has already closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Typing leaves the cursor after the text. */
    private static void type(Dialog dialog, String text) {
        EditText input = (EditText) dialog.findViewById(R.id.comment_input);
        input.setText(text);
        input.setSelection(text.length());
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Picks the highest commentId among the post's stored comments and returns null if there are
     * none; a new comment counts as newest only if ids grow as comments are created.
     */
    private Store.Comment newestComment(long feedId) {
        Store.Comment newest = null;
        for (Store.Comment c : server.store().comments.values()) {
            if (c.articleId == feedId && (newest == null || c.commentId > newest.commentId)) {
                newest = c;
            }
        }
        return newest;
    }

    @Test
    public void readCommentsAndPostOneWithTextEmojiAndFavouriteImage() throws InterruptedException {
        // the home screen loads the favourite images once logged in
        FavImageStore.fetchFavImages(null);
        // Waits until exactly one favourite image has loaded, because the favourite tile tapped
        // later is the second tile.
        await(new Condition() {
            @Override
            public boolean met() {
                return FavImageStore.getFavImages().size() == 1;
            }
        });
        // as a feed card's content tap opens it
        controller = Screens.open(ListActivity.class, "lanvarix://list/comments?feed_id=1001");
        activity = controller.get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recylcler_view);
        await(new Condition() {
            @Override
            public boolean met() {
                // The post's own text must be in child 0, which shows the post is laid out as the
                // list's first row.
                return row(list, "The lake looks amazing in that light") != null
                        && find(list.getChildAt(0), "Morning run along the lake, 10 km done") != null;
            }
        });
        // the post is the header above the comments, the title counts them
        assertNotNull(row(list, "Great pace! What shoes do you run in?"));
        final TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        // The title counts the two seeded comments.
        assertEquals("2 comments", title.getText().toString());

        Dialog dialog = openInput(activity.findViewById(R.id.bottom_input));
        type(dialog, "Nice run x");
        click(dialog, R.id.emoji_button);
        // the emoji replaces the "x", selected from right to left
        ((EditText) dialog.findViewById(R.id.comment_input)).setSelection(10, 9);
        ViewPager emojis = (ViewPager) dialog.findViewById(R.id.emoji_view_pager);
        ((GridView) emojis.getChildAt(0)).getChildAt(0).performClick();
        click(dialog, R.id.star_button);
        ViewPager favs = (ViewPager) dialog.findViewById(R.id.fav_image_view_pager);
        // tile 0 is "add", tile 1 the saved favourite
        ((GridView) favs.getChildAt(0)).getChildAt(1).performClick();
        idle();
        // One image view in the container means the favourite was attached.
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.input_image_container)).getChildCount());
        // the same favourite is attached only once
        ((GridView) favs.getChildAt(0)).getChildAt(1).performClick();
        idle();
        // Tapping the same tile again only shows the toast and leaves the single attached image.
        assertEquals(activity.getString(R.string.toast_fav_image_only_once), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.input_image_container)).getChildCount());
        click(dialog, R.id.publish_button);

        await(new Condition() {
            @Override
            public boolean met() {
                return row(list, "Nice run [smile]") != null;
            }
        });
        Store.Comment saved = newestComment(1001);
        assertEquals("Nice run [smile]", saved.comment);
        // The saved image points at the favourite's media path on the server, not at the upload
        // path the picked-image test expects.
        assertEquals(server.baseUrl() + "/media/img/fav8001_240x240.png", saved.imageList.get(0).imageUrl);
        // the new comment is the first row under the header
        assertNotNull(find(list.getChildAt(1), "Nice run [smile]"));
        // Posting raises the title's count from 2 to 3.
        assertEquals("3 comments", title.getText().toString());
    }

    @Test
    public void postsACommentWithAPickedImageAndAVoiceClip() throws Exception {
        final RecyclerView list = openComments(1001, "The lake looks amazing in that light");
        Dialog dialog = openInput(activity.findViewById(R.id.bottom_input));

        // image: the picker (lanvarix://publish/choose) answers with the chosen file
        click(dialog, R.id.image_button);
        // The picker is started for a result. Everything from the first "?" is dropped before
        // comparing, so only the URI without its query is checked.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("lanvarix://publish/choose", pick.getData().toString().replaceAll("\\?.*", ""));
        // A real 2 x 2 PNG is written to the cache dir so the picked path points at an image file
        // that exists.
        File photo = Png.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 2, 2);
        // extra_medias is a JSON array with one image entry that carries the file's path.
        Intent result = new Intent().putExtra("extra_medias",
                "[{\"type\":\"image\",\"path\":\"" + photo.getPath() + "\",\"time\":1}]");
        // Hands the result back to the activity as if the picker had returned OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        idle();
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.input_image_container)).getChildCount());

        // voice: hold the record button, then let go
        click(dialog, R.id.voice_button);
        View record = dialog.findViewById(R.id.record_button);
        long down = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up event is stamped 300 ms after it; the
        // sleep lets real time pass between them as well.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(300);
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        // The finish bar shows once a held recording has been released.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.record_finish_bar).getVisibility());

        click(dialog, R.id.publish_button);
        // Waits until the post's newest comment has an id above 2006, which the publish is
        // expected to produce.
        await(new Condition() {
            @Override
            public boolean met() {
                Store.Comment c = newestComment(1001);
                return c.commentId > 2006;
            }
        });
        Store.Comment saved = newestComment(1001);
        assertEquals(1, saved.imageList.size());
        // Both the picked image and the voice clip are stored under the server's upload path.
        assertTrue(saved.imageList.get(0).imageUrl.startsWith(server.baseUrl() + "/media/up/"));
        assertEquals(1, saved.audioUrls.size());
        assertTrue(saved.audioUrls.get(0).audioUrl.startsWith(server.baseUrl() + "/media/up/"));
    }

    @Test
    public void leavingWhileImagesAreCompressedDropsTheirUploads() throws Exception {
        openComments(1001, "The lake looks amazing in that light");
        Dialog dialog = openInput(activity.findViewById(R.id.bottom_input));
        File photo = Png.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 2, 2);
        Intent chosen = new Intent().putExtra("extra_medias",
                "[{\"type\":\"image\",\"path\":\"" + photo.getPath() + "\",\"time\":1}]");
        // The image button opens the picker, and its result attaches the written photo as in the
        // test above.
        click(dialog, R.id.image_button);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, chosen);
        click(dialog, R.id.star_button);

        // publish the comment with its image, add a new favourite ("add" tile), and leave at once
        dialog.findViewById(R.id.publish_button).performClick();
        ViewPager favs = (ViewPager) dialog.findViewById(R.id.fav_image_view_pager);
        ((GridView) favs.getChildAt(0)).getChildAt(0).performClick();
        // The "add" tile also starts the picker for a result, answered with the same file. The
        // loading dialog this shows is captured next.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, chosen);
        Dialog favLoading = ShadowDialog.getLatestDialog();
        // Destroyed right after the taps, while compression may still be running; the controller
        // is cleared so tearDown skips it.
        controller.pause().stop().destroy();
        controller = null;
        // Joins every thread named "image-compress" so they have finished after the destroy; the
        // idle that follows runs whatever they posted back.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("image-compress".equals(t.getName())) {
                t.join();
            }
        }
        idle();
        // The late results must leave the favourite's loading dialog closed.
        assertFalse(favLoading.isShowing());
    }

    @Test
    public void leavingWhileTheVoiceClipPlaysStopsIt() throws Exception {
        // Every media source reports a 3000 ms length with no preparation delay, so the recorded
        // clip can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        openComments(1001, "The lake looks amazing in that light");
        Dialog dialog = openInput(activity.findViewById(R.id.bottom_input));
        click(dialog, R.id.voice_button);
        View record = dialog.findViewById(R.id.record_button);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(300);
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 0, 0, 0));
        // Tapping the recorded clip starts playback.
        click(dialog, R.id.voice_content);

        // back closes the input, back again leaves the post; the clip's timers must not outlive it
        dialog.onBackPressed();
        controller.pause().stop().destroy();
        controller = null;
        // Runs 4 seconds of main-looper time, past the 3000 ms clip. The test has no assertion, so
        // it fails only if work left by playback throws after the activity is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void likeReportAndDeleteComments() throws InterruptedException {
        final RecyclerView list = openComments(1001, "The lake looks amazing in that light");

        // like Carol's comment 2002 (1 like before)
        View carols = row(list, "The lake looks amazing in that light");
        carols.findViewById(R.id.like_button).performClick();
        idle();
        // The count shows 2 at once, before the await below sees the server's count reach 2.
        assertEquals("2", ((TextView) carols.findViewById(R.id.like_count)).getText().toString());
        await(new Condition() {
            @Override
            public boolean met() {
                return server.store().comments.get(2002L).upCount == 2;
            }
        });

        // report it: a long press offers "report" on someone else's comment
        carols.findViewById(R.id.content_container).performLongClick();
        idle();
        // The long-press menu is a popup window, read from the application's latest one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.report).performClick();
        await(new Condition() {
            @Override
            public boolean met() {
                return !server.store().reports.isEmpty();
            }
        });
        // The report carries type "3" and names the comment's id as its subject.
        assertEquals("3", server.store().reports.get(0).get("type"));
        assertEquals("2002", server.store().reports.get(0).get("subject"));

        // delete Alice's own comment 2001: long press, delete, confirm
        final View own = row(list, "Great pace! What shoes do you run in?");
        // For the user's own comment the menu offers delete, and a second popup asks for
        // confirmation.
        own.findViewById(R.id.content_container).performLongClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_button).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.confirm_button).performClick();
        await(new Condition() {
            @Override
            public boolean met() {
                // Waits until the deleted comment's row shows the placeholder text the screen uses
                // for deleted comments.
                return find(own, "内容已删除") != null;
            }
        });
        // Deleting sets the stored comment's isDelete flag to 1 rather than removing it.
        assertEquals(1, server.store().comments.get(2001L).isDelete);
    }

    @Test
    public void aDeletedCommentInAReusedRowOffersNoActions() throws InterruptedException {
        // Carol's comment 2002, above Alice's 2001, is deleted
        server.store().comments.get(2002L).isDelete = 1;
        // Waits for the other, undeleted comment's text before going on.
        final RecyclerView list = openComments(1001, "Great pace! What shoes do you run in?");
        // a new comment moves each row down: the row of Alice's 2001 now shows the deleted 2002
        Dialog dialog = openInput(activity.findViewById(R.id.bottom_input));
        type(dialog, "Thanks all");
        // Publishing adds a row above the others, so existing views are rebound to the next
        // comment down.
        click(dialog, R.id.publish_button);
        await(new Condition() {
            @Override
            public boolean met() {
                return row(list, "Thanks all") != null;
            }
        });
        // The deleted comment still shows its text, which is how its row is found here.
        View deleted = row(list, "The lake looks amazing in that light");
        deleted.findViewById(R.id.content_container).performLongClick();
        deleted.findViewById(R.id.like_button).performClick();
        idle();
        // No popup means the long press offered no menu on the deleted comment.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // The like tap was not recorded against 2001, the comment this row showed before the
        // rebind.
        assertFalse(LikeFlagManager.getInstance().isComment("2001"));
    }

    @Test
    public void replyToAReplyCarriesItsIdAndLikeAReply() throws InterruptedException {
        final RecyclerView list = openComments(1001, "Great pace! What shoes do you run in?");
        final View comment = row(list, "Great pace! What shoes do you run in?");
        // reply_1 is the first reply slot shown under the comment.
        View firstReply = comment.findViewById(R.id.reply_1);
        assertNotNull(find(firstReply, "Old trail shoes, nothing fancy"));

        // like Bob's reply 3001 (1 like before)
        firstReply.findViewById(R.id.reply_like_button).performClick();
        idle();
        // The reply's count shows 2 at once; the await below waits for the server to reach 2.
        assertEquals("2", ((TextView) firstReply.findViewById(R.id.reply_like_count)).getText().toString());
        await(new Condition() {
            @Override
            public boolean met() {
                return server.store().replies.get(3001L).upCount == 2;
            }
        });

        // answer it
        Dialog dialog = openInput(firstReply.findViewById(R.id.reply_content_container));
        // Tapping the reply's content opens the input aimed at that reply.
        type(dialog, "Thanks, good to know");
        click(dialog, R.id.publish_button);
        await(new Condition() {
            @Override
            public boolean met() {
                // The new reply shows under the comment with a prefix naming the author of the
                // reply it answers.
                return find(comment, "回复 Bob：Thanks, good to know") != null;
            }
        });
        Store.Reply saved = null;
        // Finds the saved reply by its text; if several match, the last one iterated wins.
        for (Store.Reply x : server.store().replies.values()) {
            if ("Thanks, good to know".equals(x.content)) {
                saved = x;
            }
        }
        assertEquals(2001, saved.commentId);
        // The reply keeps both the parent comment's id and the id of the reply it answers.
        assertEquals(3001, saved.atReplyId);

        // three replies now: "more" opens the comment's replies
        View more = comment.findViewById(R.id.more_reply_button);
        // With three replies the comment shows the "more" button.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Intent replies = shadowOf(activity).getNextStartedActivity();
        assertEquals("lanvarix://list/replies", replies.getData().toString());
        // The replies screen gets the comment id as a long extra; the default 0 would only show up
        // if it were missing.
        assertEquals(2001L, replies.getLongExtra("extra_comment_id", 0));
    }
}
