/*
 * Shows a swipeable pager of images, one ImageView per page, and opens the media viewer screen
 * when a page is tapped. The constructor copies the given metadata into its own list.
 * instantiateItem builds a view for a position or reuses the cached one, then loads its image.
 * destroyItem only detaches that view, so the cache keeps every page view the adapter has created.
 */
package com.alronor.android.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.view.ViewInflater;
import com.google.gson.Gson;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.MediaMetaBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.ViewPositionHelper;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends PagerAdapter {

    private List<ImageMetaBean> imageMetas = new ArrayList<>();

    /**
     * Page views keyed by position. Entries are never removed, so a page that comes back into
     * range reuses its earlier view instead of being inflated again.
     */
    private Map<Integer, ImageView> imageViews = new HashMap<>();

    public ImagePagerAdapter(List<ImageMetaBean> imageMetas) {
        if (imageMetas != null) {
            this.imageMetas.addAll(imageMetas);
        }
    }

    @Override
    public int getCount() {
        return imageMetas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = null;
        if (imageViews.containsKey(position)) {
            imageView = imageViews.get(position);
        } else {
            imageView = (ImageView) ViewInflater.inflate(container, R.layout.grid_image);
            imageViews.put(position, imageView);
        }
        // The image is reloaded on every instantiation, including for a view taken from the cache.
        GlideUtils.loadImage(
                container.getContext(), imageMetas.get(position).imageUrl, imageView
        );
        final ImageView finalImageView = imageView;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Gson gson = new Gson();
                // The viewer gets the whole list plus the tapped index. For three images, tapping
                // the second sends three entries and index 1.
                bundle.putString("extra_medias", gson.toJson(toMediaMetaList()));
                bundle.putInt("extra_index", position);
                bundle.putStringArrayList(
                        "extra_positions", ViewPositionHelper.getPositions(finalImageView)
                );
                // After navigating, zero enter and exit animations suppress the default activity
                // transition; the cast needs the view's context to be an Activity.
                Navigator.openUriWithExtras(v.getContext(), "lanvarix://screen/medias", bundle);
                ((Activity)v.getContext()).overridePendingTransition(0, 0);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view but keeps it in imageViews for reuse.
        if (imageViews.containsKey(position)) {
            container.removeView(imageViews.get(position));
        }
    }

    private List<MediaMetaBean> toMediaMetaList() {
        List<MediaMetaBean> mediaMetas = new ArrayList<>();
        for (ImageMetaBean imageMetaBean : imageMetas) {
            mediaMetas.add(new MediaMetaBean(imageMetaBean));
        }
        return mediaMetas;
    }
}
