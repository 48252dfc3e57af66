/*
 * Shows the user's liked videos in a three-column vertical staggered grid built on
 * BaseSwipeListFragment. Each page is filtered like the liked feed, keeping only non-null beans
 * that carry toArticleInfo, but here the whole MyLikedBean is wrapped in a MY_LIKED_VIDEO model.
 * Spacing comes from two parts. The RecyclerView gets side padding once the view is created, and
 * VideoItemDecoration gives each cell half the gap on either side plus a top gap.
 */
package com.alronor.android.fragment;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.MyLikedBean;
import com.alronor.android.model.TemplateType;
import com.alronor.base.fragment.BaseSwipeListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.ListModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.alronor.base.view.recycler.OffsetItemDecoration;
import com.lanvarix.android.R;

import java.lang.reflect.Type;

import app.resources.context.AppContext;

public class MyLikedVideoFragment extends BaseSwipeListFragment<MyLikedBean> {
    @Override
    protected HeaderFooterAdapter<Model<MyLikedBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new VideoItemDecoration();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The span count of 3 must match the position < 3 first-row check in VideoItemDecoration.
        return new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
    }

    /**
     * Both margins are read from resources once, at construction. The inherited paint is set to
     * white here.
     */
    private class VideoItemDecoration extends OffsetItemDecoration {
        private int topMargin;
        private int spaceMargin;

        public VideoItemDecoration() {
            Resources resources = AppContext.getContext().getResources();
            topMargin = resources.getDimensionPixelOffset(R.dimen.video_top_margin);
            spaceMargin = resources.getDimensionPixelOffset(R.dimen.video_space_margin);
            paint.setColor(resources.getColor(android.R.color.white));
        }

        @Override
        protected void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                      RecyclerView.State state, int orientation, int position) {
            // Each cell gets half of spaceMargin on its left and right, so two neighbouring cells
            // end up a full space apart; for example, 12 px gives 6 + 6. Integer division drops an
            // odd pixel, so 9 px gives 4 + 4.
            int top = topMargin;
            int space = spaceMargin;
            int left = space / 2;
            int right = space / 2;

            // Positions 0 to 2 start the three columns and get topMargin above them. Every later
            // item gets spaceMargin, the same gap as between columns. No bottom offset is added.
            if (position < 3) {
                outRect.set(left, top, right, 0);
            } else {
                outRect.set(left, space, right, 0);
            }
        }
    }

    @Override
    protected String getPageUrl() {
        return "https://api.service.example/huotui/like/self/video/list";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<MyLikedBean>>>() {
        }.getType();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padding = getResources().getDimensionPixelOffset(R.dimen.pinterest_normal_margin);
        // The side padding adds to the decoration's half gap, so a side column's outer edge sits
        // padding plus space / 2 from the RecyclerView edge. Vertical padding is zero, which
        // leaves the top gap to the decoration.
        recyclerView.setPadding(padding, 0, padding, 0);
    }

    @Override
    protected Model<MyLikedBean> createModel(MyLikedBean myLikedBean) {
        Model<MyLikedBean> model = new Model<>(myLikedBean);
        model.setTemplateType(TemplateType.MY_LIKED_VIDEO.getValue());
        return model;
    }

    @Override
    public void onDataLoaded(ListModel<MyLikedBean> pageModel, boolean isAdd) {
        // Same filtering as the liked feed: only reqId is copied, and null beans or beans without
        // toArticleInfo are dropped, even though createModel wraps the whole bean.
        ListModel<MyLikedBean> newPageModel = new ListModel<>();
        newPageModel.setReqId(pageModel.getReqId());
        if (pageModel.getData() != null) {
            for (int i = 0; i < pageModel.getData().size(); i++) {
                MyLikedBean myLikedBean = pageModel.getData().get(i);
                if (myLikedBean != null && myLikedBean.toArticleInfo != null) {
                    newPageModel.addItem(myLikedBean);
                }
            }
        }

        super.onDataLoaded(newPageModel, isAdd);
    }
}
