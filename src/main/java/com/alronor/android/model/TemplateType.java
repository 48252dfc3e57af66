package com.alronor.android.model;

/**
 * 模板类型
 */
public enum TemplateType {
    NOT_SUPPORT(-1), //未定义
    COMMENT_ITEM(50), //评论item
    REPLY_ITEM(51), //回复item
    REPLY_MESSAGE(61), //回复
    CHAT_META(62), //消息框中的自定义消息
    NOTIFY_ITEM(63),//消息中心系统消息
    COMMENT_HISTORY(71), //评论历史
    PERSON_ITEM(401), //个人搜索
    INVITE_PERSON_ITEM(402), //添加好友
    FOLDER_ITEM(501), //文件夹
    UGC_FEED(601), //图文
    DANMAKU_VIDEO(602), //视频
    ANONYMOUS_FEED(603), // 匿名图文
    MY_LIKED_FEED(610), // 我喜欢的图文
    MY_LIKED_VIDEO(611), // 我喜欢的视频
    CASHOUT_RECORD(701), //提现记录

    TIKTOK_VIDEO(801), //tiktok视频
    TIKTOK_COMMENT_HEADER(901),
    TIKTOK_COMMENT_META(902),

    CHAT_SEND_TEXT(10001), //发送文案消息
    CHAT_SEND_IMAGE(10002), //发送图片消息
    CHAT_SEND_VIDEO(10003), //发送视频消息
    CHAT_SEND_VOICE(10004), //发送语音消息
    CHAT_RECEIVE_TEXT(11001), //接收文案消息
    CHAT_RECEIVE_IMAGE(11002), //接收图片消息
    CHAT_RECEIVE_VIDEO(11003), //接收视频消息
    CHAT_RECEIVE_VOICE(11004), //接收语音消息

    TOPIC_ITEM(12001), //话题
    ;

    private final int value;

    TemplateType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
