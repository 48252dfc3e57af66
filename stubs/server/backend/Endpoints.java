// The backend stand-in: the app's endpoints, each computed from the Store's state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static backend.BackendServer.ApiError;
import static backend.BackendServer.Auth.ANYONE;
import static backend.BackendServer.Auth.USER;
import static backend.BackendServer.CODE_BAD_PARAM;
import static backend.BackendServer.CODE_FAIL;
import static backend.BackendServer.CODE_NOT_FOUND;

/** Registers every endpoint on the server. Keys are canonical (see BackendServer.canonical). */
final class Endpoints {

    private final Store s;
    private final Views v;
    /** open id -> WeChat access token handed out by oauth/weixin/login. */
    private final Map<String, String> wxTokens = new HashMap<>();
    /** upload token -> "image" / "video" / "audio". */
    final Map<String, String> uploadTokens;

    private Endpoints(Store s) {
        this.s = s;
        this.v = new Views(s);
        this.uploadTokens = s.issuedUploadTokens;
    }

    static void register(BackendServer server, Store s) {
        Endpoints e = new Endpoints(s);
        e.auth(server);
        e.users(server);
        e.feeds(server);
        e.comments(server);
        e.topics(server);
        e.danmaku(server);
        e.messages(server);
        e.wallet(server);
        e.misc(server);
    }

    // ------------------------------------------------------------------ helpers

    static ApiError fail(String message) {
        return new ApiError(CODE_FAIL, message);
    }

    /** One page of a list: data {content, page, size, totalElements, totalPages, last, hasMore, reqId}. */
    JsonObject page(Req r, List<? extends JsonElement> all) {
        int page = Math.max(0, r.intParam("page", 0));
        int size = r.intParam("size", 10);
        if (size <= 0) size = 10;
        int from = Math.min(all.size(), page * size);
        int to = Math.min(all.size(), from + size);
        JsonArray content = new JsonArray();
        for (int i = from; i < to; i++) content.add(all.get(i));
        int totalPages = (all.size() + size - 1) / size;
        boolean last = page >= totalPages - 1;
        r.reqId = s.newReqId();
        JsonObject d = new JsonObject();
        d.add("content", content);
        d.addProperty("page", page);
        d.addProperty("number", page);
        d.addProperty("size", size);
        d.addProperty("numberOfElements", content.size());
        d.addProperty("totalElements", all.size());
        d.addProperty("totalPages", totalPages);
        d.addProperty("first", page == 0);
        d.addProperty("last", last);
        d.addProperty("hasMore", !last);
        d.addProperty("reqId", r.reqId);
        return d;
    }

    /** A plain list (ListModel): data [..] with reqId at the top. */
    JsonArray list(Req r, List<? extends JsonElement> all) {
        r.reqId = s.newReqId();
        JsonArray a = new JsonArray();
        for (JsonElement e : all) a.add(e);
        return a;
    }

    Store.Post post(Req r, String param) throws ApiError {
        Store.Post p = s.posts.get(r.longParam(param));
        if (p == null || p.deleted) throw new ApiError(CODE_NOT_FOUND, "The post has been deleted");
        return p;
    }

    Store.User userParam(Req r, String param) throws ApiError {
        String id = r.param(param).trim();
        if (id.isEmpty() && r.has("userKey")) {
            for (Store.User u : s.users.values()) if (r.param("userKey").equals(v.key(u))) return u;
        }
        if (id.isEmpty() && r.user != null) return r.user;
        Store.User u = s.users.get(id);
        if (u == null) throw new ApiError(CODE_NOT_FOUND, "No such user");
        return u;
    }

    /** Posts that pass a filter, newest first, as feed items. */
    List<JsonElement> feeds(Req r, Predicate<Store.Post> keep) {
        List<Store.Post> ps = new ArrayList<>();
        for (Store.Post p : s.posts.values()) {
            if (p.deleted) continue;
            if (r.user != null && p.dislikedBy.contains(r.user.id)) continue;
            if (keep.test(p)) ps.add(p);
        }
        ps.sort(Comparator.comparingLong((Store.Post p) -> p.postTime).reversed()
                .thenComparing(Comparator.comparingLong((Store.Post p) -> p.id).reversed()));
        List<JsonElement> out = new ArrayList<>();
        for (Store.Post p : ps) out.add(v.feed(p, r.user));
        return out;
    }

    /** The acting party of a count: the user, else the device. */
    static String actor(Req r) {
        return r.user != null ? r.user.id : "guid:" + r.param("guid");
    }

    static <T> List<T> parseList(Req r, String param, java.lang.reflect.Type type) throws ApiError {
        String json = r.param(param).trim();
        if (json.isEmpty()) return new ArrayList<>();
        try {
            List<T> l = BackendServer.GSON.fromJson(json, type);
            return l == null ? new ArrayList<>() : l;
        } catch (RuntimeException e) {
            throw new ApiError(CODE_BAD_PARAM, "Bad JSON in " + param);
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object val = kv[i + 1];
            if (val == null) o.add((String) kv[i], JsonNull.INSTANCE);
            else if (val instanceof JsonElement) o.add((String) kv[i], (JsonElement) val);
            else if (val instanceof Number) o.addProperty((String) kv[i], (Number) val);
            else if (val instanceof Boolean) o.addProperty((String) kv[i], (Boolean) val);
            else o.addProperty((String) kv[i], String.valueOf(val));
        }
        return o;
    }

    // ------------------------------------------------------------------ auth and sign-up

    private void auth(BackendServer srv) {
        // SMS code for phone login (type 5) or for binding a phone to WeChat (type 0).
        BackendServer.Handler sendSms = r -> {
            String mobile = r.param("mobile").trim();
            if (!mobile.matches("1\\d{10}")) throw new ApiError(CODE_BAD_PARAM, "Please enter a valid phone number");
            String code = String.format("%06d", (int) (Math.abs(s.randomToken(4).hashCode()) % 1000000));
            // No text message is sent. The six-digit code is only kept in s.smsCodes and printed
            // to standard output, where a test can read it.
            s.smsCodes.put(mobile, code);
            System.out.println("[backend stand-in] SMS code for " + mobile + ": " + code);
            return new JsonObject();
        };
        srv.on("sms/send", ANYONE, sendSms);
        srv.on("sms/send/only/mobile", ANYONE, sendSms);

        srv.on("user/login/mobile", ANYONE, r -> {
            String mobile = r.param("mobile").trim();
            checkSms(mobile, r.param("smsCode").trim());
            Store.User u = s.userByMobile(mobile);
            if (u == null) u = s.newUser(mobile);
            return v.profile(u, s.openSession(u));
        });

        // A code from WeChat maps to an open id; an open id with an account logs in, else "no account".
        srv.on("oauth/weixin/login", ANYONE, r -> {
            String code = r.required("code");
            // No call goes to WeChat, which rejects a code it did not issue. Here a code not
            // seeded in s.weixinCodes simply becomes the open id "wx_" plus the code, and the
            // access token is a local random one.
            String openId = s.weixinCodes.getOrDefault(code, "wx_" + code);
            String accessToken = "wxat_" + s.randomToken(8);
            wxTokens.put(openId, accessToken);
            JsonObject d = new JsonObject();
            Store.User u = s.userByOpenId(openId);
            if (u != null) d.add("userInfoWithToken", v.profile(u, s.openSession(u)));
            d.addProperty("wxOpenId", openId);
            d.addProperty("wxAccessToken", accessToken);
            return d;
        });

        srv.on("user/wx/register", ANYONE, r -> {
            String mobile = r.param("mobile").trim();
            String openId = r.required("openId");
            if (!wxTokens.containsKey(openId)) throw fail("WeChat authorization expired, please log in again");
            checkSms(mobile, r.param("smsCode").trim());
            Store.User bound = s.userByOpenId(openId);
            Store.User u = s.userByMobile(mobile);
            if (u != null && u.wxOpenId != null && !u.wxOpenId.isEmpty() && !u.wxOpenId.equals(openId)) {
                throw fail("This phone number is bound to another WeChat account");
            }
            if (u == null) u = bound != null ? bound : s.newUser(mobile);
            u.wxOpenId = openId;
            return v.profile(u, s.openSession(u));
        });

        srv.on("user/update", USER, r -> {
            Store.User u = r.user;
            if (r.params.containsKey("nickname")) {
                String nick = r.param("nickname").trim();
                if (nick.isEmpty()) throw new ApiError(CODE_BAD_PARAM, "Please enter a nickname");
                if (nick.length() > 20) throw new ApiError(CODE_BAD_PARAM, "The nickname is too long");
                u.nickname = nick;
            } else if (u.nickname == null || u.nickname.isEmpty()) {
                throw new ApiError(CODE_BAD_PARAM, "Please enter a nickname");
            }
            if (r.has("sex")) u.sex = r.intParam("sex", u.sex);
            if (r.params.containsKey("brief")) u.brief = r.param("brief");
            if (r.has("birth")) u.birth = r.param("birth");
            if (r.has("city")) u.city = r.param("city");
            if (r.has("imageUrl")) u.imageUrl = r.param("imageUrl");
            u.status = 0;
            return new JsonPrimitive(true);
        });

        // Which home tab to land on: 0 index, 1 discovery (for a user who follows nobody and no topic).
        srv.on("feed/first", ANYONE, r -> {
            Store.User u = r.user != null ? r.user : s.users.get(r.param("userId"));
            int key = 0;
            if (u != null) {
                Set<String> f = s.following.get(u.id);
                Set<Long> t = s.topicFollows.get(u.id);
                if ((f == null || f.isEmpty()) && (t == null || t.isEmpty())) key = 1;
            }
            return obj("key", key);
        });
    }

    private void checkSms(String mobile, String code) throws ApiError {
        if (mobile.isEmpty()) throw new ApiError(CODE_BAD_PARAM, "Please enter the phone number");
        if (code.isEmpty()) throw new ApiError(CODE_BAD_PARAM, "Please enter the verification code");
        String sent = s.smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) throw fail("Wrong verification code");
        s.smsCodes.remove(mobile);
    }

    // ------------------------------------------------------------------ users, follows, favourites

    private void users(BackendServer srv) {
        srv.on("user/get", USER, r -> v.user(userParam(r, "id")));

        srv.on("author/info", ANYONE, r -> v.authorInfo(userParam(r, "userId"), r.user));

        BackendServer.Handler follow = r -> {
            Store.User u = userParam(r, "userId");
            if (u.id.equals(r.user.id)) throw fail("You cannot follow yourself");
            if (!s.follows(r.user.id, u.id)) {
                s.follow(r.user.id, u.id);
                s.addNotice(u.id, r.user.id, "New follower", v.name(r.user) + " followed you",
                        "lanvarix://detail/person?person_id=" + r.user.id);
            }
            return obj("followType", 1, "fansCount", s.fansOf(u.id).size());
        };
        srv.on("author/follow", USER, follow);
        srv.on("author/cancel/follow", USER, r -> {
            Store.User u = userParam(r, "userId");
            s.unfollow(r.user.id, u.id);
            return obj("followType", 0, "fansCount", s.fansOf(u.id).size());
        });

        srv.on("author/follow/list", ANYONE, r -> {
            Store.User u = userParam(r, "userId");
            List<JsonElement> out = new ArrayList<>();
            Set<String> f = s.following.get(u.id);
            if (f != null) {
                List<String> ids = new ArrayList<>(f);
                java.util.Collections.reverse(ids);
                for (String id : ids) if (s.users.containsKey(id)) out.add(v.person(s.users.get(id), r.user));
            }
            return page(r, out);
        });
        srv.on("author/fans/list", ANYONE, r -> {
            Store.User u = userParam(r, "userId");
            List<JsonElement> out = new ArrayList<>();
            for (String id : s.fansOf(u.id)) if (s.users.containsKey(id)) out.add(v.person(s.users.get(id), r.user));
            return page(r, out);
        });
        srv.on("user/member/invite/list", USER, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (Store.User x : s.users.values()) if (r.user.id.equals(x.invitedBy)) out.add(v.person(x, r.user));
            return page(r, out);
        });

        srv.on("tip/off/user/save", USER, r -> {
            Store.User u = userParam(r, "userId");
            Map<String, String> rep = new HashMap<>();
            rep.put("kind", "user");
            rep.put("subject", u.id);
            rep.put("userName", r.param("userName"));
            rep.put("by", r.user.id);
            s.reports.add(rep);
            return null;
        });

        // favourite images (the sticker panel)
        srv.on("user/collect/list", USER, r -> {
            List<Store.FavImage> mine = new ArrayList<>();
            for (Store.FavImage f : s.favImages.values()) if (r.user.id.equals(f.userId)) mine.add(f);
            mine.sort(Comparator.comparingLong((Store.FavImage f) -> f.collectId).reversed());
            List<JsonElement> out = new ArrayList<>();
            for (Store.FavImage f : mine) out.add(obj("collectId", f.collectId, "type", "image", "image", v.image(f.image)));
            return page(r, out);
        });
        srv.on("user/collect/save", USER, r -> {
            String url = r.required("imageUrl");
            for (Store.FavImage f : s.favImages.values()) {
                if (r.user.id.equals(f.userId) && url.equals(s.url(f.image.imageUrl))) throw fail("Already in your favourites");
            }
            Store.FavImage f = new Store.FavImage();
            f.collectId = s.newId();
            f.userId = r.user.id;
            f.image = new Store.Image();
            f.image.imageUrl = url;
            f.image.width = r.intParam("width", 0);
            f.image.height = r.intParam("height", 0);
            f.image.fileSize = r.intParam("fileSize", 0);
            f.image.format = r.param("format");
            f.createTime = System.currentTimeMillis();
            s.favImages.put(f.collectId, f);
            return new JsonPrimitive(String.valueOf(f.collectId));
        });
        srv.on("user/collect/remove", USER, r -> {
            Store.FavImage f = s.favImages.get(r.longParam("collectId"));
            if (f == null || !r.user.id.equals(f.userId)) throw new ApiError(CODE_NOT_FOUND, "No such favourite");
            s.favImages.remove(f.collectId);
            return null;
        });
    }

    // ------------------------------------------------------------------ feeds, posts, publish

    private boolean inEmoticonTopic(Store.Post p) {
        for (Long t : p.topics) {
            Store.Topic topic = s.topics.get(t);
            if (topic != null && "emoticon".equals(topic.kind)) return true;
        }
        return false;
    }

    private void feeds(BackendServer srv) {
        srv.on("feed/article/recommend/v3/list", ANYONE, r -> page(r, feeds(r, p -> true)));
        srv.on("feed/article/focus/v3/list", USER, r ->
                page(r, feeds(r, p -> p.isAnon == 0 && s.follows(r.user.id, p.authorId))));
        srv.on("feed/article/emoticon/v3/list", ANYONE, r -> page(r, feeds(r, this::inEmoticonTopic)));
        srv.on("feed/article/anonymous/v3/list", ANYONE, r -> page(r, feeds(r, p -> p.isAnon == 1)));
        BackendServer.Handler barrageFeed = r -> {
            long topicId = r.has("topicId") ? r.longParam("topicId") : 0;
            return page(r, feeds(r, p -> !p.videos.isEmpty() && (topicId == 0 || p.topics.contains(topicId))));
        };
        srv.on("feed/article/barrage/v3/list", ANYONE, barrageFeed);
        srv.on("feed/article/barrage/v3/list/recom", ANYONE, barrageFeed);
        // A topic's feed (TopicFeedFragment; its URL is not in the first commit).
        srv.on("feed/article/topic/v3/list", ANYONE, r -> {
            long topicId = r.longParam("topicId");
            return page(r, feeds(r, p -> p.topics.contains(topicId)));
        });
        srv.on("article/video/recommend/list", ANYONE, r -> page(r, feeds(r, p -> !p.videos.isEmpty())));
        srv.on("author/release/article/list", ANYONE, r -> {
            Store.User u = userParam(r, "userId");
            boolean self = r.user != null && r.user.id.equals(u.id);
            return page(r, feeds(r, p -> u.id.equals(p.authorId) && (self || p.isAnon == 0)));
        });
        srv.on("like/self/normal/list", USER, r -> page(r, liked(r, false)));
        srv.on("like/self/video/list", USER, r -> page(r, liked(r, true)));

        srv.on("feed/article/exists", ANYONE, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (String id : r.param("articleIds").split(",")) {
                id = id.trim();
                if (id.isEmpty()) continue;
                Store.Post p;
                try {
                    p = s.posts.get(Long.parseLong(id));
                } catch (NumberFormatException e) {
                    p = null;
                }
                out.add(obj("key", id, "value", p != null && !p.deleted ? "1" : "0"));
            }
            return list(r, out);
        });

        srv.on("feed/article/detail", ANYONE, r -> v.feed(post(r, "articleId"), r.user));

        srv.on("ugc/article/v2/save", USER, r -> {
            Store.Post p = new Store.Post();
            p.text = r.param("title").trim();
            p.images = parseList(r, "images", Store.IMAGES);
            p.videos = parseList(r, "videos", Store.VIDEOS);
            p.audios = parseList(r, "audios", Store.AUDIOS);
            List<String> options = parseList(r, "options", Store.STRINGS);
            List<String> topicNames = parseList(r, "topicNames", Store.STRINGS);
            if (p.text.isEmpty() && p.images.isEmpty() && p.videos.isEmpty() && p.audios.isEmpty()) {
                throw new ApiError(CODE_BAD_PARAM, "Write something or add a picture, video or voice");
            }
            p.id = s.newId();
            p.authorId = r.user.id;
            p.title = p.text;
            p.postTime = System.currentTimeMillis();
            p.orderInfo = r.param("orderInfo");
            p.isAnon = "1".equals(r.param("isAnon")) ? 1 : 0;
            if (!options.isEmpty()) {
                p.questionId = s.newId();
                for (String o : options) {
                    if (o == null || o.trim().isEmpty()) continue;
                    Store.Option op = new Store.Option();
                    op.optionId = s.newId();
                    op.option = o.trim();
                    p.options.add(op);
                }
            }
            for (String name : topicNames) {
                if (name == null || name.trim().isEmpty()) continue;
                Store.Topic t = s.topicByName(name.trim());
                if (t == null) {
                    t = new Store.Topic();
                    t.topicId = s.newId();
                    t.topicName = name.trim();
                    s.topics.put(t.topicId, t);
                }
                if (!p.topics.contains(t.topicId)) p.topics.add(t.topicId);
            }
            s.posts.put(p.id, p);
            return new JsonPrimitive(String.valueOf(p.id));
        });

        srv.on("ugc/article/v2/delete", USER, r -> {
            Store.Post p = post(r, "articleId");
            if (!r.user.id.equals(p.authorId)) throw fail("Only the author can delete this post");
            p.deleted = true;
            return null;
        });

        // Post-level actions: 1 open, 2 like, 3 dislike, 4 share, 5 unlike, 6 follow post, 7 unfollow post.
        srv.on("collect/content/action", ANYONE, r -> {
            Store.Post p = post(r, "articleId");
            String who = actor(r);
            switch (r.intParam("type", -1)) {
                case 1: p.readCount++; break;
                case 2: if (p.likedBy.add(who)) p.upCount++; break;
                case 3: p.dislikedBy.add(who); break;
                case 4:
                    p.shareCount++;
                    if (r.user != null) Store.count(s.shareDays, r.user.id);
                    break;
                case 5: if (p.likedBy.remove(who)) p.upCount = Math.max(0, p.upCount - 1); break;
                case 6: p.followedBy.add(who); break;
                case 7: p.followedBy.remove(who); break;
                default: throw new ApiError(CODE_BAD_PARAM, "Unknown action type");
            }
            return obj("articleId", p.id, "upCount", p.upCount, "shareCount", p.shareCount, "readCount", p.readCount);
        });

        srv.on("collect/read", USER, r -> {
            Store.Post p = post(r, "articleId");
            s.readDays.computeIfAbsent(r.user.id, k -> new LinkedHashSet<>()).add(LocalDate.now());
            Map<String, String> rec = new HashMap<>(r.params);
            s.exposures.add(rec);
            return obj("articleId", p.id, "readCount", p.readCount);
        });
        srv.on("collect/show", ANYONE, r -> {
            Map<String, String> rec = new HashMap<>();
            rec.put("articleId", r.has("articleId") ? r.param("articleId") : r.param(""));
            rec.put("reqId", r.param("reqId"));
            rec.put("source", r.param("source"));
            rec.put("by", actor(r));
            s.exposures.add(rec);
            return null;
        });

        srv.on("select/option/save", USER, r -> {
            long optionId = r.longParam("optionId");
            for (Store.Post p : s.posts.values()) {
                for (Store.Option op : p.options) {
                    if (op.optionId != optionId) continue;
                    for (Store.Option other : p.options) {
                        if (other.voters.contains(r.user.id)) throw fail("You have already voted");
                    }
                    op.voters.add(r.user.id);
                    op.selectCount++;
                    return obj("optionId", op.optionId, "selectCount", op.selectCount);
                }
            }
            throw new ApiError(CODE_NOT_FOUND, "No such option");
        });

        // Content report: type 0 post, 2 danmaku, 3 comment, 4 reply.
        srv.on("tip/off/content/save", USER, r -> {
            String type = r.required("type");
            String subject = r.required("subject");
            Map<String, String> rep = new HashMap<>();
            rep.put("kind", "content");
            rep.put("type", type);
            rep.put("subject", subject);
            rep.put("by", r.user.id);
            s.reports.add(rep);
            return null;
        });
    }

    private List<JsonElement> liked(Req r, boolean videos) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement f : feeds(r, p -> p.likedBy.contains(r.user.id) && p.videos.isEmpty() != videos)) {
            out.add(obj("toArticleInfo", f));
        }
        return out;
    }

    // ------------------------------------------------------------------ comments and replies

    private Store.Comment commentParam(Req r) throws ApiError {
        Store.Comment c = s.comments.get(r.longParam("commentId"));
        if (c == null) throw new ApiError(CODE_NOT_FOUND, "No such comment");
        return c;
    }

    private Store.Reply replyParam(Req r) throws ApiError {
        Store.Reply x = s.replies.get(r.longParam("replyId"));
        if (x == null) throw new ApiError(CODE_NOT_FOUND, "No such reply");
        return x;
    }

    /** A comment's or reply's images, videos and audios; it must hold text or one of them. */
    static void attachments(Req r, Store.Remark x, String text, String what) throws ApiError {
        x.imageList = parseList(r, "imageInfos", Store.IMAGES);
        x.videoUrls = parseList(r, "videos", Store.VIDEOS);
        x.audioUrls = parseList(r, "audios", Store.AUDIOS);
        if (text.isEmpty() && x.imageList.isEmpty() && x.videoUrls.isEmpty() && x.audioUrls.isEmpty()) {
            throw new ApiError(CODE_BAD_PARAM, "The " + what + " is empty");
        }
    }

    /** A new comment or reply by the caller. */
    static void authored(Req r, Store.Remark x) {
        x.userId = r.user.id;
        x.isAnon = "1".equals(r.param("isAnon")) ? 1 : 0;
        x.orderInfo = r.param("orderInfo");
        x.createTime = System.currentTimeMillis();
    }

    /** Tells target (unless the caller is the target) of the caller's new comment or reply x. */
    private void noticeOf(Req r, Store.Remark x, String target, String title, String did, String url) {
        if (!r.user.id.equals(target)) {
            s.addNotice(target, x.isAnon == 1 ? null : r.user.id, title,
                    (x.isAnon == 1 ? Views.ANON_NAME : v.name(r.user)) + did, url);
        }
    }

    static void removeOwn(Req r, Store.Remark x, String what) throws ApiError {
        if (!r.user.id.equals(x.userId)) throw fail("Only the author can delete this " + what);
        x.isDelete = 1;
    }

    /** The caller likes (or stops liking) a comment or reply; liking twice counts once. */
    static <T extends Store.Remark> T like(Req r, T x, boolean on) {
        if (on) {
            if (x.likedBy.add(r.user.id)) x.upCount++;
        } else if (x.likedBy.remove(r.user.id)) {
            x.upCount = Math.max(0, x.upCount - 1);
        }
        return x;
    }

    private void comments(BackendServer srv) {
        srv.on("comment/list", ANYONE, r -> {
            long articleId = r.longParam("articleId");
            List<Store.Comment> cs = new ArrayList<>();
            for (Store.Comment c : s.comments.values()) if (c.articleId == articleId) cs.add(c);
            cs.sort(Comparator.comparingLong((Store.Comment c) -> c.createTime).reversed()
                    .thenComparing(Comparator.comparingLong((Store.Comment c) -> c.commentId).reversed()));
            List<JsonElement> out = new ArrayList<>();
            for (Store.Comment c : cs) out.add(v.comment(c, r.user));
            return page(r, out);
        });
        srv.on("comment/info", ANYONE, r -> v.comment(commentParam(r), r.user));

        srv.on("comment/save", USER, r -> {
            Store.Post p = post(r, "articleId");
            Store.Comment c = new Store.Comment();
            c.comment = r.param("comment").trim();
            attachments(r, c, c.comment, "comment");
            c.commentId = s.newId();
            c.articleId = p.id;
            authored(r, c);
            s.comments.put(c.commentId, c);
            noticeOf(r, c, p.authorId, "New comment", " commented on your post",
                    "lanvarix://list/comments?feed_id=" + p.id);
            return new JsonPrimitive(String.valueOf(c.commentId));
        });
        srv.on("comment/remove", USER, r -> {
            removeOwn(r, commentParam(r), "comment");
            return null;
        });
        srv.on("comment/like", USER, r -> {
            Store.Comment c = like(r, commentParam(r), true);
            return obj("commentId", c.commentId, "upCount", c.upCount);
        });
        srv.on("comment/cancel/like", USER, r -> {
            Store.Comment c = like(r, commentParam(r), false);
            return obj("commentId", c.commentId, "upCount", c.upCount);
        });

        srv.on("reply/list", ANYONE, r -> {
            long commentId = r.longParam("commentId");
            List<JsonElement> out = new ArrayList<>();
            for (Store.Reply x : s.replies.values()) if (x.commentId == commentId) out.add(v.reply(x));
            return page(r, out);
        });
        srv.on("reply/save", USER, r -> {
            Store.Comment c = commentParam(r);
            if (c.isDelete == 1) throw fail("The comment has been deleted");
            Store.Reply x = new Store.Reply();
            x.content = r.param("content").trim();
            attachments(r, x, x.content, "reply");
            // the reply answered: "atReplyId" (some callers send it under an empty name)
            // (0 = none: the message tab sends it when the reply message answers a comment)
            String at = r.has("atReplyId") ? r.param("atReplyId") : r.param("");
            if (!at.trim().isEmpty() && !"0".equals(at.trim())) {
                try {
                    x.atReplyId = Long.parseLong(at.trim());
                } catch (NumberFormatException e) {
                    throw new ApiError(CODE_BAD_PARAM, "Not a number: atReplyId");
                }
                Store.Reply to = s.replies.get(x.atReplyId);
                if (to == null || to.commentId != c.commentId) throw new ApiError(CODE_NOT_FOUND, "No such reply");
            }
            x.replyId = s.newId();
            x.commentId = c.commentId;
            authored(r, x);
            s.replies.put(x.replyId, x);
            // the one replied to (the reply's author, else the comment's) gets a notice
            Store.Reply to = x.atReplyId == 0 ? null : s.replies.get(x.atReplyId);
            String target = to != null ? to.userId : c.userId;
            noticeOf(r, x, target, "New reply", " replied to you",
                    "lanvarix://list/comments?feed_id=" + c.articleId);
            return new JsonPrimitive(String.valueOf(x.replyId));
        });
        srv.on("reply/remove", USER, r -> {
            removeOwn(r, replyParam(r), "reply");
            return null;
        });
        srv.on("reply/like", USER, r -> {
            Store.Reply x = like(r, replyParam(r), true);
            return obj("replyId", x.replyId, "upCount", x.upCount);
        });
        srv.on("reply/cancel/like", USER, r -> {
            Store.Reply x = like(r, replyParam(r), false);
            return obj("replyId", x.replyId, "upCount", x.upCount);
        });

        // A person's comments (MyCommentFragment; its URL is not in the first commit).
        srv.on("author/comment/list", ANYONE, r -> {
            Store.User u = userParam(r, "userId");
            boolean self = r.user != null && r.user.id.equals(u.id);
            List<Store.Comment> cs = new ArrayList<>();
            for (Store.Comment c : s.comments.values()) {
                Store.Post p = s.posts.get(c.articleId);
                if (u.id.equals(c.userId) && c.isDelete == 0 && (self || c.isAnon == 0) && p != null && !p.deleted) cs.add(c);
            }
            cs.sort(Comparator.comparingLong((Store.Comment c) -> c.createTime).reversed());
            List<JsonElement> out = new ArrayList<>();
            for (Store.Comment c : cs) {
                JsonObject o = v.comment(c, r.user);
                Store.Post p = s.posts.get(c.articleId);
                o.addProperty("articleTitle", p.title == null ? "" : p.title);
                o.add("article", v.feed(p, r.user));
                out.add(o);
            }
            return page(r, out);
        });
    }

    // ------------------------------------------------------------------ topics

    private void topics(BackendServer srv) {
        srv.on("topic/root/list", ANYONE, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (Store.Topic t : s.topics.values()) if (!t.barrage) out.add(v.topic(t, r.user));
            return list(r, out);
        });
        srv.on("topic/root/list/barrage", ANYONE, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (Store.Topic t : s.topics.values()) if (t.barrage) out.add(v.topic(t, r.user));
            return list(r, out);
        });
        // Every topic (the publish form's topic chooser; its URL is not in the first commit).
        srv.on("topic/list", ANYONE, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (Store.Topic t : s.topics.values()) out.add(v.topic(t, r.user));
            return list(r, out);
        });
        srv.on("topic/get", ANYONE, r -> v.topic(topicParam(r), r.user));
        srv.on("topic/follow", USER, r -> {
            Store.Topic t = topicParam(r);
            s.topicFollows.computeIfAbsent(r.user.id, k -> new LinkedHashSet<>()).add(t.topicId);
            return v.topic(t, r.user);
        });
        srv.on("topic/cancel/follow", USER, r -> {
            Store.Topic t = topicParam(r);
            Set<Long> f = s.topicFollows.get(r.user.id);
            if (f != null) f.remove(t.topicId);
            return v.topic(t, r.user);
        });
    }

    private Store.Topic topicParam(Req r) throws ApiError {
        Store.Topic t = s.topics.get(r.longParam("topicId"));
        if (t == null) throw new ApiError(CODE_NOT_FOUND, "No such topic");
        return t;
    }

    // ------------------------------------------------------------------ danmaku

    private void danmaku(BackendServer srv) {
        srv.on("barrage/all", ANYONE, r -> {
            Store.Post p = post(r, "articleId");
            int index = r.intParam("videoIndex", 0);
            List<Store.Barrage> bs = new ArrayList<>();
            for (Store.Barrage b : s.barrages.values()) if (b.articleId == p.id && b.videoIndex == index) bs.add(b);
            bs.sort(Comparator.comparingInt((Store.Barrage b) -> b.startFromTime).thenComparingLong(b -> b.barrageId));
            List<JsonElement> out = new ArrayList<>();
            for (Store.Barrage b : bs) out.add(v.barrage(b, r.user));
            return list(r, out);
        });
        srv.on("barrage/save", USER, r -> {
            Store.Post p = post(r, "articleId");
            Store.Barrage b = new Store.Barrage();
            b.videoIndex = r.intParam("videoIndex", 0);
            if (b.videoIndex < 0 || b.videoIndex >= Math.max(1, p.videos.size())) throw new ApiError(CODE_BAD_PARAM, "No such video");
            b.content = r.param("content").trim();
            if (r.has("imageInfo")) {
                try {
                    b.imageInfo = BackendServer.GSON.fromJson(r.param("imageInfo"), Store.Image.class);
                } catch (RuntimeException e) {
                    throw new ApiError(CODE_BAD_PARAM, "Bad JSON in imageInfo");
                }
            }
            if (b.content.isEmpty() && b.imageInfo == null) throw new ApiError(CODE_BAD_PARAM, "The danmaku is empty");
            String color = r.param("fontColor").trim();
            b.fontColor = color.matches("#[0-9a-fA-F]{6}") ? color : "#FFFFFF";
            b.startFromTime = Math.max(0, r.intParam("startFromTime", 0));
            b.barrageId = s.newId();
            b.articleId = p.id;
            b.userId = r.user.id;
            s.barrages.put(b.barrageId, b);
            return new JsonPrimitive(String.valueOf(b.barrageId));
        });
        srv.on("barrage/like", USER, r -> {
            Store.Barrage b = s.barrages.get(r.longParam("barrageId"));
            if (b == null) throw new ApiError(CODE_NOT_FOUND, "No such danmaku");
            b.likedBy.add(r.user.id);
            return v.barrage(b, r.user);
        });
    }

    // ------------------------------------------------------------------ messages

    private boolean noticeFor(Store.Notice n, Store.User u) {
        return n.toUserId == null || n.toUserId.isEmpty() || n.toUserId.equals(u.id);
    }

    private void messages(BackendServer srv) {
        srv.on("notice/exist/check", USER, r -> {
            long seen = r.has("noticeId") ? r.longParam("noticeId") : 0;
            boolean fresh = false;
            for (Store.Notice n : s.notices.values()) if (noticeFor(n, r.user) && n.noticeId > seen) fresh = true;
            return obj("existNew", fresh);
        });
        srv.on("notice/to/self/list", USER, r -> {
            List<Store.Notice> ns = new ArrayList<>();
            for (Store.Notice n : s.notices.values()) if (noticeFor(n, r.user)) ns.add(n);
            ns.sort(Comparator.comparingLong((Store.Notice n) -> n.noticeId).reversed());
            List<JsonElement> out = new ArrayList<>();
            for (Store.Notice n : ns) out.add(v.notice(n));
            return page(r, out);
        });
        // Replies addressed to me: to my comments, or to my replies.
        srv.on("reply/to/self/list", USER, r -> {
            List<Store.Reply> xs = new ArrayList<>();
            for (Store.Reply x : s.replies.values()) {
                if (x.isDelete == 1 || r.user.id.equals(x.userId)) continue;
                Store.Reply to = x.atReplyId == 0 ? null : s.replies.get(x.atReplyId);
                Store.Comment c = s.comments.get(x.commentId);
                String target = to != null ? to.userId : (c == null ? null : c.userId);
                if (r.user.id.equals(target)) xs.add(x);
            }
            xs.sort(Comparator.comparingLong((Store.Reply x) -> x.createTime).reversed()
                    .thenComparing(Comparator.comparingLong((Store.Reply x) -> x.replyId).reversed()));
            List<JsonElement> out = new ArrayList<>();
            for (Store.Reply x : xs) out.add(v.replyMessage(x));
            return page(r, out);
        });
    }

    // ------------------------------------------------------------------ tasks, wallet, Alipay

    private JsonObject coinInfo(Store.User u) {
        return obj("coin", u.coin, "amount", String.format(java.util.Locale.ROOT, "%.2f", u.coin / (double) s.config.coinPerYuan));
    }

    private int streak(List<LocalDate> days) {
        Set<LocalDate> set = new LinkedHashSet<>(days);
        LocalDate d = LocalDate.now();
        if (!set.contains(d)) d = d.minusDays(1);
        int n = 0;
        while (set.contains(d)) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    private int finishCount(Store.Task t, Store.User u) {
        int n;
        switch (t.actionType) {
            case 6: {
                List<LocalDate> days = s.signDays.get(u.id);
                n = days != null && days.contains(LocalDate.now()) ? 1 : ("newbie".equals(t.group) && days != null && !days.isEmpty() ? 1 : 0);
                break;
            }
            case 3: n = Store.countToday(s.shareDays, u.id); break;
            case 4: {
                n = 0;
                for (Store.Cashout c : s.cashouts) {
                    if (!u.id.equals(c.userId)) continue;
                    boolean today = java.time.Instant.ofEpochMilli(c.applyTime).atZone(java.time.ZoneId.systemDefault())
                            .toLocalDate().equals(LocalDate.now());
                    if ("newbie".equals(t.group) || today) n++;
                }
                break;
            }
            case 7: {
                n = 0;
                for (Store.User x : s.users.values()) if (u.id.equals(x.invitedBy)) n++;
                break;
            }
            default: n = 0;
        }
        return Math.min(n, Math.max(1, t.actionCount));
    }

    private void wallet(BackendServer srv) {
        srv.on("wallet/coin/info", USER, r -> coinInfo(r.user));

        srv.on("wallet/withdraw/apply", USER, r -> {
            double yuan;
            try {
                yuan = Double.parseDouble(r.required("amount"));
            } catch (NumberFormatException e) {
                throw new ApiError(CODE_BAD_PARAM, "Not a number: amount");
            }
            if (yuan <= 0) throw new ApiError(CODE_BAD_PARAM, "Choose an amount");
            if (r.user.alipayUid == null || r.user.alipayUid.isEmpty()) throw fail("Please bind an Alipay account first");
            long coins = Math.round(yuan * s.config.coinPerYuan);
            if (coins > r.user.coin) throw fail("Your balance is not enough for this cash-out");
            r.user.coin -= coins;
            Store.Cashout c = new Store.Cashout();
            c.id = s.newId();
            c.userId = r.user.id;
            c.amount = yuan == Math.rint(yuan) ? String.valueOf((long) yuan) : String.valueOf(yuan);
            c.payUserName = r.user.alipayName != null && !r.user.alipayName.isEmpty() ? r.user.alipayName : v.name(r.user);
            c.status = 1;
            c.applyTime = System.currentTimeMillis();
            s.cashouts.add(c);
            return coinInfo(r.user);
        });
        // The cash-out records (CashoutRecordFragment; its URL is not in the first commit).
        srv.on("wallet/withdraw/record/list", USER, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (int i = s.cashouts.size() - 1; i >= 0; i--) {
                Store.Cashout c = s.cashouts.get(i);
                if (r.user.id.equals(c.userId)) out.add(v.cashout(c));
            }
            return page(r, out);
        });

        srv.on("serial/read/info", USER, r -> {
            Set<LocalDate> days = s.readDays.get(r.user.id);
            return obj("serialDayCount", days == null ? 0 : streak(new ArrayList<>(days)));
        });

        // Daily check-in: once a day; the award grows with the streak.
        srv.on("user/sign_in", USER, r -> {
            List<LocalDate> days = s.signDays.computeIfAbsent(r.user.id, k -> new ArrayList<>());
            if (days.contains(LocalDate.now())) throw fail("You have already checked in today");
            days.add(LocalDate.now());
            int streak = streak(days);
            int award = s.config.signAward + Math.min(streak - 1, 6) * s.config.signStreakBonus;
            r.user.coin += award;
            return obj("coinAward", award, "continuousSign", streak);
        });

        srv.on("self/task/list", USER, r -> {
            JsonArray newbie = new JsonArray();
            JsonArray daily = new JsonArray();
            for (Store.Task t : s.tasks) {
                JsonObject o = obj("taskId", t.taskId, "name", t.name, "actionType", t.actionType,
                        "actionCount", t.actionCount, "finishCount", finishCount(t, r.user),
                        "awardType", t.awardType, "awardAmount", t.awardAmount);
                ("newbie".equals(t.group) ? newbie : daily).add(o);
            }
            return obj("newbieTask", newbie, "dailyTask", daily);
        });

        srv.on("config/team/invite/info", USER, r -> obj(
                "title", s.config.inviteTitle,
                "description", s.config.inviteDescription,
                "url", s.baseUrl + "/h5/join.html?inviter=" + r.user.id,
                "iconUrl", s.baseUrl + "/media/img/invite_120x120.png"));

        srv.on("task/read/award", ANYONE, r -> obj("timeUnit", s.config.readTimeUnit, "award", s.config.readAward));
        srv.on("task/read/report", USER, r -> {
            post(r, "articleId");
            s.readDays.computeIfAbsent(r.user.id, k -> new LinkedHashSet<>()).add(LocalDate.now());
            if (Store.countToday(s.readReports, r.user.id) >= s.config.readAwardTimesPerDay) {
                throw fail("Today's reading reward is used up");
            }
            Store.count(s.readReports, r.user.id);
            r.user.coin += s.config.readAward;
            return coinInfo(r.user);
        });

        srv.on("pay/channel1/p1/sign", USER, r -> {
            String content = r.required("content");
            try {
                // Alipay's signing of such request content uses RSA with the merchant's private
                // key. Here the answer is only a Base64 SHA-256 digest of the caller's id and the
                // content, which Alipay itself would not verify.
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(("stand-in-key:" + r.user.id + ":").getBytes(StandardCharsets.UTF_8));
                byte[] sig = md.digest(content.getBytes(StandardCharsets.UTF_8));
                return new JsonPrimitive(Base64.getEncoder().encodeToString(sig));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        });
        srv.on("pay/bind/channel1", USER, r -> {
            r.user.alipayUid = r.required("alipayUid");
            r.user.alipayName = r.param("alipayName");
            return v.user(r.user);
        });
        srv.on("pay/unbind/channel1", USER, r -> {
            if (r.user.alipayUid == null || r.user.alipayUid.isEmpty()) throw fail("No Alipay account is bound");
            r.user.alipayUid = "";
            r.user.alipayName = "";
            return v.user(r.user);
        });
    }

    // ------------------------------------------------------------------ uploads, feedback, device, ads

    private void misc(BackendServer srv) {
        BackendServer.Handler tokenFor = r -> {
            String path = r.path;
            String kind = path.contains("video") ? "video" : path.contains("audio") ? "audio" : "image";
            String token = Media.uploadToken(s, kind);
            uploadTokens.put(token, kind);
            return obj("token", token, "domain", s.baseUrl + "/media/up");
        };
        srv.on("qiniu/common/token", USER, tokenFor);
        srv.on("qiniu/video/token", USER, tokenFor);
        srv.on("qiniu/audio/token", USER, tokenFor);

        srv.on("feedback/hint", ANYONE, r -> new JsonPrimitive(s.config.feedbackHint));
        srv.on("feedback/add", ANYONE, r -> {
            String content = r.param("content").trim();
            if (content.isEmpty()) throw new ApiError(CODE_BAD_PARAM, "Please write your feedback");
            Map<String, String> fb = new HashMap<>();
            fb.put("content", content);
            fb.put("by", actor(r));
            s.feedbacks.add(fb);
            return null;
        });

        srv.on("collect/device/save", ANYONE, r -> {
            Map<String, String> d = new HashMap<>();
            d.put("imei", r.param("imei"));
            d.put("oai", r.param("oai"));
            d.put("guid", r.param("guid"));
            d.put("by", actor(r));
            s.devices.add(d);
            return null;
        });
        srv.on("ads/effect/save", USER, r -> {
            Map<String, String> d = new HashMap<>();
            d.put("source", r.param("source"));
            d.put("isClick", r.param("isClick"));
            d.put("title", r.param("title"));
            d.put("by", r.user.id);
            s.adEffects.add(d);
            return null;
        });
    }
}
