/*
 * Robolectric tests of DetailPersonActivity, opened through its deep link as user 10001 against a
 * local BackendServer. They cover the header, both tabs, follow and unfollow with its confirm
 * dialog, the report popup, and the path from one's own page into profile editing. open() first
 * checks that the link resolves to this activity, then builds it directly and waits for the left
 * button to appear. Results are checked both on screen and in the server store. The fan count is
 * read by reflection from the fragment's authorInfo field.
 */
package com.alronor.android.activity;

import static com.alronor.android.testing.Waits.await;
import static com.alronor.android.testing.Waits.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Waits;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * A person's page, opened by lanvarix://detail/person as Alice (seed user 10001), against the
 * backend stand-in: header and its two tabs, follow / unfollow, report, one's own page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class DetailPersonTest {
    private BackendServer server;
    private ActivityController<DetailPersonActivity> controller;
    /**
     * Set by open(); text(), waitForText() and fansCount() all read it, so they need open() first.
     */
    private DetailPersonActivity activity;

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
        Backend.logInAlice();
    }

    @After
    public void tearDown() {
        // lets ButterKnife's click debouncing re-enable clicks for the next test
        shadowOf(Looper.getMainLooper()).idle();
        // A test that fails before open() leaves controller null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    /** Opens the person's page and waits for the header. */
    private void open(String personId) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lanvarix://detail/person?person_id=" + personId));
        // Building the activity directly skips intent resolution, so this check confirms the
        // manifest routes the link to this activity.
        assertEquals(DetailPersonActivity.class.getName(), Screens.host(intent));
        controller = Robolectric.buildActivity(DetailPersonActivity.class, intent).setup();
        activity = controller.get();
        await("the header", new Condition() {
            @Override
            public boolean met() {
                // The left button shows once the header has loaded. It reads follow or followed
                // for other people and edit profile on one's own page.
                return activity.findViewById(R.id.left_button).getVisibility() == View.VISIBLE;
            }
        });
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitForText(final String text) throws Exception {
        await(text, new Condition() {
            @Override
            public boolean met() {
                // Passes once Waits.find returns a view with this text anywhere under the decor
                // view, so text in either tab counts once it is shown.
                return find(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    private int fansCount() throws Exception {
        // Reads the private authorInfo field of the fragment in frame_container, then its
        // fansCount. Renaming either field breaks this helper at run time, not at compile time.
        Object info = org.robolectric.util.ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.frame_container), "authorInfo");
        return (Integer) org.robolectric.util.ReflectionHelpers.getField(info, "fansCount");
    }

    private boolean follows(String from, String to) {
        // Checks containsKey first, so a user with no entry in the store reads as following
        // nobody.
        return server.store().following.containsKey(from) && server.store().following.get(from).contains(to);
    }

    @Test
    public void profileShowsHeaderPostsAndComments() throws Exception {
        open("10002");
        assertEquals("Bob", text(R.id.toolbar_title));
        assertEquals("Runner", text(R.id.brief));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_panel).getVisibility());
        assertTrue(text(R.id.place).startsWith("Beijing"));
        // The seeded data already has 10001 following 10002.
        assertEquals(activity.getString(R.string.followed), text(R.id.left_button));
        // the posts tab and the comments tab
        waitForText("Morning run along the lake, 10 km done");
        waitForText("Printer cat is the best cat");

        // the avatar opens the media viewer on the portrait
        activity.findViewById(R.id.avatar).performClick();
        // getNextStartedActivity returns the intent the click started, without launching it.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("lanvarix://screen/medias", viewer.getDataString());
        // The media list travels as a string extra and is checked only by substring.
        assertTrue(viewer.getStringExtra("extra_medias").contains("bob"));
    }

    @Test
    public void followThenUnfollowAfterConfirm() throws Exception {
        open("10004");
        // 10004 starts unfollowed with no fans, so the steps below move the count 0, then 1, then
        // back to 0.
        assertEquals(activity.getString(R.string.follow), text(R.id.left_button));
        assertEquals(0, fansCount());

        activity.findViewById(R.id.left_button).performClick();
        await("followed", new Condition() {
            @Override
            public boolean met() {
                return text(R.id.left_button).equals(activity.getString(R.string.followed));
            }
        });
        assertTrue(follows("10001", "10004"));
        assertEquals(1, fansCount());

        // Unfollowing asks first: the click only shows an AlertDialog, and the request is sent
        // from its positive button.
        activity.findViewById(R.id.left_button).performClick();
        // Idling lets the dialog be created and shown before ShadowDialog reads the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("unfollowed", new Condition() {
            @Override
            public boolean met() {
                return text(R.id.left_button).equals(activity.getString(R.string.follow));
            }
        });
        assertFalse(follows("10001", "10004"));
        assertEquals(0, fansCount());
    }

    @Test
    public void reportFromToolbarMenu() throws Exception {
        open("10002");
        // performIdentifierAction runs the menu item as if tapped, which opens the popup holding
        // the report entry.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.menu_more, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.report).performClick();
        // The popup is already closed right after the click, before any request returns.
        assertFalse(popup.isShowing());
        await("the report", new Condition() {
            @Override
            public boolean met() {
                return !server.store().reports.isEmpty();
            }
        });
        // Each report is stored as a map of its fields; the wait above ends at the first entry,
        // which is this one.
        Map<String, String> report = server.store().reports.get(0);
        assertEquals("user", report.get("kind"));
        assertEquals("10002", report.get("subject"));
        assertEquals("Bob", report.get("userName"));
    }

    @Test
    public void ownProfileOpensProfileEditingThatMayBeLeftWhileTheAvatarUploads() throws Exception {
        open("10001");
        // On one's own page the left button edits the profile and the toolbar menu is empty.
        assertEquals(activity.getString(R.string.edit_profile), text(R.id.left_button));
        assertNotNull(activity.getToolbar().getMenu());
        assertEquals(0, activity.getToolbar().getMenu().size());

        activity.findViewById(R.id.left_button).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("lanvarix://user_guide/create_basic", edit.getDataString());
        // Resolving the intent through the package manager shows that PageActivity hosts the
        // editing link.
        assertEquals(PageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(edit, 0).activityInfo.name);
        // The profile travels as a Serializable extra and must carry the viewer's own user id.
        assertEquals("10001", ((UserProfileBean) edit.getSerializableExtra("extra_user_profile")).user.id);

        // With a new avatar chosen, the form is left while the avatar uploads.
        ActivityController<PageActivity> form = Robolectric.buildActivity(PageActivity.class, edit).setup();
        // Three bytes are enough, because only the file's path is handed to the form.
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Files.write(avatar.toPath(), new byte[] {1, 2, 3});
        // Setting avatarPath by reflection on the form fragment stands for having chosen a new
        // picture.
        ReflectionHelpers.setField(form.get().getSupportFragmentManager().findFragmentById(R.id.frame_container),
                "avatarPath", avatar.getPath());
        // Waits.awaitRequest wraps the finish click and waits for the qiniu/common/token request.
        // This shows the upload has begun before the form is destroyed.
        Waits.awaitRequest("the upload token", "qiniu/common/token", () -> {
            Waits.idle();
            form.get().findViewById(R.id.finish_button).performClick();
        });
        // The form is destroyed while the upload is still running, yet the upload must still reach
        // the server.
        form.pause().stop().destroy();
        await("the upload", () -> !server.store().uploads.isEmpty());
        // 50 rounds of 20 ms, about one second, let callbacks from the finished upload run after
        // the form is gone; the test fails if any of them throws.
        for (int i = 0; i < 50; i++) {
            Waits.idle();
            Thread.sleep(20);
        }
    }
}
