/*
 * Builds the discovery screen's topic tabs, one TopicFeedFragment per topic from the topic list
 * endpoint, and wires four shortcut buttons to fixed web or app links. On view creation, topics
 * cached in ContentCache are shown at once when present, and the list is always fetched again. A
 * successful reply replaces the cache and resets the tabs with the extra_tab argument. Two nested
 * posts later, the pager height is sized to the space left below the tabs.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.TopicBean;
import com.alronor.android.danmu.DisplayUtil;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.ContentCache;
import com.alronor.base.fragment.TabFragment;
import com.alronor.base.model.ListModel;
import com.lanvarix.android.R;

import lib.common.base.tab.TabInfo;
import app.resources.base.network.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryTabFragment extends TabFragment {
  FrameLayout slidingTabContainer;

  private void loadTopics() {
    HttpRequest<ListModel<TopicBean>> httpRequest = new HttpRequest<>();
    httpRequest.setMethod(Request.Method.POST);
    httpRequest.setUrl("https://api.service.example/huotui/anon/topic/root/list");
    httpRequest.setType(new TypeToken<ListModel<TopicBean>>() {}.getType());
    httpRequest.setListener(new Response.Listener<ListModel<TopicBean>>() {
      @Override
      public void onResponse(ListModel<TopicBean> listModel) {
        // The reply may arrive after the fragment is detached, and without this check the cache
        // and tab calls below would run on a fragment with no host.
        if (!isAdded()) {
          return;
        }
        // A non-zero code or missing data leaves the current tabs and cache as they are, and a
        // network error is ignored, so any cached tabs stay on screen.
        if (listModel.getCode() == 0 && listModel.getData() != null) {
          ContentCache.setRecommendedTopics(listModel.getData());

          List<TabInfo.Tab> tabs = createTabs(listModel.getData());
          setTabs(tabs, getStringArg("extra_tab"));
        }
      }
    });
    httpRequest.setErrorListener(new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        // Do nothing.
      }
    });
    httpRequest.send();
  }

  @Override
  protected boolean isPageTrackingEnabled() {
    return false;
  }

  void clickFocusCardButton() {
    Navigator.openWebUrl(getContext(), "https://www.service.example/h5/join.html");
  }

  void clickDanmakuVideoButton() {
    Navigator.openUri(getContext(), "lanvarix://list/danmaku_feed");
  }

  void clickEmojiFeedButton() {
    Navigator.openUri(getContext(), "lanvarix://list/emoji_feed");
  }

  void clickAnonymousFeedButton() {
    Navigator.openUri(getContext(), "lanvarix://list/anonymous_feed");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_tab_discovery;
  }

  @Override
  public void onViewCreated(final View source, Bundle savedInstanceState) {
    super.onViewCreated(source, savedInstanceState);

    List<TopicBean> topicBeans = ContentCache.getRecommendedTopics();
    // With an empty cache nothing is shown until the request succeeds; otherwise the cached tabs
    // appear immediately and the same request then refreshes them.
    if (topicBeans.size() == 0) {
      loadTopics();
    } else {
      List<TabInfo.Tab> tabs = createTabs(topicBeans);
      setTabs(tabs, getStringArg("extra_tab"));
      loadTopics();
    }
    source.post(new Runnable() {
      @Override
      public void run() {
        // The nested post runs the sizing two message-loop turns after view creation, by which
        // time source has normally been laid out and getHeight returns a real value.
        source.post(new Runnable() {
          @Override
          public void run() {
            DisplayUtil.init(getContext().getResources());
            // Pager height: the view height minus 48dp and the toolbar margin.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            // For example, with a 1920 px source height, dpToPx(48) returning 144 and a 72 px
            // toolbar margin, the pager becomes 1920 - 144 - 72 = 1704 px tall.
            layoutParams.height = source.getHeight() - (int) DisplayUtil.dpToPx(48.0F) - getResources().getDimensionPixelOffset(R.dimen.toolbar_margin);
            viewPager.setLayoutParams(layoutParams);
          }
        });
      }
    });
  }

  private List<TabInfo.Tab> createTabs(List<TopicBean> topicBeans) {
    List<TabInfo.Tab> tabs = new ArrayList<>();
    for (TopicBean topicBean : topicBeans) {
      Bundle fragmentArgs = new Bundle();
      // Pass the current arguments on to each tab.
      if (getArguments() != null) {
        fragmentArgs.putAll(getArguments());
      }
      // A fresh Bundle per topic keeps tabs from sharing arguments, and putting the topic id after
      // putAll overrides any extra_topic_id copied from this fragment's own arguments.
      fragmentArgs.putLong("extra_topic_id", topicBean.topicId);
      tabs.add(new TabInfo.Tab(
        topicBean.topicName, String.valueOf(topicBean.topicId), TopicFeedFragment.class, fragmentArgs));
    }
    return tabs;
  }
}
