/*
 * Renders a body made of text, at most one voice clip and a grid of images and videos, showing
 * each separator only between two visible sections. bindFeed turns a feed bean into the arguments
 * of bindContent, which does all the view work. Voice playback uses one MediaPlayer field, created
 * on the first tap and released by a second tap, by completion or by stopPlayer. While it exists,
 * lengthUpdater refreshes an elapsed-seconds label once a second through the Handler.
 */
package com.alronor.android.holder;

import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alronor.android.adapter.RemoteMediaAdapter;
import com.alronor.android.bean.AudioMetaBean;
import com.alronor.android.bean.FeedBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.MediaMetaBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.imageupload.RichTextRenderer;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.NumberUtils;
import com.alronor.android.view.NineGridView;
import com.alronor.android.view.text.CollapsibleTextView;
import com.lanvarix.android.R;

import java.util.List;

public class MixContentHolder {
	public View itemView;

    public CollapsibleTextView content;

    public View seperator1;

    public RelativeLayout voiceContent;

    public ImageView voicePlayButton;

    public TextView voiceLength;

    public ImageView voiceStatus;

    public View seperator2;

    public NineGridView mediaGridContainer;

    /**
     * Non-null only while a clip is preparing or playing; togglePlayback and lengthUpdater both
     * treat it as the playing flag.
     */
    private MediaPlayer mediaPlayer;

    /**
     * A Handler built with no looper argument uses the creating thread's looper, so the holder
     * must be built on a looper thread such as the main thread.
     */
    private Handler handler = new Handler();

    private long startTimeMillis;

    private int audioDurationSeconds;

    /**
     * Reschedules itself every second while the player exists and stops on the first tick after
     * the player is cleared.
     */
    private Runnable lengthUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            // Elapsed seconds are capped at the clip length: started 7400 ms ago with a duration
            // of 5 gives 7, shown as 5.
            int seconds = (int)(System.currentTimeMillis() - startTimeMillis) / 1000;
            if (seconds >= audioDurationSeconds) {
                seconds = audioDurationSeconds;
            }
            voiceLength.setText(itemView.getContext().getString(R.string.record_length_format, seconds));
            handler.postDelayed(this, 1000);
        }
    };

    public MixContentHolder(View itemView, boolean singleImageAdaptive) {
        this.itemView = itemView;
        ButterKnife.bind(this, itemView);
        mediaGridContainer.setSingleImageAdaptive(singleImageAdaptive);
    }

    public void bindFeed(UgcFeedBean bean, View.OnClickListener clickListener) {
        FeedBean.Content feedContent = bean.content;
        String text = feedContent.title;
        List<AudioMetaBean> audioMetas = feedContent.audioUrls;
        // imageList and imageUrls are passed through FeedDataUtils.ensureImageMetas to get one
        // image list.
        List<ImageMetaBean> imageMetas = FeedDataUtils.ensureImageMetas(feedContent.imageList, feedContent.imageUrls);
        bindContent(text, audioMetas, imageMetas, feedContent.videoUrls, feedContent.orderInfo, clickListener);
        // The adapter exists only if this or an earlier bind had media; it then also receives the
        // whole feed bean.
        RemoteMediaAdapter adapter = (RemoteMediaAdapter) mediaGridContainer.getAdapter();
        if (adapter != null) {
            adapter.setFeed(bean);
        }
    }

    public void bindContent(String text, List<AudioMetaBean> audioMetas, List<ImageMetaBean> imageMetas, List<VideoMetaBean> videoMetas, String orderInfo,
                            View.OnClickListener clickListener) {
        
        // Null or empty text hides the text view.
        if (!TextUtils.isEmpty(text)) {
            content.setVisibility(View.VISIBLE);
            SpannableString spannableString = RichTextRenderer.render(content.getContext(), text);
            content.setFullString(spannableString);
            // A null listener clears the one a recycled view kept from its previous item.
            content.setOnClickListener(clickListener);
        } else {
            content.setVisibility(View.GONE);
        }

        // Only the first audio entry is used, and only when its URL is non-empty.
        if (audioMetas != null && audioMetas.size() > 0 && !TextUtils.isEmpty(audioMetas.get(0).audioUrl)) {
            final AudioMetaBean audioMetaBean = audioMetas.get(0);
            voiceContent.setVisibility(View.VISIBLE);
            voicePlayButton.setImageResource(R.drawable.ic_play_small);
            // The idle label shows the duration rounded up with ceilToInt.
            voiceLength.setText(itemView.getContext().getString(R.string.record_length_format, NumberUtils.ceilToInt(audioMetaBean.duration)));
            voiceContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePlayback(audioMetaBean);
                }
            });
        } else {
            voiceContent.setVisibility(View.GONE);
        }

        if ((imageMetas != null && imageMetas.size() > 0) || (videoMetas != null && videoMetas.size() > 0)) {
            mediaGridContainer.setVisibility(View.VISIBLE);
            // Images and videos are merged into one list ordered by orderInfo.
            List<MediaMetaBean> mediaMetas = FeedDataUtils.mergeMediaByOrder(imageMetas, videoMetas, orderInfo);

            RemoteMediaAdapter adapter = (RemoteMediaAdapter) mediaGridContainer.getAdapter();
            // The adapter is created once per grid and reused on later binds.
            if (adapter == null) {
                adapter = new RemoteMediaAdapter();
                mediaGridContainer.setAdapter(adapter);
            }
            adapter.setMedias(mediaMetas);
            mediaGridContainer.requestLayout();
        } else {
            mediaGridContainer.setVisibility(View.GONE);
        }

        // The first separator shows only when text is visible and something sits below it.
        if (content.getVisibility() == View.VISIBLE && (voiceContent.getVisibility() == View.VISIBLE || mediaGridContainer.getVisibility() == View.VISIBLE)) {
            seperator1.setVisibility(View.VISIBLE);
        } else {
            seperator1.setVisibility(View.GONE);
        }

        // The second separator shows only between a visible voice clip and a visible grid.
        if (voiceContent.getVisibility() == View.VISIBLE && mediaGridContainer.getVisibility() == View.VISIBLE) {
            seperator2.setVisibility(View.VISIBLE);
        } else {
            seperator2.setVisibility(View.GONE);
        }
    }

    public void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * A tap on a playing clip stops it and resets the label; a tap on an idle clip builds a new
     * player that starts once its async preparation completes.
     */
    private void togglePlayback(final AudioMetaBean audioMetaBean) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            voicePlayButton.setImageResource(R.drawable.ic_play_small);
            voiceLength.setText(itemView.getContext().getString(R.string.record_length_format, NumberUtils.ceilToInt(audioMetaBean.duration)));
        } else {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioMetaBean.audioUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        voicePlayButton.setImageResource(R.drawable.ic_play_small);
                        voiceLength.setText(itemView.getContext().getString(R.string.record_length_format, NumberUtils.ceilToInt(audioMetaBean.duration)));
                        // Completion releases the field's player and clears it, which also ends
                        // lengthUpdater on its next tick.
                        MixContentHolder.this.mediaPlayer.stop();
                        MixContentHolder.this.mediaPlayer.release();
                        MixContentHolder.this.mediaPlayer = null;
                    }
                });
                voicePlayButton.setImageResource(R.drawable.ic_pause_small);
                voiceLength.setText(itemView.getContext().getString(R.string.record_length_format, 0));
                // Timing starts at the tap, not when sound starts, so preparation time counts
                // toward the elapsed label.
                startTimeMillis = System.currentTimeMillis();
                audioDurationSeconds = NumberUtils.ceilToInt(audioMetaBean.duration);
                handler.postDelayed(lengthUpdater, 1000);
            } catch (Exception e) {
                e.printStackTrace();
                // The player that could not take the source is released, so the next tap starts anew.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
