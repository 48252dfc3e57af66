/*
 * Shows a list of topics with one highlighted, starting with the first. selections runs parallel
 * to topics. A row tap clears every flag, sets the tapped one, redraws the list and then tells the
 * registered listener. Click handling and highlight drawing happen in onBindViewHolder only when a
 * listener is already set, so setOnTopicClickListener must be called before rows are bound.
 */
package com.alronor.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alronor.android.bean.TopicBean;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter {
    private List<TopicBean> topics;
    private Context context;
    private OnTopicClickListener listener;
    /**
     * Built once from the constructor's list. For 3 topics it starts as [true, false, false], and
     * for an empty list it still holds a single true.
     */
    private List<Boolean> selections;          //保存每个选中的标记位

    public TopicAdapter(Context context, List<TopicBean> topics) {
        this.context = context;
        this.topics = topics;
        this.selections = new ArrayList<>();
        selections.add(true);
        for (int i = 1; i < topics.size(); i++) {       //默认选中第一项
            selections.add(false);
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TopicBean topic = topics.get(position);
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        viewHolder.topicName.setText(topic.topicName);

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's layout position at tap time rather than the bound
                    // position, so the right flag is set even if the row has moved.
                    int pos = holder.getLayoutPosition();
                    for (int i = 0; i < selections.size(); i ++) {
                        selections.set(i, false);
                    }
                    selections.set(pos, true);
                    // Redraws all rows so the previously selected row loses its highlight.
                    notifyDataSetChanged();
                    listener.onTopicClick(holder.itemView, pos);
                }
            });

            holder.itemView.setTag(viewHolder.topicName);
            holder.itemView.setTag(viewHolder.topicImage);

            // The text, marker image and layout all follow the flag. INVISIBLE rather than GONE
            // keeps the marker's space reserved.
            if (selections.get(position)) {        //如果选中
                viewHolder.topicName.setSelected(true);
                viewHolder.topicImage.setVisibility(View.VISIBLE);
                viewHolder.topicLayout.setSelected(true);
            } else {
                viewHolder.topicName.setSelected(false);
                viewHolder.topicImage.setVisibility(View.INVISIBLE);
                viewHolder.topicLayout.setSelected(false);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.list_item_topic_root, null);
        return new TopicViewHolder(v);
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        public TextView topicName;
        public ImageView topicImage;
        public LinearLayout topicLayout;

        public TopicViewHolder(View itemView) {
            super(itemView);
            topicName = itemView.findViewById(R.id.topic_name);
            topicImage = itemView.findViewById(R.id.topic_img);
            topicLayout = itemView.findViewById(R.id.topic_linearLayout);
        }
    }

    public interface OnTopicClickListener {
        public void onTopicClick(View view, int pos);
    }

    /**
     * Doesn't rebind existing rows, so rows bound before this call have no click handling until
     * their next bind.
     */
    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }


}
