/*
 * Opens the task centre and cash-out pages from their deep links in PageActivity against a local
 * BackendServer, taps their controls, and checks both the views and the server's store, including
 * coin balances and cash-out entries. Every activity built is kept in controllers so that tearDown
 * can destroy it before the server stops. Replies arrive asynchronously, so each step polls a
 * Condition on the views, the latest toast or the latest dialog. Taps go through click, which
 * idles the main looper so the next tap is accepted. One test closes a page while the server is
 * held on its store's monitor, then checks that a new page still loads and reports a failed
 * submit.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.activity.ListActivity;
import com.alronor.android.activity.PageActivity;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Waits;
import com.alronor.base.application.BaseApplication;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The task centre (lanvarix://task/center) and cash-out (lanvarix://wallet/cashout), each started
 * through its URI as the me tab starts it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPagesTest {
    /**
     * Started fresh for every test; its store is read to check coins and cash-outs after each
     * action.
     */
    private BackendServer server;
    /**
     * Every built activity is added here, in the order it was opened, and tearDown destroys them
     * all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Each controller is paused, stopped and destroyed before the server stops, so no page
            // is left waiting on a server that is gone.
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    private ActivityController<? extends Activity> open(Intent intent) {
        // Checks first that the intent resolves to PageActivity, so a wrong link mapping fails
        // here and not with an unrelated error later.
        String host = Screens.host(intent);
        assertEquals(PageActivity.class.getName(), host);
        // setup() runs create, start and resume, so the page starts its requests before it is
        // returned.
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
        controllers.add(controller);
        return controller;
    }

    private Activity open(String uri) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get();
    }

    private void awaitToast(final String text) throws InterruptedException {
        // Only the latest toast is compared, so if the same text was already the latest toast, the
        // wait passes at once.
        await(new Condition() {
            @Override
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A tap; then the main looper runs, which re-enables ButterKnife's debounced clicks. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String row(ViewGroup container, int index) {
        // A row reads "title | amount | count | button", with " (off)" added when the button is
        // disabled; a finished check-in reads "Daily check-in | +10 coins | 1/1 | Finished (off)".
        View row = container.getChildAt(index);
        return text(row, R.id.title) + " | " + text(row, R.id.amount) + " | " + text(row, R.id.count)
                + " | " + text(row, R.id.button) + (row.findViewById(R.id.button).isEnabled() ? "" : " (off)");
    }

    @Test
    public void taskCentreListsTheTasksChecksInOnceAndOpensWhereTheTasksPoint() throws Exception {
        // User "10002" starts with 300 coins, which the check-in total below builds on.
        Backend.logIn(server, "10002", "tok-bob-0002", "salt-bob");
        final Activity page = open("lanvarix://task/center");
        final ViewGroup newbie = page.findViewById(R.id.new_task_container);
        final ViewGroup daily = page.findViewById(R.id.task_container);
        // Both containers are filled from the reply; three newcomer rows and two daily rows mean
        // the whole task list is in.
        await(new Condition() {
            @Override
            public boolean met() {
                return newbie.getChildCount() == 3 && daily.getChildCount() == 2;
            }
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.new_task_card).getVisibility());
        assertEquals("First check-in | +20 coins | 0/1 | Check in", row(newbie, 0));
        assertEquals("First cash-out | +¥0.3 | 0/1 | Cash out", row(newbie, 1));
        assertEquals("Invite a friend | +100 coins | 0/1 | Invite", row(newbie, 2));
        assertEquals("Daily check-in | +10 coins | 0/1 | Check in", row(daily, 0));
        assertEquals("Share a post | +15 coins | 0/3 | Share", row(daily, 1));

        // Check-in: the row is finished, the coins are credited and the dialog shows the award.
        daily.getChildAt(0).findViewById(R.id.button).performClick();
        // The wait needs a showing dialog that has a result view, so an unrelated dialog does not
        // end it early.
        await(new Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.result) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Checked in: +10 coins\n1 days in a row", text(dialog.getWindow().getDecorView(), R.id.result));
        assertEquals("Daily check-in | +10 coins | 1/1 | Finished (off)", row(daily, 0));
        // 310 is the starting 300 coins plus the 10 from the check-in.
        assertEquals(310, server.store().users.get("10002").coin);
        // click idles the looper, so the dismissal has run before isShowing is read.
        click(dialog.findViewById(R.id.confirm_button));
        assertFalse(dialog.isShowing());

        // A second check-in the same day is refused with the stand-in's message.
        newbie.getChildAt(0).findViewById(R.id.button).performClick();
        awaitToast("You have already checked in today");
        // The refusal leaves the balance at 310.
        assertEquals(310, server.store().users.get("10002").coin);

        // Share goes to discovery, cash-out to the cash-out page, invite opens the share dialog.
        daily.getChildAt(1).findViewById(R.id.button).performClick();
        // getNextStartedActivity takes the started intents in order, so each assertion uses the
        // intent that its own tap started.
        assertEquals("lanvarix://home/discovery", shadowOf(page).getNextStartedActivity().getDataString());
        newbie.getChildAt(1).findViewById(R.id.button).performClick();
        Intent cashout = shadowOf(page).getNextStartedActivity();
        assertEquals("lanvarix://wallet/cashout", cashout.getDataString());
        // The package manager resolves the cash-out link to PageActivity, the host that the second
        // test opens it in.
        assertEquals(PageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(cashout, 0).activityInfo.name);
        // Kept in a final so the Condition can tell the new dialog apart from the check-in dialog,
        // which may still be the latest one.
        final Dialog checkinDialog = dialog;
        newbie.getChildAt(2).findViewById(R.id.button).performClick();
        await(new Condition() {
            @Override
            public boolean met() {
                // The progress dialog shows first; the share panel follows the stand-in's answer.
                return ShadowDialog.getLatestDialog() != checkinDialog && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin) != null;
            }
        });
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin));
    }

    private static Object loadedUser(Activity page) {
        // Reads the private field "user" of the fragment in frame_container by reflection; it is
        // null until the page has loaded its user. Reflection errors become IllegalStateException
        // so the test fails at once.
        try {
            Object fragment = ((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager()
                    .findFragmentById(R.id.frame_container);
            java.lang.reflect.Field user = fragment.getClass().getDeclaredField("user");
            user.setAccessible(true);
            return user.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void cashOutIgnoresRepliesAfterThePageClosesAndReportsAFailedSubmit() throws Exception {
        Backend.logIn(server, "10001", "tok-alice-0001", "salt-alice");
        // The page is closed before its replies come: the stand-in answers only once its store is free.
        Waits.awaitRequest("the reading-days reply", "serial/read/info", () -> {
            synchronized (server.store()) {
                ActivityController<?> closed = open(new Intent(Intent.ACTION_VIEW, Uri.parse("lanvarix://wallet/cashout")));
                // The destroyed controller is taken out of the list so tearDown does not destroy
                // it a second time.
                controllers.remove(closed);
                closed.pause().stop().destroy();
            }
        });

        // A second page opened after the first was destroyed has to load normally and show the
        // bound state.
        final Activity alice = open("lanvarix://wallet/cashout");
        await(new Condition() {
            @Override
            public boolean met() {
                return "Bound".equals(text(alice.getWindow().getDecorView(), R.id.bind_button));
            }
        });
        // Nothing listens on port 1, so the submit fails to connect.
        System.setProperty(BaseApplication.BACKEND_PROPERTY, "http://127.0.0.1:1");
        click(alice.findViewById(R.id.cashout_button));
        awaitToast(alice.getString(R.string.toast_network_error));
        System.setProperty(BaseApplication.BACKEND_PROPERTY, server.baseUrl());
    }

    @Test
    public void cashOutIsRefusedWithoutAlipayAndAppliedWithItThenShownInTheRecords() throws Exception {
        // Bob has 300 coins and no Alipay account: the stand-in refuses, binding is not authorised.
        Backend.logIn(server, "10002", "tok-bob-0002", "salt-bob");
        // The next page is opened after the login, so it loads as user "10002".
        final Activity bob = open("lanvarix://wallet/cashout");
        await(new Condition() {
            @Override
            public boolean met() {
                // "Bind now" is also the layout's text: the page reacts to the bind tap only once
                // the user is loaded.
                return "300".equals(text(bob.getWindow().getDecorView(), R.id.bubble_count))
                        && "Bind now".equals(text(bob.getWindow().getDecorView(), R.id.bind_button))
                        && loadedUser(bob) != null;
            }
        });
        // 300 coins show as ≈ ¥3.00; later a ¥1 cash-out takes 100 coins (1234 to 1134), so the
        // two agree at 100 coins per yuan.
        assertEquals("≈ ¥3.00", text(bob.getWindow().getDecorView(), R.id.bubble_money));
        // The first amount is selected when the page opens, so the first submit uses it.
        assertTrue(bob.findViewById(R.id.cashout_grid_1).isSelected());
        click(bob.findViewById(R.id.cashout_button));
        awaitToast("Please bind an Alipay account first");
        click(bob.findViewById(R.id.bind_button));
        awaitToast("Alipay binding failed");
        // Neither refusal changes the store: the balance stays at 300 and no cash-out is recorded.
        assertEquals(300, server.store().users.get("10002").coin);
        assertTrue(server.store().cashouts.isEmpty());

        // Alice (1234 coins) has Alipay bound: 20 is above her balance, 1 is applied for.
        Backend.logIn(server, "10001", "tok-alice-0001", "salt-alice");
        final Activity alice = open("lanvarix://wallet/cashout");
        await(new Condition() {
            @Override
            public boolean met() {
                return "Bound".equals(text(alice.getWindow().getDecorView(), R.id.bind_button));
            }
        });
        assertFalse(alice.findViewById(R.id.bind_button).isSelected());
        click(alice.findViewById(R.id.cashout_grid_4));
        // Choosing the fourth amount clears the first, so only one amount is selected at a time.
        assertFalse(alice.findViewById(R.id.cashout_grid_1).isSelected());
        click(alice.findViewById(R.id.cashout_button));
        awaitToast("Your balance is not enough for this cash-out");
        // The refused amount leaves the success panel hidden.
        assertEquals(View.GONE, alice.findViewById(R.id.success_panel).getVisibility());

        click(alice.findViewById(R.id.cashout_grid_1));
        click(alice.findViewById(R.id.cashout_button));
        await(new Condition() {
            @Override
            public boolean met() {
                return alice.findViewById(R.id.success_panel).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, alice.findViewById(R.id.top_bg).getVisibility());
        // Only the start of the text is checked, since the rest of the amount line is not part of
        // this test.
        assertTrue(text(alice.getWindow().getDecorView(), R.id.cashout_amount).startsWith("¥1 "));
        // 1234 coins minus the 100 that ¥1 takes leaves 1134, and exactly one cash-out is stored.
        assertEquals(1134, server.store().users.get("10001").coin);
        assertEquals(1, server.store().cashouts.size());

        click(alice.findViewById(R.id.record_button));
        // The records button starts a list link, resolved below to ListActivity, not PageActivity.
        Intent records = shadowOf(alice).getNextStartedActivity();
        assertEquals("lanvarix://list/cashout_record", records.getDataString());
        assertEquals(ListActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(records, 0).activityInfo.name);

        // The application shows in the records, newest first, under review.
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class, records).setup();
        controllers.add(list);
        final ListActivity recordsPage = list.get();
        assertEquals("Cash-out records", text(recordsPage.getWindow().getDecorView(), R.id.toolbar_title));
        final RecyclerView recycler = recordsPage.findViewById(R.id.recylcler_view);
        await(new Condition() {
            @Override
            public boolean met() {
                View decor = recordsPage.getWindow().getDecorView();
                // RecyclerView only creates rows during layout, so each poll measures and lays out
                // the decor at a fixed 480×800 until a record row with rmb_count exists.
                decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 480, 800);
                return recycler.findViewById(R.id.rmb_count) != null;
            }
        });
        // The newest record is the first child, so the new cash-out is read there.
        View record = recycler.getChildAt(0);
        assertEquals("Cash-out to Alipay (Alice A.)", text(record, R.id.title));
        assertEquals("¥1", text(record, R.id.rmb_count));
        assertEquals("Under review", text(record, R.id.state));
        assertEquals("Applied: just now", text(record, R.id.apply_time));
    }
}
