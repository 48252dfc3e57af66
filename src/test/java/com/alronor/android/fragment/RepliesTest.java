/*
 * Opens the reply list of comment 2001 on post 1001 in ListActivity, on a tall screen, and waits
 * until the server's replies are shown before each test. Tests act through the visible rows and
 * check both the UI and the server's store. row() finds a laid-out row by any text inside it, and
 * send() opens the reply dialog from a tapped view, types and publishes, then polls the store
 * until a reply with that text exists. Every test gets a fresh server and login, and open() may be
 * called again after the current controller is destroyed to reload the list.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static com.alronor.android.testing.Waits.idle;
import static com.alronor.android.testing.Waits.find;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Clicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import com.alronor.android.activity.ListActivity;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A comment's replies (lanvarix://list/replies, CommentReplyFragment in ListActivity) against the
 * backend stand-in: read them, reply to the comment or to a reply, like a reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class RepliesTest {
    private BackendServer server;
    private ActivityController<ListActivity> controller;
    private ListActivity activity;
    /**
     * Only rows that are laid out are children, so row() sees just what fits on the 1600dp-high
     * configured screen.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws InterruptedException {
        Clicks.enable();
        server = Backend.start();
        Backend.logInAlice();
        open();
    }

    /**
     * Reassigns controller, activity and list, so a test can destroy the current screen and call
     * this again to load fresh data.
     */
    private void open() throws InterruptedException {
        // as the comment list's "more replies" button opens it
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lanvarix://list/replies"))
                .putExtra("extra_comment_id", 2001L).putExtra("extra_feed_id", "1001");
        controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recylcler_view);
        // Both fixture rows must be shown before a test starts, so tests never act on a
        // half-loaded list.
        await(new Condition() {
            @Override
            public boolean met() {
                return row("Great pace! What shoes do you run in?") != null
                        && row("Old trail shoes, nothing fancy") != null;
            }
        });
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Backend.stop(server);
    }

    /**
     * Returns the first laid-out row whose views contain the text, or null when no such row is on
     * screen.
     */
    private View row(String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private Store.Reply send(View tapped, final String text) throws InterruptedException {
        tapped.performClick();
        idle();
        // The tap opens the reply input dialog, taken here as the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText input = (EditText) dialog.findViewById(R.id.comment_input);
        input.setText(text);
        input.setSelection(text.length());
        dialog.findViewById(R.id.publish_button).performClick();
        // A one-element array, so the anonymous Condition can hand its match back.
        final Store.Reply[] saved = new Store.Reply[1];
        await(new Condition() {
            @Override
            public boolean met() {
                // Scans every stored reply on each poll; if several share the text, the last one
                // met is kept.
                for (Store.Reply x : server.store().replies.values()) {
                    if (text.equals(x.content)) {
                        saved[0] = x;
                    }
                }
                return saved[0] != null;
            }
        });
        return saved[0];
    }

    @Test
    public void readRepliesAndReplyToTheComment() throws InterruptedException {
        assertEquals(activity.getString(R.string.title_reply_list),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertNotNull(row("回复@Bob：Same question here"));
        assertEquals(activity.getString(R.string.hint_reply_target, "Alice"),
                ((TextView) activity.findViewById(R.id.comment_tip)).getText().toString());

        Store.Reply saved = send(activity.findViewById(R.id.bottom_input), "I run in old ones too");
        // A reply to the comment itself belongs to comment 2001 and targets no reply, so atReplyId
        // is 0.
        assertEquals(2001, saved.commentId);
        assertEquals(0, saved.atReplyId);
        await(new Condition() {
            @Override
            public boolean met() {
                return row("I run in old ones too") != null;
            }
        });

        // the header links to the post's comments
        row("Great pace! What shoes do you run in?").findViewById(R.id.feed_link).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals("lanvarix://list/comments", comments.getData().toString());
        assertEquals("1001", comments.getStringExtra("extra_feed_id"));
    }

    @Test
    public void aDeletedReplyInAReusedRowOffersNoMenu() throws InterruptedException {
        // Bob's reply 3001, above Carol's, is deleted; the list is opened again
        server.store().replies.get(3001L).isDelete = 1;
        controller.pause().stop().destroy();
        open();
        // a new reply moves each row down: Carol's row now shows Bob's deleted reply
        send(activity.findViewById(R.id.bottom_input), "Me too");
        await(new Condition() {
            @Override
            public boolean met() {
                return row("Me too") != null;
            }
        });
        // A long press on the row now holding the deleted reply must open no popup; a null latest
        // popup window means no menu was shown.
        row("Old trail shoes, nothing fancy").findViewById(R.id.content_container).performLongClick();
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void replyToAReplyAndLikeIt() throws InterruptedException {
        View carols = row("回复@Bob：Same question here");
        Store.Reply saved = send(carols.findViewById(R.id.content_container), "Ask Bob");
        // Replying from a reply's row targets that reply, 3002.
        assertEquals(3002, saved.atReplyId);
        await(new Condition() {
            @Override
            public boolean met() {
                return row("回复@Carol：Ask Bob") != null;
            }
        });

        View bobs = row("Old trail shoes, nothing fancy");
        bobs.findViewById(R.id.like_button).performClick();
        idle();
        // The count updates on screen as soon as the main looper idles; the server's upCount for
        // 3001 reaches 2 later, so it is polled.
        assertEquals("2", ((TextView) bobs.findViewById(R.id.like_count)).getText().toString());
        await(new Condition() {
            @Override
            public boolean met() {
                return server.store().replies.get(3001L).upCount == 2;
            }
        });
    }
}
