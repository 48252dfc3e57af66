/*
 * Binds one comment row in the video feed's comment list. Avatar, text, cover thumbnail, separator
 * and media grid all read the same CommentBean and each decide their own visibility from whether
 * the comment has text, images or videos; together these rules mean a text-only comment shows no
 * separator, cover or grid. Every other view becomes a tap target that opens the feed held in the
 * model's extras.
 */
package com.alronor.android.presenter;

import android.text.TextUtils;
import android.view.View;

import base.framework.core.presenter.BasePresenter;

import com.alronor.android.adapter.RemoteMediaAdapter;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.MediaMetaBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.event.TapTiktokOpenEvent;
import com.alronor.android.imageupload.RichTextRenderer;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.view.NineGridView;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class TiktokCommentMetaPresenter extends BasePresenter {
    @Override
    protected void bind(final Model model) {
        // The model is final as well because the click listener reads its extras at tap time, not
        // at bind.
        final CommentBean comment = (CommentBean) model.getContent();
        if (getView().getId() == R.id.avatar) {
            GlideUtils.loadCircleImage(getContext(), comment.portrait, getImageView());
        } else if (getView().getId() == R.id.title) {
            // The view is hidden when the comment text is empty, but render still runs on it.
            getView().setVisibility(TextUtils.isEmpty(comment.comment) ? View.GONE : View.VISIBLE);
            RichTextRenderer.render(getContext(), getTextView(), comment.comment);
        } else if (getView().getId() == R.id.cover) {
            // Images take priority: the cover shows the first image, otherwise the first video's
            // cover, otherwise it is hidden.
            if (comment.imageList != null && comment.imageList.size() > 0) {
                getView().setVisibility(View.VISIBLE);
                GlideUtils.loadImage(getContext(), comment.imageList.get(0).imageUrl, getImageView());
            } else if (comment.videoUrls != null && comment.videoUrls.size() > 0) {
                getView().setVisibility(View.VISIBLE);
                GlideUtils.loadImage(getContext(), comment.videoUrls.get(0).coverUrl, getImageView());
            } else {
                // Hidden without a new load, so the image view keeps whatever it last showed while
                // it is gone.
                getView().setVisibility(View.GONE);
            }
        } else if (getView().getId() == R.id.seperator) {
            // The separator only divides text from media, so it needs non-empty text and at least
            // one image or video.
            if (!TextUtils.isEmpty(comment.comment) &&
                    ((comment.videoUrls != null && comment.videoUrls.size() > 0)
                            || (comment.imageList != null && comment.imageList.size() > 0))) {
                // A comment with text and one video shows the separator; the same comment with
                // empty text hides it, and so does text with no media.
                getView().setVisibility(View.VISIBLE);
            } else {
                getView().setVisibility(View.GONE);
            }
        } else if (getView().getId() == R.id.media_grid_container) {
            final NineGridView nineGridView = (NineGridView) getView();
            if ((comment.imageList != null && comment.imageList.size() > 0) ||
                    (comment.videoUrls != null && comment.videoUrls.size() > 0)) {
                // Visible when either list has at least one entry; mergeMediaByOrder still
                // receives both lists as they are, including one that is null.
                nineGridView.setVisibility(View.VISIBLE);
                nineGridView.setSingleImageAdaptive(false);
                // Images and videos are merged into one list ordered by comment.orderInfo.
                List<MediaMetaBean> medias = FeedDataUtils.mergeMediaByOrder(
                        comment.imageList, comment.videoUrls, comment.orderInfo);
                // The adapter is created once per grid and reused. Later binds only replace its
                // medias, and requestLayout makes the grid measure again for the new item count.
                RemoteMediaAdapter mediaAdapter = (RemoteMediaAdapter) nineGridView.getAdapter();
                if (mediaAdapter == null) {
                    mediaAdapter = new RemoteMediaAdapter();
                    nineGridView.setAdapter(mediaAdapter);
                }
                mediaAdapter.setMedias(medias);
                nineGridView.requestLayout();
            } else {
                // Only hidden: the adapter stays on the grid, so a later bind with media reuses
                // it.
                nineGridView.setVisibility(View.GONE);
            }
        } else {
            // This branch catches every view whose id is not matched above, so a new id added to
            // the layout without its own branch becomes clickable.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is posted when extra 31 is absent. When it is present, extra 3 must
                    // be an Integer, since it is unboxed here.
                    UgcFeedBean ugcFeed = (UgcFeedBean) model.getExtra(31);
                    if (ugcFeed != null) {
                        EventBus
                                .getDefault()
                                .post(new TapTiktokOpenEvent(ugcFeed, (Integer) model.getExtra(3)));
                    }
                }
            });
        }
    }
}
