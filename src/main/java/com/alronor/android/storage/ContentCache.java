package com.alronor.android.storage;

import com.alronor.android.bean.TaskReadAwardBean;
import com.alronor.android.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内容缓存。
 */
public class ContentCache {

  private static String sharedFeedId;
  private static int shareSource;

  /**
   * The three lists are created once in the static block and never reassigned. References returned
   * by the getters therefore stay valid and reflect later updates.
   */
  private static List<TopicBean> recommendedTopics;
  private static List<TopicBean> hotTopics;
  private static List<TopicBean> followedTopics;

  private static TaskReadAwardBean readAward;

  static {
    recommendedTopics = new ArrayList<>();
    hotTopics = new ArrayList<>();
    followedTopics = new ArrayList<>();
  }

  /**
   * 获取当前分享的来源。
   * @return 来源：3 动态，11 邀请，1111 网页。
   */
  public static int getShareSource() {
    return shareSource;
  }

  /**
   * 保存当前分享的动态 ID。
   * @param feedId 动态 ID。
   */
  public static void setSharedFeedId(String feedId) {
    ContentCache.sharedFeedId = feedId;
  }

  /**
   * 获取当前分享的动态 ID。
   * @return 动态 ID。
   */
  public static String getSharedFeedId() {
    return sharedFeedId;
  }

  /**
   * 设置当前分享的来源。
   * @param shareSource 来源。
   */
  public static void setShareSource(int shareSource) {
    ContentCache.shareSource = shareSource;
  }

  /**
   * 保存推荐话题列表。
   * @param topics 推荐话题列表。
   */
  public static void setRecommendedTopics(List<TopicBean> topics) {
    // A null argument leaves the cached list as it was; pass an empty list to clear it.
    if(topics != null) {
      recommendedTopics.clear();
      recommendedTopics.addAll(topics);
    }
  }

  /**
   * 获取推荐话题列表。
   * @return 推荐话题列表。
   */
  public static List<TopicBean> getRecommendedTopics() {
    // Returns the cached list itself, so changes made by the caller alter the cache.
    return recommendedTopics;
  }

  /**
   * 保存热门话题列表。
   * @param topics 热门话题列表。
   */
  public static void setHotTopics(List<TopicBean> topics) {
    if(topics != null) {
      hotTopics.clear();
      hotTopics.addAll(topics);
    }
  }

  /**
   * 获取热门话题列表。
   * @return 热门话题列表。
   */
  public static List<TopicBean> getHotTopics() {
    return hotTopics;
  }

  /**
   * 保存已关注话题列表。
   * @param topics 已关注话题列表。
   */
  public static void setFollowedTopics(List<TopicBean> topics) {
    if(topics != null) {
      followedTopics.clear();
      followedTopics.addAll(topics);
    }
  }

  /**
   * 获取已关注话题列表。
   * @return 已关注话题列表。
   */
  public static List<TopicBean> getFollowedTopics() {
    return followedTopics;
  }

  /**
   * 设置最新的阅读奖励。
   * @param readAward 阅读奖励。
   */
  public static void setReadAward(TaskReadAwardBean readAward) {
    // null is ignored, so once set, the award cannot be cleared through this setter.
    if(readAward != null) {
      ContentCache.readAward = readAward;
    }
  }

  /**
   * 获取最新的阅读奖励。
   * @return 阅读奖励。
   */
  public static TaskReadAwardBean getReadAward() {
    return readAward;
  }

}
