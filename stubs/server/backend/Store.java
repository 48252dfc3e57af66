// The backend stand-in's in-memory state, seeded from seed.json (a class-path resource).
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Users, sessions, posts, comments, replies, likes, follows, topics, notices, tasks, wallet and the
 * rest, all in memory. Handlers read and change it under the store's lock.
 */
public final class Store {

    // ---- records (field names follow the seed file; media fields follow the app's meta beans) ----

    public static final class User {
        public String id;
        public String mobile;
        public String wxOpenId;
        public String nickname;
        public String imageUrl;
        public String brief;
        public String birth;
        public String city;
        public int sex;
        /** 0 normal, 10 new (profile not made yet). */
        public int status;
        public long coin;
        public String alipayUid;
        public String alipayName;
        public String invitedBy;
        public int userType = 1;
        public String userKey;
    }

    public static final class Session {
        public String uid;
        public String token;
        public String salt;
    }

    public static final class Image {
        public String imageUrl;
        public String format;
        public int width;
        public int height;
        public long fileSize;
    }

    public static final class Video {
        public String videoUrl;
        public String coverUrl;
        public double duration;
        public int width;
        public int height;
        public int bitRate;
        public long fileSize;
    }

    public static final class Audio {
        public String audioUrl;
        public String codecName;
        public double duration;
        public long fileSize;
        public int bitRate;
    }

    public static final class Option {
        public long optionId;
        public String option;
        public int selectCount;
        public Set<String> voters = new LinkedHashSet<>();
    }

    public static final class Topic {
        public long topicId;
        public String topicName;
        public String description;
        public String coverUrl;
        /** Listed among the danmaku-video topics. */
        public boolean barrage;
        /** "normal" or "emoticon" (its posts make the emoticon feed). */
        public String kind = "normal";
    }

    public static final class Post {
        public long id;
        public String authorId;
        public String title;
        public String text;
        public long postTime;
        public int agoMin;
        public List<Image> images = new ArrayList<>();
        public List<Video> videos = new ArrayList<>();
        public List<Audio> audios = new ArrayList<>();
        public String orderInfo;
        public long questionId;
        public List<Option> options = new ArrayList<>();
        public List<Long> topics = new ArrayList<>();
        public int isAnon;
        public int upCount;
        public int readCount;
        public int shareCount;
        /** 1 = user post (UGC layout); other = web article. */
        public int authorType = 1;
        public String source;
        public String contentBody;
        public String url;
        public boolean deleted;
        public Set<String> likedBy = new LinkedHashSet<>();
        public Set<String> dislikedBy = new LinkedHashSet<>();
        public Set<String> followedBy = new LinkedHashSet<>();
    }

    /** What a comment and a reply both hold. */
    public abstract static class Remark {
        public String userId;
        public int isAnon;
        public int isDelete;
        public int upCount;
        public long createTime;
        public int agoMin;
        public List<Image> imageList = new ArrayList<>();
        public List<Video> videoUrls = new ArrayList<>();
        public List<Audio> audioUrls = new ArrayList<>();
        public String orderInfo;
        public Set<String> likedBy = new LinkedHashSet<>();
    }

    public static final class Comment extends Remark {
        public long commentId;
        public long articleId;
        public String comment;
    }

    public static final class Reply extends Remark {
        public long replyId;
        public long commentId;
        public String content;
        /** The reply answered (0 = the comment itself). */
        public long atReplyId;
    }

    public static final class Barrage {
        public long barrageId;
        public long articleId;
        public int videoIndex;
        public String userId;
        public String content;
        public String fontColor;
        public int startFromTime;
        public Image imageInfo;
        public Set<String> likedBy = new LinkedHashSet<>();
    }

    public static final class Notice {
        public long noticeId;
        /** "" or null = everyone. */
        public String toUserId;
        public String fromUserId;
        public String title;
        public String content;
        public String url;
        public long createTime;
        public int agoMin;
    }

    public static final class Task {
        public long taskId;
        /** "newbie" or "daily". */
        public String group;
        public String name;
        /** 3 share, 4 cash-out, 6 check-in, 7 invite. */
        public int actionType;
        public int actionCount;
        /** 0 = money (yuan), else coins. */
        public int awardType;
        public String awardAmount;
    }

    public static final class FavImage {
        public long collectId;
        public String userId;
        public Image image;
        public long createTime;
    }

    public static final class Cashout {
        public long id;
        public String userId;
        public String amount;
        public String payUserName;
        public String failReason;
        /** 1 auditing, 2 passed, 3 failed. */
        public int status;
        public long applyTime;
        public long passTime;
        public long failTime;
    }

    public static final class Config {
        public int coinPerYuan = 100;
        public int signAward = 10;
        public int signStreakBonus = 5;
        public int readTimeUnit = 1;
        public int readAward = 5;
        public int readAwardTimesPerDay = 10;
        public String feedbackHint = "Tell us what went wrong or what you would like";
        public String inviteTitle = "Join me";
        public String inviteDescription = "Read, post and earn coins together";
        public String appVersion = "1.0.0";
    }

    /** A request as it reached the stand-in (for tests). */
    public static final class LoggedRequest {
        public final String key;
        public final String path;
        public final Map<String, String> params;
        public final String userId;

        LoggedRequest(String key, String path, Map<String, String> params, String userId) {
            this.key = key;
            this.path = path;
            this.params = new LinkedHashMap<>(params);
            this.userId = userId;
        }
    }

    /** The seed file's shape. */
    static final class Seed {
        Config config;
        List<User> users;
        List<Session> sessions;
        List<List<String>> follows;
        List<Topic> topics;
        Map<String, List<Long>> topicFollows;
        List<Post> posts;
        List<Comment> comments;
        List<Reply> replies;
        List<Barrage> barrages;
        List<Notice> notices;
        List<Task> tasks;
        List<FavImage> favImages;
        Map<String, String> weixinCodes;
    }

    // ---- state ----

    public final String baseUrl;
    public Config config = new Config();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** uid -> the uids they follow, in follow order. */
    public final Map<String, LinkedHashSet<String>> following = new HashMap<>();
    public final Map<Long, Topic> topics = new LinkedHashMap<>();
    public final Map<String, LinkedHashSet<Long>> topicFollows = new HashMap<>();
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final Map<Long, Reply> replies = new LinkedHashMap<>();
    public final Map<Long, Barrage> barrages = new LinkedHashMap<>();
    public final Map<Long, Notice> notices = new LinkedHashMap<>();
    public final List<Task> tasks = new ArrayList<>();
    public final Map<Long, FavImage> favImages = new LinkedHashMap<>();
    public final List<Cashout> cashouts = new ArrayList<>();
    /** mobile -> the last SMS code "sent" to it. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** WeChat auth code -> open id (codes not listed map to "wx_" + code). */
    public final Map<String, String> weixinCodes = new HashMap<>();
    /** uid -> days checked in. */
    public final Map<String, List<LocalDate>> signDays = new HashMap<>();
    /** uid -> day -> reading reports credited. */
    public final Map<String, Map<LocalDate, Integer>> readReports = new HashMap<>();
    /** uid -> days with a read of some post. */
    public final Map<String, Set<LocalDate>> readDays = new HashMap<>();
    /** uid -> day -> shares. */
    public final Map<String, Map<LocalDate, Integer>> shareDays = new HashMap<>();
    public final List<Map<String, String>> feedbacks = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> devices = new ArrayList<>();
    public final List<Map<String, String>> exposures = new ArrayList<>();
    public final List<Map<String, String>> adEffects = new ArrayList<>();
    /** upload key -> bytes, served at /media/up/KEY. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final Map<String, String> uploadTypes = new HashMap<>();
    /** upload token handed out -> "image" / "video" / "audio". */
    public final Map<String, String> issuedUploadTokens = new HashMap<>();
    /** Every API request that reached the stand-in, in order. */
    public final List<LoggedRequest> requestLog = new ArrayList<>();

    final AtomicLong nextId = new AtomicLong(100000);
    private final AtomicLong nextReqId = new AtomicLong(1);
    private final SecureRandom random = new SecureRandom();

    private Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    static Store fromSeed(String baseUrl) {
        Store s = new Store(baseUrl);
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("backend/seed.json not on the class path");
            Seed seed = BackendServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            s.load(seed);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    private void load(Seed seed) {
        long now = System.currentTimeMillis();
        if (seed.config != null) config = seed.config;
        for (User u : nz(seed.users)) users.put(u.id, u);
        for (Session se : nz(seed.sessions)) sessions.put(se.token, se);
        for (List<String> f : nz(seed.follows)) follow(f.get(0), f.get(1));
        for (Topic t : nz(seed.topics)) topics.put(t.topicId, t);
        if (seed.topicFollows != null) {
            for (Map.Entry<String, List<Long>> e : seed.topicFollows.entrySet()) {
                topicFollows.computeIfAbsent(e.getKey(), k -> new LinkedHashSet<>()).addAll(e.getValue());
            }
        }
        for (Post p : nz(seed.posts)) {
            p.postTime = now - p.agoMin * 60000L;
            posts.put(p.id, p);
        }
        for (Comment c : nz(seed.comments)) {
            c.createTime = now - c.agoMin * 60000L;
            comments.put(c.commentId, c);
        }
        for (Reply r : nz(seed.replies)) {
            r.createTime = now - r.agoMin * 60000L;
            replies.put(r.replyId, r);
        }
        for (Barrage b : nz(seed.barrages)) barrages.put(b.barrageId, b);
        for (Notice n : nz(seed.notices)) {
            n.createTime = now - n.agoMin * 60000L;
            notices.put(n.noticeId, n);
        }
        tasks.addAll(nz(seed.tasks));
        for (FavImage f : nz(seed.favImages)) {
            f.createTime = now;
            favImages.put(f.collectId, f);
        }
        if (seed.weixinCodes != null) weixinCodes.putAll(seed.weixinCodes);
    }

    private static <T> List<T> nz(List<T> l) {
        return l == null ? new ArrayList<>() : l;
    }

    // ---- helpers the handlers share ----

    long newId() {
        return nextId.incrementAndGet();
    }

    String newReqId() {
        return "r-" + nextReqId.getAndIncrement();
    }

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A media path from the seed ("/media/...") as a URL on this server; full URLs pass through. */
    String url(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.startsWith("/") ? baseUrl + s : s;
    }

    /** The user of a live session, or null. */
    User sessionUser(String uid, String token) {
        if (token == null || token.isEmpty()) return null;
        Session s = sessions.get(token);
        if (s == null || !s.uid.equals(uid)) return null;
        return users.get(s.uid);
    }

    /** Opens a session for a user (login). */
    public Session openSession(User u) {
        Session s = new Session();
        s.uid = u.id;
        s.token = randomToken(16);
        s.salt = randomToken(8);
        sessions.put(s.token, s);
        return s;
    }

    /** Ends every session of a user (a test can make a session invalid this way). */
    public void closeSessions(String uid) {
        sessions.values().removeIf(s -> s.uid.equals(uid));
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    public User userByOpenId(String openId) {
        for (User u : users.values()) if (openId.equals(u.wxOpenId)) return u;
        return null;
    }

    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = String.valueOf(newId());
        u.mobile = mobile;
        u.nickname = "";
        u.sex = 100; // gender not chosen yet (CreateProfileBasicFragment's marker)
        u.status = 10;
        u.userKey = "u" + u.id;
        users.put(u.id, u);
        return u;
    }

    boolean follows(String from, String to) {
        Set<String> s = following.get(from);
        return s != null && s.contains(to);
    }

    void follow(String from, String to) {
        following.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(to);
    }

    void unfollow(String from, String to) {
        Set<String> s = following.get(from);
        if (s != null) s.remove(to);
    }

    List<String> fansOf(String uid) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : following.entrySet()) {
            if (e.getValue().contains(uid)) out.add(e.getKey());
        }
        return out;
    }

    boolean followsTopic(String uid, long topicId) {
        Set<Long> s = topicFollows.get(uid);
        return s != null && s.contains(topicId);
    }

    Topic topicByName(String name) {
        for (Topic t : topics.values()) if (t.topicName.equals(name)) return t;
        return null;
    }

    Notice addNotice(String toUserId, String fromUserId, String title, String content, String url) {
        Notice n = new Notice();
        n.noticeId = newId();
        n.toUserId = toUserId;
        n.fromUserId = fromUserId;
        n.title = title;
        n.content = content;
        n.url = url;
        n.createTime = System.currentTimeMillis();
        notices.put(n.noticeId, n);
        return n;
    }

    static <T> void count(Map<String, Map<LocalDate, Integer>> m, String uid) {
        m.computeIfAbsent(uid, k -> new HashMap<>()).merge(LocalDate.now(), 1, Integer::sum);
    }

    static int countToday(Map<String, Map<LocalDate, Integer>> m, String uid) {
        Map<LocalDate, Integer> d = m.get(uid);
        Integer n = d == null ? null : d.get(LocalDate.now());
        return n == null ? 0 : n;
    }

    /** The requests that reached an endpoint (canonical key), oldest first. */
    public synchronized List<LoggedRequest> requests(String key) {
        List<LoggedRequest> out = new ArrayList<>();
        for (LoggedRequest r : requestLog) if (r.key.equals(key)) out.add(r);
        return out;
    }

    /** Type token helper for the handlers' JSON parameters. */
    static final java.lang.reflect.Type IMAGES = new TypeToken<List<Image>>() { }.getType();
    static final java.lang.reflect.Type VIDEOS = new TypeToken<List<Video>>() { }.getType();
    static final java.lang.reflect.Type AUDIOS = new TypeToken<List<Audio>>() { }.getType();
    static final java.lang.reflect.Type STRINGS = new TypeToken<List<String>>() { }.getType();
}
