/*
 * Keeps the signed-in user's favorite images in one static list shared by the whole app and
 * changes that list through server requests. Loading the class starts a fetch. Saves and deletes
 * each post to the server and, on success, refetch the full list before calling the caller's
 * callback, so callbacks run only after the list is current. When the user is logged out, fetching
 * empties the list, and save, remove and delete do nothing. Failures show a toast, except for
 * fetches, which fail silently and leave the list as it was.
 */
package com.alronor.android.imageupload;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.ActionCallback;
import com.alronor.android.bean.FavImageBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

import app.resources.context.AppContext;
import app.resources.base.network.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class FavImageStore {

    /**
     * Replaced wholesale on each successful fetch; readers see the live list.
     */
    private static List<FavImageBean> favImages = new ArrayList<>();

    static {
        // Runs on first use of the class, with no callback to notify.
        fetchFavImages(null);
    }

    public static void clear() {
        favImages.clear();
    }

    public static List<FavImageBean> getFavImages() {
        // Returns the live list, not a copy, so it changes under callers when a fetch completes.
        return favImages;
    }

    public static void fetchFavImages(final ActionCallback callback) {
        // When logged out, the list is emptied and the callback is not called.
        if (!AppPreferences.isLoggedIn()) {
            clear();
            return;
        }

        HttpRequest<ContentModel<ContentBean<FavImageBean>>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/api/user/collect/list");
        request.addParam("page", "0");
        // Only one request is made, for page 0 with size 100.
        request.addParam("size", "100");
        request.setType(new TypeToken<ContentModel<ContentBean<FavImageBean>>>() {

        }.getType());
        request.setListener(new Response.Listener<ContentModel<ContentBean<FavImageBean>>>() {
            @Override
            public void onResponse(ContentModel<ContentBean<FavImageBean>> response) {
                // Only a response with code 0 and data replaces the list and calls the callback;
                // any other result leaves both untouched.
                if (response != null &&
                        response.getCode() == 0 &&
                        response.getData() != null) {
                    favImages.clear();
                    favImages.addAll(response.getData().content);
                    if (callback != null) {
                        callback.call();
                    }
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.send();
    }

    public static void removeImage(final ImageMetaBean image, final ActionCallback callback) {
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        for (FavImageBean bean : favImages) {
            // Every favorite with the same URL is deleted, each by its own request, so the
            // callback can run once per match, or never when nothing matches.
            if (TextUtils.equals(bean.image.imageUrl, image.imageUrl)) {
                deleteFavImage(bean, callback);
            }
        }
    }

    public static void saveImage(final ImageMetaBean image, final ActionCallback callback) {
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        for (FavImageBean bean : favImages) {
            // An image already in the list by URL is refused with a toast and no request; the
            // check uses the last fetched list.
            if (TextUtils.equals(bean.image.imageUrl, image.imageUrl)) {
                Toast.makeText(
                        AppContext.getContext(), R.string.toast_duplicate_fav_image, Toast.LENGTH_LONG)
                        .show();
                return;
            }
        }

        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/api/user/collect/save");
        request.addParam("imageUrl", image.imageUrl);
        request.addParam("height", String.valueOf(image.height));
        request.addParam("width", String.valueOf(image.width));
        request.addParam("fileSize", String.valueOf(image.fileSize));
        request.addParam("format", image.format);
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    // Refetches rather than adding locally, so the list gains the new entry with
                    // the collectId the server assigned.
                    fetchFavImages(callback);
                } else {
                    // A non-zero code shows the server's message; a null response falls back to
                    // the network error text.
                    Toast.makeText(AppContext.getContext(), response != null ? response.getMessage()
                            : AppContext.getContext().getString(R.string.toast_network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(
                        AppContext.getContext(),
                        R.string.toast_network_error,
                        Toast.LENGTH_LONG).show();
            }
        });
        request.send();
    }

    public static void deleteFavImage(final FavImageBean image, final ActionCallback callback) {
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/api/user/collect/remove");
        // The server identifies the favorite by collectId, not by URL.
        request.addParam("collectId", String.valueOf(image.collectId));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    // Success refetches and calls back only once that fetch succeeds.
                    fetchFavImages(callback);
                } else {
                    Toast.makeText(AppContext.getContext(), response != null ? response.getMessage()
                            : AppContext.getContext().getString(R.string.toast_network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(
                        AppContext.getContext(),
                        R.string.toast_network_error,
                        Toast.LENGTH_LONG).show();
            }
        });
        request.send();
    }

    public static boolean isFavorite(ImageMetaBean image) {
        // Compares by image URL against the last fetched list, so it returns false while logged
        // out or before the first fetch returns.
        for (FavImageBean bean : favImages) {
            if (TextUtils.equals(bean.image.imageUrl, image.imageUrl)) {
                return true;
            }
        }
        return false;
    }

}
