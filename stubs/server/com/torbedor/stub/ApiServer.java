// Stands in for the app's web API server: a loopback HTTP server (JDK com.sun.net.httpserver) that loads
// a JSON data file and computes the answer of every endpoint the personal-pages plug-in calls from it.
// The data file's shape and the endpoints are described in the README.
package com.torbedor.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

public class ApiServer {
    private final HttpServer server;
    private final JSONObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ApiServer(String dataJson) throws IOException {
        // Every answer is computed from this one parsed JSON document rather than from the app's
        // real back end. Feature.OrderedField keeps each object's key order, so responses list
        // fields in the data's order. Follow, like and privacy requests change only this in-memory
        // copy, which is lost when the process ends.
        data = JSON.parseObject(dataJson, Feature.OrderedField);
        // Listens on loopback with port 0, so the system picks a free port for each instance
        // instead of the app's fixed remote address. Clients must use the port that url() reads
        // back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port with the given data (JSON text). */
    public static ApiServer start(String dataJson) {
        try {
            return new ApiServer(dataJson);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ApiServer startFile(String path) throws IOException {
        return start(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** Replaces the whole state by this data (JSON text); the port stays. */
    public void reset(String dataJson) {
        // Swaps the contents of the same data object instead of replacing it, so a lock taken on
        // the object that data() returned still guards the live state. The request log is cleared
        // in the same locked step. The real service has no counterpart to this test hook.
        synchronized (data) {
            data.clear();
            data.putAll(JSON.parseObject(dataJson, Feature.OrderedField));
            requests.clear();
        }
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The live state; lock on it while reading or changing it from another thread. */
    public JSONObject data() { return data; }

    /** Every request URI (path?query) in arrival order. */
    public List<String> requests() { return requests; }

    /** Requests whose URI (path?query) starts with the prefix answer HTTP 500; null = every request (off: none). */
    public void setFailing(String prefix, boolean on) {
        synchronized (data) {
            JSONArray f = list("failing");
            if (prefix == null && !on) f.clear();
            f.remove(prefix == null ? "" : prefix);
            if (on) f.add(prefix == null ? "" : prefix);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery(), path = ex.getRequestURI().getPath();
        String uri = ex.getRequestURI().getRawPath() + (q == null ? "" : "?" + q);
        // Each URI is logged before the failure check and routing, so the log also holds requests
        // answered with 404 or 500. The app's real API keeps no such log for clients to read.
        requests.add(uri);
        Map<String, String> p = params(q);
        if ("POST".equals(ex.getRequestMethod())) {
            params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach(p::putIfAbsent);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (p.getOrDefault("usr", "").isEmpty() && cookie != null) p.put("usr", params(cookie.replace("; ", "&")).getOrDefault("usr", ""));
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            synchronized (data) {
                Object r = null;
                // Injected failures are checked first, against the raw path plus query. A matching
                // prefix therefore turns even /media/ and /img/ requests into a JSON error with
                // status 500, a test switch the real service lacks.
                for (Object f : list("failing")) if (uri.startsWith(String.valueOf(f))) status = 500;
                if (status == 500) r = err(500, "server failure");
                else if (path.startsWith("/media/")) {
                    int s = mediaSeconds(path);
                    if (s >= 0) { type = "audio/wav"; r = wav(s); }
                } else if (path.startsWith("/img/")) { type = "image/png"; r = png(path); }
                else r = route(path, p);
                if (r == null) { status = 404; type = "application/json; charset=utf-8"; r = err(404, "not found"); }
                out = r instanceof byte[] ? (byte[]) r : JSON.toJSONString(abs(r)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = JSON.toJSONString(err(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JSONObject route(String path, Map<String, String> q) {
        String me = q.getOrDefault("usr", ""), ca = q.getOrDefault("ca", "");
        switch (path) {
            case "/zyuc/api/homepage/home/index": return homeIndex(me, q.get("visitorName"));
            case "/zyuc/api/homepage/home/line": return homeLine(me, q);
            case "/zyuc/api/homepage/home/play": return homePlay(q);
            case "/zyuc/api/user/follow": return follow(me, q.get("userName"), q.get("action"));
            case "/zyuc/api/homepage/talk/like": return talkLike(me, q.get("topicId"));
            case "/zyuc/api/homepage/talk/list": return talkList(me, q);
            case "/zyuc/api/homepage/home/privacy": return me.isEmpty() ? login() : ok(privacy(me));
            case "/zyuc/api/homepage/home/setprivacy": return setPrivacy(me, q.get("kinds"), q.get("status"));
            case "/zyuc/api/homepage/readrank": return readRank(me);
            case "/zyuc/api/homepage/rankruler": return rankRules();
            case "/zyuc/api/homepage/authorbooks": return authorBooks(q.getOrDefault("authorUserName", ""));
            case "/zybk/api/book/chapter/list": return bookChapters(q);
            case "/zyuc/api/profile/medal/index": return medals(me, q.get("visitorName"));
            case "/zyuc/api/profile/index": return profile(me, q.get("visitorName"));
            case "/zybc/ting/detail":
            case "/zybc/daka/detail": return albumDetail(q);
            case "/zysns/app/app.php":
                return "Topic.CheckUserPrivilegeClient".equals(ca) ? privilege(me) : null;
            case "/zybook3/app/app.php":
                if ("Yousheng_Index.BillingTemplate".equals(ca)) return billing(me.isEmpty() ? q.getOrDefault("usrName", "") : me, q);
                return "ClientApi_Summary.ReadTime".equals(ca) ? readTime(me) : null;
            default: return null;
        }
    }

    // ---- home page (E1), feed (E2), voice works (E3), follow (E4) ----

    private JSONObject homeIndex(String me, String visitorName) {
        String owner = empty(visitorName) ? me : visitorName;
        if (owner.isEmpty()) return login();
        JSONObject u = user(owner);
        if (u == null) return err(40400, "用户不存在");
        boolean visitor = !owner.equals(me), vip = u.getBooleanValue("vip");
        String tag = def(u, "tag", "user"), h5 = "/h5/", un = "?un=" + owner;
        long[] rk = rank(owner);
        JSONObject info = o("userName", owner, "userTag", tag, "userTagName", u.getString("tagName"), "nick", nick(owner),
                "avatar", avatar(owner), "avatarFrame", u.getString("avatarFrame"), "sex", u.getString("sex"),
                "profile", u.getString("profile"), "authorProfile", u.getString("authorProfile"), "url", h5 + "user" + un,
                "isFollow", pair("follows", me, owner) >= 0, "privacyUrl", h5 + "privacy", "reportUrl", h5 + "report" + un,
                "editUrl", h5 + "edit", "isCommonUser", "user".equals(tag), "authorId", owner, "userVipStatus", vip ? "2" : "1",
                "vip", o("isVip", vip, "url", h5 + "vip"), "level", o("level", def(u, "level", "0"), "url", h5 + "level"),
                "followers", o("countNum", count("follows", 1, owner), "url", h5 + "fans" + un),
                "following", o("countNum", count("follows", 0, owner), "url", h5 + "follows" + un),
                "circle", o("countNum", u.getIntValue("circles"), "url", h5 + "circles" + un),
                "readTime", readRecord(owner).getLongValue("total") * 60, "readRank", o("rank", rk[0], "lastRank", rk[1]));
        if (u.getString("verified") != null) {
            info.put("verification", o("intro", u.getString("verified"), "url", h5 + "verify", "isVerification", true));
            info.put("userVInfo", o("tag", "official".equals(tag), "intro", u.getString("verified")));
        }
        if (u.get("liveInfo") != null) info.put("liveInfo", u.get("liveInfo"));
        List<JSONObject> works = where("books", "author", owner);
        if (!works.isEmpty()) info.put("authorRank", o("url", h5 + "authorrank", "desc", "作者人气榜第" + authorRank(owner) + "名"));
        JSONObject pv = privacy(owner);
        JSONObject body = o("isVisitor", visitor, "visitorName", owner, "isShowFeed", !(visitor && closed(pv, "feed")),
                "isShowFollow", o("isShow", visitor), "isShowEdit", o("isShow", !visitor),
                "medalInfoList", medalImages(u), "userInfo", info, "blockList", new JSONArray(), "gifts", gifts(owner, visitor, works));
        if (u.getString("redpacket") != null) body.put("redpacket", o("isShow", true, "url", u.getString("redpacket")));
        JSONArray read = def(u, "readBooks"), blocks = body.getJSONArray("blockList");
        if (!read.isEmpty() && !(visitor && closed(pv, "read_book"))) {
            JSONArray items = new JSONArray();
            for (Object id : read) if (items.size() < 5 && find("books", "id", id) != null) items.add(bookItem(find("books", "id", id)));
            blocks.add(o("type", "blockReadBooks", "info", o("title", visitor ? "Ta在读" : "我在读", "url", h5 + "readbooks" + un,
                    "totalRecord", read.size(), "books", items)));
        }
        if (!works.isEmpty()) {
            JSONArray items = new JSONArray();
            long words = 0;
            for (JSONObject b : works) { items.add(bookItem(b)); words += b.getLongValue("words"); }
            blocks.add(o("type", "blockMyWorks", "info", o("title", visitor ? "Ta的作品" : "我的作品", "wordCountText",
                    "累计创作" + (words < 10000 ? words + "字" : words / 10000 + "万字"), "url", h5 + "works" + un,
                    "totalRecord", works.size(), "books", items)));
        }
        List<JSONObject> talks = sortDesc(where("talks", "author", owner), "ts");
        if (!talks.isEmpty() || !works.isEmpty()) {
            JSONObject c = talks.isEmpty() ? o("hasContent", false) : talkItem(talks.get(0), me);
            if (!talks.isEmpty()) { c.put("hasContent", true); c.put("avatar", avatar(owner)); }
            body.put("talkShow", o("title", "作者说", "talkNum", talks.size(), "talkNumText", talks.size() + "条",
                    "talkButton", o("isShow", !visitor, "hasBook", !works.isEmpty()), "contentInfo", c));
        }
        return ok(body);
    }

    private JSONObject bookItem(JSONObject b) {
        int uv = uv(b);
        return o("bid", b.getLongValue("id"), "pic", cover(b, "pic", "book"), "name", b.getString("name"), "url", "/h5/book?id=" + b.get("id"),
                "uv", uv, "uvString", String.valueOf(uv), "uvText", uv + "人在读", "bookDescription", b.getString("desc"),
                "category", b.getString("category"), "bookRating", b.getDoubleValue("rating"), "snsUrl", "/h5/sns?bid=" + b.get("id"));
    }

    private JSONObject gifts(String owner, boolean visitor, List<JSONObject> works) {
        boolean receive = !"user".equals(def(user(owner), "tag", "user"));
        String side = receive ? "to" : "from";
        List<JSONObject> g = where("gifts", side, owner);
        JSONArray imgs = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (JSONObject x : g) if (imgs.size() < 4 && seen.add(x.getString("giftId")))
            imgs.add(o("giftId", x.getIntValue("giftId"), "imgUrl", "/img/gift-" + x.get("giftId") + ".png"));
        Map<String, Integer> byUser = new HashMap<>();
        for (JSONObject x : all("gifts")) byUser.merge(x.getString(side), 1, Integer::sum);
        int rank = 1;
        for (int n : byUser.values()) if (n > g.size()) rank++;
        JSONObject info = o("title", receive ? "收到的礼物" : "送出的礼物", "giftCount", g.size(), "list", imgs,
                "giftListUrl", "/h5/gifts?un=" + owner, "rankInfo", o("isShow", !g.isEmpty(), "rank", g.isEmpty() ? -1 : rank,
                        "rankType", receive ? "receive" : "send", "rankUrl", "/h5/giftrank"));
        if (receive) {
            info.put("isShowSendGiftButton", visitor);
            JSONObject best = null;
            int most = 0;
            for (JSONObject b : works) {
                int n = where("gifts", "book", b.getString("id")).size();
                if (n > most) { most = n; best = b; }
            }
            if (best != null) info.put("resInfo", o("resId", best.getLongValue("id"), "resName", best.getString("name"),
                    "resType", "book", "totalCount", most, "resUrl", "/h5/book?id=" + best.get("id")));
        }
        return o("type", receive ? "receive" : "send", "isShow", true, receive ? "giftReceInfo" : "giftSendInfo", info);
    }

    private JSONObject homeLine(String me, Map<String, String> q) {
        String owner = empty(q.get("visitorName")) ? me : q.get("visitorName");
        if (owner.isEmpty()) return login();
        if (user(owner) == null) return err(40400, "用户不存在");
        if (!owner.equals(me) && closed(privacy(owner), "feed")) return err(53002, "动态已隐藏");
        long lastTs = num(q, "lastTs", 0);
        JSONArray cards = new JSONArray();
        for (JSONObject c : sortDesc(where("feeds", "user", owner), "ts")) {
            if (cards.size() >= num(q, "size", 10) || lastTs > 0 && c.getLongValue("ts") >= lastTs) continue;
            JSONObject x = new JSONObject(true);
            x.putAll(c);
            x.remove("user");
            x.putIfAbsent("createTime", time(c.getLongValue("ts")));
            cards.add(x);
        }
        long last = cards.isEmpty() ? 0 : cards.getJSONObject(cards.size() - 1).getLongValue("ts");
        return ok(o("lastTs", last, "nick", nick(owner), "avatar", avatar(owner), "avatarFrame", user(owner).getString("avatarFrame"), "data", cards));
    }

    private JSONObject homePlay(Map<String, String> q) {
        List<JSONObject> albums = where("albums", "author", q.getOrDefault("authorId", ""));
        int ps = (int) num(q, "pageSize", 10), p = (int) num(q, "page", 1);
        JSONArray list = new JSONArray();
        for (JSONObject a : page(albums, p, ps))
            list.add(o("bookId", a.getString("id"), "name", a.getString("name"), "picUrl", cover(a, "cover", "album"),
                    "bookUrl", "/h5/album?id=" + a.get("id"), "author", nick(a.getString("author")), "player", a.getString("player"),
                    "listenerCount", String.valueOf(a.getIntValue("listeners")), "category", a.getString("category"),
                    "description", a.getString("desc"), "bookRating", a.getString("rating"), "completeState", a.getBooleanValue("complete") ? "Y" : "N",
                    "wf_type", a.getIntValue("type") == 27 ? "daka" : "ting"));
        return ok(o("booksList", list, "pageInfo", pageInfo(albums.size(), p, ps, "page", "pageSize", "totalRecord", "totalPage")));
    }

    private JSONObject follow(String me, String target, String action) {
        if (me.isEmpty()) return login();
        if (user(target) == null || target.equals(me)) return err(1, "无效的用户");
        int i = pair("follows", me, target);
        if ("add".equals(action)) { if (i < 0) list("follows").add(new JSONArray(Arrays.asList(me, target))); }
        else if ("remove".equals(action)) { if (i >= 0) list("follows").remove(i); }
        else return err(1, "无效的操作");
        return ok(null);
    }

    // ---- author talks (E5, talk list, privilege check) ----

    private JSONObject talkItem(JSONObject t, String me) {
        String id = t.getString("id");
        int likes = count("likes", 0, id), replies = t.getIntValue("replies");
        return o("id", t.getLongValue("id"), "time", time(t.getLongValue("ts")), "content", t.getString("content"),
                "url", "/h5/talk?id=" + id, "like", o("isLike", pair("likes", id, me) >= 0, "num", likes, "numText", String.valueOf(likes)),
                "reply", o("num", replies, "numText", String.valueOf(replies)), "interact", interact(id));
    }

    private JSONObject interact(String talkId) {
        JSONArray avatars = new JSONArray();
        for (Object l : list("likes")) {
            JSONArray pr = (JSONArray) l;
            if (talkId.equals(pr.getString(0)) && avatars.size() < 3) avatars.add(avatar(pr.getString(1)));
        }
        int n = count("likes", 0, talkId);
        return o("num", n, "numText", n > 0 ? n + "人互动" : "", "noInteractText", "还没有人互动", "list", avatars);
    }

    private JSONObject talkLike(String me, String topicId) {
        if (me.isEmpty()) return login();
        if (find("talks", "id", topicId) == null) return err(1, "说说不存在");
        int i = pair("likes", topicId, me);
        if (i >= 0) list("likes").remove(i);
        else list("likes").add(new JSONArray(Arrays.asList(find("talks", "id", topicId).get("id"), me)));
        JSONObject body = interact(topicId);
        body.put("isLike", i < 0);
        body.put("likeNum", count("likes", 0, topicId));
        return ok(body);
    }

    private JSONObject talkList(String me, Map<String, String> q) {
        String author = q.getOrDefault("authorUserName", "");
        if (user(author) == null) return err(40400, "用户不存在");
        List<JSONObject> talks = sortDesc(where("talks", "author", author), "ts");
        int ps = (int) num(q, "pageSize", 10), p = (int) num(q, "page", 1);
        JSONArray list = new JSONArray();
        for (JSONObject t : page(talks, p, ps)) list.add(talkItem(t, me));
        return ok(o("list", list, "pageInfo", pageInfo(talks.size(), p, ps, "current_page", null, null, "total_page")));
    }

    private JSONObject privilege(String me) {
        JSONObject u = user(me);
        if (u == null) return login();
        if (!def(u, "phone", true)) return err(50001, "请先绑定手机号");
        if (u.getIntValue("level") < settings().getIntValue("talkMinLevel"))
            return o("code", 50007, "msg", "等级不足，升到" + settings().getIntValue("talkMinLevel") + "级才能发说说", "data", o("url", "/h5/level"));
        return ok(null);
    }

    // ---- privacy ----

    private JSONObject privacy(String name) {
        JSONObject p = data.getJSONObject("privacy") == null ? null : data.getJSONObject("privacy").getJSONObject(name);
        JSONObject r = o("read_book", "open", "feed", "open", "profile", "open");
        if (p != null) r.putAll(p);
        return r;
    }

    private boolean closed(JSONObject privacy, String key) { return "closed".equals(privacy.getString(key)); }

    private JSONObject setPrivacy(String me, String kinds, String status) {
        if (me.isEmpty()) return login();
        String key = "1".equals(kinds) ? "read_book" : "2".equals(kinds) ? "feed" : "3".equals(kinds) ? "profile" : null;
        if (key == null || !"open".equals(status) && !"closed".equals(status)) return err(1, "参数错误");
        if (data.getJSONObject("privacy") == null) data.put("privacy", new JSONObject(true));
        JSONObject all = data.getJSONObject("privacy");
        if (all.getJSONObject(me) == null) all.put(me, new JSONObject(true));
        all.getJSONObject(me).put(key, status);
        return ok(null);
    }

    // ---- reading ranking, rules, read-time summary ----

    private JSONObject readRecord(String name) {
        JSONObject r = find("readTimes", "user", name);
        return r == null ? new JSONObject() : r;
    }

    private List<JSONObject> byTime(String key) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : all("readTimes")) if (!key.equals("lastWeek") || r.getLongValue(key) > 0) l.add(r);
        l.sort(Comparator.comparingLong((JSONObject r) -> -r.getLongValue(key)).thenComparing(r -> r.getString("user")));
        return l;
    }

    /** {rank by this week's minutes (absent: after everyone), rank by last week's (-1 if not ranked)}. */
    private long[] rank(String name) {
        List<JSONObject> now = byTime("week"), last = byTime("lastWeek");
        int i = indexOfUser(now, name), j = indexOfUser(last, name);
        return new long[]{i >= 0 ? i + 1 : now.size() + 1, j >= 0 ? j + 1 : -1};
    }

    private int indexOfUser(List<JSONObject> l, String name) {
        for (int i = 0; i < l.size(); i++) if (name.equals(l.get(i).getString("user"))) return i;
        return -1;
    }

    private int levelOf(long rank) {
        JSONArray lv = list("rankLevels");
        for (int i = 0; i < lv.size(); i++) {
            JSONObject l = lv.getJSONObject(i);
            if (rank >= l.getIntValue("start") && (l.getIntValue("end") < 0 || rank <= l.getIntValue("end"))) return i;
        }
        return Math.max(0, lv.size() - 1);
    }

    private String levelTitle(int i) { return list("rankLevels").isEmpty() ? "" : list("rankLevels").getJSONObject(i).getString("title"); }

    private JSONObject readRank(String me) {
        if (me.isEmpty()) return login();
        List<JSONObject> now = byTime("week");
        long[] rk = rank(me);
        JSONObject rec = readRecord(me);
        long week = rec.getLongValue("week"), distance = 0;
        int tr = levelOf(rk[0]), less = 0;
        String up = "";
        if (tr > 0) {
            JSONObject next = list("rankLevels").getJSONObject(tr - 1);
            up = next.getString("title");
            int pos = next.getIntValue("end");
            if (pos >= 1 && pos <= now.size()) distance = Math.max(1, now.get(pos - 1).getLongValue("week") - week + 1);
        }
        for (JSONObject r : now) if (r.getLongValue("week") < week) less++;
        JSONArray list = new JSONArray();
        for (JSONObject r : now) {
            String n = r.getString("user");
            JSONObject u = user(n) == null ? new JSONObject() : user(n);
            if (list.size() >= def(settings(), "rankListSize", 10) || r.getLongValue("week") <= 0) break;
            list.add(o("rank", list.size() + 1, "title", levelTitle(levelOf(list.size() + 1)), "userId", n, "avatar", avatar(n),
                    "nick", nick(n), "vip", u.getBooleanValue("vip"), "level", u.getIntValue("level"),
                    "userVipStatus", u.getBooleanValue("vip") ? "2" : "1"));
        }
        JSONObject info = o("rank", rk[0], "lastRank", rk[1], "distanceTime", distance, "distanceTitle", up,
                "overStep", now.isEmpty() ? 0 : Math.round(100.0 * less / now.size()) / 100.0, "title", levelTitle(tr),
                "readTime", week, "nick", nick(me), "avatar", avatar(me), "titleRank", tr, "totalDays", rec.getIntValue("days"),
                "totalHours", rec.getLongValue("total") / 60, "shareIconStyle", def(settings(), "shareIconStyle", "MARKET_ICON"));
        return ok(o("readInfo", info, "rankList", list));
    }

    private JSONObject rankRules() {
        JSONArray levels = new JSONArray(), rules = new JSONArray();
        for (int i = 0; i < list("rankLevels").size(); i++) {
            JSONObject l = list("rankLevels").getJSONObject(i);
            levels.add(o("rank", i, "start", l.getIntValue("start"), "end", l.getIntValue("end"), "title", l.getString("title")));
        }
        boolean placed = false;
        for (JSONObject r : all("rankRules")) {
            placed |= "ruler".equals(r.getString("type"));
            rules.add("ruler".equals(r.getString("type")) ? o("type", "ruler", "list", levels) : r);
        }
        if (!placed) rules.add(o("type", "ruler", "list", levels));
        return ok(o("rulerData", rules));
    }

    private JSONObject readTime(String me) {
        if (me.isEmpty()) return login();
        JSONObject plan = settings().getJSONObject("readPlan"), rec = readRecord(me);
        if (plan == null) return ok(new JSONObject());
        return ok(o("activityId", plan.getString("activityId"), "jumpUrl", plan.getString("jumpUrl"),
                "readingTime", rec.getLongValue("today") * 60, "totalTime", rec.getLongValue("total") * 60));
    }

    // ---- books and chapters for the talk sync pickers ----

    private JSONObject authorBooks(String author) {
        if (author.isEmpty()) return login();
        JSONArray list = new JSONArray();
        for (JSONObject b : where("books", "author", author))
            list.add(o("bookId", b.getString("id"), "bookName", b.getString("name"), "picUrl", cover(b, "pic", "book"),
                    "author", nick(author), "time", b.getString("time")));
        return ok(list);
    }

    private JSONObject bookChapters(Map<String, String> q) {
        JSONObject b = find("books", "id", q.get("bookId"));
        if (b == null) return err(1, "书籍不存在");
        List<JSONObject> ch = new ArrayList<>();
        JSONArray names = def(b, "chapters");
        int n = names.isEmpty() ? b.getIntValue("chapterCount") : names.size();
        for (int i = 1; i <= n; i++) ch.add(o("id", String.valueOf(i), "name", names.isEmpty() ? "第" + i + "章" : names.getString(i - 1)));
        if ("1".equals(q.get("isReverse"))) Collections.reverse(ch);
        int ps = (int) num(q, "pageSize", 50), p = (int) num(q, "page", 1);
        return ok(o("pageInfo", pageInfo(n, p, ps, "currentPage", null, "totalRecord", "totalPage"), "list", new JSONArray(new ArrayList<>(page(ch, p, ps)))));
    }

    // ---- medal wall (E9) and personal image page (E10) ----

    private String earned(JSONObject u, String medalId) {
        for (Object m : def(u, "medals")) if (medalId.equals(((JSONObject) m).getString("id"))) return ((JSONObject) m).getString("time");
        return null;
    }

    /** Medal groups (by "group", else the medal itself), each with its levels in order. */
    private Map<String, List<JSONObject>> medalGroups() {
        Map<String, List<JSONObject>> g = new LinkedHashMap<>();
        for (JSONObject m : all("medals")) g.computeIfAbsent(def(m, "group", m.getString("id")), k -> new ArrayList<>()).add(m);
        for (List<JSONObject> l : g.values()) l.sort(Comparator.comparingInt(m -> m.getIntValue("level")));
        return g;
    }

    private JSONArray medalImages(JSONObject u) {
        JSONArray r = new JSONArray();
        for (List<JSONObject> levels : medalGroups().values()) {
            String img = null;
            for (JSONObject m : levels) if (earned(u, m.getString("id")) != null) img = cover(m, "image", "medal");
            if (img != null) r.add(o("image", img));
        }
        return r;
    }

    private JSONObject medals(String me, String visitorName) {
        String owner = empty(visitorName) ? me : visitorName;
        if (owner.isEmpty()) return login();
        JSONObject u = user(owner);
        if (u == null) return err(40400, "用户不存在");
        boolean visitor = !owner.equals(me);
        JSONArray got = new JSONArray(), not = new JSONArray(), aGot = new JSONArray(), aNot = new JSONArray();
        boolean author = !"user".equals(def(u, "tag", "user"));
        for (Map.Entry<String, List<JSONObject>> e : medalGroups().entrySet()) {
            boolean am = e.getValue().get(0).getBooleanValue("author");
            if (am && !author) continue;
            JSONArray belongs = new JSONArray();
            JSONObject top = null;
            for (JSONObject m : e.getValue()) {
                String id = m.getString("id"), time = earned(u, id);
                int owners = 0;
                for (JSONObject x : all("users")) if (earned(x, id) != null) owners++;
                JSONObject d = o("typeId", e.getKey(), "id", id, "name", m.getString("name"), "achieveName", m.getString("name"),
                        "desc", m.getString("desc"), "image", cover(m, "image", "medal"), "level", m.getString("level"),
                        "isReceived", time != null, "receivedTime", time, "count", owners, "tip", time != null ? "已获得" : m.getString("guide"),
                        "canShare", time != null && !visitor, "button", o("isShow", time == null && !visitor, "text", "去获得",
                                "guideText", m.getString("guide"), "isGray", false, "url", "/h5/medal?id=" + id));
                belongs.add(d);
                if (time != null) top = d;
            }
            JSONObject row = new JSONObject(true);
            row.putAll(top != null ? top : belongs.getJSONObject(0));
            row.put("type", 1);
            row.put("belongsList", belongs);
            (top != null ? (am ? aGot : got) : (am ? aNot : not)).add(row);
        }
        JSONObject info = o("userNick", nick(owner), "avatar", avatar(owner), "profileImg", cover(u, "profileImg", "profile"),
                "bgColor", def(u, "bgColor", "#FF336699"), "gender", u.getString("sex"), "canJumpProfile", true,
                "isVisitor", visitor, "isCommonUser", !author, "hasBook", !where("books", "author", owner).isEmpty());
        return ok(o("pageTitle", visitor ? "Ta的勋章" : "我的勋章", "userInfo", info, "hasReceivedList", got, "notReceiveList", not,
                "receivedMedalCount", got.size() + aGot.size(), "qrText", settings().getString("qrText"), "qrImg", settings().getString("qrImg"),
                "ad", data.getJSONObject("medalAd"), "authorMedal", author ? o("medalTip", settings().getString("medalTip"),
                        "hasReceivedList", aGot, "notReceiveList", aNot, "rightsExplain", settings().getJSONObject("medalRights")) : null));
    }

    private JSONObject profile(String me, String visitorName) {
        String owner = empty(visitorName) ? me : visitorName;
        if (owner.isEmpty()) return login();
        JSONObject u = user(owner);
        if (u == null) return err(40400, "用户不存在");
        boolean visitor = !owner.equals(me);
        if (visitor && closed(privacy(owner), "profile")) return err(40300, "Ta的资料未公开");
        JSONObject rec = readRecord(owner), launches = u.getJSONObject("launches") == null ? new JSONObject() : u.getJSONObject("launches");
        int less = 0, readers = all("readTimes").size();
        for (JSONObject r : all("readTimes")) if (r.getLongValue("total") < rec.getLongValue("total")) less++;
        JSONObject stats = o("expText", "阅读时长超过" + (readers == 0 ? 0 : 100 * less / readers) + "%的读者",
                "launchTimeInfo", o("total", o("num", String.valueOf(launches.getIntValue("total")), "title", "累计启动", "unit", "次"),
                        "week", o("num", String.valueOf(launches.getIntValue("week")), "title", "本周", "unit", "次")),
                "readTimeInfo", o("total", o("num", String.valueOf(rec.getLongValue("total") / 60), "title", "累计阅读", "unit", "小时"),
                        "week", o("num", String.valueOf(rec.getLongValue("week")), "title", "本周", "unit", "分钟")),
                "readBookInfo", o("num", String.valueOf(def(u, "readBooks").size()), "title", "读过", "unit", "本"));
        JSONArray medals = medalImages(u);
        return ok(o("pageTitle", "个人形象", "userInfo", o("userNick", nick(owner), "userName", owner, "avatar", avatar(owner),
                        "avatarFrame", u.getString("avatarFrame"), "profileImg", cover(u, "profileImg", "profile"), "gender", u.getString("sex"),
                        "bgColor", def(u, "bgColor", "#FF336699"), "editGender", o("canEdit", !visitor, "url", "/h5/gender")),
                "cateTags", def(u, "cateTags"), "medalInfo", o("isShow", !medals.isEmpty(), "defaultText", "还没有获得勋章", "list", medals),
                "staticsData", stats, "qrText", settings().getString("qrText"), "qrImg", settings().getString("qrImg"), "canShare", !visitor));
    }

    // ---- audio albums (E7 header, host chapter list), billing (E8), media files ----

    private String chapterUrl(JSONObject a, JSONObject c) {
        return def(c, "url", "/media/album-" + a.get("id") + "-" + c.get("id") + ".wav");
    }

    private JSONObject albumDetail(Map<String, String> q) {
        JSONObject a = find("albums", "id", empty(q.get("id")) ? q.get("albumId") : q.get("id"));
        if (a == null) return err(1, "专辑不存在");
        JSONObject header = o("name", a.getString("name"), "author", def(a, "player", nick(a.getString("author"))),
                "cover", cover(a, "cover", "album"), "coverSquare", cover(a, "cover", "album"), "type", a.getIntValue("type"));
        if ("1".equals(q.get("onlyHeader"))) return ok(o("commonHeader", header));
        List<JSONObject> ch = new ArrayList<>();
        for (JSONObject c : objects(def(a, "chapters")))
            ch.add(o("id", c.getIntValue("id"), "name", c.getString("name"), "duration", def(c, "duration", 2),
                    "url", chapterUrl(a, c), "free", c.getBooleanValue("free")));
        int ps = (int) num(q, "pageSize", Math.max(1, ch.size())), p = (int) num(q, "page", 1);
        return ok(o("commonHeader", header, "list", new JSONArray(new ArrayList<>(page(ch, p, ps))),
                "pageInfo", pageInfo(ch.size(), p, ps, "page", "pageSize", "totalRecord", "totalPage")));
    }

    private JSONObject billing(String me, Map<String, String> q) {
        // No payment or purchase record is consulted. A chapter is a preview with status 0 only
        // when its data marks it free; any other chapter, or an action with no "_" part, gives "N"
        // and status 3, whatever the user owns.
        if (me.isEmpty()) return err(50000, "请登录之后收听节目");
        JSONObject a = find("albums", "id", q.get("id"));
        if (a == null) return err(1, "专辑不存在");
        String action = q.getOrDefault("action", ""), ch = action.split("_").length > 1 ? action.split("_")[1] : "";
        JSONObject c = null;
        for (JSONObject x : objects(def(a, "chapters"))) if (x.getString("id").equals(ch)) c = x;
        boolean free = c != null && c.getBooleanValue("free");
        return ok(o("isPreview", free ? "Y" : "N", "status", free ? 0 : 3));
    }

    /** Seconds of the media file at this path, as the data gives it (feed audio or album chapter), or -1. */
    private int mediaSeconds(String path) {
        for (JSONObject f : all("feeds")) for (JSONObject au : objects(def(f, "audio")))
            if (path.equals(au.getString("url"))) return def(au, "duration", 2);
        for (JSONObject a : all("albums")) for (JSONObject c : objects(def(a, "chapters")))
            if (path.equals(chapterUrl(a, c))) return def(c, "duration", 2);
        return -1;
    }

    /** A silent 8 kHz 8-bit mono WAV of the given length. */
    static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the 44-byte header and then fills every sample with 0x80, the zero level of
        // unsigned 8-bit PCM, so playback is silence rather than real recorded audio. For example,
        // 2 seconds gives n = 16000, a 16044-byte file and a RIFF size field of 36 + 16000 =
        // 16036.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    /** A 32x32 PNG of one colour derived from the path, so different images look different. */
    static byte[] png(String path) throws IOException {
        BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 16 bits of the path's hash, so the same path always gets the
        // same flat colour. No picture content is served, unlike real covers, avatars and medal
        // images.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    // ---- small helpers ----

    private static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static JSONObject ok(Object body) { return o("code", 0, "msg", "ok", "body", body); }

    private static JSONObject err(int code, String msg) { return o("code", code, "msg", msg); }

    private static JSONObject login() { return err(50000, "请登录"); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static String def(JSONObject o, String key, String d) { return o.getString(key) == null ? d : o.getString(key); }

    private static boolean def(JSONObject o, String key, boolean d) { return o.get(key) == null ? d : o.getBooleanValue(key); }

    private static int def(JSONObject o, String key, int d) { return o.get(key) == null ? d : o.getIntValue(key); }

    private static JSONArray def(JSONObject o, String key) { return o.getJSONArray(key) == null ? new JSONArray() : o.getJSONArray(key); }

    private JSONObject settings() { return data.getJSONObject("settings") == null ? new JSONObject() : data.getJSONObject("settings"); }

    private JSONArray list(String key) {
        if (data.getJSONArray(key) == null) data.put(key, new JSONArray());
        return data.getJSONArray(key);
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) if (a.get(i) instanceof JSONObject) r.add(a.getJSONObject(i));
        return r;
    }

    private List<JSONObject> all(String key) { return objects(def(data, key)); }

    private List<JSONObject> where(String key, String field, String value) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject x : all(key)) if (String.valueOf(x.get(field)).equals(value)) r.add(x);
        return r;
    }

    private JSONObject find(String key, String field, Object value) {
        List<JSONObject> r = where(key, field, String.valueOf(value));
        return r.isEmpty() ? null : r.get(0);
    }

    private JSONObject user(String name) { return find("users", "userName", name); }

    private String nick(String name) { return user(name) == null ? name : def(user(name), "nick", name); }

    private String avatar(String name) { return user(name) == null ? "/img/avatar-" + name + ".png" : cover(user(name), "avatar", "avatar"); }

    /** The record's image field, or a generated image path named after the record. */
    private static String cover(JSONObject o, String key, String kind) {
        return def(o, key, "/img/" + kind + "-" + def(o, "id", o.getString("userName")) + ".png");
    }

    /** Index of the pair [a, b] in the pair list (follows: [follower, followed]; likes: [talkId, user]), or -1. */
    private int pair(String key, String a, String b) {
        JSONArray l = list(key);
        for (int i = 0; i < l.size(); i++) {
            JSONArray p = l.getJSONArray(i);
            if (p.getString(0).equals(a) && p.getString(1).equals(b)) return i;
        }
        return -1;
    }

    private int count(String key, int side, String value) {
        int n = 0;
        for (Object p : list(key)) if (value.equals(((JSONArray) p).getString(side))) n++;
        return n;
    }

    /** Readers of a book: users whose readBooks hold it. */
    private int uv(JSONObject b) {
        int n = 0;
        for (JSONObject u : all("users")) for (Object id : def(u, "readBooks")) if (String.valueOf(id).equals(b.getString("id"))) n++;
        return n;
    }

    /** Position among authors by the readers of all their books. */
    private int authorRank(String author) {
        Map<String, Integer> score = new HashMap<>();
        for (JSONObject b : all("books")) score.merge(b.getString("author"), uv(b), Integer::sum);
        int rank = 1;
        for (Map.Entry<String, Integer> e : score.entrySet())
            if (e.getValue() > score.get(author) || e.getValue().equals(score.get(author)) && e.getKey().compareTo(author) < 0) rank++;
        return rank;
    }

    private static List<JSONObject> sortDesc(List<JSONObject> l, String key) {
        l.sort(Comparator.comparingLong(x -> -x.getLongValue(key)));
        return l;
    }

    private static <T> List<T> page(List<T> l, int p, int ps) {
        int from = Math.max(0, (p - 1) * ps);
        return from >= l.size() || ps <= 0 ? Collections.emptyList() : l.subList(from, Math.min(l.size(), from + ps));
    }

    private static JSONObject pageInfo(int n, int p, int ps, String page, String size, String total, String pages) {
        JSONObject r = o(page, p, pages, Math.max(1, (n + Math.max(1, ps) - 1) / Math.max(1, ps)));
        if (size != null) r.put(size, ps);
        if (total != null) r.put(total, n);
        return r;
    }

    private static long num(Map<String, String> q, String key, long d) {
        try { return Long.parseLong(q.get(key)); } catch (Exception e) { return d; }
    }

    private static String time(long ts) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(ts * 1000));
    }

    private static Map<String, String> params(String q) {
        Map<String, String> r = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            if (!k.isEmpty() && empty(r.get(k))) r.put(k, v);
        }
        return r;
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** Copy of a response with every site-relative URL ("/...") made absolute on this server. */
    private Object abs(Object v) {
        // The data holds site-relative paths because the port is known only after start, which no
        // fixed real server needs. Each string beginning with a single slash gets url() put in
        // front at reply time, so "/img/book-7.png" comes back with this server's address and
        // port. Strings beginning with "//" stay as they are.
        if (v instanceof String && ((String) v).startsWith("/") && !((String) v).startsWith("//")) return url() + v;
        if (v instanceof Map) {
            JSONObject r = new JSONObject(true);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) r.put(String.valueOf(e.getKey()), abs(e.getValue()));
            return r;
        }
        if (v instanceof List) {
            JSONArray r = new JSONArray();
            for (Object x : (List<?>) v) r.add(abs(x));
            return r;
        }
        return v;
    }
}
