/*
 * Drives the post-publishing flow in Robolectric against a local backend server, reading results
 * from the server's store or from its feed endpoint. Each test starts its activities through
 * start(), which records the controller so tearDown can destroy them newest first before the media
 * provider and the server are shut down. Pages opened for a result are not launched by the
 * framework here. openedForResult starts a copy of the recorded intent as a new activity, and
 * returnResult later feeds the finished page's result back to its opener, so the two must be
 * called in that order. Device media is made by writing PNG files under the cache directory and
 * inserting matching rows into TestMediaStoreProvider.
 */
package com.alronor.android.fragment;

import static com.alronor.android.testing.Waits.await;
import static com.alronor.android.testing.Waits.idle;
import static com.alronor.android.testing.Waits.layout;
import com.alronor.android.testing.Backend;
import com.alronor.android.testing.Waits;
import com.alronor.android.testing.Waits.Condition;
import com.alronor.android.testing.Clicks;
import com.alronor.android.testing.Png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.activity.MainActivity;
import com.alronor.android.activity.PageActivity;
import com.alronor.android.testing.TestMediaStoreProvider;
import com.alronor.android.util.AudioUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvarix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Publishing a post (lanvarix://publish/form from the home screen's publish button), with the media
 * picker (lanvarix://publish/choose), the topic chooser (lanvarix://topic/choice) and a voice clip,
 * against the backend stand-in (uploads included).
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * A fresh server for every test, started in setUp and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * Root for the media files; the last segment of each subfolder is the folder name the picker
     * lists, so "DCIM/Camera" shows as "Camera".
     */
    private File mediaDir;
    private TestMediaStoreProvider mediaStore;
    /**
     * Every controller started, in start order, so tearDown can run them backwards and destroy a
     * picker or chooser before the form that opened it; a test that destroys an activity itself
     * must also take it out of this list.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        Clicks.enable();
        server = Backend.start();
        // Registered under MediaStore.AUTHORITY so the app's content-resolver queries for images
        // and videos reach this provider.
        mediaStore = Robolectric.setupContentProvider(TestMediaStoreProvider.class, MediaStore.AUTHORITY);
        mediaDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device");

        // Logged in before any activity starts, so posts are saved as user 10001, which the
        // publish test checks as the feed item's authorId.
        Backend.logIn("10001", "tok-alice-0001", "salt-alice");
    }

    @After
    public void tearDown() {
        // Reverse order: pages opened later are torn down first.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        mediaStore.shutdown();
        Backend.stop(server);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the idle() that follows lets main-thread work
        // posted during startup run before the test reads any views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private PageActivity open(String uri) {
        return start(PageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The page a click on this activity opened for a result, started as the app starts it. */
    private PageActivity openedForResult(Activity activity, String uri) {
        // Peek rather than get: the recorded start stays queued so returnResult can consume it
        // afterwards and pair the result with the same request.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(uri, intent.getData().toString().replaceAll("\\?.*", ""));
        // A new Intent built from the recorded one, so the started page does not hold the opener's
        // recorded intent object.
        return start(PageActivity.class, new Intent(intent));
    }

    /** Hands the finished page's result back to the activity that opened it. */
    private void returnResult(Activity opener, Activity page) {
        // The page must have finished, which is when its result code and result intent have been
        // set.
        assertTrue(page.isFinishing());
        // Consumes the request that openedForResult only peeked at; receiveResult needs that exact
        // intent to find the matching request code.
        Intent request = shadowOf(opener).getNextStartedActivityForResult().intent;
        shadowOf(opener).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** A small real PNG file of the given size. */
    private File image(String folder, String name, int width, int height) throws Exception {
        // The file lands in mediaDir/folder/name, so the folder argument decides which picker
        // folder it is listed under.
        return Png.write(new File(new File(mediaDir, folder), name), width, height);
    }

    /** A row in the device's media store (seconds since the epoch, like DATE_ADDED). */
    private String addToMediaStore(Uri table, File file, long dateAdded, long durationMillis) {
        // DATE_ADDED drives the picker's newest-first order across images and videos.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // Images pass 0 and get no DURATION column, so only video rows carry a length.
        if (durationMillis > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, durationMillis);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file.getPath();
    }

    /**
     * Reads the feed as an outside client would: a form-encoded POST asking for page 0 with 10
     * items, the whole response read into memory and parsed as one JSON object.
     */
    private static JsonObject post(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write("page=0&size=10".getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Copies in 4 KB chunks until read() returns -1 at end of stream.
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        in.close();
        return new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
    }

    /**
     * extra_medias is a JSON array string; the "path" of each element is collected in array order,
     * which is the order of the picks.
     */
    private static List<String> pickedPaths(Intent result) {
        List<String> paths = new ArrayList<>();
        for (com.google.gson.JsonElement media : new JsonParser().parse(result.getStringExtra("extra_medias")).getAsJsonArray()) {
            paths.add(media.getAsJsonObject().get("path").getAsString());
        }
        return paths;
    }

    @Test
    public void pickerListsTheDeviceMediaByFolderAndHandsBackThePicksInOrder() throws Exception {
        // Dates 300, 200, 100 and 250 give the newest-first order c1, v1, c2, s1, so the video
        // sits at grid index 1.
        String c1 = addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("DCIM/Camera", "c1.png", 4, 4), 300, 0);
        String c2 = addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("DCIM/Camera", "c2.png", 4, 4), 200, 0);
        String s1 = addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("Pictures/Shots", "s1.png", 4, 4), 100, 0);
        File video = new File(new File(mediaDir, "Movies"), "v1.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        // 65,000 ms is 65 seconds, which the grid shows as "1:05".
        String v1 = addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 250, 65_000);

        PageActivity form = open("lanvarix://publish/form");
        click(form, R.id.image_button);
        PageActivity picker = openedForResult(form, "lanvarix://publish/choose");

        // Newest first, images and videos merged; the folders in first-seen order after "all" and "videos".
        assertEquals("All media (4)", text(picker, R.id.folder_name));
        GridView grid = picker.findViewById(R.id.media_container);
        assertEquals(v1, ((com.alronor.android.bean.MediaBean) grid.getAdapter().getItem(1)).path);
        assertEquals("1:05", text(grid.getChildAt(1).findViewById(R.id.duration)));
        click(picker, R.id.folder_button);
        RecyclerView folders = picker.findViewById(R.id.folder_list);
        assertEquals(View.VISIBLE, folders.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            names.add(text(folders.getChildAt(i).findViewById(R.id.title)));
        }
        // Folders after "All media" and "Videos" follow first sighting in newest-first order: c1
        // gives Camera, v1 Movies, c2 is Camera again, s1 Shots.
        assertEquals(Arrays.asList("All media (4)", "Videos (1)", "Camera (2)", "Movies (1)", "Shots (1)"), names);

        // Camera: pick c2 then c1; back to all: pick the video; c1 tapped again is unpicked and re-picked last.
        folders.getChildAt(2).performClick();
        idle();
        assertEquals("Camera (2)", text(picker, R.id.folder_name));
        assertEquals(View.GONE, folders.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // In Camera the order is c1 then c2, so child 1 (c2) is picked first and child 0 (c1)
        // second, which is why c1's badge reads "2".
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        idle();
        assertEquals("2", text(grid.getChildAt(0).findViewById(R.id.number)));
        click(picker, R.id.folder_button);
        // Back to "All media", where child 1 is the video, making three picks.
        folders.getChildAt(0).performClick();
        idle();
        grid.getChildAt(1).performClick();
        idle();
        assertEquals("Next (3)", text(picker, R.id.next_button));

        click(picker, R.id.next_button);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result keeps pick order, c2, c1, v1, not the grid's date order.
        assertEquals(Arrays.asList(c2, c1, v1), pickedPaths(shadowOf(picker).getResultIntent()));
        assertFalse(pickedPaths(shadowOf(picker).getResultIntent()).contains(s1));

        // The form's grid shows the three picks in order, then the "add" tile.
        returnResult(form, picker);
        GridView formGrid = form.findViewById(R.id.media_container);
        // Three picks plus the trailing "add" tile make four adapter items.
        assertEquals(4, formGrid.getAdapter().getCount());
        assertEquals(c2, ((com.alronor.android.bean.MediaBean) formGrid.getAdapter().getItem(0)).path);
        assertEquals("add", ((com.alronor.android.bean.MediaBean) formGrid.getAdapter().getItem(3)).type);

        // Removing the video hands its cell to the "add" tile: no remove button, no length.
        layout(form);
        formGrid.getChildAt(2).findViewById(R.id.close_button).performClick();
        layout(form);
        assertEquals(View.GONE, formGrid.getChildAt(2).findViewById(R.id.close_button).getVisibility());
        assertEquals("", text(formGrid.getChildAt(2).findViewById(R.id.duration)));
    }

    @Test
    public void pickerForASavedImageKeepsItsMaximumOfOneAndLeavesVideosOut() throws Exception {
        String c1 = addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("DCIM/Camera", "c1.png", 4, 4), 300, 0);
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("DCIM/Camera", "c2.png", 4, 4), 200, 0);
        File video = new File(new File(mediaDir, "Movies"), "v1.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 250, 65_000);

        // The saved-images panel's first tile adds a new saved image: one picture, no video.
        PageActivity form = open("lanvarix://publish/form");
        // The star button shows the saved-images bar; the first grid page of its pager holds the
        // tile that opens the picker.
        click(form, R.id.star_button);
        assertEquals(View.VISIBLE, form.findViewById(R.id.fav_image_bar).getVisibility());
        android.support.v4.view.ViewPager pager = form.findViewById(R.id.fav_image_view_pager);
        ((GridView) pager.getChildAt(0)).getChildAt(0).performClick();
        idle();
        PageActivity picker = openedForResult(form, "lanvarix://publish/choose");

        // Only two items are counted: the video is left out of this picker entirely.
        assertEquals("All media (2)", text(picker, R.id.folder_name));
        GridView grid = picker.findViewById(R.id.media_container);
        // Picks c1, the newest image; with a maximum of one, the other cell is masked and tapping
        // it leaves the count at one.
        grid.getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.mask).getVisibility());
        grid.getChildAt(1).performClick();
        idle();
        assertEquals("Next (1)", text(picker, R.id.next_button));

        click(picker, R.id.next_button);
        assertEquals(Arrays.asList(c1), pickedPaths(shadowOf(picker).getResultIntent()));
    }

    @Test
    public void topicChoiceListsTheTopicsAndHandsBackTheTappedName() throws Exception {
        PageActivity form = open("lanvarix://publish/form");
        click(form, R.id.topic_button);
        PageActivity chooser = openedForResult(form, "lanvarix://topic/choice");
        assertEquals("Choose a topic", text(chooser, R.id.toolbar_title));

        final ListView list = chooser.findViewById(R.id.topic_list);
        // Topics arrive from the server asynchronously, so the list is empty until the load
        // finishes.
        await(new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Every topic in the server's store is listed, none dropped or added.
        assertEquals(server.store().topics.size(), list.getAdapter().getCount());
        String name = (String) list.getAdapter().getItem(1);
        // Taps position 1 with id 1; its adapter item is the name the form should get back.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();

        assertEquals(name, shadowOf(chooser).getResultIntent().getStringExtra("extra_topic_name"));
        returnResult(form, chooser);
        // After returnResult the form's topic button shows the chosen name.
        assertEquals(name, text(form, R.id.topic_button));
    }

    @Test
    public void publishingTextTwoImagesAndATopicPutsThePostAtTheTopOfTheFeed() throws Exception {
        // Sizes 6x4 and 3x5 are later read back as the uploaded images' width and height.
        File first = image("DCIM/Camera", "lake.png", 6, 4);
        File second = image("DCIM/Camera", "hill.png", 3, 5);

        // From the home screen's publish button.
        MainActivity home = start(MainActivity.class, new Intent());
        home.findViewById(R.id.publish_button).performClick();
        // The home screen uses a plain startActivity, not one for a result, so the intent is taken
        // from the application's shadow rather than from the activity's.
        Intent formIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("lanvarix://publish/form", formIntent.getDataString());
        final PageActivity form = start(PageActivity.class, formIntent);

        ((TextView) form.findViewById(R.id.content_input)).setText("An afternoon by the lake");
        click(form, R.id.image_button);
        // The picker's result is built by hand in its extra_medias format instead of driving the
        // picker UI.
        Intent picked = new Intent().putExtra("extra_medias", "[{\"type\":\"image\",\"path\":\"" + first.getPath()
                + "\",\"time\":2},{\"type\":\"image\",\"path\":\"" + second.getPath() + "\",\"time\":1}]");
        // Takes the request the image button started and answers it directly with the hand-made
        // picks.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        click(form, R.id.topic_button);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_topic_name", "Lakes"));
        idle();

        click(form, R.id.publish_button);
        // Publishing uploads the images and saves the post in the background; the form finishing
        // marks the end of that work.
        await(new Condition() {
            @Override
            public boolean met() {
                return form.isFinishing();
            }
        });
        assertEquals("Published", ShadowToast.getTextOfLatestToast());

        // The first feed item is the newest post, which should be this one.
        JsonObject top = post(server.baseUrl() + "/huotui/anon/feed/article/recommend/v3/list")
                .getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("An afternoon by the lake", top.getAsJsonObject("content").get("title").getAsString());
        assertEquals("10001", top.getAsJsonObject("author").get("authorId").getAsString());
        assertEquals("00", top.getAsJsonObject("content").get("orderInfo").getAsString());
        assertEquals("Lakes", top.getAsJsonArray("topicList").get(0).getAsJsonObject().get("topicName").getAsString());
        JsonArray images = top.getAsJsonObject("content").getAsJsonArray("imageList");
        assertEquals(2, images.size());
        // Uploaded to the stand-in in order, with the sizes the uploader read from its answers.
        JsonObject lake = images.get(0).getAsJsonObject();
        assertEquals(6, lake.get("width").getAsInt());
        assertEquals(4, lake.get("height").getAsInt());
        assertEquals(first.length(), lake.get("fileSize").getAsLong());
        // Image URLs point at the server's upload path, showing each file went through its upload
        // endpoint.
        assertTrue(lake.get("imageUrl").getAsString().startsWith(server.baseUrl() + "/media/up/"));
        assertEquals(5, images.get(1).getAsJsonObject().get("height").getAsInt());
        // One upload per image, and no more.
        assertEquals(2, server.store().uploads.size());
    }

    @Test
    public void anEmptyPostIsNotSentAndATextPostIsSavedThoughTheFormIsLeft() throws Exception {
        // Baseline post count, so the test holds whatever the store was seeded with.
        int posts = server.store().posts.size();
        PageActivity form = open("lanvarix://publish/form");

        // With no text and no media nothing is sent: a toast appears, the form stays open and the
        // store keeps its count.
        click(form, R.id.publish_button);

        assertEquals("Write something or add a picture first", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(posts, server.store().posts.size());

        // The form is left before the save is answered: the stand-in answers once its store is free.
        Waits.awaitRequest("the save", "article/v2/save", () -> {
            // The block runs while holding the store's monitor; the form is typed into, published
            // and destroyed inside it, so it is gone before the save can be answered.
            synchronized (server.store()) {
                ((TextView) form.findViewById(R.id.content_input)).setText("Gone for a walk");
                click(form, R.id.publish_button);
                // The form is the last controller started; taking it out of the list keeps
                // tearDown from destroying it a second time.
                controllers.remove(controllers.size() - 1).pause().stop().destroy();
            }
        });
        // Exactly one post was added, even though no form was left to see the answer.
        assertEquals(posts + 1, server.store().posts.size());
    }

    @Test
    public void aRecordedVoiceClipPlaysBackAndIsPublished() throws Exception {
        final PageActivity form = open("lanvarix://publish/form");
        click(form, R.id.voice_button);
        assertEquals(View.VISIBLE, form.findViewById(R.id.record_bar).getVisibility());

        // Hold the record button for a moment, then let go.
        View record = form.findViewById(R.id.record_button);
        // down is on the uptime clock that MotionEvent times use; pressed is wall-clock time for
        // measuring how long the button was really held.
        long down = SystemClock.uptimeMillis();
        long pressed = System.currentTimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("Release to finish", text(form, R.id.record_tip));
        // A real sleep, since recording runs in real time; 1,100 ms leaves room for a clip of at
        // least 1,000 ms.
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        // Measured after the release, so it is an upper bound on the clip length.
        long held = System.currentTimeMillis() - pressed;
        idle();

        assertEquals(View.VISIBLE, form.findViewById(R.id.voice_container).getVisibility());
        // Exactly one .wav file should exist after a single recording.
        File[] wavs = new File(Environment.getExternalStorageDirectory(), "Lanvarix/sound").listFiles(
                (dir, name) -> name.endsWith(".wav"));
        assertEquals(1, wavs.length);
        long millis = AudioUtil.getDuration(wavs[0]);
        // The clip lasts as long as the button was held (16 kHz, 16-bit mono, as the recognizer writes it).
        assertTrue("clip of " + millis + " ms, held " + held + " ms", millis >= 1000 && millis <= held);
        // The shown length is whole seconds from integer division, e.g. 1,050 ms shows as 1.
        assertEquals(form.getString(R.string.record_length_format, millis / 1000), text(form, R.id.voice_length));

        // Playback: pause icon while playing, play icon and full length again at the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wavs[0].getPath()), new ShadowMediaPlayer.MediaInfo((int) millis, 0));
        click(form, R.id.voice_content);
        ImageView play = form.findViewById(R.id.voice_play_button);
        assertEquals(R.drawable.ic_pause_small, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Advancing the main looper 100 ms past the clip's length lets playback complete so the
        // icon switches back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 100));
        assertEquals(R.drawable.ic_play_small, shadowOf(play.getDrawable()).getCreatedFromResId());

        click(form, R.id.publish_button);
        await(new Condition() {
            @Override
            public boolean met() {
                return form.isFinishing();
            }
        });
        JsonObject top = post(server.baseUrl() + "/huotui/anon/feed/article/recommend/v3/list")
                .getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject();
        JsonObject audio = top.getAsJsonObject("content").getAsJsonArray("audioUrls").get(0).getAsJsonObject();
        assertNotNull(audio);
        // Duration is stored in seconds as a decimal, e.g. 1,050 ms becomes 1.05, compared within
        // 0.01.
        assertEquals(millis / 1000.0, audio.get("duration").getAsDouble(), 0.01);
        // File size must equal the recorded file's size on disk.
        assertEquals(wavs[0].length(), audio.get("fileSize").getAsLong());
    }
}
