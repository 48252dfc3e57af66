/*
 * Downloads one file per queued intent on the IntentService worker thread, writes it to the file
 * FileUtils.getApkDownloadFile returns, and then passes it to ApkInstaller. onCreate sets up the
 * notification manager and, on API 26 and later, the channel "13107" that showProgressNotification
 * posts into. That channel has to exist before the first notify. Each chunk that is read reports
 * its progress to an optional ResultReceiver from the intent and to an ongoing notification with
 * id 8388. The notification is cancelled on both success and failure, and an IOException ends the
 * job by sending code -1 to the receiver.
 */
package com.alronor.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;

import com.alronor.android.util.ApkInstaller;
import com.alronor.android.util.FileUtils;
import com.lanvarix.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

  /**
   * Set in onCreate, which runs before any onHandleIntent call, so the helpers below use it
   * without a null check.
   */
  private NotificationManager notificationManager;

  public DownloadService() {
    super("DownloadService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist only from API 26. Below that, NotificationCompat ignores the channel id, and
    // the builder's own sound and vibration calls apply instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel =
          new NotificationChannel(
              String.valueOf(13107), "download", NotificationManager.IMPORTANCE_HIGH);
      channel.enableLights(false);
      channel.enableVibration(true);
      // The pattern {0} has no vibrate segment and there is no sound, so the high-importance
      // channel does not buzz or ring on every progress update.
      channel.setVibrationPattern(new long[] {0});
      channel.setSound(null, null);
      notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Both extras come from the caller's intent. A missing url makes new URL throw
    // MalformedURLException, which the IOException handler below catches.
    String url = intent.getStringExtra("extra_url");
    ResultReceiver receiver = intent.getParcelableExtra("extra_receiver");
    try {
      HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
      urlConnection.connect();

      File apkFile = FileUtils.getApkDownloadFile();

      // Returns -1 when the server sends no Content-Length, which the progress formula guards
      // against.
      int totalSize = urlConnection.getContentLength();
      InputStream is = urlConnection.getInputStream();
      OutputStream fos = new FileOutputStream(apkFile);
      byte[] data = new byte[4096];
      long total = 0;
      int count;
      // Example: with totalSize 1000000 and total 250000, the formula gives 250000*100/1000000 =
      // 25. Because total is a long, multiplying by 100 cannot overflow int on large files.
      while ((count = is.read(data)) != -1) {
        total += count;
        // No Content-Length (-1): the size is unknown, so the progress stays 0 until the end.
        int progress = totalSize > 0 ? (int) (total * 100 / totalSize) : 0;
        // Every chunk sends code 0 with the current percent and the file path under result code
        // 8388, so the receiver sees the path on each update and not only at the end.
        if (receiver != null) {
          Bundle results = new Bundle();
          results.putInt("extra_code", 0);
          results.putInt("extra_progress", progress);
          results.putString("extra_file", apkFile.getPath());
          receiver.send(8388, results);
        }
        fos.write(data, 0, count);
        showProgressNotification(progress);
      }
      // Streams are closed only on the success path. The notification is removed before the
      // installer starts.
      fos.flush();
      fos.close();
      is.close();
      cancelNotification();

      installApk(apkFile);
    } catch (IOException e) {
      e.printStackTrace();
      cancelNotification();
      if (receiver != null) {
        Bundle results = new Bundle();
        results.putInt("extra_code", -1);
        receiver.send(8388, results);
      }
    }
  }

  /**
   * Rebuilds the whole notification for each 4096-byte chunk under the same id, so the system
   * replaces it in place. Ongoing keeps the user from swiping it away while the download runs.
   */
  private void showProgressNotification(int progress) {
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(this, String.valueOf(13107));
    builder.setSmallIcon(R.mipmap.ic_launcher);
    builder.setContentTitle(getString(R.string.app_name_alronor));
    builder.setContentText(progress + "%");
    builder.setProgress(100, progress, false);
    builder.setVibrate(new long[] {0});
    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
    builder.setSound(null);
    builder.setOngoing(true);
    notificationManager.notify(8388, builder.build());
  }

  private void cancelNotification() {
    notificationManager.cancel(8388);
  }

  private void installApk(File file) {
    ApkInstaller.install(this, file.getPath());
  }
}
