/*
 * Binds a feed's remote images and videos into grid cells and opens the media viewer when a cell
 * is tapped. setMedias replaces the list, and setFeed stores the feed that is passed on to the
 * viewer. getView builds or recycles a cell, and bindItem fills it by item type. On a tap,
 * collectVisiblePositions packs the on-screen bounds of every visible cell's cover, so the viewer
 * receives all items, the tapped index and those bounds together. getMediaSize reports each item's
 * pixel size to the NineGridAdapter base.
 */
package com.alronor.android.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.gestures.animation.ViewPosition;
import com.google.gson.Gson;
import com.alronor.android.bean.MediaMetaBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.ImageSize;
import com.alronor.android.util.TimeUtils;
import app.resources.view.ViewInflater;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaAdapter extends NineGridAdapter {

    /**
     * Items in grid order; an item's index here is the extra_index value sent to the viewer.
     */
    private List<MediaMetaBean> mediaItems = new ArrayList<>();

    /**
     * Feed the items belong to. It is read only when the viewer extras are built, so it must be
     * set before a tap to be passed on.
     */
    private UgcFeedBean feed;

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MediaMetaBean getItem(int position) {
        return mediaItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RemoteMediaViewHolder holder;
        if (convertView == null) {
            convertView = ViewInflater.inflate(parent, R.layout.grid_item_remote_image);
            holder = new RemoteMediaViewHolder();
            holder.coverView = convertView.findViewById(R.id.cover);
            holder.playButton = convertView.findViewById(R.id.play_button);
            holder.durationView = convertView.findViewById(R.id.duration);
            holder.clickView = convertView.findViewById(R.id.click_button);
            holder.longPicTag = convertView.findViewById(R.id.long_pic_tag);
            convertView.setTag(holder);
        } else {
            holder = (RemoteMediaViewHolder) convertView.getTag();
        }
        bindItem(parent, position, holder, getItem(position));
        return convertView;
    }

    /**
     * Null is ignored; otherwise the list is replaced and the grid refreshed.
     */
    public void setMedias(List<MediaMetaBean> mediaItems) {
        if (mediaItems != null) {
            this.mediaItems.clear();
            this.mediaItems.addAll(mediaItems);
            notifyDataSetChanged();
        }
    }

    public void setFeed(UgcFeedBean feed) {
        this.feed = feed;
    }

    private class RemoteMediaViewHolder {
        public ImageView coverView;
        public ImageView playButton;
        public TextView durationView;
        public View clickView;
        public TextView longPicTag;
    }

    private void bindItem(
            final ViewGroup container, final int position, final RemoteMediaViewHolder holder,
            final MediaMetaBean mediaItem
    ) {
        // An item is drawn as an image only when its type is "image" and it has an imageBean.
        // Videos follow the same rule with videoBean, and anything else falls to the last branch.
        if (TextUtils.equals(mediaItem.type, "image")
                && mediaItem.imageBean != null) {
            // The load runs later from the cover view's message queue rather than inside getView
            // itself.
            holder.coverView.post(new Runnable() {
                @Override
                public void run() {
                    GlideUtils.loadImage(
                            container.getContext(), mediaItem.imageBean.imageUrl, holder.coverView
                    );
                }
            });
            holder.playButton.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.GONE);
            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    // The full list is serialized, not just the tapped item, so the viewer can
                    // page through every item starting from extra_index.
                    bundle.putString("extra_medias", gson.toJson(mediaItems));
                    bundle.putSerializable("extra_feed", feed);
                    bundle.putInt("extra_index", position);
                    bundle.putStringArrayList(
                            "extra_positions", collectVisiblePositions(container)
                    );
                    Navigator.openUriWithExtras(v.getContext(), "lanvarix://screen/medias", bundle);
                    ((Activity)v.getContext()).overridePendingTransition(0, 0);
                }
            });

            // Marks very tall images: the height must exceed three times the width, and both sides
            // must be positive. For 400x1500, 1500 > 1200 shows the tag; 400x1200 does not; a zero
            // dimension always hides it.
            if (mediaItem.imageBean.width > 0
                    && mediaItem.imageBean.height > 0
                    && mediaItem.imageBean.height > mediaItem.imageBean.width * 3) {
                holder.longPicTag.setVisibility(View.VISIBLE);
            } else {
                holder.longPicTag.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(mediaItem.type, "video")
                && mediaItem.videoBean != null) {
            holder.coverView.post(new Runnable() {
                @Override
                public void run() {
                    GlideUtils.loadImage(
                            container.getContext(), mediaItem.videoBean.coverUrl, holder.coverView
                    );
                }
            });
            // Videos show the play button and duration and hide the long-picture tag, which a
            // recycled image cell may have left visible.
            holder.playButton.setVisibility(View.VISIBLE);
            holder.durationView.setVisibility(View.VISIBLE);
            holder.longPicTag.setVisibility(View.GONE);
            holder.durationView.setText(TimeUtils.formatDuration(mediaItem.videoBean.duration));
            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    bundle.putString("extra_medias", gson.toJson(mediaItems));
                    bundle.putSerializable("extra_feed", feed);
                    bundle.putInt("extra_index", position);
                    bundle.putStringArrayList(
                            "extra_positions", collectVisiblePositions(container)
                    );
                    Navigator.openUriWithExtras(v.getContext(), "lanvarix://screen/medias", bundle);
                    ((Activity)v.getContext()).overridePendingTransition(0, 0);
                }
            });
        } else {
            // Only the overlays are hidden here; the cover and the click listener are left as they
            // were.
            holder.playButton.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.GONE);
            holder.longPicTag.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the container's children in order and packs each visible child's cover bounds into a
     * string with ViewPosition. Every child must carry a RemoteMediaViewHolder tag, meaning it
     * must be a cell built by getView, or the cast fails. Hidden children are skipped.
     */
    private ArrayList<String> collectVisiblePositions(ViewGroup container) {
        ArrayList<String> positions = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                RemoteMediaViewHolder holder = (RemoteMediaViewHolder) child.getTag();
                String position = ViewPosition.from(holder.coverView).pack();
                positions.add(position);
            }
        }
        return positions;
    }

    @Override
    public ImageSize getMediaSize(int position) {
        // Out-of-range positions, other types and items lacking the matching bean all return null.
        if (position >= 0 && position < getCount()) {
            MediaMetaBean mediaMetaBean = getItem(position);
            if (TextUtils.equals(mediaMetaBean.type, "image")
                    && mediaMetaBean.imageBean != null) {
                return new ImageSize(
                        mediaMetaBean.imageBean.width, mediaMetaBean.imageBean.height
                );
            }
            if (TextUtils.equals(mediaMetaBean.type, "video")
                    && mediaMetaBean.videoBean != null) {
                return new ImageSize(
                        mediaMetaBean.videoBean.width, mediaMetaBean.videoBean.height
                );
            }
        }
        return null;
    }
}
