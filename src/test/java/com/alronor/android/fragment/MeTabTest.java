package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.activity.MainActivity;
import com.alronor.android.activity.PageActivity;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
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

import java.util.Set;

/**
 * The me tab, reached through lanvarix://home/me: the user's profile, counts and coins from the
 * stand-in, its entries opening their pages, and the guest's state.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private BackendServer server;
    /**
     * Set only by openMeTab; tearDown skips the lifecycle when it is still null.
     */
    private ActivityController<MainActivity> controller;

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

    private MainActivity openMeTab() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lanvarix://home/me"));
        // The intent is built directly, so this check keeps the test tied to the route the app
        // really uses.
        assertEquals(MainActivity.class.getName(), Screens.host(intent));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps an entry and returns the URI it opened. */
    private static String open(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads from the application's shadow, so launches from the activity are seen; each call
        // consumes one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next.getDataString();
    }

    @Test
    public void meTabShowsTheUsersProfileCountsAndCoins() throws Exception {
        Backend.logIn("10001", "tok-alice-0001", "salt-alice");
        final MainActivity home = openMeTab();

        await("profile, counts and coins", () -> "Alice".equals(text(home, R.id.name))
                && "1234".equals(text(home, R.id.bubble_count))
                && "2".equals(text(home, R.id.invite_count)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.cashout_panel).getVisibility());
        // The money text matches the 1234 bubble count divided by 100.
        assertEquals("≈ ¥12.34", text(home, R.id.bubble_money));
        assertEquals(String.valueOf(server.store().following.get("10001").size()), text(home, R.id.followed_count));
        // Fans are counted from the store: every user whose following set contains 10001.
        int fans = 0;
        for (Set<String> followed : server.store().following.values()) {
            if (followed.contains("10001")) fans++;
        }
        assertEquals(String.valueOf(fans), text(home, R.id.follower_count));

        assertEquals("lanvarix://list/my_liked", open(home, R.id.liked_button));
        assertEquals("lanvarix://list/follows", open(home, R.id.followed_button));
        assertEquals("lanvarix://list/followers", open(home, R.id.follower_button));
        assertEquals("lanvarix://list/my_invited", open(home, R.id.invite_count_button));
        assertEquals("lanvarix://wallet/cashout", open(home, R.id.cashout_panel));
        assertEquals("lanvarix://task/center", open(home, R.id.task_panel));
        assertEquals("lanvarix://setting/main", open(home, R.id.setting_panel));
        assertEquals("lanvarix://setting/about", open(home, R.id.about_panel));
        assertEquals("lanvarix://detail/person", open(home, R.id.top_panel));
        // setting/main resolves through the package manager to PageActivity, not MainActivity.
        Intent settings = new Intent(Intent.ACTION_VIEW, Uri.parse("lanvarix://setting/main"));
        assertEquals(PageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(settings, 0).activityInfo.name);

        // Invite: the stand-in's invite card goes to the share dialog, tagged as an invite share.
        ContentCache.setShareSource(0);
        home.findViewById(R.id.invite_button).performClick();
        await("the share dialog", () -> ContentCache.getShareSource() == 11);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Logging out elsewhere (the session cleared) turns the tab back to the guest's state.
        AppPreferences.clearUserSession();
        // Idling lets the tab react to the cleared session without being reopened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not logged in", text(home, R.id.name));
        assertEquals("-", text(home, R.id.invite_count));
        assertEquals(View.GONE, home.findViewById(R.id.cashout_panel).getVisibility());
    }

    @Test
    public void aGuestSeesPlaceholdersAndIsSentToLogin() {
        MainActivity home = openMeTab();

        assertEquals("Not logged in", text(home, R.id.name));
        assertEquals("-", text(home, R.id.followed_count));
        assertEquals(View.GONE, home.findViewById(R.id.cashout_panel).getVisibility());
        assertEquals("lanvarix://login", open(home, R.id.top_panel));
        assertEquals("lanvarix://login", open(home, R.id.cashout_button));
        assertEquals("lanvarix://setting/about", open(home, R.id.about_panel));
    }
}
