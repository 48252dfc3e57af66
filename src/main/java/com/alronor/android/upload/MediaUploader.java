/*
 * Uploads an optional audio file and a list of images and videos to Qiniu storage, then hands the
 * resulting metadata to a callback. startUpload resets the shared result lists and starts a fixed
 * chain in which each step's success calls the next. The chain runs: audio token and upload, split
 * by type, image compression, image token and one-by-one uploads, metadata merge, video token and
 * one-by-one uploads, then the callback. A stage with nothing to do passes straight on. Any
 * failure dismisses the dialog and shows a toast without calling the callback.
 */
package com.alronor.android.upload;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import app.resources.base.network.HttpRequest;

import image.compress.engine.CompressFilter;
import image.compress.engine.CompressListener;
import image.compress.engine.ImageCompressor;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.alronor.android.bean.AudioMetaBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.MediaBean;
import com.alronor.android.bean.QiniuTokenBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.FileUtils;
import com.alronor.base.model.ContentModel;
import com.alronor.base.view.LoadingDialog;
import com.lanvarix.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploader {
    /**
     * The caller's items in their original order. Both splitMediaByType and buildMediaTypeCode
     * read this list.
     */
    private List<MediaBean> mediaList = new ArrayList<MediaBean>();
    private List<MediaBean> imageList = new ArrayList<MediaBean>();
    private List<MediaBean> videoList = new ArrayList<MediaBean>();
    private Fragment fragment;
    private UploadCallback callback;
    /**
     * Metadata from fresh image uploads, in compressed-file order. mergeImageMetas takes entries
     * from its front.
     */
    private List<ImageMetaBean> imageMetas = new ArrayList<ImageMetaBean>();
    /**
     * Final image metadata, aligned with the order of imageList, mixing reused and freshly
     * uploaded entries.
     */
    private List<ImageMetaBean> resultImageMetas = new ArrayList<ImageMetaBean>();
    private List<VideoMetaBean> videoMetas = new ArrayList<VideoMetaBean>();
    private List<AudioMetaBean> audioMetas = new ArrayList<AudioMetaBean>();
    private File mediaFile;
    /**
     * Compressor output paths. uploadImage walks this list by index, so its length sets how many
     * images are uploaded.
     */
    private List<String> compressedPaths = new ArrayList<String>();
    /**
     * Created lazily by showProgress and set back to null on dismissal.
     */
    private LoadingDialog progressDialog;

    /**
     * typeCodes has one character per image or video item, as built by buildMediaTypeCode.
     */
    public interface UploadCallback {
        public void onUploadComplete(List<ImageMetaBean> imageMetas,
            List<VideoMetaBean> videoMetas, List<AudioMetaBean> audioMetas, String typeCodes);
    }

    public MediaUploader(Fragment fragment, UploadCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    /**
     * Fetches an image upload token with the stored user credentials. A valid token starts
     * uploadImage at index 0.
     */
    private void requestImageToken() {
        showProgress(fragment.getString(R.string.progress_submit));

        HttpRequest<ContentModel<QiniuTokenBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.example/huotui/qiniu/common/token");
        request.addParam("uid", String.valueOf(AppPreferences.getUserProfile().user.id));
        request.addParam("token", AppPreferences.getUserProfile().token);
        request.addParam("salt", AppPreferences.getUserProfile().salt);

        TypeToken<ContentModel<QiniuTokenBean>> typeToken =
            new TypeToken<ContentModel<QiniuTokenBean>>(){};

        request.setType(typeToken.getType());
        request.setListener(new Response.Listener<ContentModel<QiniuTokenBean>>() {
            @Override
            public void onResponse(ContentModel<QiniuTokenBean> response) {
                // Each asynchronous callback returns first if the fragment is detached, because
                // the steps below use its context and strings.
                if (!fragment.isAdded()) {
                    return;
                }

                // A response is usable only with code 0, non-null data and a non-empty token.
                // Anything else ends the chain with the server's message.
                if (response.getCode() != 0 || response.getData() == null
                    || TextUtils.isEmpty(response.getData().token)) {
                    dismissProgress();
                    showToast(response.getMessage(), true);
                } else {
                    uploadImage(response.getData(), 0);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!fragment.isAdded()) {
                    return;
                }

                dismissProgress();
                showToastRes(R.string.toast_network_error, true);
            }
        });
        request.send();
    }

    /**
     * Items whose type is neither image nor video are dropped here and also skipped by
     * buildMediaTypeCode.
     */
    private void splitMediaByType() {
        imageList.clear();
        videoList.clear();

        for (MediaBean media : mediaList) {
            if (TextUtils.equals(media.type, "image")) {
                imageList.add(media);
            } else if (TextUtils.equals(media.type, "video")) {
                videoList.add(media);
            }
        }
    }

    /**
     * Compresses the images that still need uploading, then requests an image token once all of
     * them have reported success.
     */
    private void compressImages() {
        if (imageList.size() == 0) {
            requestVideoToken();
            return;
        }

        compressedPaths.clear();

        final List<String> paths = new ArrayList<String>();

        // Images that already carry uploaded metadata are not compressed again
        for (MediaBean image : imageList) {
            if (image.favImage == null) {
                paths.add(image.path);
            }
        }

        // When every image reuses existing metadata, no compression, image token or upload is
        // needed.
        if (paths.size() == 0) {
            mergeImageMetas();
            requestVideoToken();
            return;
        }

        showProgress(fragment.getString(R.string.progress_compress));

        ImageCompressor.Builder builder = ImageCompressor.with(fragment.getContext());
        builder.load(paths);
        builder.ignoreBy(100);
        builder.setTargetDir(FileUtils.getCompressDir());
        // GIF files are left uncompressed
        builder.filter(new CompressFilter() {
            @Override
            public boolean apply(String s) {
                // Returns false for empty paths and for names ending in .gif in any letter case,
                // such as PHOTO.GIF.
                return (!TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif"));
            }
        });
        builder.setCompressListener(new CompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                if (!fragment.isAdded()) {
                    return;
                }

                compressedPaths.add(file.getPath());

                // Successes are counted rather than matched to inputs, so compressedPaths follows
                // the order in which files finished. With 3 paths, the token is requested on the
                // third success.
                if (compressedPaths.size() >= paths.size()) {
                    requestImageToken();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!fragment.isAdded()) {
                    return;
                }

                dismissProgress();
                showToastRes(R.string.toast_compress_failed, true);
            }
        });
        builder.launch();
    }

    /**
     * Also where the chain ends when there are no videos: the callback fires here with the merged
     * images, any audio and the type code.
     */
    private void requestVideoToken() {
        if (videoList.size() == 0) {
            if (callback != null) {
                callback.onUploadComplete(resultImageMetas, videoMetas, audioMetas,
                    buildMediaTypeCode());
            }

            return;
        }

        showProgress(fragment.getString(R.string.progress_submit));

        HttpRequest<ContentModel<QiniuTokenBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.example/huotui/qiniu/video/token");
        request.addParam("uid", String.valueOf(AppPreferences.getUserProfile().user.id));
        request.addParam("token", AppPreferences.getUserProfile().token);
        request.addParam("salt", AppPreferences.getUserProfile().salt);

        TypeToken<ContentModel<QiniuTokenBean>> typeToken =
            new TypeToken<ContentModel<QiniuTokenBean>>(){};

        request.setType(typeToken.getType());
        request.setListener(new Response.Listener<ContentModel<QiniuTokenBean>>() {
            @Override
            public void onResponse(ContentModel<QiniuTokenBean> response) {
                if (!fragment.isAdded()) {
                    return;
                }

                if (response.getCode() != 0 || response.getData() == null
                    || TextUtils.isEmpty(response.getData().token)) {
                    dismissProgress();
                    showToast(response.getMessage(), true);
                } else {
                    uploadVideo(response.getData(), 0);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!fragment.isAdded()) {
                    return;
                }

                dismissProgress();
                showToastRes(R.string.toast_network_error, true);
            }
        });
        request.send();
    }

    /**
     * First step of the chain. Without an audio file it goes straight to image processing;
     * otherwise images wait until the audio upload succeeds.
     */
    private void requestAudioToken() {
        if (mediaFile == null) {
            splitMediaByType();
            compressImages();
            return;
        }

        showProgress(fragment.getString(R.string.progress_submit));

        HttpRequest<ContentModel<QiniuTokenBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.example/huotui/qiniu/audio/token");
        request.addParam("uid", String.valueOf(AppPreferences.getUserProfile().user.id));
        request.addParam("token", AppPreferences.getUserProfile().token);
        request.addParam("salt", AppPreferences.getUserProfile().salt);

        TypeToken<ContentModel<QiniuTokenBean>> typeToken =
            new TypeToken<ContentModel<QiniuTokenBean>>(){};

        request.setType(typeToken.getType());
        request.setListener(new Response.Listener<ContentModel<QiniuTokenBean>>() {
            @Override
            public void onResponse(ContentModel<QiniuTokenBean> response) {
                if (!fragment.isAdded()) {
                    return;
                }

                if (response.getCode() != 0 || response.getData() == null
                    || TextUtils.isEmpty(response.getData().token)) {
                    dismissProgress();
                    showToast(response.getMessage(), true);
                } else {
                    uploadAudio(response.getData());
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!fragment.isAdded()) {
                    return;
                }

                dismissProgress();
                showToastRes(R.string.toast_network_error, true);
            }
        });
        request.send();
    }

    /**
     * With no items and no file, the callback gets four nulls at once. A list holding only other
     * types instead ends with empty lists and an empty type code.
     */
    public void startUpload(List<MediaBean> mediaList, File mediaFile) {
        if ((mediaList == null || mediaList.size() == 0) && mediaFile == null) {
            if (callback != null) {
                callback.onUploadComplete(null, null, null, null);
            }

            return;
        }

        // Items are copied into this uploader's own list, so later changes to the caller's list do
        // not affect this run.
        this.mediaList.clear();

        if (mediaList != null) {
            this.mediaList.addAll(mediaList);
        }

        this.mediaFile = mediaFile;
        // Results are cleared on each start, so a reused uploader never returns metadata from an
        // earlier run.
        this.imageMetas.clear();
        this.resultImageMetas.clear();
        this.videoMetas.clear();
        this.audioMetas.clear();

        requestAudioToken();
    }

    private void updateProgress(String text) {
        if (progressDialog != null) {
            progressDialog.setLoadText(text);
        }
    }

    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(fragment.getContext(), R.style.ProgressDialogEx);
        }

        progressDialog.setLoadText(message);
        progressDialog.show();
    }

    /**
     * Dropping the reference makes the next showProgress build a fresh dialog instead of reshowing
     * a dismissed one.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showToast(String text, boolean longTime) {
        Toast.makeText(fragment.getContext(), text,
            (longTime) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    private void showToastRes(int resourceId, boolean longTime) {
        Toast.makeText(fragment.getContext(), resourceId,
            (longTime) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The URL is the token's domain, a slash and the stored key; domain d and key k give d/k. A
     * missing field throws JSONException, which the caller turns into an upload-failure toast.
     */
    private ImageMetaBean buildImageMeta(QiniuTokenBean tokenBean, JSONObject json)
        throws JSONException {

        ImageMetaBean meta = new ImageMetaBean();
        meta.imageUrl = tokenBean.domain + "/" + json.getString("key");
        meta.fileSize = json.getLong("fileSize");
        meta.format = json.getString("imageFormat");
        meta.height = json.getInt("imageHeight");
        meta.width = json.getInt("imageWidth");
        return meta;
    }

    /**
     * Uploads compressedPaths one at a time, recursing from the completion handler, so index n+1
     * starts only after index n succeeds. Past the last index it deletes the compress directory,
     * merges metadata and moves on to videos.
     */
    private void uploadImage(final QiniuTokenBean tokenBean, final int index) {
        if (index >= compressedPaths.size()) {
            dismissProgress();
            FileUtils.deleteRecursively(FileUtils.getCompressDir());
            mergeImageMetas();
            requestVideoToken();
            return;
        }

        UploadManager manager = UploadConfig.createUploadManager();
        UploadOptions options = new UploadOptions(null, null, false,
            new UpProgressHandler() {
                @Override
                public void progress(String s, double v) {
                    if (!fragment.isAdded()) {
                        return;
                    }

                    // v is a fraction, so 0.456 shows as 45 percent. index + 1 gives a one-based
                    // position, such as 2 of 5.
                    updateProgress(fragment.getString(R.string.upload_image_progress,
                        (int)(v * 100), index + 1, compressedPaths.size()));
                }
            }, null);
        manager.put(compressedPaths.get(index), null, tokenBean.token,
            new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject json) {
                    if (!fragment.isAdded()) {
                        return;
                    }

                    if (info.isOK()) {
                        try {
                            imageMetas.add(buildImageMeta(tokenBean, json));
                            // Adding before recursing keeps imageMetas in upload order, which
                            // mergeImageMetas depends on.
                            uploadImage(tokenBean, index + 1);
                        } catch (JSONException e) {
                            dismissProgress();
                            e.printStackTrace();
                            showToastRes(R.string.toast_upload_failed, true);
                        }
                    } else {
                        dismissProgress();
                        showToastRes(R.string.toast_upload_failed, true);
                    }
                }
            }, options);
    }

    // Keeps image order: existing metadata where present, otherwise the next uploaded result
    private void mergeImageMetas() {
        // For images A (reused), B, C (reused), D with uploads mB and mD, the result is A's
        // metadata, mB, C's metadata, mD. A new image reached after imageMetas is empty gets no
        // entry.
        resultImageMetas.clear();

        ImageMetaBean imageMeta;

        for (int i = 0; i < imageList.size(); i++) {
            if ((imageMeta = imageList.get(i).favImage) != null) {
                resultImageMetas.add(imageMeta);
            } else if (imageMetas.size() > 0){
                resultImageMetas.add(imageMetas.remove(0));
            }
        }
    }

    /**
     * Both URLs start from the stored key. The cover URL adds a query with offset 1 and the video
     * width, so key v and width 720 give domain/v?vframe/jpg/offset/1/w/720.
     */
    private VideoMetaBean buildVideoMeta(QiniuTokenBean tokenBean, JSONObject json)
        throws JSONException {

        VideoMetaBean meta = new VideoMetaBean();
        meta.videoUrl = tokenBean.domain + "/" + json.getString("key");
        meta.coverUrl = tokenBean.domain + "/" + json.getString("key") +
            "?vframe/jpg/offset/1/w/" + json.getInt("videoWidth");

        meta.duration = json.getDouble("videoDuration");
        meta.height = json.getInt("videoHeight");
        meta.width = json.getInt("videoWidth");
        meta.fileSize = json.getLong("fileSize");
        meta.bitRate = json.getInt("videoBitRate");

        return meta;
    }

    /**
     * Same one-at-a-time pattern as uploadImage, but it reads paths straight from videoList
     * because videos are not compressed. After the last video the dialog closes and the callback
     * fires.
     */
    private void uploadVideo(final QiniuTokenBean tokenBean, final int index) {
        if (index >= videoList.size()) {
            dismissProgress();

            if (callback != null) {
                callback.onUploadComplete(resultImageMetas, videoMetas, audioMetas,
                    buildMediaTypeCode());
            }
            return;
        }

        UploadManager manager = UploadConfig.createUploadManager();
        UploadOptions options = new UploadOptions(null, null, false,
            new UpProgressHandler() {
                @Override
                public void progress(String s, double v) {
                    if (!fragment.isAdded()) {
                        return;
                    }

                    updateProgress(fragment.getString(R.string.upload_video_progress,
                        (int)(v * 100), index + 1, videoList.size()));
                }
            }, null);
        manager.put(videoList.get(index).path, null, tokenBean.token, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo info, JSONObject json) {
                if (!fragment.isAdded()) {
                    return;
                }

                if (info.isOK()) {
                    try {
                        videoMetas.add(buildVideoMeta(tokenBean, json));
                        uploadVideo(tokenBean, index + 1);
                    } catch (JSONException e) {
                        dismissProgress();
                        e.printStackTrace();
                        showToastRes(R.string.toast_upload_failed, true);
                    }
                } else {
                    dismissProgress();
                    showToastRes(R.string.toast_upload_failed, true);
                }
            }
        }, options);
    }

    /**
     * Uploads the single file once. On success it closes the dialog before image processing, which
     * may open another.
     */
    private void uploadAudio(final QiniuTokenBean tokenBean) {
        UploadManager manager = UploadConfig.createUploadManager();
        UploadOptions options = new UploadOptions(null, null, false,
            new UpProgressHandler() {
                @Override
                public void progress(String s, double v) {
                    if (!fragment.isAdded()) {
                        return;
                    }

                    updateProgress(fragment.getString(R.string.upload_progress_single,
                        (int)(v * 100)));
                }
            }, null);
        manager.put(mediaFile.getPath(), null, tokenBean.token, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo info, JSONObject json) {
                if (!fragment.isAdded()) {
                    return;
                }

                if (info.isOK()) {
                    try {
                        dismissProgress();
                        audioMetas.add(buildAudioMeta(tokenBean, json));
                        splitMediaByType();
                        compressImages();
                    } catch (JSONException e) {
                        dismissProgress();
                        e.printStackTrace();
                        showToastRes(R.string.toast_upload_failed, true);
                    }
                } else {
                    dismissProgress();
                    showToastRes(R.string.toast_upload_failed, true);
                }
            }
        }, options);
    }

    /**
     * Duration, codec name and size are required; if any is missing, a JSONException reaches
     * uploadAudio's handler.
     */
    private AudioMetaBean buildAudioMeta(QiniuTokenBean tokenBean, JSONObject json)
        throws JSONException {

        AudioMetaBean meta = new AudioMetaBean();
        meta.audioUrl = tokenBean.domain + "/" + json.getString("key");
        meta.duration = json.getDouble("audioDuration");
        meta.codecName = json.getString("audioCodecName");
        meta.fileSize = json.getLong("fileSize");

        // The bit rate is optional
        try {
            // If the field is missing or not an int, the exception is swallowed and bitRate keeps
            // the bean's default.
            meta.bitRate = json.getInt("audioBitRate");
        } catch (Exception error) {
        }

        return meta;
    }

    // One character per media item: "0" for an image, "1" for a video
    private String buildMediaTypeCode() {
        // Types image, video, text, image give "010", since the text item is skipped.
        StringBuilder typeCodes = new StringBuilder();

        for (MediaBean mediaBean: mediaList) {
            if (TextUtils.equals(mediaBean.type, "image")) {
                typeCodes.append("0");
            } else if (TextUtils.equals(mediaBean.type, "video")) {
                typeCodes.append("1");
            }
        }

        return typeCodes.toString();
    }
}
