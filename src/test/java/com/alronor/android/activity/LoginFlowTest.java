/*
 * Drives the login screens end to end under Robolectric, against a BackendServer started fresh for
 * each test. Each test opens LoginActivity, then follows every page it starts for a result: it
 * resolves that page's intent, starts PageActivity itself, fills in fields and waits with await
 * until the backend or the activity reaches the expected state. Results are handed back by hand
 * with receiveResult, so a child page must have finished with RESULT_OK before its parent is given
 * that result. Every activity started is kept for tearDown. A PageEvents subscriber counts
 * UpdatePageUrlEvent posts between setUp and tearDown.
 */
package com.alronor.android.activity;

import static com.alronor.android.testing.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.bean.WeixinLoginBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.lanvarix.android.R;
import com.lanvarix.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Login from lanvarix://login, as a user does it: by phone with the stand-in's SMS code, as a new
 * phone user through the basic profile, and by WeChat (the WeChat app's answer delivered to
 * WXEntryActivity in the SDK's own intent format) with and without an account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Started in setUp and stopped in tearDown; tests read its store for the SMS code that was
     * sent and for what a login or profile upload wrote.
     */
    private BackendServer server;
    /**
     * Every activity built by start, in start order, so tearDown can pause, stop and destroy each
     * one even after a failed assertion.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Registered on the default EventBus for the whole test; the successful flows expect exactly
     * one UpdatePageUrlEvent by their end.
     */
    private final PageEvents pageEvents = new PageEvents();

    public static class PageEvents {
        int count;

        @Subscribe
        public void onEvent(UpdatePageUrlEvent event) {
            count++;
        }
    }

    /** The device's gallery: one picture, whose file path it gives as the DATA column. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test must set it
         * before registering the provider, since query dereferences it.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Whatever the uri, projection or selection, answers one row holding only the DATA
            // column, so any lookup of the picked image's path gets the file written by writePng.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a real 60 by 60 PNG so code that decodes or uploads the file finds valid image data;
     * mkdirs first so a target in a directory that does not exist yet can still be written.
     */
    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3B7BD4);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
        EventBus.getDefault().register(pageEvents);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(pageEvents);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    /**
     * Runs the activity through create, start and resume via setup, records the controller for
     * tearDown and returns the live instance.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Opens the login the way a deep link does, with ACTION_VIEW and the URI as data.
     */
    private LoginActivity startLogin() {
        return start(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lanvarix://login")));
    }

    /** The page an activity opened for a result, started the way the system resolves its URI. */
    private PageActivity openPage(ShadowActivity.IntentForResult opened, String uri) {
        // Fails unless an intent was recorded, it carries the expected URI and the manifest routes
        // it to PageActivity. It then starts PageActivity with a copy, leaving the recorded intent
        // as it was for the later receiveResult.
        assertNotNull(opened);
        assertEquals(uri, opened.intent.getDataString());
        assertEquals(PageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(opened.intent, 0).activityInfo.name);
        return start(PageActivity.class, new Intent(opened.intent));
    }

    /**
     * Fails if the view has no click listener; idling the main looper then runs whatever the click
     * posted before the test looks.
     */
    private void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Asks for a code for the number shown, then types the code the stand-in "sent". */
    private void enterPhoneAndCode(Activity page, final String mobile) throws InterruptedException {
        ((EditText) page.findViewById(R.id.phone)).setText(mobile);
        final TextView codeButton = page.findViewById(R.id.code_button);
        click(codeButton);
        // Waits for two things: the backend must have stored a code for this number, and the
        // button must have gone disabled. Together they show the request came back and the
        // countdown started.
        await(new Condition() {
            @Override
            public boolean met() {
                return server.store().lastSmsCode(mobile) != null && !codeButton.isEnabled();
            }
        });
        // Right after sending, the countdown label must show its first value, 60, through the
        // code_countdown_format string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.code_countdown_format, 60),
                codeButton.getText().toString());
        ((EditText) page.findViewById(R.id.code)).setText(server.store().lastSmsCode(mobile));
    }

    /**
     * Waits until finish() was called, after which the result the page set can be read through its
     * shadow.
     */
    private void awaitFinished(final Activity activity) throws InterruptedException {
        await(new Condition() {
            @Override
            public boolean met() {
                return activity.isFinishing();
            }
        });
    }

    /** The intent the WeChat app sends back after the user allowed the login. */
    private Intent weChatAuthAnswer(String code) {
        // Builds a successful SendAuth response, with errCode 0 and the given code, which Screens
        // then wraps into the intent format WXEntryActivity receives.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "lanvarix_app";
        return Screens.weChatAnswer(resp);
    }

    private void deliverWeChatAnswer(String code) {
        // WXEntryActivity must handle the answer during setup and finish at once, rather than
        // staying on screen.
        WXEntryActivity entry = start(WXEntryActivity.class, weChatAuthAnswer(code));
        assertTrue(entry.isFinishing());
    }

    /**
     * Depth-first, pre-order walk that appends the view and all its descendants to out, then
     * returns out.
     */
    private static List<View> descendants(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                descendants(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Collects the dialog's NumberPicker wheels in tree order, so index 0 is the first wheel in
     * the layout.
     */
    private static List<NumberPicker> wheels(Dialog dialog) {
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : descendants(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
        }
        return wheels;
    }

    /**
     * Clicks the first TextView whose text equals text exactly and runs the posted work; fails the
     * test if none matches, so a missed button cannot leave the dialog open unnoticed.
     */
    private static void clickText(Dialog dialog, String text) {
        for (View v : descendants(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void phoneLoginWithTheSmsCodeLogsIn() throws Exception {
        // The phone button opens the phone_register page for a result with request code 2. Both
        // validation toasts are checked before a real login.
        LoginActivity login = startLogin();
        click(login.findViewById(R.id.phone_login_button));
        ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(2, opened.requestCode);
        PageActivity page = openPage(opened, "lanvarix://user/phone_register");

        // Next with nothing entered must stop at the empty phone check.
        click(page.findViewById(R.id.next_button));
        assertEquals(string(R.string.phone_empty), ShadowToast.getTextOfLatestToast());
        enterPhoneAndCode(page, "13800000002");
        ((EditText) page.findViewById(R.id.code)).setText("");
        // With a real code sent but the code field cleared, the phone check passes, so only the
        // empty code check can stop this click.
        click(page.findViewById(R.id.next_button));
        assertEquals(string(R.string.code_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.code)).setText(server.store().lastSmsCode("13800000002"));
        click(page.findViewById(R.id.next_button));
        // After the login reply the page finishes with RESULT_OK, and the preferences hold the
        // session of user 10002, the account behind 13800000002.
        awaitFinished(page);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(AppPreferences.isLoggedIn());
        assertEquals("10002", AppPreferences.getUserProfile().user.id);

        // LoginActivity must be finishing only once the page's result is handed back; the event
        // count is checked after the whole flow.
        shadowOf(login).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(1, pageEvents.count);
    }

    @Test
    public void newPhoneUserCreatesTheBasicProfile() throws Exception {
        // A number the backend has no account for leads from the phone page to the create_basic
        // page instead of finishing it. The new user's id is taken from the UserProfileBean extra.
        LoginActivity login = startLogin();
        click(login.findViewById(R.id.phone_login_button));
        ShadowActivity.IntentForResult phoneOpened = shadowOf(login).getNextStartedActivityForResult();
        PageActivity phonePage = openPage(phoneOpened, "lanvarix://user/phone_register");
        enterPhoneAndCode(phonePage, "13900000001");
        click(phonePage.findViewById(R.id.next_button));
        final ShadowActivity phoneShadow = shadowOf(phonePage);
        // The phone page starts the profile page only after the reply arrives, so this polls with
        // peek, which leaves the intent queued for the get that follows.
        await(new Condition() {
            @Override
            public boolean met() {
                return phoneShadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult profileOpened = phoneShadow.getNextStartedActivityForResult();
        String userId = ((UserProfileBean) profileOpened.intent.getSerializableExtra("extra_user_profile")).user.id;
        PageActivity profilePage = openPage(profileOpened, "lanvarix://user_guide/create_basic");

        // The avatar: picked from the gallery, cropped by the crop app into the file it was given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The gallery file must exist before the provider is registered and queried.
        GalleryProvider.picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        writePng(GalleryProvider.picture);
        // Registering GalleryProvider under the MediaStore authority makes the content URI built
        // from EXTERNAL_CONTENT_URI resolve through it.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        click(profilePage.findViewById(R.id.avatar_panel));
        ShadowActivity.IntentForResult pick = shadowOf(profilePage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the ACTION_PICK as a gallery would; the page must then start the crop activity
        // for a result, with a content URI as its data.
        shadowOf(profilePage).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        ShadowActivity.IntentForResult crop = shadowOf(profilePage).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content", crop.intent.getData().getScheme());
        // The output extra is read as a Uri and its path used as a file, which must hold a PNG
        // before success is reported.
        writePng(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
        shadowOf(profilePage).receiveResult(crop.intent, Activity.RESULT_OK, null);

        ((EditText) profilePage.findViewById(R.id.nick)).setText("Erin");
        // With only the nickname and avatar set, finish must stop at the gender check.
        click(profilePage.findViewById(R.id.finish_button));
        assertEquals(string(R.string.gender_empty), ShadowToast.getTextOfLatestToast());

        click(profilePage.findViewById(R.id.gender_line));
        // Choosing male must show the male label here, and it is later stored on the server as sex
        // 1.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.male_button));
        assertEquals(string(R.string.male), ((TextView) profilePage.findViewById(R.id.gender_text)).getText().toString());

        click(profilePage.findViewById(R.id.birthday_line));
        Dialog datePicker = ShadowDialog.getLatestDialog();
        // Only the first wheel, the year, is moved; the expected birth date 1990-01-01 shows the
        // other wheels keep their initial values.
        wheels(datePicker).get(0).setValue(1990);
        clickText(datePicker, string(R.string.done));

        click(profilePage.findViewById(R.id.city_line));
        Dialog cityPicker = ShadowDialog.getLatestDialog();
        NumberPicker provinceWheel = wheels(cityPicker).get(0);
        // setValue does not fire the change listener, so it is called by hand. The province change
        // runs first so the second wheel is refilled for that province before it is moved to 1.
        provinceWheel.setValue(2);
        shadowOf(provinceWheel).getOnValueChangeListener().onValueChange(provinceWheel, 0, 2);
        wheels(cityPicker).get(1).setValue(1);
        shadowOf(wheels(cityPicker).get(1)).getOnValueChangeListener().onValueChange(wheels(cityPicker).get(1), 0, 1);
        clickText(cityPicker, "确定");
        assertEquals("广东 深圳 福田区", ((EditText) profilePage.findViewById(R.id.city)).getText().toString());

        click(profilePage.findViewById(R.id.finish_button));
        awaitFinished(profilePage);
        assertEquals(Activity.RESULT_OK, shadowOf(profilePage).getResultCode());
        // The server must hold what was entered, status 0, and an image URL under the server's
        // /media/up/ path; the assertion message prints the URL on failure.
        Store.User user = server.store().users.get(userId);
        assertEquals("Erin", user.nickname);
        assertEquals(1, user.sex);
        assertEquals("1990-01-01", user.birth);
        assertEquals("广东 深圳 福田区", user.city);
        assertEquals(0, user.status);
        assertTrue(user.imageUrl, user.imageUrl.startsWith(server.baseUrl() + "/media/up/"));
        assertEquals("Erin", AppPreferences.getUserProfile().user.nickname);
        assertEquals("广东 深圳 福田区", AppPreferences.getUserProfile().user.city);

        // Returning RESULT_OK from the profile page must finish the phone page with RESULT_OK too.
        phoneShadow.receiveResult(profileOpened.intent, Activity.RESULT_OK, null);
        assertTrue(phonePage.isFinishing());
        assertEquals(Activity.RESULT_OK, phoneShadow.getResultCode());
    }

    @Test
    public void weChatCodeOfAnAccountLogsIn() throws Exception {
        // Clicking the WeChat button alone must not end the login. The delivered code belongs to
        // the account of user 10001, and that login finishes LoginActivity.
        final LoginActivity login = startLogin();
        click(login.findViewById(R.id.wechat_login_button));
        assertFalse(login.isFinishing());

        deliverWeChatAnswer("wxcode-alice");
        awaitFinished(login);
        assertEquals("10001", AppPreferences.getUserProfile().user.id);
        assertEquals(1, pageEvents.count);
    }

    @Test
    public void weChatCodeWithoutAccountBindsAPhone() throws Exception {
        // The answer is delivered without a button click. A code with no account makes
        // LoginActivity open weixin_register for a result, with an open id of wx_ plus the code,
        // and no session stored yet.
        final LoginActivity login = startLogin();
        deliverWeChatAnswer("wxcode-newcomer");
        final ShadowActivity loginShadow = shadowOf(login);
        await(new Condition() {
            @Override
            public boolean met() {
                return loginShadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult opened = loginShadow.getNextStartedActivityForResult();
        assertEquals(2, opened.requestCode);
        WeixinLoginBean weixinLogin = (WeixinLoginBean) opened.intent.getSerializableExtra("extra_weixin_login");
        assertEquals("wx_wxcode-newcomer", weixinLogin.wxOpenId);
        assertFalse(AppPreferences.isLoggedIn());

        PageActivity page = openPage(opened, "lanvarix://user/weixin_register");
        enterPhoneAndCode(page, "13800000002");
        click(page.findViewById(R.id.next_button));
        awaitFinished(page);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("10002", AppPreferences.getUserProfile().user.id);
        // Binding puts the WeChat open id on the existing account 10002 rather than creating
        // another user.
        assertEquals("wx_wxcode-newcomer", server.store().users.get("10002").wxOpenId);

        loginShadow.receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(1, pageEvents.count);
    }
}
