// The backend stand-in: a small working replacement of the app's server for tests and local runs.
// It runs in-process on 127.0.0.1 and a free port, keeps its state in memory and reads its fixed
// configuration (categories, tags, tasks, sign rewards, games, news items ...) from backend-data.json.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int PAGE = 10;

    private final HttpServer http;
    private final String baseUrl;
    private final JsonObject cfg;
    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Info> infos;
    private final List<Msg> messages;
    private final List<Cash> cashes = new ArrayList<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long nextUserId = 1, nextInfoId, nextMsgId, nextCashId = 1, nextImage = 1;

    interface Route {
        Object run(Req r);
    }

    static class Req {
        Map<String, String> p = new HashMap<>();
        List<Multipart.Part> files = new ArrayList<>();
        String ticket;

        String get(String k) {
            return p.get(k);
        }

        int getInt(String k, int def) {
            try {
                return Integer.parseInt(p.get(k));
            } catch (RuntimeException e) {
                return def;
            }
        }

        Multipart.Part file(String name) {
            for (Multipart.Part f : files) {
                if (f.name.equals(name)) return f;
            }
            return null;
        }
    }

    /** A refusal: answered as statusCode 500 with the message (and data, when the app reads it). */
    static class Refuse extends RuntimeException {
        final Object data;

        Refuse(String message, Object data) {
            super(message);
            this.data = data;
        }
    }

    /** Field names as the app's bean.User; transient fields stay on the server. */
    static class User {
        long id;
        String username, nick, code, superiorCode, gold = "0", headImg, amount = "0.00", mobile,
                lastSignTime, openid, ticket, version, channel, lat, lnt, operation;
        int sex, signs, signNum, gameTotal, gameWin, juvenileSwitch, gzNum;
        transient String pwdHash, youthPwd, card, videoDay;
        transient int inviteReward, videoCount;
        transient Map<Long, String> tasks = new HashMap<>();
        transient Set<Long> follows = new LinkedHashSet<>();
        transient Set<String> paidVideos = new HashSet<>();
    }

    /** Field names as the app's bean.Zixun / ZixunDetail, plus the label ids ("3,7"). */
    static class Info {
        long id, createTime, createBy, cid;
        String name, subHead, labels, bigImg, screenshotOne, screenshotTwo, screenshotThree, screenshotFour,
                isTop, isSystem, examine, content, cnick, headImg;
        int infoTypeData, infoLabelData, readNumber, clickNumber, commentNumber;
        transient Set<Long> likedBy = new HashSet<>();
    }

    static class Msg {
        long mid, uid;
        String titles, content, createTime, status;
    }

    static class Cash {
        long id;
        String serverAmount, createTime, amount1, moblie, sbank, orderid, des, sbankName, sname;
        int status;
        transient long uid;
    }

    public static void main(String[] args) {
        System.out.println(start().baseUrl());
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        InputStream in = BackendServer.class.getResourceAsStream("backend-data.json");
        cfg = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        in.close();
        for (Map.Entry<String, JsonElement> e : cfg.getAsJsonObject("images").entrySet()) {
            images.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        }
        infos = GSON.fromJson(cfg.get("infos"), new TypeToken<List<Info>>() {}.getType());
        for (Info info : infos) {
            info.bigImg = url(info.bigImg);
            info.screenshotOne = url(info.screenshotOne);
            info.screenshotTwo = url(info.screenshotTwo);
            info.screenshotThree = url(info.screenshotThree);
            info.headImg = url(info.headImg);
            nextInfoId = Math.max(nextInfoId, info.id + 1);
        }
        messages = GSON.fromJson(cfg.get("messages"), new TypeToken<List<Msg>>() {}.getType());
        for (Msg m : messages) {
            nextMsgId = Math.max(nextMsgId, m.mid + 1);
        }
        for (JsonElement e : cfg.getAsJsonArray("banners")) {
            expand(e.getAsJsonObject(), "bannerImg", "bannerUrl");
        }
        for (JsonElement e : cfg.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            g.addProperty("url", "games/" + g.get("id").getAsLong() + ".html");
            expand(g, "logImg", "url");
        }
        addRoutes();
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code made for this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    private void addRoutes() {
        routes.put("user/getcaptcha", this::getcaptcha);
        routes.put("user/smslogin", this::smslogin);
        routes.put("user/wxlogin", this::wxlogin);
        routes.put("user/wxregs", this::wxregs);
        routes.put("user/updatepwd", this::updatepwd);
        routes.put("user/saveSuperiorCode", this::saveSuperiorCode);
        routes.put("user/getListLower", this::getListLower);
        routes.put("users/userdata", r -> obj("userData", need(r)));
        routes.put("users/headimg", this::headimg);
        routes.put("users/updateSwitchs", this::updateSwitchs);
        routes.put("users/attention", this::attention);
        routes.put("users/saveOrupdateAttention", this::saveAttention);
        routes.put("users/goldlist", this::goldlist);
        routes.put("users/getSection", r -> obj("section", cfg.get("section")));
        routes.put("users/getUserBankmsg", this::bankmsg);
        routes.put("users/save/withdrawDeposit", this::withdraw);
        routes.put("users/getUserCashAll", this::cashAll);
        routes.put("users/savefeedback", this::savefeedback);
        routes.put("homepage/getsignId", this::getsignId);
        routes.put("homepage/signin", this::signin);
        routes.put("homepage/getbanner", r -> cfg.get("banners"));
        routes.put("homepage/getNotice", r -> cfg.get("notices"));
        routes.put("homepage/gameType", r -> cfg.get("games"));
        routes.put("taskcentered/getTask", this::getTask);
        routes.put("taskcentered/getTheTask", this::getTheTask);
        routes.put("taskcentered/savewmc", this::savewmc);
        routes.put("taskcentered/savaWx", this::savaWx);
        routes.put("videoLog/savaLog", this::savaLog);
        routes.put("infos/infoTypes", r -> cfg.get("infoTypes"));
        routes.put("infos/getlabel", r -> cfg.get("labels"));
        routes.put("infos/getinfoAll", this::infoAll);
        routes.put("infos/getInfodt", this::infoDetail);
        routes.put("infos/infoLike", this::infoLike);
        routes.put("infos/infoImg", this::publish);
        routes.put("messages/getAllmsg", this::allMessages);
    }

    // ---------------------------------------------------------------- accounts

    private Object getcaptcha(Req r) {
        String mobile = r.get("mobile");
        if (empty(mobile)) throw refuse("手机号码不能为空");
        if (empty(r.get("md5"))) throw refuse("签名错误");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        return null;
    }

    private void checkCode(Req r) {
        String mobile = r.get("mobile");
        String code = r.get("code");
        if (empty(mobile)) throw refuse("手机号码不能为空");
        if (code == null || !code.equals(codes.get(mobile))) throw refuse("验证码错误");
        codes.remove(mobile);
    }

    private User findMobile(String mobile) {
        for (User u : users) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    private User userOfMobile(Req r) {
        if (findMobile(r.get("mobile")) != null) return findMobile(r.get("mobile"));
        User u = new User();
        u.id = nextUserId++;
        u.mobile = r.get("mobile");
        u.nick = cfg.getAsJsonObject("newUser").get("nickPrefix").getAsString() + u.id;
        u.headImg = url(cfg.getAsJsonObject("newUser").get("headImg").getAsString());
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            u.code = sb.toString();
        } while (userOfCode(u.code) != null);
        users.add(u);
        return u;
    }

    private User login(User u, Req r) {
        if (u.ticket == null) u.ticket = UUID.randomUUID().toString().replace("-", "");
        u.channel = r.get("channel");
        u.version = r.get("version");
        u.operation = r.get("operation");
        u.lat = r.get("lat");
        u.lnt = r.get("lnt");
        return u;
    }

    private Object smslogin(Req r) {
        checkCode(r);
        return login(userOfMobile(r), r);
    }

    private Object wxlogin(Req r) {
        User u = userOfOpenid(r.get("openid"));
        return u == null ? obj("status", true) : obj("status", false, "userObject", login(u, r));
    }

    private Object wxregs(Req r) {
        checkCode(r);
        User u = userOfMobile(r);
        setWx(u, r);
        return login(u, r);
    }

    private void setWx(User u, Req r) {
        String openid = r.get("openid");
        if (empty(openid)) throw refuse("微信授权失败");
        User other = userOfOpenid(openid);
        if (other != null && other != u) throw refuse("该微信已绑定其他账号");
        u.openid = openid;
        if (r.get("nick") != null) u.nick = r.get("nick");
        if (r.get("headImg") != null) u.headImg = r.get("headImg");
        u.sex = r.getInt("sex", u.sex);
    }

    private Object updatepwd(Req r) {
        checkCode(r);
        if (empty(r.get("password"))) throw refuse("密码不能为空");
        User u = findMobile(r.get("mobile"));
        if (u == null) throw refuse("该手机号未注册");
        u.pwdHash = sha256(r.get("password"));
        return null;
    }

    private Object headimg(Req r) {
        User u = need(r);
        Multipart.Part file = r.file("file");
        if (file != null) u.headImg = keepImage(file);
        if (r.get("nick") != null) u.nick = r.get("nick");
        u.sex = r.getInt("sex", u.sex);
        return u;
    }

    private Object updateSwitchs(Req r) {
        User u = need(r);
        String pwd = r.get("pwd");
        if ("1".equals(r.get("type"))) {
            if (pwd == null || !pwd.matches("\\d{4}")) throw refuse("请输入4位数字密码");
            u.youthPwd = pwd;
            u.juvenileSwitch = 1;
        } else {
            if (pwd == null || !pwd.equals(u.youthPwd)) throw refuse("密码错误");
            u.youthPwd = null;
            u.juvenileSwitch = 0;
        }
        return u;
    }

    // ---------------------------------------------------------------- invitations and follows

    private Object saveSuperiorCode(Req r) {
        User u = need(r);
        if (!empty(u.superiorCode)) throw refuse("已绑定过邀请码");
        User inviter = userOfCode(r.get("code"));
        if (inviter == null || inviter == u) throw refuse("邀请码无效");
        u.superiorCode = inviter.code;
        u.inviteReward = reward("invite");
        addGold(inviter, u.inviteReward);
        return null;
    }

    private Object getListLower(Req r) {
        User u = need(r);
        List<Object> list = new ArrayList<>();
        for (User l : users) {
            if (u.code.equals(l.superiorCode)) {
                list.add(obj("headImg", l.headImg, "nick", l.nick, "invite_reward", l.inviteReward));
            }
        }
        return page(list, r.getInt("pageNo", 1), r.getInt("pageSize", PAGE));
    }

    private Object attention(Req r) {
        List<Object> list = new ArrayList<>();
        for (long id : need(r).follows) {
            User f = userOfId(id);
            list.add(obj("uid", f.id, "nicks", f.nick, "hImg", f.headImg));
        }
        return list;
    }

    private Object saveAttention(Req r) {
        User u = need(r);
        User f = userOfId(r.getInt("uid", -1));
        if (f == null || f == u) throw refuse("用户不存在");
        if ("1".equals(r.get("type"))) {
            u.follows.remove(f.id);
        } else {
            u.follows.add(f.id);
        }
        u.gzNum = u.follows.size();
        return null;
    }

    // ---------------------------------------------------------------- gold

    private Object getsignId(Req r) {
        User u = need(r);
        return obj("SignIdObject", cfg.get("signRewards"), "lastSignTime", u.lastSignTime == null ? "" : u.lastSignTime,
                "SignDay", u.signNum);
    }

    private Object signin(Req r) {
        User u = need(r);
        String today = day(0);
        if (today.equals(u.lastSignTime)) throw refuse("今日已签到");
        JsonArray slots = cfg.getAsJsonArray("signRewards");
        int due = day(-1).equals(u.lastSignTime) && u.signNum < slots.size() ? u.signNum : 0;
        JsonObject slot = slots.get(due).getAsJsonObject();
        if (r.getInt("signId", -1) != slot.get("id").getAsInt()) throw refuse("签到数据有误");
        addGold(u, slot.get("signReward").getAsInt());
        u.signNum = due + 1;
        u.signs++;
        u.lastSignTime = today;
        return u;
    }

    private String taskStatus(User u, JsonObject task) {
        String state = u.tasks.get(task.get("id").getAsLong());
        String kind = task.get("kind").getAsString();
        boolean done = "idcard".equals(kind) ? u.card != null : "phone".equals(kind) ? !empty(u.mobile) : !empty(u.openid);
        return state == null ? "0" : "3".equals(state) ? "3" : done ? "2" : "1";
    }

    private Object getTask(Req r) {
        User u = need(r);
        List<Object> list = new ArrayList<>();
        for (JsonElement e : cfg.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            list.add(obj("id", t.get("id").getAsLong(), "name", t.get("name").getAsString(),
                    "reward", t.get("reward").getAsString(), "status", taskStatus(u, t),
                    "content", t.get("content").getAsString()));
        }
        return obj("sysTaskList", list);
    }

    private Object getTheTask(Req r) {
        User u = need(r);
        JsonObject task = null;
        for (JsonElement e : cfg.getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("id").getAsInt() == r.getInt("tid", -1)) task = e.getAsJsonObject();
        }
        if (task == null) throw refuse("任务不存在");
        String status = taskStatus(u, task);
        if ("1".equals(r.get("moldType"))) {
            if (!"0".equals(status)) throw refuse("任务已领取");
            u.tasks.put(task.get("id").getAsLong(), "1");
        } else {
            if (!"2".equals(status)) throw refuse("任务未完成");
            u.tasks.put(task.get("id").getAsLong(), "3");
            addGold(u, task.get("reward").getAsInt());
        }
        return obj("status", taskStatus(u, task));
    }

    private Object savewmc(Req r) {
        User u = need(r);
        if (empty(r.get("username")) || empty(r.get("card"))) throw refuse("请填写真实姓名和身份证号");
        u.username = r.get("username");
        u.card = r.get("card");
        return null;
    }

    private Object savaWx(Req r) {
        setWx(need(r), r);
        return null;
    }

    private Object savaLog(Req r) {
        User u = need(r);
        int limit = reward("videoPerDay");
        if (!day(0).equals(u.videoDay)) {
            u.videoDay = day(0);
            u.videoCount = 0;
        }
        String key = r.get("randomStr");
        if (key == null || !u.paidVideos.contains(key)) {
            if (u.videoCount >= limit) throw new Refuse("今日视频奖励次数已用完", obj("isWatch", false));
            int gold = reward("video");
            if ("2".equals(r.get("type"))) {
                gold = -1;
                for (JsonElement e : cfg.getAsJsonArray("signRewards")) {
                    JsonObject s = e.getAsJsonObject();
                    if (s.get("id").getAsInt() == r.getInt("gid", -1)) gold = s.get("signReward").getAsInt();
                }
                if (gold < 0) throw new Refuse("签到数据有误", obj("isWatch", false));
            }
            addGold(u, gold);
            u.videoCount++;
            if (key != null) u.paidVideos.add(key);
        }
        return obj("isWatch", u.videoCount < limit, "gold", u.gold);
    }

    private Object goldlist(Req r) {
        User me = need(r);
        List<User> sorted = new ArrayList<>(users);
        Collections.sort(sorted, (a, b) -> a.gold.equals(b.gold) ? Long.compare(a.id, b.id)
                : Integer.compare(Integer.parseInt(b.gold), Integer.parseInt(a.gold)));
        List<Object> list = new ArrayList<>();
        for (User u : sorted) list.add(rankEntry(u));
        Map<String, Object> active = rankEntry(me);
        active.put("currentUserRanking", sorted.indexOf(me) + 1);
        return obj("ActiveUser", active, "GoldSortList", page(list, r.getInt("pageNum", 1), PAGE));
    }

    private Map<String, Object> rankEntry(User u) {
        return obj("nick", u.nick, "headImg", u.headImg, "gold", Integer.parseInt(u.gold), "gameTotal", u.gameTotal,
                "overall", u.gameTotal == 0 ? 0 : u.gameWin * 100 / u.gameTotal);
    }

    private Object bankmsg(Req r) {
        User u = need(r);
        Cash last = null;
        for (Cash c : cashes) {
            if (c.uid == u.id) last = c;
        }
        return obj("cashObj", last);
    }

    private Object withdraw(Req r) {
        User u = need(r);
        JsonObject section = cfg.getAsJsonObject("section");
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.get("amount")).setScale(2, RoundingMode.DOWN);
        } catch (RuntimeException e) {
            throw refuse("提现金额有误");
        }
        String min = section.get("minMoney").getAsString(), max = section.get("maxMoney").getAsString();
        if (amount.compareTo(new BigDecimal(min)) < 0 || amount.compareTo(new BigDecimal(max)) > 0) {
            throw refuse("提现金额的范围是" + min + "元-" + max + "元");
        }
        if (amount.compareTo(new BigDecimal(u.amount)) > 0) throw refuse("提现金额不能大于用户金额");
        addGold(u, -amount.multiply(BigDecimal.valueOf(reward("goldPerYuan"))).setScale(0, RoundingMode.UP).intValue());
        Cash c = new Cash();
        c.id = nextCashId++;
        c.uid = u.id;
        c.amount1 = amount.toPlainString();
        c.serverAmount = new BigDecimal(section.get("rate").getAsString()).multiply(amount)
                .setScale(2, RoundingMode.HALF_UP).toPlainString();
        c.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        c.orderid = "TX" + System.currentTimeMillis() + c.id;
        c.moblie = r.get("mobile");
        c.sname = r.get("name");
        c.sbank = r.get("bank");
        c.sbankName = r.get("bankName");
        cashes.add(c);
        JsonObject texts = cfg.getAsJsonObject("texts");
        Msg m = new Msg();
        m.mid = nextMsgId++;
        m.uid = u.id;
        m.titles = texts.get("withdrawTitle").getAsString();
        m.content = String.format(texts.get("withdrawContent").getAsString(), c.amount1, c.serverAmount);
        m.createTime = c.createTime;
        m.status = "0";
        messages.add(m);
        return c;
    }

    private Object cashAll(Req r) {
        User u = need(r);
        List<Cash> list = new ArrayList<>();
        for (Cash c : cashes) {
            if (c.uid == u.id) list.add(0, c);
        }
        return obj("cashAllObj", page(list, r.getInt("pageNum", 1), PAGE));
    }

    // ---------------------------------------------------------------- news, feedback, messages

    private JsonObject infoJson(Info info, User me) {
        JsonObject o = GSON.toJsonTree(info).getAsJsonObject();
        o.addProperty("clickStatus", me != null && info.likedBy.contains(me.id));
        return o;
    }

    private Info infoOfId(int id) {
        for (Info i : infos) {
            if (i.id == id) return i;
        }
        throw refuse("资讯不存在");
    }

    private Object infoAll(Req r) {
        User me = user(r);
        List<Info> list = new ArrayList<>();
        for (Info i : infos) {
            if (i.infoTypeData == r.getInt("type", -1)) list.add(i);
        }
        Collections.sort(list, (a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime)
                : Long.compare(b.id, a.id));
        List<Object> answer = new ArrayList<>();
        for (Info i : page(list, r.getInt("pageNum", 1), PAGE)) answer.add(infoJson(i, me));
        return answer;
    }

    private Object infoDetail(Req r) {
        Info info = infoOfId(r.getInt("infoId", -1));
        info.readNumber++;
        List<Object> labels = new ArrayList<>();
        for (JsonElement e : cfg.getAsJsonArray("labels")) {
            if (("," + info.labels + ",").contains("," + e.getAsJsonObject().get("dictCode").getAsString() + ",")) {
                labels.add(e);
            }
        }
        return obj("infoData", infoJson(info, user(r)), "gameLabelData", labels);
    }

    private Object infoLike(Req r) {
        User u = need(r);
        Info info = infoOfId(r.getInt("iid", -1));
        if ("1".equals(r.get("type"))) {
            if (!info.likedBy.add(u.id)) throw refuse("已经点过赞了");
            info.clickNumber++;
        } else {
            if (!info.likedBy.remove(u.id)) throw refuse("还没有点赞");
            info.clickNumber--;
        }
        return obj("clickNumber", info.clickNumber);
    }

    private Object publish(Req r) {
        User u = need(r);
        Multipart.Part cover = r.file("login");
        if (cover == null) throw refuse("请选择封面");
        if (empty(r.get("title")) || empty(r.get("content"))) throw refuse("标题和内容不能为空");
        Info info = new Info();
        info.id = nextInfoId++;
        info.name = r.get("title");
        info.content = r.get("content");
        info.labels = r.get("label");
        try {
            info.infoLabelData = Integer.parseInt(info.labels.split(",")[0]);
        } catch (RuntimeException e) {
            throw refuse("请选择标签");
        }
        info.infoTypeData = cfg.get("postType").getAsInt();
        info.bigImg = keepImage(cover);
        info.screenshotOne = r.file("file1") == null ? null : keepImage(r.file("file1"));
        info.screenshotTwo = r.file("file2") == null ? null : keepImage(r.file("file2"));
        info.screenshotThree = r.file("file3") == null ? null : keepImage(r.file("file3"));
        info.isTop = "0";
        info.isSystem = "0";
        info.examine = "1";
        info.createTime = System.currentTimeMillis();
        info.createBy = info.cid = u.id;
        info.cnick = u.nick;
        info.headImg = u.headImg;
        infos.add(info);
        return infoJson(info, u);
    }

    private Object savefeedback(Req r) {
        User u = need(r);
        if (empty(r.get("content"))) throw refuse("反馈内容不能为空");
        List<String> urls = new ArrayList<>();
        for (Multipart.Part f : r.files) {
            if ("file".equals(f.name)) urls.add(keepImage(f));
        }
        feedbacks.add(obj("uid", u.id, "content", r.get("content"), "images", urls, "createTime", System.currentTimeMillis()));
        return null;
    }

    private Object allMessages(Req r) {
        User me = user(r);
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            if (m.uid == 0 || (!"-1".equals(r.get("type")) && me != null && m.uid == me.id)) list.add(m);
        }
        Collections.sort(list, (a, b) -> a.createTime.equals(b.createTime) ? Long.compare(b.mid, a.mid)
                : b.createTime.compareTo(a.createTime));
        return page(list, r.getInt("pageNum", 1), PAGE);
    }

    // ---------------------------------------------------------------- helpers

    private User user(Req r) {
        for (User u : users) {
            if (r.ticket != null && r.ticket.equals(u.ticket)) return u;
        }
        return null;
    }

    private User need(Req r) {
        User u = user(r);
        if (u == null) throw refuse("请先登录");
        return u;
    }

    private User userOfId(long id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    private User userOfCode(String code) {
        for (User u : users) {
            if (u.code.equals(code)) return u;
        }
        return null;
    }

    private User userOfOpenid(String openid) {
        for (User u : users) {
            if (openid != null && openid.equals(u.openid)) return u;
        }
        return null;
    }

    /** Gold changes move the amount with it: amount is the gold's worth in yuan. */
    private void addGold(User u, int n) {
        int gold = Integer.parseInt(u.gold) + n;
        u.gold = String.valueOf(gold);
        u.amount = BigDecimal.valueOf(gold).divide(BigDecimal.valueOf(reward("goldPerYuan")), 2, RoundingMode.DOWN)
                .toPlainString();
    }

    private int reward(String name) {
        return cfg.getAsJsonObject("rewards").get(name).getAsInt();
    }

    private String keepImage(Multipart.Part f) {
        String name = f.filename == null ? "" : f.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String key = "u" + (nextImage++) + ext;
        images.put(key, f.data);
        return url("images/" + key);
    }

    private String url(String path) {
        return empty(path) || path.startsWith("http") ? path : baseUrl + path;
    }

    private void expand(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k)) o.addProperty(k, url(o.get(k).getAsString()));
        }
    }

    private static <T> List<T> page(List<T> all, int pageNum, int size) {
        int from = Math.max(pageNum - 1, 0) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Refuse refuse(String message) {
        return new Refuse(message, null);
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                if (path.startsWith("images/") && images.containsKey(path.substring(7))) {
                    send(ex, path.endsWith(".png") ? "image/png" : "image/jpeg", images.get(path.substring(7)));
                } else if (path.matches("games/\\d+\\.html")) {
                    sendGame(ex, path.substring(6, path.length() - 5));
                } else if (routes.containsKey(path)) {
                    send(ex, "application/json; charset=utf-8", answer(routes.get(path), request(ex, body)));
                } else {
                    ex.sendResponseHeaders(404, -1);
                }
            }
        } finally {
            ex.close();
        }
    }

    private byte[] answer(Route route, Req r) {
        Map<String, Object> m;
        try {
            Object data = route.run(r);
            m = obj("statusCode", 200, "message", "操作成功", "data", data);
        } catch (Refuse e) {
            m = obj("statusCode", 500, "message", e.getMessage(), "data", e.data);
        }
        return GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    private void sendGame(HttpExchange ex, String id) throws IOException {
        for (JsonElement e : cfg.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsString().equals(id)) {
                String page = cfg.get("gamePage").getAsString().replace("{name}", g.get("name").getAsString())
                        .replace("{briefIntro}", g.get("briefIntro").getAsString());
                send(ex, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        ex.sendResponseHeaders(404, -1);
    }

    private Req request(HttpExchange ex, byte[] body) throws IOException {
        Req r = new Req();
        r.ticket = ex.getRequestHeaders().getFirst("ticket");
        parseForm(r.p, ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            for (Multipart.Part part : Multipart.parse(body, type)) {
                if (part.filename != null) {
                    r.files.add(part);
                } else {
                    r.p.put(part.name, part.text());
                }
            }
        } else {
            parseForm(r.p, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void parseForm(Map<String, String> into, String form) throws IOException {
        if (empty(form)) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
