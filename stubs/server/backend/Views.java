// The backend stand-in: JSON views of its records, keyed by the app's bean field names.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

/** Turns records into the JSON the app's beans read (com.alronor.android.bean.*). */
final class Views {

    private final Store s;

    Views(Store s) {
        this.s = s;
    }

    static final String ANON_NAME = "Anonymous";
    static final String ANON_PORTRAIT = "/media/avatar/anonymous_120x120.png";

    JsonElement tree(Object o) {
        return BackendServer.GSON.toJsonTree(o);
    }

    JsonArray images(List<Store.Image> list) {
        JsonArray a = new JsonArray();
        for (Store.Image i : list) {
            JsonObject o = tree(i).getAsJsonObject();
            o.addProperty("imageUrl", s.url(i.imageUrl));
            a.add(o);
        }
        return a;
    }

    JsonObject image(Store.Image i) {
        JsonObject o = tree(i).getAsJsonObject();
        o.addProperty("imageUrl", s.url(i.imageUrl));
        return o;
    }

    JsonArray imageUrls(List<Store.Image> list) {
        JsonArray a = new JsonArray();
        for (Store.Image i : list) a.add(s.url(i.imageUrl));
        return a;
    }

    JsonArray videos(List<Store.Video> list) {
        JsonArray a = new JsonArray();
        for (Store.Video v : list) {
            JsonObject o = tree(v).getAsJsonObject();
            o.addProperty("videoUrl", s.url(v.videoUrl));
            o.addProperty("coverUrl", s.url(v.coverUrl));
            a.add(o);
        }
        return a;
    }

    JsonArray audios(List<Store.Audio> list) {
        JsonArray a = new JsonArray();
        for (Store.Audio v : list) {
            JsonObject o = tree(v).getAsJsonObject();
            o.addProperty("audioUrl", s.url(v.audioUrl));
            a.add(o);
        }
        return a;
    }

    String portrait(Store.User u) {
        if (u == null || u.imageUrl == null || u.imageUrl.isEmpty()) return s.url("/media/avatar/default_120x120.png");
        return s.url(u.imageUrl);
    }

    String name(Store.User u) {
        return u == null ? "" : (u.nickname == null || u.nickname.isEmpty() ? "User " + u.id : u.nickname);
    }

    String key(Store.User u) {
        return u == null ? "" : (u.userKey == null ? "u" + u.id : u.userKey);
    }

    /** UserBean. */
    JsonObject user(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname == null ? "" : u.nickname);
        o.addProperty("imageUrl", portrait(u));
        o.addProperty("brief", u.brief == null ? "" : u.brief);
        o.addProperty("birth", u.birth == null ? "" : u.birth);
        o.addProperty("city", u.city == null ? "" : u.city);
        o.addProperty("alipayUid", u.alipayUid == null ? "" : u.alipayUid);
        o.addProperty("sex", u.sex);
        o.addProperty("status", u.status);
        o.addProperty("mobile", u.mobile == null ? "" : u.mobile);
        return o;
    }

    /** UserProfileBean. */
    JsonObject profile(Store.User u, Store.Session se) {
        JsonObject o = new JsonObject();
        o.add("user", user(u));
        o.addProperty("token", se.token);
        o.addProperty("salt", se.salt);
        return o;
    }

    /** PersonBean. */
    JsonObject person(Store.User u, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", Long.parseLong(u.id));
        o.addProperty("userNickname", name(u));
        o.addProperty("userPortrait", portrait(u));
        o.addProperty("userUniqueKey", key(u));
        o.addProperty("isFollow", viewer != null && s.follows(viewer.id, u.id) ? 1 : 0);
        o.addProperty("userType", u.userType);
        return o;
    }

    /** TopicBean. */
    JsonObject topic(Store.Topic t, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("topicId", t.topicId);
        o.addProperty("topicName", t.topicName);
        o.addProperty("description", t.description == null ? "" : t.description);
        o.addProperty("coverUrl", s.url(t.coverUrl == null ? "/media/img/topic" + t.topicId + "_300x200.png" : t.coverUrl));
        o.addProperty("isFollow", viewer != null && s.followsTopic(viewer.id, t.topicId) ? 1 : 0);
        int fans = 0;
        for (java.util.Set<Long> f : s.topicFollows.values()) if (f.contains(t.topicId)) fans++;
        o.addProperty("followCount", fans);
        int posts = 0;
        for (Store.Post p : s.posts.values()) if (!p.deleted && p.topics.contains(t.topicId)) posts++;
        o.addProperty("articleCount", posts);
        return o;
    }

    int commentCount(Store.Post p) {
        int n = 0;
        for (Store.Comment c : s.comments.values()) if (c.articleId == p.id && c.isDelete == 0) n++;
        return n;
    }

    /** FeedBean / UgcFeedBean. */
    JsonObject feed(Store.Post p, Store.User viewer) {
        Store.User a = s.users.get(p.authorId);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("url", p.url != null ? s.url(p.url) : s.baseUrl + "/h5/article.html?id=" + p.id);
        o.addProperty("source", p.source == null ? "UGC" : p.source);
        o.addProperty("readCount", p.readCount);
        o.addProperty("upCount", p.upCount);
        o.addProperty("commentCount", commentCount(p));
        o.addProperty("shareCount", p.shareCount);
        o.addProperty("isFollowAuthor", viewer != null && s.follows(viewer.id, p.authorId) ? 1 : 0);
        o.addProperty("isAnon", p.isAnon);

        JsonObject author = new JsonObject();
        author.addProperty("authorId", Long.parseLong(p.authorId));
        author.addProperty("authorType", p.authorType);
        author.addProperty("userNameUrlKey", key(a));
        author.addProperty("name", p.isAnon == 1 ? ANON_NAME : name(a));
        author.addProperty("portrait", p.isAnon == 1 ? s.url(ANON_PORTRAIT) : portrait(a));
        author.addProperty("sex", a == null ? 0 : a.sex);
        o.add("author", author);

        JsonObject content = new JsonObject();
        String text = p.text == null ? "" : p.text;
        content.addProperty("title", p.title == null ? text : p.title);
        content.addProperty("summary", text.length() > 60 ? text.substring(0, 60) : text);
        // A user post (authorType 1) is shown natively from title and media: its body is empty
        // (the detail screen renders contentBody as plain text); web articles get HTML.
        content.addProperty("contentBody", p.contentBody != null ? p.contentBody : p.authorType == 1 ? "" : body(p));
        content.addProperty("orderInfo", p.orderInfo == null ? "" : p.orderInfo);
        content.addProperty("postTime", p.postTime);
        content.add("imageList", images(p.images));
        content.add("imageUrls", imageUrls(p.images));
        content.add("videoUrls", videos(p.videos));
        content.add("audioUrls", audios(p.audios));
        o.add("content", content);

        JsonArray topics = new JsonArray();
        for (Long id : p.topics) {
            Store.Topic t = s.topics.get(id);
            if (t != null) topics.add(topic(t, viewer));
        }
        o.add("topicList", topics);

        JsonArray preview = new JsonArray();
        List<Store.Comment> cs = new ArrayList<>();
        for (Store.Comment c : s.comments.values()) if (c.articleId == p.id && c.isDelete == 0) cs.add(c);
        cs.sort((x, y) -> Long.compare(y.createTime, x.createTime));
        for (int i = 0; i < cs.size() && i < 2; i++) preview.add(comment(cs.get(i), viewer));
        o.add("comments", preview);

        o.addProperty("selectQuestionId", p.questionId);
        JsonArray options = new JsonArray();
        for (Store.Option op : p.options) {
            JsonObject x = new JsonObject();
            x.addProperty("optionId", op.optionId);
            x.addProperty("option", op.option);
            x.addProperty("selectCount", op.selectCount);
            options.add(x);
        }
        o.add("selectOptionList", options);
        return o;
    }

    /** The HTML body of a user post: its text, then its images. */
    String body(Store.Post p) {
        StringBuilder sb = new StringBuilder();
        String text = p.text == null ? "" : p.text;
        for (String line : text.split("\n")) {
            sb.append("<p>").append(escape(line)).append("</p>");
        }
        for (Store.Image i : p.images) {
            sb.append("<p><img src=\"").append(s.url(i.imageUrl)).append("\"/></p>");
        }
        return sb.toString();
    }

    static String escape(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    int replyCount(Store.Comment c) {
        int n = 0;
        for (Store.Reply r : s.replies.values()) if (r.commentId == c.commentId && r.isDelete == 0) n++;
        return n;
    }

    /** CommentBean. */
    JsonObject comment(Store.Comment c, Store.User viewer) {
        Store.User u = s.users.get(c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("commentId", c.commentId);
        o.addProperty("articleId", c.articleId);
        o.addProperty("comment", c.comment == null ? "" : c.comment);
        o.addProperty("commentator", c.isAnon == 1 ? ANON_NAME : name(u));
        o.addProperty("commentatorId", c.userId);
        o.addProperty("portrait", c.isAnon == 1 ? s.url(ANON_PORTRAIT) : portrait(u));
        o.addProperty("userUniqueKey", key(u));
        o.addProperty("orderInfo", c.orderInfo == null ? "" : c.orderInfo);
        o.addProperty("userType", u == null ? 1 : u.userType);
        o.addProperty("isAnon", c.isAnon);
        o.addProperty("isDelete", c.isDelete);
        o.addProperty("upCount", c.upCount);
        o.addProperty("replyCount", replyCount(c));
        o.addProperty("createTime", c.createTime);
        o.add("imageList", images(c.imageList));
        o.add("videoUrls", videos(c.videoUrls));
        o.add("audioUrls", audios(c.audioUrls));
        JsonArray preview = new JsonArray();
        int n = 0;
        for (Store.Reply r : s.replies.values()) {
            if (r.commentId == c.commentId && r.isDelete == 0 && n < 2) {
                preview.add(reply(r));
                n++;
            }
        }
        o.add("replyList", preview);
        return o;
    }

    /** CommentReplyBean. */
    JsonObject reply(Store.Reply r) {
        Store.User u = s.users.get(r.userId);
        JsonObject o = new JsonObject();
        o.addProperty("replyId", r.replyId);
        o.addProperty("commentId", r.commentId);
        o.addProperty("replier", r.isAnon == 1 ? ANON_NAME : name(u));
        o.addProperty("replierId", Long.parseLong(r.userId));
        o.addProperty("portrait", r.isAnon == 1 ? s.url(ANON_PORTRAIT) : portrait(u));
        o.addProperty("introduction", u == null || u.brief == null ? "" : u.brief);
        o.addProperty("replyContent", r.content == null ? "" : r.content);
        o.addProperty("userUniqueKey", key(u));
        o.addProperty("orderInfo", r.orderInfo == null ? "" : r.orderInfo);
        o.addProperty("replierType", u == null ? 1 : u.userType);
        o.addProperty("upCount", r.upCount);
        o.addProperty("isAnon", r.isAnon);
        o.addProperty("isDelete", r.isDelete);
        o.addProperty("createTime", r.createTime);
        o.add("imageList", images(r.imageList));
        o.add("videoUrls", videos(r.videoUrls));
        o.add("audioUrls", audios(r.audioUrls));
        Store.Reply to = r.atReplyId == 0 ? null : s.replies.get(r.atReplyId);
        if (to != null) o.add("toReplyInfo", toReplyInfo(to));
        return o;
    }

    /** ToReplyInfoBean. */
    JsonObject toReplyInfo(Store.Reply to) {
        Store.User tu = s.users.get(to.userId);
        JsonObject t = new JsonObject();
        t.addProperty("toReplyId", to.replyId);
        t.addProperty("toReplierName", to.isAnon == 1 ? ANON_NAME : name(tu));
        t.addProperty("toReplierId", Long.parseLong(to.userId));
        t.addProperty("toReplierPortrait", to.isAnon == 1 ? s.url(ANON_PORTRAIT) : portrait(tu));
        t.addProperty("toReplierIntroduction", tu == null || tu.brief == null ? "" : tu.brief);
        t.addProperty("toReplyContent", to.isDelete == 1 ? "" : to.content);
        t.addProperty("toReplyCreateTime", to.createTime);
        t.add("imageList", images(to.imageList));
        t.add("imageUrls", imageUrls(to.imageList));
        t.add("audioUrls", audios(to.audioUrls));
        t.add("videoUrls", videos(to.videoUrls));
        return t;
    }

    /** ToCommentInfoBean. */
    JsonObject toCommentInfo(Store.Comment c) {
        Store.User cu = s.users.get(c.userId);
        JsonObject t = new JsonObject();
        t.addProperty("commentId", c.commentId);
        t.addProperty("userName", c.isAnon == 1 ? ANON_NAME : name(cu));
        t.addProperty("userId", Long.parseLong(c.userId));
        t.addProperty("commentContent", c.isDelete == 1 ? "" : c.comment);
        t.add("imageList", images(c.imageList));
        t.add("imageUrls", imageUrls(c.imageList));
        t.add("audioUrls", audios(c.audioUrls));
        t.add("videoUrls", videos(c.videoUrls));
        return t;
    }

    /** ReplyMessageBean: a reply addressed to the viewer. */
    JsonObject replyMessage(Store.Reply r) {
        Store.User u = s.users.get(r.userId);
        Store.Comment c = s.comments.get(r.commentId);
        JsonObject o = new JsonObject();
        o.addProperty("replyId", r.replyId);
        o.addProperty("commentId", r.commentId);
        o.addProperty("portrait", r.isAnon == 1 ? s.url(ANON_PORTRAIT) : portrait(u));
        o.addProperty("replierName", r.isAnon == 1 ? ANON_NAME : name(u));
        o.addProperty("userUniqueKey", key(u));
        o.addProperty("replyContent", r.content == null ? "" : r.content);
        o.addProperty("orderInfo", r.orderInfo == null ? "" : r.orderInfo);
        o.addProperty("replierId", Long.parseLong(r.userId));
        o.addProperty("replierType", u == null ? 1 : u.userType);
        o.add("audioUrls", audios(r.audioUrls));
        o.add("imageList", images(r.imageList));
        o.add("videoUrls", videos(r.videoUrls));
        Store.Reply to = r.atReplyId == 0 ? null : s.replies.get(r.atReplyId);
        if (to != null) o.add("toReplyInfo", toReplyInfo(to));
        if (c != null) {
            o.add("toCommentInfo", toCommentInfo(c));
            o.addProperty("articleId", c.articleId);
        }
        o.addProperty("createTime", r.createTime);
        return o;
    }

    /** AuthorInfoBean. */
    JsonObject authorInfo(Store.User u, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("userNickname", name(u));
        o.addProperty("userPortrait", portrait(u));
        o.addProperty("userIntroduction", u.brief == null ? "" : u.brief);
        o.addProperty("userUniqueKey", key(u));
        o.addProperty("city", u.city == null ? "" : u.city);
        o.addProperty("sex", u.sex);
        int age = 0;
        String zodiac = "";
        try {
            LocalDate b = LocalDate.parse(u.birth);
            age = Period.between(b, LocalDate.now()).getYears();
            zodiac = zodiac(b.getMonthValue(), b.getDayOfMonth());
        } catch (Exception ignored) {
            // no birthday
        }
        o.addProperty("age", age);
        o.addProperty("zodiac", zodiac);
        o.addProperty("followType", viewer != null && s.follows(viewer.id, u.id) ? 1 : 0);
        o.addProperty("fansCount", s.fansOf(u.id).size());
        java.util.Set<String> f = s.following.get(u.id);
        o.addProperty("followCount", f == null ? 0 : f.size());
        int likes = 0;
        for (Store.Post p : s.posts.values()) if (!p.deleted && u.id.equals(p.authorId)) likes += p.upCount;
        o.addProperty("articleLikeCount", likes);
        int invited = 0;
        for (Store.User x : s.users.values()) if (u.id.equals(x.invitedBy)) invited++;
        o.addProperty("inviteUserCount", invited);
        return o;
    }

    static String zodiac(int m, int d) {
        String[] names = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo",
                "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"};
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        return d < starts[m - 1] ? names[m - 1] : names[m];
    }

    /** BarrageBean. */
    JsonObject barrage(Store.Barrage b, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("barrageId", b.barrageId);
        o.addProperty("content", b.content == null ? "" : b.content);
        o.addProperty("fontColor", b.fontColor == null ? "#FFFFFF" : b.fontColor);
        o.addProperty("startFromTime", b.startFromTime);
        o.addProperty("isLike", viewer != null && b.likedBy.contains(viewer.id) ? 1 : 0);
        o.addProperty("likeCount", b.likedBy.size());
        if (b.imageInfo != null) o.add("imageInfo", image(b.imageInfo));
        return o;
    }

    /** NotifyBean. */
    JsonObject notice(Store.Notice n) {
        Store.User from = n.fromUserId == null ? null : s.users.get(n.fromUserId);
        JsonObject o = new JsonObject();
        o.addProperty("noticeId", n.noticeId);
        o.addProperty("title", n.title == null ? "" : n.title);
        o.addProperty("content", n.content == null ? "" : n.content);
        o.addProperty("url", n.url == null ? "" : n.url);
        o.addProperty("createTime", n.createTime);
        o.addProperty("userId", from == null ? "" : from.id);
        o.addProperty("name", from == null ? "System" : name(from));
        o.addProperty("portrait", from == null ? s.url("/media/avatar/system_120x120.png") : portrait(from));
        return o;
    }

    /** CashoutRecordBean. */
    JsonObject cashout(Store.Cashout c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("payUserName", c.payUserName == null ? "" : c.payUserName);
        o.addProperty("failReason", c.failReason == null ? "" : c.failReason);
        o.addProperty("applyTime", c.applyTime);
        o.addProperty("passTime", c.passTime);
        o.addProperty("failTime", c.failTime);
        o.addProperty("status", c.status);
        o.addProperty("amout", c.amount);
        o.addProperty("amount", c.amount);
        return o;
    }
}
