/*
 * Drives MainActivity's home screen in Robolectric against an in-process backend, finds the card
 * of post 1001 and exercises each share target from its share panel. The helpers build on each
 * other: home opens and records the activity, and feed waits for the RecyclerView holding the
 * card. card scrolls to the card and lays it out, and openSharePanel taps share and waits for a
 * new dialog. Every controller is kept so the await wrapper can lay out all screens on each poll
 * and tearDown can close them. The share manager singleton and the ContentCache share fields are
 * reset around each test because they outlive it.
 */
package com.alronor.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.activity.MainActivity;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.fragment.HomeFeedFragment;
import com.alronor.android.fragment.IndexTabFragment;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Screens;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Waits;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvarix.android.R;
import com.lanvarix.android.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a post from its feed card on the home tab, as a logged-in user: the share panel, the
 * request handed to WeChat and the WeChat app's answer through WXEntryActivity (toast, the share
 * reported to the stand-in, the card's count), the QR code of the link, and the Weibo and QQ
 * clients' answers coming back through the home activity's results.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The id of the post whose card is shared; position and link both depend on it.
     */
    private static final long POST = 1001;

    private BackendServer server;
    /**
     * Activities in the order they were opened, including WXEntryActivity; tearDown walks the list
     * backwards.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Reset before anything is clicked, since an earlier test may have left ButterKnife's
        // debounce flag off.
        Clicks.enable();
        server = Backend.start();
        // Cleared before the login so that no instance holding an earlier test's application is
        // used.
        resetShareManager();
        // Logs in user 10001 without a nickname; link() relies on this id as originUid.
        Backend.logIn("10001", "tok-alice-0001", "salt-alice");
    }

    @After
    public void tearDown() throws Exception {
        // Closed newest first, so an activity opened on top of another goes before the one beneath
        // it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        // These share fields are static and would otherwise carry the last share into the next
        // test.
        ContentCache.setShareSource(0);
        ContentCache.setSharedFeedId(null);
        resetShareManager();
        Backend.stop(server);
    }

    /** ShareManager is a process-wide singleton holding the previous test's application. */
    private static void resetShareManager() throws Exception {
        Field instance = ShareManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver argument is null.
        instance.set(null, null);
    }

    /** The WeChat app on the device, signed as the SDK expects it. */
    private static void installWeChat() throws Exception {
        // Uses the SDK's own expected signature value, so the registered package matches what the
        // SDK checks for.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        // Registering the package with the shadow package manager makes WeChat appear installed
        // for the rest of this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * Hands the condition to Waits.await, but first lays out every open activity on each check, so
     * views that were just scrolled to or added have positions and view holders.
     */
    private void await(String what, final Condition condition) throws InterruptedException {
        Waits.await(what, new Condition() {
            @Override
            public boolean met() {
                for (ActivityController<?> controller : controllers) {
                    Waits.layout(controller.get());
                }
                return condition.met();
            }
        });
    }

    private static void click(View view) {
        // Fails if the view has no click listener; idling afterwards runs whatever the click
        // posted to the main looper.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity home() {
        // Opened with a VIEW intent for the home index link, brought up to resumed, and recorded
        // for layout and teardown.
        ActivityController<MainActivity> controller = Screens.open(MainActivity.class, "lanvarix://home/index");
        controllers.add(controller);
        return controller.get();
    }

    /** The home feed's list once the post's card is in it. */
    private RecyclerView feed(final MainActivity home) throws InterruptedException {
        // A one-element array lets the anonymous Condition hand the found list back.
        final RecyclerView[] list = new RecyclerView[1];
        await("the card", new Condition() {
            @Override
            public boolean met() {
                // Searches each IndexTabFragment that has a view, then its HomeFeedFragment child
                // pages, and accepts the first page whose list already holds the post.
                for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
                    if (tab instanceof IndexTabFragment && tab.getView() != null) {
                        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                            if (page instanceof HomeFeedFragment && ((HomeFeedFragment) page).recyclerView != null
                                    && position(((HomeFeedFragment) page).recyclerView) >= 0) {
                                list[0] = ((HomeFeedFragment) page).recyclerView;
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
        return list[0];
    }

    @SuppressWarnings("unchecked")
    private static int position(RecyclerView list) {
        // Scans only the data items, then adds the header count to get the adapter position. With
        // one header and the post as data item 2, the result is 3. A missing adapter or a missing
        // post gives -1.
        TemplateAdapter<UgcFeedBean> adapter = (TemplateAdapter<UgcFeedBean>) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getDataCount(); i++) {
            if (adapter.getItem(i).getContent().id == POST) {
                return i + adapter.getHeaderCount();
            }
        }
        return -1;
    }

    private View card(RecyclerView list) {
        int position = position(list);
        // Scrolling and then laying out every screen makes the view holder exist;
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        list.scrollToPosition(position);
        for (ActivityController<?> controller : controllers) {
            Waits.layout(controller.get());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the card's share button; the panel opens once the cover is loaded as the thumbnail. */
    private Dialog openSharePanel(View card) throws InterruptedException {
        // Remembering the dialog shown before the tap lets the wait tell the new panel from an
        // earlier one, such as a previous panel or the QR dialog.
        final Dialog before = ShadowDialog.getLatestDialog();
        click(card.findViewById(R.id.share_button));
        await("the share panel", new Condition() {
            @Override
            public boolean met() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest != before && latest.isShowing()
                        && latest.findViewById(R.id.share_weixin) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private String link() {
        // Must equal what every share target receives: the server's article page with the post id
        // and 10001 as originUid.
        return server.baseUrl() + "/h5/article.html?id=" + POST + "&originUid=10001";
    }

    /** The WeChat app's answer to a share, in the SDK's intent format, as it starts WXEntryActivity. */
    private static Intent weChatShareAnswer(int errCode, String transaction) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // The transaction is copied from the sent request so the answer refers to that share.
        resp.transaction = transaction;
        return Screens.weChatAnswer(resp);
    }

    @Test
    public void shareACardToWeChatReportsAndCountsIt() throws Exception {
        // Installed first, so the WeChat entry of the panel sends its request to that package.
        installWeChat();
        MainActivity home = home();
        RecyclerView list = feed(home);
        // The card's count view is kept, so the later checks see the same view updated in place.
        final TextView count = card(list).findViewById(R.id.share_count);
        assertEquals(View.GONE, count.getVisibility());

        Dialog panel = openSharePanel(card(list));
        click(panel.findViewById(R.id.share_weixin));
        assertTrue(!panel.isShowing());

        // the request the WeChat app receives
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, sent.getComponent().getPackageName());
        // Rebuilds the request from the extras the SDK put on the intent.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Morning run along the lake, 10 km done", req.message.title);
        assertEquals("Morning run along the lake, 10 km done", req.message.description);
        assertEquals(link(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // the thumbnail is the post's cover, small enough for WeChat
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32 * 1024);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // The cover, named 640x480 in the QQ check, scaled to 150 wide is 112.5 high, rounded to
        // 113.
        assertEquals(150, thumb.getWidth());
        assertEquals(113, thumb.getHeight());

        // WeChat answers: shared
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class,
                weChatShareAnswer(0, req.transaction)).setup();
        controllers.add(entry);
        assertTrue(entry.get().isFinishing());
        assertEquals(home.getString(R.string.toast_share_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        await("the share report", new Condition() {
            @Override
            public boolean met() {
                // The server's post record counts shares; one means exactly one report arrived.
                return server.store().posts.get(POST).shareCount == 1;
            }
        });
    }

    @Test
    public void qrCodeWeiboAndQqFromACard() throws Exception {
        // WeChat is not installed here; only the QR, Weibo and QQ targets are used.
        final MainActivity home = home();
        RecyclerView list = feed(home);

        // the QR code of the link, decodable
        click(openSharePanel(card(list)).findViewById(R.id.share_qrcode));
        Dialog qrDialog = ShadowDialog.getLatestDialog();
        assertTrue(qrDialog.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) qrDialog.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // ZXing reads the QR image from ARGB pixels, so the bitmap is copied into an int array row
        // by row.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // Decoding shows the drawn image is a readable QR code of the same link the other targets
        // get.
        assertEquals(link(), new QRCodeReader().decode(image).getText());
        click(qrDialog.findViewById(R.id.cancel_button));
        assertTrue(!qrDialog.isShowing());

        // Weibo: the client gets the text, its answer comes back through the home activity's result
        click(openSharePanel(card(list)).findViewById(R.id.share_weibo));
        ShadowActivity shadow = shadowOf(home);
        // Weibo is started for a result from the home activity, so its answer is fed back through
        // receiveResult on the same shadow.
        ShadowActivity.IntentForResult weibo = shadow.getNextStartedActivityForResult();
        assertEquals(WbShareHandler.WEIBO_PACKAGE, weibo.intent.getPackage());
        assertEquals("Morning run along the lake, 10 km done " + link(),
                weibo.intent.getStringExtra(WbShareHandler.EXTRA_TEXT));
        // Toasts are reset so the next check sees only the toast caused by this answer.
        ShadowToast.reset();
        shadow.receiveResult(weibo.intent, Activity.RESULT_OK,
                new Intent().putExtra(WbShareHandler.EXTRA_ERRCODE, 0));
        assertEquals(home.getString(R.string.toast_share_success), ShadowToast.getTextOfLatestToast());

        // QQ: the client gets the post, its refusal comes back the same way
        click(openSharePanel(card(list)).findViewById(R.id.share_qq));
        ShadowActivity.IntentForResult qq = shadow.getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, qq.intent.getPackage());
        assertEquals(Tencent.REQUEST_QQ_SHARE, qq.requestCode);
        assertEquals(link(), qq.intent.getStringExtra("targetUrl"));
        // The image URL points at the server's media path for the post.
        assertEquals(server.baseUrl() + "/media/img/p1001a_640x480.png", qq.intent.getStringExtra("imageUrl"));
        ShadowToast.reset();
        shadow.receiveResult(qq.intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_ERROR_CODE, -1).putExtra(Tencent.KEY_ERROR_MSG, "refused"));
        assertEquals(home.getString(R.string.toast_share_failed), ShadowToast.getTextOfLatestToast());

        // the Weibo share was reported once
        await("the share report", new Condition() {
            @Override
            public boolean met() {
                return server.store().posts.get(POST).shareCount == 1;
            }
        });
    }
}
