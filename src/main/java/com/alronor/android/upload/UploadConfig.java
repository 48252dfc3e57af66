/*
 * Builds the qiniu UploadManager that the app's uploads go through, choosing the SDK's default
 * setup or one aimed at the backend named by a system property.
 */
package com.alronor.android.upload;

import android.net.Uri;
import android.text.TextUtils;

import com.alronor.base.application.BaseApplication;
import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * Where the app's qiniu uploads go. With no backend setting the SDK uses its own hosts; when the
 * system property "lanvarix.backend" is set (http://HOST:PORT), every upload goes to that server
 * instead (a fixed zone with that one up host), and the SDK keeps no upload statistics, which it
 * would otherwise send to its own log host.
 */
public class UploadConfig {

    public static UploadManager createUploadManager() {
        String backend = System.getProperty(BaseApplication.BACKEND_PROPERTY);
        // A null or empty property both mean the default manager.
        if (TextUtils.isEmpty(backend)) {
            return new UploadManager();
        }

        Uri uri = Uri.parse(backend);
        String upHost = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
        // These Config flags are static, so they stay off for every qiniu upload in the process
        // after this call.
        Config.isRecord = false;
        Config.isUpload = false;
        // Only an https scheme turns HTTPS on; http or a missing scheme uses plain HTTP.
        Configuration configuration = new Configuration.Builder()
                .zone(new FixedZone(new String[] {upHost}))
                .useHttps("https".equalsIgnoreCase(uri.getScheme()))
                .build();
        return new UploadManager(configuration);
    }
}
