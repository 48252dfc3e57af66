/*
 * Adapts one page of emoji strings to grid cells, drawing each with EmojiUtils and reporting a tap
 * on a cell to the listener with that cell's string.
 */
package com.alronor.android.imageupload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvarix.android.R;

import app.resources.view.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> emojis = new ArrayList<>();
    private EmojiListener listener;

    public EmojiGridAdapter(Context context,
                            List<String> emojis,
                            EmojiListener listener) {
        this.context = context;
        if (emojis != null) {
            // Copies the page so later changes to the caller's list don't alter the grid; a null
            // list gives an empty grid.
            this.emojis.addAll(emojis);
        }
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder holder = null;
        // Reuses a recycled cell and its holder when given one, so findViewById runs only when a
        // cell is first inflated.
        if (convertView == null) {
            convertView = ViewInflater.inflate(parent, R.layout.grid_item_emoji);

            holder = new EmojiViewHolder();
            holder.icon = convertView.findViewById(R.id.emoji_icon);

            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }

        final String emoji = getItem(position);
        Drawable drawable = EmojiUtils.getDrawable(context, emoji);
        holder.icon.setImageDrawable(drawable);
        // Set on every bind because a recycled cell must report its current emoji, not the one it
        // was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEmojiSelected(emoji);
                }
            }
        });

        return convertView;
    }

    @Override
    public String getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since the list never changes after construction.
        return position;
    }

    private class EmojiViewHolder {
        public ImageView icon;
    }
}
