/*
 * Robolectric tests of the message tab of MainActivity, logged in as user 10001 against a local
 * BackendServer, on the tall screen set in @Config. The post helper acts as another user by
 * sending form POSTs straight to the server, so the app sees those changes only through its own
 * loading. Further helpers find the tab fragment, its pager, the list of each page, and rows by
 * their text. The tests cover a reply answered in place, the notice dot clearing once the notify
 * page is shown, and push broadcasts raising counts and the launcher badge and opening their URL.
 * ShortcutBadger's static fields and LikeManager's cache are reset around each test, since both
 * outlive it.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static com.alronor.android.testing.Waits.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import com.alronor.android.activity.MainActivity;
import com.alronor.android.likes.LikeManager;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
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
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The message tab of the home (lanvarix://home/message, logged in as Alice): replies to her, answered in
 * place; the notifications and the message dot; JPush's broadcasts to PushReceiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class MessageTabTest {
    /**
     * Actions of the push SDK's broadcasts. The tests send them directly, with the package name as
     * the category, in place of a real push.
     */
    private static final String PUSH_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    private static final String PUSH_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private BackendServer server;
    /**
     * Used to send broadcasts, read the intents it started and resolve strings.
     */
    private Application app;
    /**
     * Set only by startHome, so tearDown must allow for null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Clicks.enable();
        resetBadger();
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
        Backend.logInAlice();
    }

    @After
    public void tearDown() throws Exception {
        // Runs pending main-looper work while the activity is still alive, before it is destroyed.
        idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
        // Reset again afterwards, so that the badge receiver registered by one test is not
        // remembered in the next.
        resetBadger();
        // the home feed the index tab loaded stays cached in this process-wide store
        LikeManager.getInstance().clear();
    }

    /** ShortcutBadger keeps what it found about the launcher in static fields. */
    private static void resetBadger() throws Exception {
        // Each static field is set to null through reflection, so that nothing the library found
        // in one test carries into the next.
        for (String name : new String[] {"sIsBadgeCounterSupported", "sShortcutBadger", "sComponentName"}) {
            Field field = ShortcutBadger.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private MainActivity startHome(String uri) {
        // A null uri gives an intent without data; with it, the home shows its index tab, which
        // the first test relies on.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
        intent.setClass(app, MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Another user's request to the stand-in (form POST with his session). */
    private String post(String path, String uid, String token, String... params) throws Exception {
        // The session fields come first and are not encoded; the rest of params are read as name
        // and value pairs, and only the values are encoded. For example, "commentId","2005"
        // appends "&commentId=2005". An odd number of params throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder("uid=" + uid + "&token=" + token);
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), "UTF-8");
        connection.disconnect();
        // A request the server refuses fails the test here, with its answer as the message,
        // instead of surfacing later as a missing row.
        assertTrue(answer, answer.contains("\"code\":0"));
        return answer;
    }

    private Fragment messageTab() {
        // The tab is found by the tag MainActivity gives it, its class name.
        return activity.getSupportFragmentManager().findFragmentByTag(MessageTabFragment.class.getName());
    }

    private ViewPager pager() {
        return (ViewPager) messageTab().getView().findViewById(R.id.view_pager);
    }

    /** The list of the message tab's page (0 replies, 1 notifications). */
    private RecyclerView list(int page) {
        for (Fragment f : messageTab().getChildFragmentManager().getFragments()) {
            // Page 0 maps to ReplyMessageFragment and any other page to NotifyListFragment. It
            // returns null while that fragment does not exist yet, which row accepts, so awaits
            // can poll before the pages are created.
            if (page == 0 ? f instanceof ReplyMessageFragment : f instanceof NotifyListFragment) {
                return (RecyclerView) f.getView().findViewById(R.id.recylcler_view);
            }
        }
        return null;
    }

    /**
     * Only attached children are searched, so rows scrolled out of view are not found; the tall
     * screen lets more rows be laid out at once.
     */
    private static View row(RecyclerView list, String text) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text contains the string, so part of a
     * longer line also matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The home tab bar's badge views (not the message tab's, which reuse the ids). */
    private View homeBadge(int id) {
        // Searching inside tab_message restricts the lookup to the home bar's tab, since an
        // activity-wide findViewById could return the message tab's view with the same id.
        View tabMessage = activity.findViewById(R.id.tab_message);
        return tabMessage.findViewById(id);
    }

    @Test
    public void aReplyByAnotherUserShowsAndIsAnsweredInPlace() throws Exception {
        // Bob answers Alice's comment 2005 on post 1002
        post("/huotui/reply/save", "10002", "tok-bob-0002", "commentId", "2005", "content", "Which Portra, 400?");

        // from the index tab, whose current page stays behind the message tab
        startHome(null);
        // The switch to the message tab waits until a HomeFeedFragment of the index tab is
        // resumed, so the index tab has fully opened first.
        await("the home feed", new Condition() {
            @Override
            public boolean met() {
                Fragment index = activity.getSupportFragmentManager().findFragmentByTag(IndexTabFragment.class.getName());
                for (Fragment page : index.getChildFragmentManager().getFragments()) {
                    if (page instanceof HomeFeedFragment && page.isResumed()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The message tab opens on page 0, the replies, before its list has loaded, hence the
        // await that follows.
        activity.findViewById(R.id.tab_message).performClick();
        idle();
        assertEquals(0, pager().getCurrentItem());
        await("Bob's reply in the list", new Condition() {
            @Override
            public boolean met() {
                return row(list(0), "Which Portra, 400?") != null;
            }
        });
        View reply = row(list(0), "Which Portra, 400?");
        // refer_content shows the quoted comment, and name shows who replied.
        assertNotNull(find(reply.findViewById(R.id.refer_content), "Portra, always Portra"));
        assertNotNull(find(reply.findViewById(R.id.name), "Bob"));
        // the seed's reply of Bob to her comment 2001 is there too
        assertNotNull(row(list(0), "Old trail shoes, nothing fancy"));

        // a tap on the reply opens the input; the answer goes to the stand-in
        reply.findViewById(R.id.content_container).performClick();
        idle();
        // Exactly one dialog is showing: the reply input the tap opened.
        assertEquals(1, showingDialogs());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.comment_input);
        // the reply answers her comment: the hint names its author
        assertEquals(app.getString(R.string.hint_reply_target, "Alice"), input.getHint().toString());
        input.setText("Yes, the 400");
        // Puts the cursor at the end of the entered text.
        input.setSelection(input.length());
        dialog.findViewById(R.id.publish_button).performClick();
        final List<Store.Reply> saved = new ArrayList<>();
        // Each poll clears and rebuilds saved, so a match is never counted twice, and it also
        // waits for a toast so that the app has finished handling the answer.
        await("the answer in the stand-in", new Condition() {
            @Override
            public boolean met() {
                saved.clear();
                for (Store.Reply x : server.store().replies.values()) {
                    if ("Yes, the 400".equals(x.content)) {
                        saved.add(x);
                    }
                }
                return !saved.isEmpty() && ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // One saved reply, on comment 2005, by user 10001, with atReplyId 0, followed by the
        // success toast and a closed dialog.
        assertEquals(1, saved.size());
        assertEquals(2005, saved.get(0).commentId);
        assertEquals("10001", saved.get(0).userId);
        assertEquals(0, saved.get(0).atReplyId);
        assertEquals(app.getString(R.string.toast_reply_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, showingDialogs());
    }

    /**
     * Only the dialogs still showing are counted, since getShownDialogs also lists dialogs that
     * were shown and later dismissed.
     */
    private static int showingDialogs() {
        int showing = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            showing += d.isShowing() ? 1 : 0;
        }
        return showing;
    }

    @Test
    public void aNoticeShowsAndTheDotClearsOnceSeen() throws Exception {
        // Opening the message URI directly puts the message tab in front; with no notice seen yet,
        // the dot lights on both bars.
        startHome("lanvarix://home/message");
        // new notices since none seen: the dot lights on the home tab bar and on the notify tab
        await("the notify dot", new Condition() {
            @Override
            public boolean met() {
                return homeBadge(R.id.notify_dot).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, messageTab().getView().findViewById(R.id.notify_dot).getVisibility());

        ((TabLayout) messageTab().getView().findViewById(R.id.sliding_tab)).getTabAt(1).select();
        idle();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(View.INVISIBLE, homeBadge(R.id.notify_dot).getVisibility());
        assertEquals(View.INVISIBLE, messageTab().getView().findViewById(R.id.notify_dot).getVisibility());
        await("the notices", new Condition() {
            @Override
            public boolean met() {
                return row(list(1), "passed 400 reads") != null;
            }
        });
        // Once the notices show, the stored last-seen notice id has been updated, which the next
        // check compares against.
        assertEquals(6002, AppPreferences.getLastMessageNotifyId());

        // all seen: a check finds nothing new
        ApiRequests.refreshMessageDot();
        // The expected result is that nothing changes, which await cannot detect, so a fixed sleep
        // lets the asynchronous check finish before idle runs its callbacks.
        Thread.sleep(300);
        idle();
        assertEquals(View.INVISIBLE, homeBadge(R.id.notify_dot).getVisibility());

        // Bob answers Alice's comment: her new notice lights the dot and reloads the shown list
        post("/huotui/reply/save", "10002", "tok-bob-0002", "commentId", "2005", "content", "Nice");
        // The new reply adds a notice on the server; the check must both light the dot and reload
        // the list shown, and the await waits for both.
        ApiRequests.refreshMessageDot();
        await("the new notice", new Condition() {
            @Override
            public boolean met() {
                return homeBadge(R.id.notify_dot).getVisibility() == View.VISIBLE
                        && row(list(1), "Bob replied to you") != null;
            }
        });

        // a tap on a notice opens its target
        row(list(1), "passed 400 reads").performClick();
        assertEquals("lanvarix://detail/feed?feed_id=1003", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPushReceivedCountsUpAndAnOpenedOneLandsOnItsUrl() throws Exception {
        // a launcher that takes badge counts
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = "org.example.launcher";
        launcher.name = "org.example.launcher.BadgeReceiver";
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(
                new ComponentName(launcher.packageName, launcher.name),
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(
                new ComponentName(launcher.packageName, launcher.name),
                new IntentFilter("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));

        startHome(null);
        // The reply count on the home bar starts hidden.
        assertEquals(View.INVISIBLE, homeBadge(R.id.reply_count).getVisibility());

        // a reply pushed: the message count and the badge count up, the dot check runs
        app.sendBroadcast(new Intent(PUSH_RECEIVED).addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"lanvarix://home/message\"}"));
        idle();
        assertEquals(1, AppPreferences.getMessageReplyCount());
        assertEquals(View.VISIBLE, homeBadge(R.id.reply_count).getVisibility());
        assertEquals("1", ((TextView) homeBadge(R.id.reply_count)).getText().toString());
        await("the notice check", new Condition() {
            @Override
            public boolean met() {
                return AppPreferences.getMessageNotifyCount() == 1;
            }
        });
        // another push (not a message): only the badge
        app.sendBroadcast(new Intent(PUSH_RECEIVED).addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"lanvarix://detail/feed?feed_id=1001\"}"));
        idle();
        assertEquals(1, AppPreferences.getMessageReplyCount());
        assertEquals(2, AppPreferences.getNotificationCount());
        int badge = -1;
        // All badge broadcasts are scanned and the last with a positive count is kept; both
        // actions end in BADGE_COUNT_UPDATE, and 2 reflects both pushes.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().endsWith("BADGE_COUNT_UPDATE") && sent.getIntExtra("badge_count", 0) > 0) {
                badge = sent.getIntExtra("badge_count", 0);
            }
        }
        assertEquals(2, badge);

        // opened: the home first, then the url it carries
        app.sendBroadcast(new Intent(PUSH_OPENED).addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"lanvarix://home/message?tab=notify\"}"));
        idle();
        // (the last started comes first)
        Intent target = shadowOf(app).getNextStartedActivity();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("lanvarix://home/index", home.getDataString());
        assertEquals("lanvarix://home/message?tab=notify", target.getDataString());
        // Each intent must resolve to MainActivity and is delivered to the running activity in
        // start order, home then target. The tab=notify query then selects pager page 1.
        for (Intent next : new Intent[] {home, target}) {
            assertEquals(MainActivity.class.getName(),
                    app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
            controller.newIntent(next);
            idle();
        }
        assertTrue(messageTab().isVisible());
        assertEquals(1, pager().getCurrentItem());
    }
}
