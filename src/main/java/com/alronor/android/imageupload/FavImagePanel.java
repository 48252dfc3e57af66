/*
 * Shows the user's saved favourite images in a ViewPager, in pages of up to eight, with an "add"
 * tile first and a row of page dots. When the image picker returns, the first chosen image goes
 * through a chain of asynchronous steps: compression, a token request to the server, a Qiniu
 * upload, then saving the resulting ImageMetaBean to FavImageStore. Saving triggers bindPages
 * again, so the new image shows up in the pager. A single lazily created LoadingDialog is shared
 * across the steps and only its text changes. Each callback checks fragment.isAdded() before
 * touching the context.
 */
package com.alronor.android.imageupload;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.alronor.android.upload.UploadConfig;
import com.qiniu.android.storage.UploadOptions;
import com.alronor.android.ActionCallback;
import com.alronor.android.ValueCallback;
import com.alronor.android.bean.FavImageBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.MediaBean;
import com.alronor.android.bean.QiniuTokenBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.FileUtils;
import com.alronor.base.model.ContentModel;
import com.alronor.base.view.LoadingDialog;
import com.lanvarix.android.R;

import app.resources.base.network.HttpRequest;
import app.resources.view.ViewInflater;

import image.compress.engine.CompressFilter;
import image.compress.engine.CompressListener;
import image.compress.engine.ImageCompressor;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to FavImagePagerAdapter as the FavImageListener, so tile clicks come back through
 * onImageClick.
 */
public class FavImagePanel implements FavImageListener {
    /**
     * onAddRequested is called for the "add" tile and onImageChosen for any other tile.
     */
    public static interface Listener {

        public void onImageChosen(FavImageBean image);

        public void onAddRequested();
    }

    private ViewPager pager;
    private LinearLayout dotContainer;
    private Fragment fragment;
    private Listener listener;

    /**
     * Created on first use by showLoading and reused for the compress, submit and upload-progress
     * messages. dismissLoading sets it back to null.
     */
    private LoadingDialog loadingDialog;

    public FavImagePanel(Fragment fragment, ViewPager pager, LinearLayout dotContainer, Listener listener) {
        this.fragment = fragment;
        this.pager = pager;
        this.dotContainer = dotContainer;
        this.listener = listener;
    }

    /**
     * Worked example: ten favourites plus the add tile give eleven items, split into pages of 8
     * and 3. An empty store still gives one page holding only the add tile.
     */
    private List<List<FavImageBean>> buildPages() {
        List<List<FavImageBean>> pages = new ArrayList<>();
        List<FavImageBean> allItems = new ArrayList<>();
        // Inserted before the stored images, so the add tile is always the first tile on page 0.
        allItems.add(new FavImageBean("add"));
        allItems.addAll(FavImageStore.getFavImages());

        List<FavImageBean> currentPage = null;
        for (int i = 0; i < allItems.size(); i++) {
            if (currentPage == null) {
                currentPage = new ArrayList<>();
            }
            currentPage.add(allItems.get(i));
            // Closes the current page at eight items, and a new page list starts on the next item.
            if (currentPage.size() >= 8) {
                pages.add(currentPage);
                currentPage = null;
            }
        }
        // Keeps the last, partly filled page, which the loop never closes on its own.
        if (currentPage != null) {
            pages.add(currentPage);
        }
        return pages;
    }

    /**
     * Clearing the field makes the next showLoading build a fresh dialog instead of reusing a
     * dismissed one.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Rebuilds the pages from FavImageStore and installs a new adapter each time. refreshCallback
     * calls it again after a successful save.
     */
    public void bindPages() {
        List<List<FavImageBean>> pages = buildPages();
        pager.setAdapter(new FavImagePagerAdapter(pager.getContext(), pages, this));

        // 绘制小圆点
        dotContainer.removeAllViews();
        // Dots are drawn only for two or more pages. With a single page the container stays empty,
        // and selectDot then does nothing.
        if (pages.size() >= 2) {
            for (int i = 0; i < pages.size(); i++) {
                dotContainer.addView(ViewInflater.inflate(dotContainer, R.layout.dot_emoji));
            }
            // The position comes from onImageClick, so the pager reopens on the page the last
            // image was picked from.
            int currentPos = AppPreferences.getFavImagePos();
            if (currentPos <= pages.size()) {
                pager.setCurrentItem(currentPos);
                // pageChangeListener is added only after this, so on the first bind the dot is
                // selected by hand here.
                selectDot(currentPos);
            }
        }
        pager.addOnPageChangeListener(pageChangeListener);
    }

    private void updateProgressMessage(String text) {
        if (loadingDialog != null) {
            loadingDialog.setLoadText(text);
        }
    }

    /**
     * Same handling as handleMediaResult, without a callback for the uploaded image's metadata.
     */
    public boolean onActivityResult(int requestCode, Intent data) {
        return handleMediaResult(requestCode, data, null);
    }

    /**
     * Only request code 2 is consumed. It returns true even when the picker returned an empty
     * list, and false for other codes so the caller can pass them on.
     */
    public boolean handleMediaResult(int requestCode, Intent data, ValueCallback<ImageMetaBean> callback) {
        if (requestCode == 2) {
            // The picker returns its selection as a JSON array of MediaBean under "extra_medias",
            // and Gson turns it back into a list.
            String extraMedias = data.getStringExtra("extra_medias");
            Type type = new TypeToken<List<MediaBean>>() {
            }.getType();
            List<MediaBean> results = new Gson().fromJson(extraMedias, type);
            // Only the first chosen image is processed; any further selections are ignored.
            if (results.size() > 0) {
                compressImage(results.get(0), callback);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing when position has no matching dot. Otherwise exactly one dot ends up selected
     * and all others are cleared.
     */
    private void selectDot(int position) {
        if (dotContainer.getChildCount() > position) {
            for (int i = 0; i < dotContainer.getChildCount(); i++) {
                dotContainer.getChildAt(i).findViewById(R.id.dot).setSelected(i == position);
            }
        }
    }

    /**
     * Start of the upload chain. On success it continues to requestUploadToken with the compressed
     * file. On error it closes the dialog, then shows a toast only if the fragment is still
     * attached.
     */
    private void compressImage(MediaBean image, final ValueCallback<ImageMetaBean> callback) {
        showLoading(fragment.getString(R.string.progress_compress));
        ImageCompressor.Builder compressor = ImageCompressor.with(fragment.getContext());
        compressor.load(image.path);
        compressor.ignoreBy(100);
        compressor.setTargetDir(FileUtils.getCompressDir());
        compressor.filter(new CompressFilter() {
            // GIFs are left uncompressed
            @Override
            public boolean apply(String path) {
                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
            }
        });
        compressor.setCompressListener(new CompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                // If the fragment was detached while compressing, the chain stops here and only
                // the dialog is closed.
                if (!fragment.isAdded()) {
                    dismissLoading();
                    return;
                }
                requestUploadToken(file, callback);
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                if (!fragment.isAdded()) {
                    return;
                }
                showToast(R.string.toast_compress_failed, true);
            }
        });
        compressor.launch();
    }

    /**
     * Sends the stored user id, token and salt in a POST and parses the reply as a ContentModel
     * wrapping a QiniuTokenBean. The dialog stays open so the upload can keep reusing it.
     */
    private void requestUploadToken(final File file, final ValueCallback<ImageMetaBean> callback) {
        showLoading(fragment.getString(R.string.progress_submit));
        HttpRequest<ContentModel<QiniuTokenBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://server.example/qiniu/common/token");
        request.addParam("uid", String.valueOf(AppPreferences.getUserProfile().user.id));
        request.addParam("token", AppPreferences.getUserProfile().token);
        request.addParam("salt", AppPreferences.getUserProfile().salt);
        Type type = new TypeToken<ContentModel<QiniuTokenBean>>() {
        }.getType();
        request.setType(type);
        request.setListener(new Response.Listener<ContentModel<QiniuTokenBean>>() {
            @Override
            public void onResponse(ContentModel<QiniuTokenBean> response) {
                // Replies can arrive after the fragment is detached. getString and the toasts need
                // its context, so late replies only close the dialog.
                if (!fragment.isAdded()) {
                    dismissLoading();
                    return;
                }
                // Proceeds only with code 0 and a non-empty token. Any other reply closes the
                // dialog and shows the server's message.
                if (response.getCode() == 0 && response.getData() != null && !TextUtils.isEmpty(response.getData().token)) {
                    uploadImage(response.getData(), file, callback);
                } else {
                    dismissLoading();
                    showToast(response.getMessage(), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                if (!fragment.isAdded()) {
                    return;
                }
                showToast(R.string.toast_network_error, true);
            }
        });
        request.send();
    }

    /**
     * Puts the file with the server-issued token. The key is null, so the stored name is taken
     * from the upload reply's "key" field.
     */
    private void uploadImage(final QiniuTokenBean token, File file, final ValueCallback<ImageMetaBean> callback) {
        UploadManager manager = UploadConfig.createUploadManager();
        UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                if (!fragment.isAdded()) {
                    return;
                }
                // Progress arrives as a fraction, so 0.42 is shown as 42 in
                // upload_progress_single.
                updateProgressMessage(fragment.getString(R.string.upload_progress_single, (int) (v * 100)));
            }
        }, null);
        manager.put(file, null, token.token, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                if (!fragment.isAdded()) {
                    dismissLoading();
                    return;
                }
                if (responseInfo.isOK()) {
                    try {
                        // Closes the dialog before parsing, so it is closed even if buildImageMeta
                        // throws.
                        dismissLoading();
                        ImageMetaBean meta = buildImageMeta(token, jsonObject);
                        // Saving passes refreshCallback, which calls bindPages so the new image
                        // appears in the pager.
                        FavImageStore.saveImage(meta, refreshCallback);
                        // The callback is null when the result came through onActivityResult.
                        if (callback != null) {
                            callback.onValue(meta);
                        }
                    } catch (JSONException e) {
                        dismissLoading();
                        e.printStackTrace();
                        showToast(R.string.toast_upload_failed, true);
                    }
                } else {
                    dismissLoading();
                    showToast(R.string.toast_upload_failed, true);
                }
            }
        }, options);
    }

    /**
     * The URL is the token's domain, a slash, then the returned key: domain "d" and key "k" give
     * "d/k". A missing field makes the getters throw a JSONException, which uploadImage turns into
     * the upload-failed toast.
     */
    private ImageMetaBean buildImageMeta(QiniuTokenBean token, JSONObject response) throws JSONException {
        ImageMetaBean meta = new ImageMetaBean();
        meta.imageUrl = token.domain + "/" + response.getString("key");
        meta.fileSize = response.getLong("fileSize");
        meta.format = response.getString("imageFormat");
        meta.height = response.getInt("imageHeight");
        meta.width = response.getInt("imageWidth");
        return meta;
    }

    /**
     * Held as a field so FavImageStore can call back into this panel after it saves.
     */
    private ActionCallback refreshCallback = new ActionCallback() {
        @Override
        public void call() {
            bindPages();
        }
    };

    /**
     * Only onPageSelected matters; it keeps the highlighted dot in step with swipes.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Tiles report their type, and "add" triggers onAddRequested. For any other tile the current
     * page is saved so bindPages can restore it later. Nothing happens without a listener.
     */
    @Override
    public void onImageClick(FavImageBean image) {
        if (listener == null) {
            return;
        }
        if (TextUtils.equals(image.type, "add")) {
            listener.onAddRequested();
        } else {
            listener.onImageChosen(image);
            AppPreferences.setFavImagePos(pager.getCurrentItem());
        }
    }

    /**
     * Reuses the existing dialog if there is one and only changes its text.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(fragment.getContext(), R.style.ProgressDialogEx);
        }
        loadingDialog.setLoadText(message);
        loadingDialog.show();
    }

    /**
     * The int overload takes a string resource id, and longToast picks LENGTH_LONG over
     * LENGTH_SHORT.
     */
    private void showToast(int message, boolean longToast) {
        Toast.makeText(fragment.getContext(), message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The String overload shows raw text, such as the server's message from the token reply.
     */
    private void showToast(String message, boolean longToast) {
        Toast.makeText(fragment.getContext(), message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
