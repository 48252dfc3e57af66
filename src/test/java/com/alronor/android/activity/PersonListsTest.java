/*
 * Opens ListActivity with a list URI and person extras while the preferences hold user 10001's
 * session. It waits for the RecyclerView to bind the expected number of rows from the
 * BackendServer, then clicks rows and their follow buttons. Follow state is checked twice: on the
 * button text, polled because the request is asynchronous, and in the backend's following map. The
 * tall screen size in @Config lets all expected rows be bound at once, which the row lookups rely
 * on, since unbound positions give null.
 */
package com.alronor.android.activity;

import static com.alronor.android.testing.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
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
 * The follows, followers and invited lists (lanvarix://list/follows, /followers, /my_invited in
 * ListActivity) as Alice (seed user 10001): rows from the stand-in, a row opens the person, the
 * row's button follows or (after a confirm) unfollows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class PersonListsTest {
    private BackendServer server;
    /**
     * One list per test; it stays null until a test builds it, hence the null check in tearDown.
     */
    private ActivityController<ListActivity> controller;
    private ListActivity activity;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.logInAlice();
    }

    @After
    public void tearDown() {
        // lets ButterKnife's click debouncing re-enable clicks for the next test
        shadowOf(Looper.getMainLooper()).idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    /** Opens the list as the me tab does, and waits until it shows `rows` rows. */
    private RecyclerView open(String uri, Intent extras, final int rows) throws Exception {
        // Checks with Screens.host that the URI routes to ListActivity, then builds it directly
        // with the extras. It waits for the last expected row, at index rows - 1; for 2 rows that
        // is index 1.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.putExtras(extras);
        assertEquals(ListActivity.class.getName(), Screens.host(intent));
        controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        activity = controller.get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recylcler_view);
        await(rows + " rows", new Condition() {
            @Override
            public boolean met() {
                return row(list, rows - 1) != null;
            }
        });
        return list;
    }

    private static View row(RecyclerView list, int index) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        // Null when the position has no bound holder yet or the bound view has no name view, so
        // the wait in open only accepts person rows.
        return holder == null || holder.itemView.findViewById(R.id.name) == null ? null : holder.itemView;
    }

    private static View row(RecyclerView list, String name) {
        // Scans only bound positions, and throws rather than returning null, so a missing row
        // fails with its name.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && name.equals(name(row))) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static TextView button(View row) {
        return (TextView) row.findViewById(R.id.follow_button);
    }

    private boolean follows(String from, String to) {
        // True only if the backend's following map lists to under from; false when from follows no
        // one.
        return server.store().following.containsKey(from) && server.store().following.get(from).contains(to);
    }

    private static Intent person(String id, String name) {
        Intent extras = new Intent();
        extras.putExtra("extra_person_id", id);
        extras.putExtra("extra_person_name", name);
        return extras;
    }

    private void assertOpensPerson(View row, String id) {
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("lanvarix://detail/person", opened.getDataString());
        assertEquals(id, opened.getStringExtra("extra_person_id"));
        assertEquals(DetailPersonActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void followsListUnfollowsAfterConfirmAndFollowsAgain() throws Exception {
        // Opened for 10001: two rows in backend order, 10003 first, both showing the followed
        // label.
        RecyclerView list = open("lanvarix://list/follows", person("10001", "Alice"), 2);
        assertEquals(activity.getString(R.string.my_follow), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        final View carol = row(list, 0);
        assertEquals("Carol", name(carol));
        assertEquals("Bob", name(row(list, 1)));
        assertEquals(activity.getString(R.string.followed), button(carol).getText().toString());

        // Unfollow asks first: the button opens an AlertDialog, and only its positive button sends
        // the request.
        button(carol).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("unfollowed", new Condition() {
            @Override
            public boolean met() {
                return button(carol).getText().toString().equals(activity.getString(R.string.follow));
            }
        });
        assertFalse(follows("10001", "10003"));

        // Following again needs no confirmation dialog; the same bound row view updates its
        // button.
        button(carol).performClick();
        await("followed", new Condition() {
            @Override
            public boolean met() {
                return button(carol).getText().toString().equals(activity.getString(R.string.followed));
            }
        });
        assertTrue(follows("10001", "10003"));

        assertOpensPerson(carol, "10003");
    }

    @Test
    public void followersListFollowsFromTheRow() throws Exception {
        // Bob's followers: Alice herself (no button on her own row) and Dan
        RecyclerView list = open("lanvarix://list/followers", person("10002", "Bob"), 2);
        assertEquals(activity.getString(R.string.follower_format, "Bob"),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        View alice = row(list, "Alice");
        final View dan = row(list, "Dan");
        // The signed-in user's own row has its follow button GONE.
        assertEquals(View.GONE, button(alice).getVisibility());
        assertEquals(activity.getString(R.string.follow), button(dan).getText().toString());

        button(dan).performClick();
        await("followed", new Condition() {
            @Override
            public boolean met() {
                return button(dan).getText().toString().equals(activity.getString(R.string.followed));
            }
        });
        assertTrue(follows("10001", "10004"));

        assertOpensPerson(dan, "10004");
    }

    @Test
    public void invitedListOpensThePerson() throws Exception {
        // The invited list is opened with no person extras, and its rows show no follow button.
        RecyclerView list = open("lanvarix://list/my_invited", new Intent(), 2);
        assertEquals(activity.getString(R.string.title_my_invited),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, button(row(list, "Bob")).getVisibility());
        assertEquals(View.GONE, button(row(list, "Carol")).getVisibility());

        assertOpensPerson(row(list, "Carol"), "10003");
    }

    @Test
    public void anUnknownListClosesFromTheBackIcon() {
        // An unknown list type still opens with its toolbar; clicking the navigation ImageButton
        // must finish the activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lanvarix://list/topics"));
        assertEquals(ListActivity.class.getName(), Screens.host(intent));
        controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        activity = controller.get();
        Toolbar toolbar = activity.getToolbar();
        // The navigation icon is found by type among the toolbar's direct children, and every
        // ImageButton found there is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
