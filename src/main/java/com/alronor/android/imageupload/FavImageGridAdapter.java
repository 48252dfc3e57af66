/*
 * Shows one page of favorite images in a grid, where entries of type "add" render as an add button
 * instead of an image. A tap on any cell goes to the FavImageListener. A long press on a real
 * image opens a confirmation dialog, which deletes the image through FavImageStore and drops it
 * from this grid once the store reports success. The adapter works on its own copy of the page, so
 * store refreshes do not change it, and the removal after a delete keeps the two in step.
 */
package com.alronor.android.imageupload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alronor.android.ActionCallback;
import com.alronor.android.bean.FavImageBean;
import com.alronor.android.util.GlideUtils;
import com.lanvarix.android.R;

import app.resources.view.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public class FavImageGridAdapter extends BaseAdapter {

    private Context context;
    private List<FavImageBean> favImages = new ArrayList<>();
    private FavImageListener listener;

    public FavImageGridAdapter(
            Context context,
            List<FavImageBean> favImages,
            FavImageListener listener) {
        this.context = context;
        if (favImages != null) {
            // Copies the page; only the delete callback changes this list later.
            this.favImages.addAll(favImages);
        }
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return favImages.size();
    }

    @Override
    public FavImageBean getItem(int position) {
        return favImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FavImageViewHolder holder = null;
        // A new cell gets a holder with both the image and the add button, since recycling may
        // turn an image cell into an add cell or back.
        if (convertView == null) {
            convertView = ViewInflater.inflate(parent, R.layout.grid_item_fav_image);
            holder = new FavImageViewHolder();
            holder.image = convertView.findViewById(R.id.fav_image);
            holder.addButton = convertView.findViewById(R.id.add_more_button);

            convertView.setTag(holder);
        } else {
            holder = (FavImageViewHolder) convertView.getTag();
        }

        final FavImageBean favImage = getItem(position);
        if (TextUtils.equals(favImage.type, "add")) {
            // Both visibilities are set in each branch so a recycled cell never shows what its
            // previous item needed.
            holder.image.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            GlideUtils.loadImage(context, favImage.image.imageUrl, holder.image);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The add entry is passed on too, so the listener decides what a tap on it
                    // means.
                    listener.onImageClick(favImage);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                FavImageBean bean = getItem(position);
                if (!TextUtils.equals(bean.type, "add")) {
                    showDeleteDialog(position, bean);
                    return true;
                }
                // Returning false for the add entry leaves the long press unconsumed.
                return false;
            }
        });

        return convertView;
    }

    private void showDeleteDialog(final int position, final FavImageBean favImage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title_delete_fav_image);
        builder.setMessage(R.string.alert_message_delete_fav_imagee);
        builder.setPositiveButton(R.string.sure,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                          // The dialog closes at once; the grid changes only if
                                          // the server request succeeds, after the store has
                                          // refetched its list.
                                          FavImageStore.deleteFavImage(
                                                  favImage, new ActionCallback() {
                                                      @Override
                                                      public void call() {
                                                          // Removes by the position captured when the press
                                                          // happened, then redraws the grid.
                                                          favImages.remove(position);
                                                          notifyDataSetChanged();
                                                      }
                                                  });
                                      }
                                  });
        builder.setNegativeButton(R.string.cancel,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                      }
                                  });
        // Uses the adapter's context, which must be able to show a dialog.
        builder.show();
    }

    private class FavImageViewHolder {
        public ImageView image;
        public FrameLayout addButton;
    }
}
