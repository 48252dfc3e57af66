/*
 * Backs a grid for picking media to publish. Chosen images and videos appear as tiles with a close
 * button, followed by an "add" placeholder tile while there is room. setMedias replaces the list
 * and calls ensureAddButton to append the placeholder. Each close tap removes one entry and runs
 * ensureAddButton again before refreshing. Tapping the placeholder sends the real selections,
 * without the placeholder, to the chooser screen as JSON and expects the result back in the
 * hosting fragment.
 */
package com.alronor.android.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.view.ViewInflater;
import com.google.gson.Gson;
import com.alronor.android.bean.MediaBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.KeyboardUtils;
import com.alronor.android.util.TimeUtils;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends BaseAdapter {

    /**
     * Fragment that receives the chooser's result under request code 1.
     */
    private Fragment fragment;

    /**
     * Selected media in display order, plus a trailing entry of type "add" whenever
     * ensureAddButton finds room for one.
     */
    private List<MediaBean> medias = new ArrayList<>();

    public MediaGridAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MediaViewHolder holder;
        // A new row looks up its child views once and stores them in its tag; a recycled row reads
        // them back from the tag.
        if (convertView == null) {
            convertView = ViewInflater.inflate(parent, R.layout.grid_item_form_media);
            holder = new MediaViewHolder();
            holder.imageView = convertView.findViewById(R.id.image);
            holder.durationView = convertView.findViewById(R.id.duration);
            holder.closeButton = convertView.findViewById(R.id.close_button);
            holder.addMoreButton = convertView.findViewById(R.id.add_more_button);
            convertView.setTag(holder);
        } else {
            holder = (MediaViewHolder) convertView.getTag();
        }
        MediaBean media = getItem(position);
        if (TextUtils.equals(media.type, "image")) {
            holder.imageView.setVisibility(View.VISIBLE);
            // A favourite image's remote URL takes precedence over the local path.
            if (media.favImage != null) {
                GlideUtils.loadImage(parent.getContext(), media.favImage.imageUrl, holder.imageView);
            } else {
                GlideUtils.loadImage(parent.getContext(), media.path, holder.imageView);
            }
            // Cleared so that a recycled row which last showed a video doesn't keep its duration
            // text.
            holder.durationView.setText("");
            holder.closeButton.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at this row's last bind. Every removal calls
                    // notifyDataSetChanged, so rows are rebound with fresh positions before the
                    // next tap.
                    medias.remove(position);
                    ensureAddButton();
                    notifyDataSetChanged();
                }
            });
            holder.addMoreButton.setVisibility(View.GONE);
        } else if (TextUtils.equals(media.type, "video")) {
            holder.imageView.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(parent.getContext(), media.path, holder.imageView);
            holder.durationView.setText(TimeUtils.formatDuration(media.duration));
            holder.closeButton.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    medias.remove(position);
                    ensureAddButton();
                    notifyDataSetChanged();
                }
            });
            holder.addMoreButton.setVisibility(View.GONE);
        } else if (TextUtils.equals(media.type, "add")) {
            // Clearing the bitmap and hiding the image stops a recycled image or video tile from
            // showing through the placeholder.
            holder.imageView.setImageBitmap(null);
            holder.imageView.setVisibility(View.GONE);
            holder.durationView.setText("");
            holder.closeButton.setVisibility(View.GONE);
            holder.addMoreButton.setVisibility(View.VISIBLE);
            holder.addMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(v);
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    bundle.putString("extra_medias", gson.toJson(getSelectedMedias()));
                    // Request code 1 identifies the chooser result in the fragment's result
                    // handling.
                    Navigator.openUriForFragmentResultWithExtras(
                            fragment, "lanvarix://publish/choose", bundle, 1
                    );
                }
            });
        }
        return convertView;
    }

    /**
     * Appends the placeholder when the list is empty, or when it holds fewer than 9 items and the
     * last one isn't already "add". Examples: 3 images become 4 tiles ending in the add tile. 9
     * images get no add tile. Removing one of those 9 leaves 8, so the add tile returns as the
     * ninth.
     */
    private void ensureAddButton() {
        if (medias.size() == 0) {
            medias.add(new MediaBean("add"));
        } else if (medias.size() < 9
                && !TextUtils.equals(medias.get(medias.size() - 1).type, "add")) {
            medias.add(new MediaBean("add"));
        }
    }

    public void setMedias(List<MediaBean> medias) {
        // A null list is ignored and leaves the current tiles untouched.
        if (medias != null) {
            this.medias.clear();
            this.medias.addAll(medias);
            ensureAddButton();
            notifyDataSetChanged();
        }
    }

    @Override
    public MediaBean getItem(int position) {
        return medias.get(position);
    }

    private class MediaViewHolder {
        public ImageView imageView;
        public TextView durationView;
        public ImageView closeButton;
        public FrameLayout addMoreButton;
    }

    /**
     * Builds a new list without placeholder entries; this is what the chooser receives.
     */
    public List<MediaBean> getSelectedMedias() {
        List<MediaBean> selectedMedias = new ArrayList<>();
        for (MediaBean media : medias) {
            if (!TextUtils.equals(media.type, "add")) {
                selectedMedias.add(media);
            }
        }
        return selectedMedias;
    }
}
