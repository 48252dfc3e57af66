/*
 * Runs DownloadService against an in-process BackendServer and checks what it hands back. The
 * download helper starts the service through Robolectric's IntentServiceController and then keeps
 * idling the main looper. It must do so because the ResultReceiver posts to that looper's Handler.
 * It stops once an activity has been started or about ten seconds have passed, then destroys the
 * service and returns every received Bundle in order. Each test checks the Bundles and then
 * consumes the installer intent through assertInstallIntentFor.
 */
package com.alronor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.content.FileProvider;

import backend.BackendServer;

import com.alronor.android.testing.Clicks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DownloadService started as the system starts it (create + start command): the stand-in's APK is
 * written to the download place, progress and the file reach the receiver, and the installer
 * intent is started for the file through the app's FileProvider; also when the server sends no
 * Content-Length.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private BackendServer server;

    @Before
    public void setUp() {
        Clicks.enable();
        // Port 0 lets the server take any free port, and baseUrl() then gives the address the
        // download URLs are built from.
        server = BackendServer.start(0);
        // FileProvider keeps the roots it resolved in a static map; each test has its own
        // external storage directory, so roots from an earlier test must not be reused.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Bundle> download(String url) throws InterruptedException {
        final List<Bundle> results = new ArrayList<>();
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Every result the service sends must carry this code.
                assertEquals(8388, resultCode);
                results.add(resultData);
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("extra_url", url)
                .putExtra("extra_receiver", receiver);
        IntentServiceController<DownloadService> controller =
                Robolectric.buildIntentService(DownloadService.class, intent).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // At most 500 rounds of 20 ms, about ten seconds. Peeking leaves the started activity
        // queued, so assertInstallIntentFor can still take it.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(app).peekNextStartedActivity() != null) {
                break;
            }
            Thread.sleep(20);
        }
        // One more idle delivers any results still queued on the main looper after the loop has
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        return results;
    }

    private void assertInstallIntentFor(File file) {
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("install intent", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The authority must match the app's FileProvider, whose root cache setUp cleared, and the
        // read grant lets the installer open the content URI.
        assertEquals("com.lanvarix.android.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/" + file.getName()));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadsReportsProgressToTheReceiverAndStartsTheInstaller() throws Exception {
        List<Bundle> results = download(server.baseUrl() + "/media/apk/app-release.apk");

        assertTrue(results.size() > 0);
        Bundle last = results.get(results.size() - 1);
        // The last Bundle is the finished download: code 0, 100 percent, and the path of the
        // written file.
        assertEquals(0, last.getInt("extra_code"));
        assertEquals(100, last.getInt("extra_progress"));
        File file = new File(last.getString("extra_file"));
        assertTrue(file.getPath().contains("Lumio/download"));
        assertTrue(file.length() > 0);
        assertInstallIntentFor(file);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist, yet no notification may remain once the download has finished.
        assertNotNull(nm.getNotificationChannel("13107"));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void withoutContentLengthTheDownloadStillEndsInTheInstaller() throws Exception {
        // With the nolength query there is no Content-Length and so no known total. Each reported
        // progress is therefore only required to be non-negative, and the file is taken from the
        // first Bundle.
        List<Bundle> results = download(server.baseUrl() + "/media/apk/app-release.apk?nolength");

        assertTrue(results.size() > 0);
        for (Bundle b : results) {
            assertEquals(0, b.getInt("extra_code"));
            assertTrue(b.getInt("extra_progress") >= 0);
        }
        File file = new File(results.get(0).getString("extra_file"));
        assertTrue(file.length() > 0);
        assertInstallIntentFor(file);
    }
}
