/*
 * Opens the settings, account, about and feedback screens from their URIs, first checking that
 * Screens.host routes each URI to the expected activity class. Every controller is kept so
 * tearDown can destroy it before the server stops. Tests log in as needed, click views and idle
 * the main looper, then wait with await for work that depends on the server. Outcomes are checked
 * on started intents, dialogs, toasts, app preferences, the cache folder and the server's store.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.activity.FeedbackActivity;
import com.alronor.android.activity.PageActivity;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.util.FileUtils;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings (lanvarix://setting/main, /account, /about) and feedback (lanvarix://feedback), each
 * started through its URI as the me tab starts it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    private BackendServer server;
    /**
     * Destroyed in start order in tearDown.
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
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    /**
     * Fails before building anything if the URI would be hosted by another activity class.
     */
    private <T extends Activity> T open(Class<T> type, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        assertEquals(type.getName(), Screens.host(intent));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click so handlers posted by the click have run before the
     * test checks anything.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsPages() throws Exception {
        PageActivity about = open(PageActivity.class, "lanvarix://setting/about");

        assertEquals("About", text(about, R.id.toolbar_title));
        assertEquals("Version 1.0", text(about, R.id.version));

        click(about, R.id.privacy_statement_panel);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals("web", web.getData().getHost());
        // The target address travels URL-encoded in the "url" query parameter, so it is decoded
        // before comparing.
        assertEquals("https://www.app.example/h5/privacy_statement.html",
                URLDecoder.decode(web.getData().getQueryParameter("url"), "UTF-8"));
        // The web intent must resolve to PageActivity through the package manager.
        assertEquals(PageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(web, 0).activityInfo.name);
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
        // Logged in before opening the settings page.
        Backend.logIn(server, "10001", "tok-alice-0001", "salt-alice");
        File cacheDir = new File(FileUtils.getCacheDir());
        // Passes whether the folder was just created or already existed.
        assertTrue(cacheDir.mkdirs() || cacheDir.isDirectory());
        FileOutputStream out = new FileOutputStream(new File(cacheDir, "cached.bin"));
        // 2,048 bytes give the folder a nonzero size for the title to show.
        out.write(new byte[2048]);
        out.close();

        final PageActivity setting = open(PageActivity.class, "lanvarix://setting/main");
        final TextView title = (TextView) setting.findViewById(R.id.clear_cache_title);
        assertTrue(title.isEnabled());
        // The expected title uses the same size calculation and formatting as the page.
        assertEquals(setting.getString(R.string.clear_cache_format,
                FileUtils.formatSize(FileUtils.calculateSize(cacheDir.getPath()))), title.getText().toString());

        click(setting, R.id.clear_cache_panel);
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the clearing.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Condition() {
            @Override
            public boolean met() {
                // The title turning disabled is taken as the end of the clearing, which runs
                // asynchronously.
                return !title.isEnabled();
            }
        });

        // The folder itself is removed, not only its contents.
        assertFalse(cacheDir.exists());
        assertEquals("Clear cache", title.getText().toString());
    }

    @Test
    public void settingsOpenTheirPagesAndLogoutClearsTheSession() throws Exception {
        Backend.logIn(server, "10001", "tok-alice-0001", "salt-alice");
        PageActivity setting = open(PageActivity.class, "lanvarix://setting/main");
        assertEquals("Settings", text(setting, R.id.toolbar_title));

        click(setting, R.id.profile_panel);
        Intent profile = shadowOf(setting).getNextStartedActivity();
        assertEquals("lanvarix://user_guide/create_basic", profile.getDataString());
        assertEquals("10001", ((UserProfileBean) profile.getSerializableExtra("extra_user_profile")).user.id);
        click(setting, R.id.account_panel);
        assertEquals("lanvarix://setting/account", shadowOf(setting).getNextStartedActivity().getDataString());
        click(setting, R.id.feedback_panel);
        assertEquals("lanvarix://feedback", shadowOf(setting).getNextStartedActivity().getDataString());

        // The logout entry, under its id as it stands.
        click(setting, R.id.quite_acount);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.title_quit_account),
                ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // Confirming logs out on the main thread; the idle lets the page finish and start the
        // login screen.
        confirm.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppPreferences.isLoggedIn());
        assertTrue(setting.isFinishing());
        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals("lanvarix://login", login.getDataString());
        // The login screen is started with extra_code set to 1.
        assertEquals(1, login.getIntExtra("extra_code", 0));
    }

    @Test
    public void accountUnbindsAlipayAndABindWithoutAlipayFails() throws Exception {
        Backend.logIn(server, "10001", "tok-alice-0001", "salt-alice");
        final PageActivity account = open(PageActivity.class, "lanvarix://setting/account");
        // The binding status comes from the server, so it reads "Bound" only once loaded.
        await(new Condition() {
            @Override
            public boolean met() {
                return "Bound".equals(text(account, R.id.bind_status));
            }
        });

        click(account, R.id.alipay_panel);
        // Confirms unbinding in the alert the panel shows while bound.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Condition() {
            @Override
            public boolean met() {
                return "Not bound".equals(text(account, R.id.bind_status));
            }
        });
        // After unbinding the server's store holds an empty uid for user 10001.
        assertEquals("", server.store().users.get("10001").alipayUid);

        // Unbound now: binding goes through Alipay, which never authorises on this host.
        click(account, R.id.alipay_panel);
        // With nothing bound, the same panel starts binding instead; it ends in the failure toast
        // and leaves both the store and the status unchanged.
        await(new Condition() {
            @Override
            public boolean met() {
                return "Alipay binding failed".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("", server.store().users.get("10001").alipayUid);
        assertEquals("Not bound", text(account, R.id.bind_status));
    }

    @Test
    public void feedbackTextReachesTheBackend() throws Exception {
        Backend.logIn(server, "10002", "tok-bob-0002", "salt-bob");
        final FeedbackActivity feedback = open(FeedbackActivity.class, "lanvarix://feedback");
        final EditText input = (EditText) feedback.findViewById(R.id.comment);
        // The input's hint is loaded from the server's config, so the page is ready once it
        // matches.
        await(new Condition() {
            @Override
            public boolean met() {
                return input.getHint() != null
                        && server.store().config.feedbackHint.equals(input.getHint().toString());
            }
        });
        MenuItem submit = shadowOf(feedback).getOptionsMenu().findItem(R.id.submit);
        // Submit is disabled while the input is empty and enabled once text is entered.
        assertFalse(submit.isEnabled());

        input.setText("The video tab stutters");
        assertTrue(submit.isEnabled());
        // The menu item is handed straight to onOptionsItemSelected, as a tap on it would.
        feedback.onOptionsItemSelected(submit);
        await(new Condition() {
            @Override
            public boolean met() {
                return feedback.isFinishing();
            }
        });

        // The text is stored as the content of the first feedback entry.
        assertEquals("The video tab stutters", server.store().feedbacks.get(0).get("content"));
        assertEquals("Submitted, thank you", ShadowToast.getTextOfLatestToast());
    }
}
