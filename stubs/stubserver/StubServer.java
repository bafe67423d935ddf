package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server (not part of this project): the HTTP API (any path ending in
 * "<group>/<name>") and the websocket room server (any path with an Upgrade header, query uid) on
 * OkHttp's MockWebServer at 127.0.0.1. State is kept in memory, seeded from seed.json; the caller
 * is the "uid" cookie or parameter. It also serves placeholder PNGs (avatar/, gift/) and the gift
 * effect zip (effect/: config.json, a Lottie layer and a GIF layer). Lists take an optional 1-based "page" (20
 * rows).
 */
public class StubServer {

    static class User {
        int uid, level, sex, diamond, sendDiamond, receiveDiamond, pkTime = 300, pkPunishTime = 60, pkAccept;
        String nickname, city = "", sign = "", title, message = "欢迎来到直播间，请文明发言";
        boolean verified, playing;
        Set<Integer> follows = new HashSet<>(), admins = new HashSet<>(), online = new HashSet<>();
        Map<Integer, Long> bans = new HashMap<>(), kicks = new HashMap<>();
    }

    static class Gift {
        int id, price;
        String name;
        boolean effect;
    }

    static class Seed {
        int danmuPrice;
        List<User> users;
        List<Gift> gifts;
        List<int[]> follows;
    }

    static class Conn {
        WebSocket ws;
        int uid, room, lastGift, combo;
        long lastGiftAt;
    }

    static class Pk {
        int id, time, punish, sa, sb, status = 2; // 2 connecting, 0 running, 1 punish
        long endsAt;
        User a, b;
        Set<Integer> mixed = new HashSet<>();
        ScheduledFuture<?> timer;
    }

    private static final String LOTTIE = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":300,\"h\":300,"
            + "\"nm\":\"gift\",\"ddd\":0,\"assets\":[],\"layers\":[{\"ddd\":0,\"ind\":1,\"ty\":1,\"nm\":\"box\",\"sr\":1,"
            + "\"ks\":{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[150,150,0]},"
            + "\"a\":{\"a\":0,\"k\":[50,50,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}},\"ao\":0,"
            + "\"sw\":100,\"sh\":100,\"sc\":\"#ff3366\",\"ip\":0,\"op\":30,\"st\":0,\"bm\":0}]}";
    private static final String EFFECT_CONFIG = "{\"layers\":[{\"type\":\"lottie\",\"folder\":\"lottie\","
            + "\"startTime\":0,\"duration\":1000,\"hideAtEnd\":true,\"loop\":false},{\"type\":\"gif\",\"folder\":\"gif\","
            + "\"startTime\":200,\"duration\":500,\"hideAtEnd\":true,\"loop\":true,\"actions\":[{\"type\":\"trans\",\"startTime\":200,"
            + "\"duration\":300,\"keyframesX\":[{\"fraction\":0,\"value\":0},{\"fraction\":1,\"value\":120}],\"keyframesY\":[]}]}]}";

    private final Gson mGson = new Gson();
    /** HTTP answers keep a null "data"; frames leave nulls out. */
    private final Gson mHttpGson = new GsonBuilder().serializeNulls().create();
    private final MockWebServer mServer = new MockWebServer();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "StubServer");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<Integer, Gift> mGifts = new LinkedHashMap<>();
    private final List<Conn> mConns = new ArrayList<>();
    private final Map<Integer, Pk> mPks = new HashMap<>();
    private final Map<Integer, Integer> mInvites = new HashMap<>();
    private final List<long[]> mGiftLog = new ArrayList<>(); // {time, from, to, cost}
    private final int mPort;
    private final String mSeedPath;
    private int mDanmuPrice, mPkSeq;
    private String mBase;

    public StubServer(int port) {
        this(port, "stubs/stubserver/seed.json");
    }

    public StubServer(int port, String seedPath) {
        mPort = port;
        mSeedPath = seedPath;
    }

    public void start() throws IOException {
        Seed seed = mGson.fromJson(new String(Files.readAllBytes(Paths.get(mSeedPath)), StandardCharsets.UTF_8), Seed.class);
        mDanmuPrice = seed.danmuPrice;
        for (User u : seed.users) mUsers.put(u.uid, u);
        for (Gift g : seed.gifts) mGifts.put(g.id, g);
        for (int[] f : seed.follows) mUsers.get(f[0]).follows.add(f[1]);
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                    return new MockResponse().withWebSocketUpgrade(listener(num(request.getRequestUrl().queryParameter("uid"))));
                }
                try {
                    return http(request);
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        mServer.start(InetAddress.getByName("127.0.0.1"), mPort);
        mBase = "http://127.0.0.1:" + mServer.getPort();
    }

    public void stop() throws IOException {
        mTimer.shutdownNow();
        mServer.shutdown();
    }

    /** The base URL, e.g. http://127.0.0.1:8080 (API address; the websocket takes any path on it). */
    public String getUrl() {
        return mBase;
    }

    public synchronized void sendToUser(int uid, String cmd, Object data) {
        String f = frame(cmd, 0, "", data);
        for (Conn c : mConns) if (c.uid == uid) c.ws.send(f);
    }

    public synchronized void sendToRoom(int roomUid, String cmd, Object data) {
        toRoom(roomUid, cmd, data, null);
    }

    public void tiModerator(int anchorUid, String msg) {
        sendToUser(anchorUid, "onTiModerator", map("msg", msg));
    }

    public void systemMsg(int roomUid, String text, boolean showAlert) {
        sendToRoom(roomUid, "onSystemMsg", map("msg", text, "showAlert", showAlert));
    }

    // ---- HTTP ----

    private synchronized MockResponse http(RecordedRequest r) throws IOException {
        HttpUrl url = r.getRequestUrl();
        List<String> s = url.pathSegments();
        String ep = s.size() < 2 ? "" : s.get(s.size() - 2) + "/" + s.get(s.size() - 1);
        if (ep.startsWith("avatar/") || ep.startsWith("gift/")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(ep.hashCode() | 0x404040)));
        }
        if (ep.startsWith("effect/")) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(o)) {
                z.putNextEntry(new ZipEntry("config.json"));
                z.write(EFFECT_CONFIG.getBytes(StandardCharsets.UTF_8));
                z.putNextEntry(new ZipEntry("lottie/data.json"));
                z.write(LOTTIE.getBytes(StandardCharsets.UTF_8));
                z.putNextEntry(new ZipEntry("gif/data.gif"));
                BufferedImage frame = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
                Graphics g = frame.getGraphics();
                g.setColor(new Color(0xFF9800));
                g.fillRect(0, 0, 60, 40);
                ImageIO.write(frame, "gif", z);
            }
            return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(o.toByteArray()));
        }
        Map<String, String> p = new HashMap<>();
        for (String n : url.queryParameterNames()) p.put(n, url.queryParameter(n));
        for (String kv : r.getBody().readUtf8().split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        int caller = num(p.get("uid"));
        String cookie = r.getHeader("Cookie");
        if (cookie != null) {
            for (String kv : cookie.split(";")) {
                String[] a = kv.trim().split("=", 2);
                if (a.length == 2 && a[0].equals("uid") && num(a[1]) > 0) caller = num(a[1]);
            }
        }
        User me = mUsers.get(caller);
        Map<String, Object> res = ep.startsWith("rank/") ? ok(page(rank(ep.substring(5), num(p.get("roomUid"))), p))
                : me == null ? err(1, "请先登录") : api(ep, p, me);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(mHttpGson.toJson(res));
    }

    private Map<String, Object> api(String ep, Map<String, String> p, User me) {
        User t = mUsers.get(num(p.get("uid")));
        User room = mUsers.get(num(p.get("roomUid")));
        switch (ep) {
            case "room/getInfo":
                if (t == null) return err(101, "直播间不存在");
                if (secondsLeft(t.kicks, me.uid) > 0) return err(101, "你已被踢出该直播间，请稍后再来");
                return ok(roomInfo(t, me));
            case "follow/follow":
                if (t == null) return err(1, "用户不存在");
                if (me.follows.add(t.uid) && room == t) {
                    toRoom(t.uid, "onFollowModerator", map("uid", me.uid, "nickname", me.nickname, "level", me.level), null);
                }
                return ok(null);
            case "room/getPushUrl":
                return ok(map("pushUrl", stream(me.uid)));
            case "room/updatePlayInfo":
                if (!me.verified) return err(101, "请先完成实名认证");
                me.title = p.get("title");
                me.playing = true;
                toRoom(me.uid, "onPublish", map("pullUrl", stream(me.uid)), null);
                return ok(null);
            case "room/getEnterParams":
                Pk pk = mPks.get(me.uid);
                return ok(map("sdkAppId", "1400000001", "userId", "" + me.uid, "userSign", "sig-" + me.uid,
                        "roomId", pk != null ? pk.a.uid : mInvites.getOrDefault(me.uid, me.uid)));
            case "room/getAdmins":
                List<Object> admins = new ArrayList<>();
                if (t != null) {
                    for (int uid : t.admins) {
                        User u = mUsers.get(uid);
                        admins.add(map("uid", uid, "nickname", u.nickname, "sex", u.sex, "avatar", avatar(uid),
                                "level", u.level, "isPlaying", u.playing, "signature", u.sign));
                    }
                }
                return ok(page(admins, p));
            case "room/setAdmin":
            case "room/unsetAdmin":
                if (t == null) return err(1, "用户不存在");
                boolean set = ep.equals("room/setAdmin");
                if (set && !me.admins.contains(t.uid) && me.admins.size() >= 5) return err(1, "最多设置5个管理员");
                if (set ? me.admins.add(t.uid) : me.admins.remove(t.uid)) {
                    toRoom(me.uid, set ? "onSetAdmin" : "onUnsetAdmin", map("uid", t.uid, "nickname", t.nickname), null);
                }
                return ok(null);
            case "room/getUserInfo":
                if (t == null) return err(1, "用户不存在");
                int fans = 0;
                for (User u : mUsers.values()) if (u.follows.contains(t.uid)) fans++;
                return ok(map("uid", t.uid, "avatar", avatar(t.uid), "smallAvatar", avatar(t.uid), "nickname", t.nickname,
                        "sex", t.sex, "level", t.level, "city", t.city, "sign", t.sign, "followNum", t.follows.size(),
                        "fansNum", fans, "sendDiamond", t.sendDiamond, "receiveDiamond", t.receiveDiamond,
                        "followed", me.follows.contains(t.uid), "isAdmin", room != null && room.admins.contains(t.uid)));
            case "room/ban":
            case "room/ti":
                if (t == null || room == null) return err(1, "用户不存在");
                if (t == room || (me != room && !room.admins.contains(me.uid))) return err(1, "没有权限");
                int seconds = num(p.get("seconds"));
                long until = System.currentTimeMillis() + seconds * 1000L;
                if (ep.equals("room/ban")) {
                    room.bans.put(t.uid, until);
                    toRoom(room.uid, "onSystemMsg", map("msg", t.nickname + "被禁言" + seconds / 60 + "分钟", "showAlert", false), null);
                } else {
                    room.kicks.put(t.uid, until);
                    toRoom(room.uid, "onTiUser", map("uid", t.uid, "nickname", t.nickname), null);
                    for (Conn c : mConns) if (c.uid == t.uid && c.room == room.uid) leave(c, false);
                }
                return ok(null);
            case "pk/getAviableList":
                List<Object> list = new ArrayList<>();
                for (User u : mUsers.values()) {
                    if (u.playing && u != me && !mPks.containsKey(u.uid)) {
                        list.add(map("uid", u.uid, "nickname", u.nickname, "sex", u.sex, "avatar", avatar(u.uid), "onlineNum", u.online.size()));
                    }
                }
                return ok(list);
            case "pk/getMyConfig":
                return ok(map("pkTime", me.pkTime, "pkPunishTime", me.pkPunishTime, "pkAccept", me.pkAccept));
            case "pk/setMyConfig":
                if (p.containsKey("pkTime")) me.pkTime = num(p.get("pkTime"));
                if (p.containsKey("pkPunishTime")) me.pkPunishTime = num(p.get("pkPunishTime"));
                if (p.containsKey("pkAccept")) me.pkAccept = num(p.get("pkAccept"));
                return ok(null);
            default:
                return err(404, "接口不存在: " + ep);
        }
    }

    private Map<String, Object> roomInfo(User room, User me) {
        List<Object> gifts = new ArrayList<>();
        for (Gift g : mGifts.values()) {
            gifts.add(map("id", g.id, "name", g.name, "image", mBase + "/gift/" + g.id + ".png", "price", g.price,
                    "effect", g.effect ? mBase + "/effect/" + g.id + ".zip" : ""));
        }
        Map<String, Object> m = map("uid", room.uid, "nickname", room.nickname, "avatar", avatar(room.uid),
                "smallAvatar", avatar(room.uid), "receiveDiamond", room.receiveDiamond, "onlineNum", room.online.size(),
                "isPlaying", room.playing, "followed", me.follows.contains(room.uid), "pullUrl", stream(room.uid),
                "message", room.message, "isAdmin", room.admins.contains(me.uid), "gifts", gifts, "roomId", room.uid,
                "shareUrl", mBase + "/share/" + room.uid);
        Pk pk = mPks.get(room.uid);
        m.put("pk", pk != null && pk.status != 2);
        if (pk != null && pk.status != 2) {
            boolean left = pk.a == room;
            User o = left ? pk.b : pk.a;
            m.putAll(map("pkStatus", pk.status, "pkId", pk.id, "pkLeftTime", Math.max(0, (pk.endsAt - System.currentTimeMillis()) / 1000),
                    "pkLeftScore", left ? pk.sa : pk.sb, "pkRightScore", left ? pk.sb : pk.sa, "pkPullUrl", stream("pk_" + room.uid),
                    "pkUid", o.uid, "pkAvatar", avatar(o.uid), "pkNickname", o.nickname, "pkCity", o.city));
        }
        return m;
    }

    /** rank/get{Moderator,User,}{Day,Week,Total}RankList: anchors by diamonds received, users by diamonds spent (in roomUid). */
    private List<Object> rank(String name, int roomUid) {
        boolean moderator = name.startsWith("getModerator"), room = !moderator && !name.startsWith("getUser");
        LocalDate today = LocalDate.now();
        long since = (name.contains("Day") ? today : today.with(DayOfWeek.MONDAY)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<Integer, Integer> sum = new HashMap<>();
        if (name.contains("Total") && !room) {
            for (User u : mUsers.values()) sum.put(u.uid, moderator ? u.receiveDiamond : u.sendDiamond);
        } else {
            for (long[] g : mGiftLog) {
                if ((name.contains("Total") || g[0] >= since) && (!room || g[2] == roomUid)) {
                    sum.merge((int) g[moderator ? 2 : 1], (int) g[3], Integer::sum);
                }
            }
        }
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(sum.entrySet());
        entries.sort((x, y) -> y.getValue() - x.getValue());
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : entries) {
            User u = mUsers.get(e.getKey());
            if (e.getValue() > 0) {
                list.add(map("uid", u.uid, "nickname", u.nickname, "sex", u.sex, "avatar", avatar(u.uid), "level", u.level, "diamond", e.getValue()));
            }
        }
        return list;
    }

    // ---- websocket ----

    private WebSocketListener listener(final int uid) {
        final Conn c = new Conn();
        c.uid = uid;
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (StubServer.this) {
                    c.ws = webSocket;
                    mConns.add(c);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                onFrame(c, text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                closed(c);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                closed(c);
            }
        };
    }

    private synchronized void closed(Conn c) {
        if (mConns.remove(c)) leave(c, false);
    }

    private synchronized void onFrame(Conn c, String text) {
        JsonObject f = JsonParser.parseString(text).getAsJsonObject();
        String cmd = f.get("cmd").getAsString();
        JsonObject d = f.has("data") && f.get("data").isJsonObject() ? f.getAsJsonObject("data") : new JsonObject();
        User me = mUsers.get(c.uid);
        if (me == null || cmd.equals("ping")) return;
        Pk pk = mPks.get(me.uid);
        switch (cmd) {
            case "joinRoom":
                User room = mUsers.get(num(d.get("uid")));
                if (room == null) {
                    err(c, "onJoinRoom", "直播间不存在");
                } else if (secondsLeft(room.kicks, me.uid) > 0) {
                    err(c, "onJoinRoom", "你已被踢出该直播间，请" + (secondsLeft(room.kicks, me.uid) / 60 + 1) + "分钟后再来");
                } else {
                    if (c.room != room.uid) leave(c, false);
                    c.room = room.uid;
                    if (me != room && room.online.add(me.uid)) {
                        toRoom(room.uid, "onJoinRoom", map("uid", me.uid, "nickname", me.nickname, "level", me.level), c);
                    }
                }
                break;
            case "exitRoom":
                leave(c, true);
                break;
            case "sendMsg":
                boolean danmu = d.has("isDanmu") && d.get("isDanmu").getAsBoolean();
                if (c.room == 0) return;
                if (secondsLeft(mUsers.get(c.room).bans, me.uid) > 0) {
                    err(c, "onSendMsg", "你已被禁言");
                } else if (danmu && me.diamond < mDanmuPrice) {
                    err(c, "onSendMsg", "钻石不足");
                } else {
                    if (danmu) me.diamond -= mDanmuPrice;
                    toRoom(c.room, "onSendMsg", map("uid", me.uid, "nickname", me.nickname, "level", me.level, "avatar", avatar(me.uid),
                            "msg", d.get("msg").getAsString(), "left", me.diamond, "isDanmu", danmu), null);
                }
                break;
            case "sendGift":
                sendGift(c, me, mGifts.get(num(d.get("giftId"))));
                break;
            case "sendHeart":
                toRoom(c.room, "onSendHeart", map("uid", me.uid, "nickname", me.nickname, "level", me.level,
                        "isFirst", d.has("isFirst") && d.get("isFirst").getAsBoolean()), null);
                break;
            case "invitePk":
                invite(c, me, mUsers.get(num(d.get("uid"))));
                break;
            case "pkAgain":
                if (pk != null) invite(c, me, pk.a == me ? pk.b : pk.a);
                break;
            case "refusePk":
                Integer from = mInvites.remove(me.uid);
                if (from != null) sendToUser(from, "onRefusePk", map());
                break;
            case "acceptPk":
                from = mInvites.remove(me.uid);
                if (from == null) return;
                User a = mUsers.get(from);
                for (User u : new User[]{a, me}) if (mPks.containsKey(u.uid)) endPk(mPks.get(u.uid), false);
                pk = new Pk();
                pk.id = ++mPkSeq;
                pk.a = a;
                pk.b = me;
                pk.time = a.pkTime;
                pk.punish = a.pkPunishTime;
                mPks.put(a.uid, pk);
                mPks.put(me.uid, pk);
                sendToUser(a.uid, "onAcceptPk", map("userId", "" + me.uid, "time", pk.time, "videoMixParams", mix(a.uid)));
                break;
            case "mixPkStreamSuccess":
                if (pk == null || pk.status != 2 || !pk.mixed.add(me.uid) || pk.mixed.size() < 2) return;
                pk.status = 0;
                pk.endsAt = System.currentTimeMillis() + pk.time * 1000L;
                pkFrames(pk, "onPkStart");
                final Pk running = pk;
                pk.timer = mTimer.schedule(() -> pkResult(running), pk.time, TimeUnit.SECONDS);
                break;
            case "stopPk":
                if (pk != null) endPk(pk, true);
                break;
        }
    }

    private void sendGift(Conn c, User me, Gift g) {
        User room = mUsers.get(c.room);
        if (g == null || room == null) return;
        if (me.diamond < g.price) {
            err(c, "onSendGift", "钻石不足，请充值");
            return;
        }
        long now = System.currentTimeMillis();
        me.diamond -= g.price;
        me.sendDiamond += g.price;
        room.receiveDiamond += g.price;
        mGiftLog.add(new long[]{now, me.uid, room.uid, g.price});
        c.combo = c.lastGift == g.id && now - c.lastGiftAt < 5000 ? c.combo + 1 : 1;
        c.lastGift = g.id;
        c.lastGiftAt = now;
        toRoom(room.uid, "onSendGift", map("uid", me.uid, "nickname", me.nickname, "level", me.level, "avatar", avatar(me.uid),
                "giftId", g.id, "name", g.name, "image", mBase + "/gift/" + g.id + ".png",
                "effect", g.effect ? mBase + "/effect/" + g.id + ".zip" : "", "cost", g.price, "comboNum", c.combo, "left", me.diamond), null);
        Pk pk = mPks.get(room.uid);
        if (pk != null && pk.status == 0) {
            if (pk.a == room) pk.sa += g.price;
            else pk.sb += g.price;
            pkFrames(pk, "onPkUpdateScore");
        }
    }

    private void invite(Conn c, User me, User to) {
        String error = to == null || to == me || !to.playing ? "对方不在直播"
                : mPks.containsKey(to.uid) && mPks.get(to.uid) != mPks.get(me.uid) ? "对方正在PK中"
                : to.pkAccept == -1 || (to.pkAccept == 1 && !(to.follows.contains(me.uid) && me.follows.contains(to.uid))) ? "对方暂不接受PK邀请"
                : null;
        if (error != null) {
            err(c, "onInvitePkStatus", error);
            return;
        }
        mInvites.put(to.uid, me.uid);
        sendToUser(to.uid, "onInvitePk", map("uid", me.uid, "nickname", me.nickname, "sex", me.sex, "avatar", avatar(me.uid),
                "onlineNum", me.online.size(), "roomId", me.uid, "userId", "" + me.uid, "time", me.pkTime, "videoMixParams", mix(to.uid)));
    }

    private synchronized void pkResult(Pk pk) {
        if (mPks.get(pk.a.uid) != pk) return;
        pk.status = 1;
        pk.endsAt = System.currentTimeMillis() + pk.punish * 1000L;
        pkFrames(pk, "onPkResult");
        pk.timer = mTimer.schedule(() -> endPk(pk, true), pk.punish, TimeUnit.SECONDS);
    }

    private synchronized void endPk(Pk pk, boolean tell) {
        if (mPks.get(pk.a.uid) != pk) return;
        if (pk.timer != null) pk.timer.cancel(false);
        mPks.remove(pk.a.uid);
        mPks.remove(pk.b.uid);
        if (tell) {
            toRoom(pk.a.uid, "onStopPk", map(), null);
            toRoom(pk.b.uid, "onStopPk", map(), null);
        }
    }

    /** onPkStart, onPkUpdateScore or onPkResult to both rooms, each seeing its own anchor on the left. */
    private void pkFrames(Pk pk, String cmd) {
        for (int i = 0; i < 2; i++) {
            User me = i == 0 ? pk.a : pk.b, other = i == 0 ? pk.b : pk.a;
            int mine = i == 0 ? pk.sa : pk.sb, theirs = i == 0 ? pk.sb : pk.sa;
            toRoom(me.uid, cmd, cmd.equals("onPkStart")
                    ? map("pkId", pk.id, "time", pk.time, "pullUrl", stream("pk_" + me.uid), "pkUid", other.uid,
                            "pkAvatar", avatar(other.uid), "pkNickname", other.nickname, "pkCity", other.city)
                    : map("leftScore", mine, "rightScore", theirs, "punishTime", pk.punish,
                            "result", mine > theirs ? 1 : mine < theirs ? 2 : 0), null);
        }
    }

    private void leave(Conn c, boolean explicit) {
        User room = mUsers.get(c.room);
        c.room = 0;
        if (room == null) return;
        if (c.uid != room.uid) {
            for (Conn o : mConns) if (o.uid == c.uid && o.room == room.uid) return;
            if (room.online.remove(c.uid)) {
                toRoom(room.uid, "onExitRoom", map("uid", c.uid, "nickname", mUsers.get(c.uid).nickname), null);
            }
        } else if (explicit && room.playing) {
            room.playing = false;
            toRoom(room.uid, "onUnpublish", map(), null);
            if (mPks.containsKey(room.uid)) endPk(mPks.get(room.uid), true);
        }
    }

    private void toRoom(int room, String cmd, Object data, Conn except) {
        String f = frame(cmd, 0, "", data);
        for (Conn c : mConns) if (room != 0 && c.room == room && c != except) c.ws.send(f);
    }

    private void err(Conn c, String cmd, String msg) {
        c.ws.send(frame(cmd, 1, msg, map()));
    }

    // ---- helpers ----

    private String frame(String cmd, int errCode, String errMsg, Object data) {
        return mGson.toJson(map("cmd", cmd, "errCode", errCode, "errMsg", errMsg, "data", data));
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = map("errCode", 0, "errMsg", "");
        m.put("data", data); // an answer without data has "data": null
        return m;
    }

    private static Map<String, Object> err(int code, String msg) {
        return map("errCode", code, "errMsg", msg);
    }

    private static List<Object> page(List<Object> list, Map<String, String> p) {
        int n = Math.max(1, num(p.get("page")));
        return new ArrayList<>(list.subList(Math.min(list.size(), (n - 1) * 20), Math.min(list.size(), n * 20)));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> mix(int uid) {
        return map("streamId", "pk_" + uid, "videoWidth", 720, "videoHeight", 640, "videoBitrate", 1200, "videoFramerate", 15,
                "videoGOP", 2, "audioSampleRate", 48000, "audioBitrate", 64, "audioChannels", 1);
    }

    /** Seconds left of a ban or kick, 0 when none. */
    private static long secondsLeft(Map<Integer, Long> expiries, int uid) {
        return Math.max(0, (expiries.getOrDefault(uid, 0L) - System.currentTimeMillis()) / 1000);
    }

    private static String stream(Object id) {
        return "rtmp://127.0.0.1/live/" + id;
    }

    private String avatar(int uid) {
        return mBase + "/avatar/" + uid + ".png";
    }

    private static int num(Object v) {
        try {
            return (int) Double.parseDouble(v instanceof JsonElement ? ((JsonElement) v).getAsString() : String.valueOf(v));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A 32x32 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(32).putInt(32).put((byte) 8).put((byte) 2).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            for (int i = 0; i < 32 * 97; i++) {
                int x = i % 97;
                d.write(x == 0 ? 0 : rgb >> (16 - 8 * ((x - 1) % 3)));
            }
        }
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        o.writeBytes(ByteBuffer.allocate(12 + data.length).putInt(data.length).put(t).put(data).putInt((int) crc.getValue()).array());
    }
}
