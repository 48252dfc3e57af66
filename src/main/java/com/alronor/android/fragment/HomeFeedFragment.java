/*
 * Recommend feed for the home tab that keeps its list across view recreation through LikeManager's
 * feed cache. When the view is created, the cached items go back into the adapter and are then
 * indexed by id into feedModels. Every later list update is written back to the cache, so the
 * cache mirrors the adapter after each update.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.likes.LikeManager;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import java.util.List;

/**
 * 首页
 */
public class HomeFeedFragment extends RecommendFeedFragment {
    /**
     * 按 id 记录已加载的动态
     */
    private void indexLoadedFeeds() {
        // Only data rows up to getDataCount are visited, and models with null content are skipped
        // because they have no id.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            Model<UgcFeedBean> feedBeanModel = adapter.getItem(i);
            if (feedBeanModel.getContent() != null) {
                feedModels.put(feedBeanModel.getContent().id, feedBeanModel);
            }
        }
    }

    /**
     * 从缓存恢复列表
     */
    private void restoreCachedFeeds() {
        adapter.setItems(LikeManager.getInstance().getCachedFeeds());
    }

    /**
     * 缓存当前列表
     */
    private void cacheFeeds() {
        LikeManager.getInstance().cacheFeeds(adapter.getItems());
    }

    @Override
    protected void updateList(List<Model<UgcFeedBean>> contents, boolean isAdd) {
        // Super runs first so the cached list already includes the new contents.
        super.updateList(contents, isAdd);
        cacheFeeds();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring must come before indexing, or feedModels would be built from the items present
        // before the restore.
        restoreCachedFeeds();
        indexLoadedFeeds();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_home;
    }
}
