/*
 * Starts MainActivity under Robolectric with a fresh BackendServer per test and checks the tab
 * bar, the shown page fragment, the device upload and the redirect on a refused session. Intents
 * either come from resolved, which asks the package manager as the system would and insists on
 * MainActivity, or are built directly. start runs setup and then idles the main looper, so posted
 * work is done before any assertion. Every controller is kept for tearDown, and newIntent on the
 * first controller delivers URIs to the home that is already running.
 */
package com.alronor.android.activity;

import static com.alronor.android.testing.Backend.logIn;
import static com.alronor.android.testing.Waits.await;
import com.alronor.android.testing.Backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import backend.BackendServer;

import com.alronor.android.storage.AppPreferences;
import com.alronor.android.testing.Clicks;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: the launcher resolves to the home, which shows the tab bar on the index tab
 * and uploads the device data; home URIs reach the running home; a refused session sends the app
 * back to the first feed. Every test starts the real AlronorApplication again in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer server;
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    /**
     * The application Robolectric created for this test, used for the package manager and for
     * reading the activities it records as started.
     */
    private Application app;

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs what the clicks left queued (ButterKnife re-enables its clicks by a posted runnable).
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<MainActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Fails unless MainActivity handles the intent, then returns a copy with that component set
     * explicitly.
     */
    private Intent resolved(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        return new Intent(intent).setComponent(new ComponentName(app, info.activityInfo.name));
    }

    /** The tab page TabHomeFragment shows in its container. */
    private static Fragment shownPage(MainActivity activity) {
        // A fragment counts only if it is added, not hidden and placed in fragment_container, so
        // pages hidden by tab switches are skipped; null when none matches.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getId() == R.id.fragment_container) {
                return fragment;
            }
        }
        return null;
    }

    private static Fragment assertOnTab(MainActivity activity, int tabId, String pageClass) {
        // Exactly the requested tab must be selected and the other three not; the message names
        // the failing tab by its resource entry name.
        for (int id : new int[] {R.id.tab_index, R.id.tab_discovery, R.id.tab_message, R.id.tab_me}) {
            assertEquals("tab " + activity.getResources().getResourceEntryName(id) + " selected",
                    id == tabId, activity.findViewById(id).isSelected());
        }
        Fragment page = shownPage(activity);
        assertNotNull("a page is shown", page);
        assertEquals(pageClass, page.getClass().getSimpleName());
        return page;
    }

    @Test
    public void launcherStartsTheHomeOnTheIndexTabAndUploadsTheDevice() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        MainActivity activity = start(resolved(launcher));

        // publish_button sits in the bar among the four tabs and must be visible and shown too.
        for (int id : new int[] {R.id.tab_index, R.id.tab_discovery, R.id.publish_button, R.id.tab_message, R.id.tab_me}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            assertTrue(activity.findViewById(id).isShown());
        }
        // The reply counter starts INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.reply_count).getVisibility());
        assertOnTab(activity, R.id.tab_index, "IndexTabFragment");

        // The upload runs asynchronously, so this polls until the backend holds exactly one device
        // record. Its by field must start with guid:, and oai must be non-empty.
        await("device upload", () -> server.store().devices.size() == 1);
        assertTrue(server.store().devices.get(0).get("by").startsWith("guid:"));
        assertFalse(server.store().devices.get(0).get("oai").isEmpty());

        // Back: the index page has nothing to close, so the home closes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachTabShowsItsPageAndHomeUrisReachTheRunningHome() throws Exception {
        // Logged in as 10001 before start, so the message tab switches pages instead of opening
        // the login.
        logIn("10001", "tok-alice-0001", "salt-alice");
        MainActivity activity = start(new Intent());
        Fragment index = assertOnTab(activity, R.id.tab_index, "IndexTabFragment");

        activity.findViewById(R.id.tab_discovery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment discovery = assertOnTab(activity, R.id.tab_discovery, "DiscoveryTabFragment");
        activity.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = assertOnTab(activity, R.id.tab_me, "MeFragment");
        activity.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment message = assertOnTab(activity, R.id.tab_message, "MessageTabFragment");
        // Tab switches hide earlier pages rather than removing them, so the same instances come
        // back later.
        assertTrue(index.isHidden() && discovery.isHidden() && me.isHidden());
        assertNotSame(discovery, me);

        // lanvarix://home/* as Navigator sends it (data only) goes to the home, which is running.
        activity.findViewById(R.id.tab_index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uri = resolved(new Intent().setData(Uri.parse("lanvarix://home/message")));
        // Delivered with newIntent to the running controller rather than started, so the same home
        // handles it; the identity check proves the message page was reused.
        controllers.get(0).newIntent(uri);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(assertOnTab(activity, R.id.tab_message, "MessageTabFragment") == message);
        // The tab query value selects the page's own tab: the index page's "follow".
        controllers.get(0).newIntent(resolved(new Intent().setData(Uri.parse("lanvarix://home/index?tab=follow"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(assertOnTab(activity, R.id.tab_index, "IndexTabFragment") == index);
        // tab=follow must turn the index page's ViewPager to item 2.
        assertEquals(2, ((ViewPager) index.getView().findViewById(R.id.view_pager)).getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedOutPublishAndMessageOpenTheLogin() {
        MainActivity activity = start(new Intent());

        activity.findViewById(R.id.publish_button).performClick();
        // Logged out, publish starts the login URI, read from the application's shadow; the idle
        // before the next click lets the posted work run.
        assertEquals("lanvarix://login", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lanvarix://login", shadowOf(app).getNextStartedActivity().getDataString());
        // The index tab stays selected because the message tab opened the login instead of
        // switching.
        assertOnTab(activity, R.id.tab_index, "IndexTabFragment");
    }

    @Test
    public void refusedSessionReturnsTheAppToTheFirstFeed() throws Exception {
        // Carol has no live session: the stand-in refuses her token. Following no one, her first
        // feed is the discovery tab.
        server.store().following.remove("10003");
        logIn("10003", "tok-carol-stale", "salt-carol");
        final MainActivity activity = start(new Intent());

        // With the token refused, the home logs out, finishes and starts the first feed URI. Both
        // conditions are polled because the session check answers asynchronously.
        await("first feed", () -> activity.isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(AppPreferences.isLoggedIn());
        Intent firstFeed = shadowOf(app).getNextStartedActivity();
        assertEquals("lanvarix://home/discovery", firstFeed.getDataString());
        // The stored first feed must carry key 1 together with the discovery URI asserted above.
        assertEquals(1, (int) AppPreferences.getFirstFeed().key);

        // Starting the first feed intent as the system would resolve it must open a new home on
        // the discovery tab.
        MainActivity home = start(resolved(firstFeed));
        assertOnTab(home, R.id.tab_discovery, "DiscoveryTabFragment");
    }
}
