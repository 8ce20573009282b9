// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 answering every call
// the app makes (only the URL path matters) from an in-memory store loaded from stubs/backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn implements HttpHandler {
    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    // a valid 1x1 PNG, served for the seed's images under /static/
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final int PAGE_SIZE = 10;
    private static final String[] CONTACT = {"mobile", "phone", "assphone", "email", "weixin", "qq"};
    // calls made for a user given by "uid"
    private static final Set<String> BY_UID = new HashSet<>(Arrays.asList("user261/getuserinfo", "user261/setuser",
            "user261/information", "user261/informationsave", "user261/outpatient", "user261/outpatientsave",
            "user261/updateuserpwd", "user261/getinvitation", "user261/myscore", "user261/insertagree",
            "board261/mytagsave", "board261/mybegoodsave", "board261/mybegood",
            "integraltask261/integraltask", "integraltask261/writecode", "ask261/asksubscribe", "ask261/replypost",
            "forum261/doctorpost", "forum261/doctorshare", "forum261/videopolicy"));
    private static final SecureRandom RANDOM = new SecureRandom();
    // the video space's form API secret: known to the server only, it signs the upload policies it hands out
    private static final String UPYUN_SECRET = Long.toHexString(RANDOM.nextLong());

    private static HttpServer server;
    private static JsonObject db;
    private static final Map<String, String> codes = new HashMap<>();   // last SMS code sent per phone
    private static final Set<String> verified = new HashSet<>();        // phones whose code was checked
    private static final Set<String> unchecked = new HashSet<>();       // registered phones whose code is not checked yet
    private static final Map<String, byte[]> files = new HashMap<>();   // uploaded files by URL path
    private static int nextId;

    /** Starts the server (0 = any free port) and returns its port; a second call returns the running one's. */
    public static synchronized int start(int port) {
        synchronized (LOCK) {
            store();
        }
        if (server == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                s.createContext("/", new BackendStandIn());
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                // started from a daemon thread, the server's dispatcher thread is a daemon too: it never keeps the JVM alive
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return server.getAddress().getPort();
    }

    /** Reloads the store from the seed (for tests). */
    public static void reset() {
        synchronized (LOCK) {
            db = loadSeed();
            codes.clear();
            verified.clear();
            unchecked.clear();
            files.clear();
            nextId = maxId(db) + 1;
        }
    }

    /** The last SMS code sent to this phone, or null. */
    public static String lastCode(String phone) {
        synchronized (LOCK) {
            return codes.get(phone);
        }
    }

    /** Sets the app version the server offers (versionName, e.g. "2.7.0"). */
    public static void setVersion(String ver) {
        synchronized (LOCK) {
            store().getAsJsonObject("version").addProperty("ver", ver);
        }
    }

    /** Puts a project with no sub-projects at this place of the tag tree (for tests). */
    public static void addEmptyProject(int at, String id, String name) {
        synchronized (LOCK) {
            JsonArray tree = new JsonArray();
            for (JsonElement top : arr(store(), "tagtree")) {
                if (tree.size() == at) tree.add(o("_id", id, "name", name, "list", new JsonArray()));
                tree.add(top);
            }
            db.add("tagtree", tree);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex);
            Object res;
            synchronized (LOCK) {
                store();
                res = route(r);
            }
            if (res instanceof byte[]) {
                out = (byte[]) res;
                type = mime(r.path);
            } else {
                if (res == null) {
                    status = 404;
                    res = fail("接口不存在: " + r.path);
                }
                out = GSON.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Object route(Req r) {
        if (files.containsKey(r.path)) {
            return files.get(r.path);
        }
        if (r.path.startsWith("/static/")) {
            return r.path.endsWith(".apk") ? apk() : r.path.matches("(?i).*\\.(png|jpe?g|gif)$") ? PNG : null;
        }
        JsonObject u = user(r.get("uid"));
        if (BY_UID.contains(r.key) && u == null) {
            return fail("用户不存在");
        }
        switch (r.key) {
            // ---- account
            case "home/doctorlogin": {
                JsonObject a = account(r.get("username").trim());
                if (a == null) return fail("用户不存在");
                if (!"doctor".equals(s(a, "group"))) return fail("请使用医生账号登录");
                if (!s(a, "password").equals(r.get("password"))) return fail("密码错误");
                if (unchecked.contains(s(a, "mobile"))) return fail("请先验证手机号");
                return ok("登录成功", userJson(a));
            }
            case "user261/reg":
                return register(r);
            case "user261/getuserinfo":
                return ok("", userJson(u));
            case "user261/setuser":
                for (String k : new String[]{"sex", "birthday", "persign"}) {
                    if (r.has(k)) u.addProperty(k, r.get(k));
                }
                if (r.files.containsKey("avatar") && r.files.get("avatar").length > 0) {
                    u.addProperty("img", save(r.files.get("avatar"), r.fileNames.get("avatar")));
                }
                // province and city come as ids of the city tree; the profile keeps their names
                for (JsonObject p : list("provinces")) {
                    if (!s(p, "_id").equals(r.get("province"))) continue;
                    u.addProperty("province", s(p, "name"));
                    for (JsonElement c : arr(p, "list")) {
                        if (s(c.getAsJsonObject(), "_id").equals(r.get("city"))) u.addProperty("city", s(c.getAsJsonObject(), "name"));
                    }
                }
                return ok("保存成功", userJson(u));
            case "user261/information": {
                JsonObject d = new JsonObject();
                for (String k : CONTACT) {
                    String v = s(sub(u, "contact"), k);
                    d.addProperty(k, v.isEmpty() ? "暂无资料" : v);
                }
                return ok("", d);
            }
            case "user261/informationsave":
                if (!r.get("mobile").trim().matches("(1\\d{10})?")) return fail("请输入正确的手机号");
                if (!r.get("email").trim().matches("([\\w.+-]+@[\\w-]+(\\.[\\w-]+)+)?")) return fail("请输入正确的邮箱");
                for (String k : CONTACT) {
                    if (r.has(k)) sub(u, "contact").addProperty(k, r.get(k).trim());
                }
                return ok("保存成功", "");
            case "user261/outpatient": {
                JsonArray a = new JsonArray();
                for (JsonElement e : arr(u, "outpatient")) a.add(o("time_num", e.getAsString()));
                return ok("", a);
            }
            case "user261/outpatientsave": {
                JsonArray slots = new JsonArray();
                for (String t : r.get("operatetime").split(",")) {
                    t = t.trim();
                    if (t.isEmpty()) continue;
                    if (!t.matches("\\d{1,2}") || Integer.parseInt(t) < 1 || Integer.parseInt(t) > 21) return fail("门诊时间不正确");
                    if (!contains(slots, t)) slots.add(t);
                }
                u.add("outpatient", slots);
                return ok("保存成功", "");
            }
            case "user261/citytree":
                return ok("", arr(db, "provinces").deepCopy());
            case "user261/getprovince": {
                JsonArray a = new JsonArray();
                for (JsonObject p : list("provinces")) a.add(o("_id", s(p, "_id"), "name", s(p, "name")));
                return ok("", a);
            }
            case "user261/setpass": {
                String phone = r.get("phone").trim();
                if (account(phone) == null) return fail("该手机号未注册");
                sendCode(phone);
                return ok("验证码已发送", "");
            }
            case "user261/setpassverifycode":
            case "user261/getphoneverifycode": {
                String phone = r.get("phone").trim();
                // resetting a password needs an account; a code for binding goes to a new phone too
                if (account(phone) == null && r.key.equals("user261/setpassverifycode")) return fail("该手机号未注册");
                if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
                if (!"2".equals(r.get("flag"))) {
                    sendCode(phone);
                    return ok("验证码已发送", "");
                }
                if (!r.get("code").trim().equals(codes.get(phone))) return fail("验证码错误");
                verified.add(phone);
                unchecked.remove(phone);
                return ok("验证成功", "");
            }
            case "user261/updateuserpwdd": {
                String phone = r.get("phone").trim();
                JsonObject a = account(phone);
                if (a == null) return fail("该手机号未注册");
                if (!verified.contains(phone)) return fail("请先验证手机号");
                if (r.get("firstpwd").isEmpty() || !r.get("firstpwd").equals(r.get("confirmpwd"))) return fail("两次输入的密码不一致");
                a.addProperty("password", r.get("firstpwd"));
                verified.remove(phone);
                codes.remove(phone);
                return ok("密码重置成功", "");
            }
            case "user261/updateuserpwd":
                if (!s(u, "password").equals(r.get("oldpwd"))) return fail("当前密码不正确");
                if (r.get("firstpwd").isEmpty() || !r.get("firstpwd").equals(r.get("confirmpwd"))) return fail("两次输入的密码不一致");
                u.addProperty("password", r.get("firstpwd"));
                return ok("密码修改成功，请重新登录", "");
            case "user261/setpassemail": {
                String email = r.get("email").trim();
                JsonObject a = account(email);
                if (a == null || !email.equalsIgnoreCase(s(a, "email"))) return fail("该邮箱未注册");
                arr(db, "mails").add(o("to", s(a, "email"), "subject", "重置密码", "time", now()));
                return ok("重置邮件已发送", "");
            }
            case "user261/suggest": {
                String text = r.get("content").trim();
                if (text.isEmpty()) return fail("请填写反馈内容");
                arr(db, "feedback").add(o("uid", r.last("uid"), "content", text, "time", now()));
                return ok("感谢您的反馈", "");
            }
            // ---- projects (tag tree)
            case "board261/tagtree":
                return ok("", tree(u, "subscribe"));
            case "board261/begood":
                return ok("", tree(u, "begood"));
            case "board261/mybegood":
                return ok("", chosen(u, "begood"));
            case "board261/mytagsave":
                return saveTags(u, r.get("tagids"), "subscribe", Integer.MAX_VALUE);
            case "board261/mybegoodsave":
                return saveTags(u, r.get("tagids"), "begood", 6);
            // ---- score and invitation
            case "integraltask261/integraltask": {
                int got = award(u, r.get("flag"));
                if (got < 0) return fail("任务不存在");
                return ok(got > 0 ? "获得" + got + "积分" : "任务已完成", o("integral", String.valueOf(got), "total", s(u, "integral")));
            }
            case "integraltask261/writecode":
                return writeCode(u, r);
            case "user261/getinvitation": {
                String code = s(u, "invitationCode");
                if (code.isEmpty()) return fail("没有邀请码");
                return ok("", o("invitationCode", code, "logo", site("logo"), "url", site("invite") + code));
            }
            case "user261/myscore": {
                JsonArray tasks = new JsonArray();
                for (JsonObject x : list("rules")) {
                    JsonObject t = x.deepCopy();
                    t.addProperty("done", done(u, x) ? "1" : "0");
                    tasks.add(t);
                }
                return ok("", o("integral", s(u, "integral"), "tasks", tasks));
            }
            case "user261/scorelist": {
                JsonArray a = new JsonArray();
                for (JsonObject x : list("scorelog")) {
                    if (s(x, "uid").equals(r.get("uid"))) a.add(x.deepCopy());
                }
                return ok("", reverse(a));
            }
            case "user261/scoreexplain":
                return ok("", arr(db, "rules").deepCopy());
            case "integraltask261/coverp":
            case "home261/coverperson": {
                JsonObject c = db.getAsJsonObject("cover").deepCopy();
                JsonObject p = user(s(c, "uid"));
                if (p != null) c.add("user", userJson(p));
                return ok("", c);
            }
            // ---- device, push, version, messages, chat
            case "home261/appreceive": {
                JsonObject d = null;
                for (JsonObject x : list("devices")) {
                    if (s(x, "imei").equals(r.get("imei"))) d = x;
                }
                if (d == null) arr(db, "devices").add(d = new JsonObject());
                for (String k : new String[]{"imei", "device", "ver"}) d.addProperty(k, r.get(k));
                d.addProperty("uid", r.last("uid"));
                d.addProperty("time", now());
                return ok("", "");
            }
            case "home261/bdyunbbs": {
                JsonObject a = user(r.get("ymid"));
                if (a == null) return fail("用户不存在");
                if ("2".equals(r.get("flag"))) {
                    a.remove("push");
                    return ok("解绑成功", "");
                }
                a.add("push", o("channelid", r.get("channelid"), "userid", r.get("userid")));
                return ok("绑定成功", "");
            }
            case "home261/versions":
                return ok("", db.getAsJsonObject("version").deepCopy());
            case "message261/messagenum": {
                int n = 0;
                for (JsonObject m : list("messages")) {
                    if (s(m, "uid").equals(r.get("uid")) && !"true".equals(s(m, "read"))) n++;
                }
                return ok("", o("num", n));
            }
            case "rongyun/gettoken.php": {
                JsonObject a = user(r.get("userId"));
                if (a == null) return fail("用户不存在");
                return ok("", o("userId", s(a, "_id"), "token", "rong-" + s(a, "_id") + "-" + md5(s(a, "_id") + s(a, "mobile")).substring(0, 16)));
            }
            case "rongyun/rongyun.php":
                for (JsonObject g : list("groups")) {
                    if ("getgroup".equals(r.get("act")) && s(g, "group_id").equals(r.get("id"))) return ok("", g.deepCopy());
                }
                return fail("群组不存在");
            // ---- community and questions
            case "forum261/tag": {
                JsonArray a = new JsonArray();
                for (JsonObject f : list("forums")) a.add(forum(f));
                return ok("", a);
            }
            case "forum261/tag4": {
                JsonArray a = new JsonArray();
                for (JsonObject f : list("forums")) {
                    if (a.size() < 3) a.add(forum(f));
                }
                a.add(o("_id", "0", "cate_name", "全部", "pic_url", site("all_pic"), "t_num", ""));
                return ok("", a);
            }
            case "forum261/foruminfo": {
                JsonObject f = byId("forums", r.get("id"));
                if (f == null) return fail("分类不存在");
                return ok("", o("_id", s(f, "_id"), "name", s(f, "cate_name"), "img", s(f, "pic_url"), "desc", s(f, "desc"), "t_num", tNum(s(f, "_id"))));
            }
            case "forum261/post":
                return ok("", page(t -> !isAsk(t), r));
            case "forum261/tagpost":
                if (byId("forums", r.get("id")) == null) return fail("分类不存在");
                return ok("", page(t -> !isAsk(t) && cates(t).contains(r.get("id")), r));
            case "ask261/askall":
                return ok("", page(t -> isAsk(t) && inCity(t, r), r));
            case "ask261/asksubscribe":
                return ok("", page(t -> isAsk(t) && contains(arr(u, "subscribe"), s(t, "cateid")) && inCity(t, r), r));
            case "user261/myask":
                return ok("", page(t -> isAsk(t) && replied(r.get("uid"), t), r));
            case "user261/askme":
                return ok("", page(t -> isAsk(t) && contains(arr(t, "invite"), r.get("uid")), r));
            case "user261/mypost":
                return ok("", page(t -> "post".equals(s(t, "kind")) && s(t, "uid").equals(r.get("uid")), r));
            case "user261/myshare":
                return ok("", page(t -> "case".equals(s(t, "kind")) && s(t, "uid").equals(r.get("uid")), r));
            case "user261/myreplypost":
                return ok("", page(t -> !isAsk(t) && replied(r.get("uid"), t), r));
            case "forum261/postinfo":
            case "ask261/askinfo": {
                JsonObject t = byId("threads", r.get("id"));
                if (t == null) return fail("内容不存在或已删除");
                return ok("", detail(t, r.get("userid"), r.get("c_id")));
            }
            case "forum261/postend": {
                JsonObject f = byId("floors", r.get("c_id"));
                if (f == null || !s(f, "qid").equals(r.get("id"))) return fail("回复不存在或已删除");
                return ok("", floor(f));
            }
            case "forum261/getposttype": {
                JsonObject t = byId("threads", r.get("id"));
                if (t == null) return fail("内容不存在或已删除");
                return ok("", o("_id", s(t, "_id"), "askorshare", askorshare(t)));
            }
            case "forum261/postshare": {
                JsonObject t = byId("threads", r.get("id"));
                if (t == null) return fail("内容不存在或已删除");
                if (isAsk(t)) return fail("问题不能分享");
                JsonObject a = user(s(t, "uid"));
                String img = arr(t, "pic").size() > 0 ? arr(t, "pic").get(0).getAsString() : a == null ? site("logo") : s(a, "img");
                return ok("", o("content", s(t, "title"), "img", img, "url", site("share") + s(t, "_id")));
            }
            case "ask261/replypost":
                return reply(u, r);
            case "forum261/delpost":
                return delete(r);
            case "user261/insertagree": {
                JsonObject f = byId("floors", r.get("id"));
                if (f == null) return fail("评论不存在或已删除");
                if (contains(arr(f, "agree"), s(u, "_id"))) return fail("您已经赞过了");
                arr(f, "agree").add(s(u, "_id"));
                return ok("点赞成功", o("agree", arr(f, "agree").size()));
            }
            case "forum261/uploadimg":
                for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
                    if (e.getValue().length > 0) return ok("上传成功", o("img", save(e.getValue(), r.fileNames.get(e.getKey()))));
                }
                return fail("没有上传的图片");
            case "forum261/doctorpost":
                return publish(u, r, "post");
            case "forum261/doctorshare":
                return publish(u, r, "case");
            case "forum261/videopolicy": {
                String policy = Base64.getEncoder().encodeToString(GSON.toJson(o("bucket", "doctor-video",
                        "save-key", "/video/{year}{mon}{day}/{random32}{.suffix}",
                        "expiration", System.currentTimeMillis() / 1000 + 1800)).getBytes(StandardCharsets.UTF_8));
                return ok("", o("policy", policy, "signature", md5(policy + "&" + UPYUN_SECRET)));
            }
            case "doctor-video/":
                return upyun(r);
            // ---- services
            case "tao260/mytao": {
                JsonArray a = new JsonArray();
                for (JsonObject x : list("services")) {
                    if (s(x, "uid").equals(r.get("uid"))) a.add(x.deepCopy());
                }
                return ok("", a);
            }
            case "tao260/tao": {
                JsonObject x = byId("services", r.get("id"));
                return x == null ? fail("服务不存在") : ok("", x.deepCopy());
            }
            default:
                // the doctor's messages (message261/...): listing them marks them read
                if (r.key.startsWith("message261/")) {
                    JsonArray a = new JsonArray();
                    for (JsonObject m : list("messages")) {
                        if (!s(m, "uid").equals(r.get("uid"))) continue;
                        a.add(m.deepCopy());
                        m.addProperty("read", true);
                    }
                    return ok("", reverse(a));
                }
                return null;
        }
    }

    // ======== handlers

    private static JsonObject register(Req r) {
        String phone = r.get("phone").trim();
        String name = r.get("user_name").trim();
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        if (account(phone) != null) return fail("该手机号已注册");
        if (name.isEmpty() || r.get("password").isEmpty()) return fail("姓名和密码不能为空");
        String province = r.get("province");
        for (JsonObject p : list("provinces")) {
            if (s(p, "_id").equals(province)) province = s(p, "name");
        }
        String id = newId();
        byte[] avatar = r.files.get("avatar");
        JsonObject u = o("_id", id, "group", "doctor", "nickname", name, "mobile", phone, "email", "",
                "password", r.get("password"), "img", avatar != null && avatar.length > 0
                        ? save(avatar, r.fileNames.get("avatar")) : site("files") + "/static/avatar/default.png",
                "hos_name", r.get("hosname"), "title", "", "sex", r.get("sex"), "birthday", r.get("birthday"),
                "province", province, "city", "", "persign", "", "number", r.get("number"),
                "invitationCode", "KY" + id + md5(phone).substring(0, 3).toUpperCase(Locale.ROOT), "inviter", "",
                "integral", 0, "contact", o("mobile", phone, "phone", r.get("tel"), "assphone", "", "email", "", "weixin", "", "qq", ""),
                "outpatient", new JsonArray(), "begood", new JsonArray(), "subscribe", new JsonArray(), "tasks", new JsonObject());
        arr(db, "users").add(u);
        unchecked.add(phone);
        sendCode(phone);
        return ok("注册成功，验证码已发送", userJson(u));
    }

    private static JsonObject writeCode(JsonObject u, Req r) {
        String code = r.get("code").trim();
        if (code.isEmpty()) return fail("请填写邀请码");
        if (!s(u, "inviter").isEmpty()) return fail("您已经填写过邀请码");
        JsonObject owner = null;
        for (JsonObject x : list("users")) {
            if (!s(x, "invitationCode").isEmpty() && code.equalsIgnoreCase(s(x, "invitationCode"))) owner = x;
        }
        if (owner == null) return fail("邀请码不存在");
        if (owner == u) return fail("不能填写自己的邀请码");
        int got = award(u, r.get("flag"));
        if (got < 0) return fail("任务不存在");
        u.addProperty("inviter", s(owner, "_id"));
        return ok("邀请码填写成功", o("integral", String.valueOf(got)));
    }

    private static JsonObject saveTags(JsonObject u, String tagids, String key, int max) {
        JsonArray ids = new JsonArray();
        for (String id : tagids.split(",")) {
            id = id.trim();
            if (id.isEmpty() || contains(ids, id)) continue;
            if (tagName(id) == null) return fail("项目不存在: " + id);
            ids.add(id);
        }
        if (ids.size() > max) return fail("最多选择" + max + "个擅长项目");
        u.add(key, ids);
        return ok("保存成功", "");
    }

    private static JsonObject reply(JsonObject u, Req r) {
        JsonObject t = byId("threads", r.get("qid"));
        if (t == null) return fail("内容不存在或已删除");
        String cid = r.get("cid").isEmpty() ? "0" : r.get("cid");
        JsonObject parent = "0".equals(cid) ? null : byId("floors", cid);
        if (!"0".equals(cid) && (parent == null || !s(parent, "qid").equals(s(t, "_id")))) return fail("回复的内容不存在");
        JsonArray imgs = new JsonArray();
        for (Map.Entry<String, byte[]> e : new TreeMap<>(r.files).entrySet()) {
            if (e.getValue().length > 0) imgs.add(save(e.getValue(), r.fileNames.get(e.getKey())));
        }
        String text = r.get("contents").trim();
        if (text.isEmpty() && imgs.size() == 0) return fail("回复内容不能为空");
        JsonObject tao = byId("services", r.get("tao_id"));
        String id = newId();
        arr(db, "floors").add(o("_id", id, "qid", s(t, "_id"), "cid", cid, "uid", s(u, "_id"), "contents", text,
                "imgs", imgs, "tao_id", tao != null && s(tao, "uid").equals(s(u, "_id")) ? s(tao, "_id") : "",
                "agree", new JsonArray(), "time", now()));
        notice(s(t, "uid"), u, t, id, text);
        if (parent != null && !s(parent, "uid").equals(s(t, "uid"))) notice(s(parent, "uid"), u, t, id, text);
        return ok("回复成功", o("_id", id, "integral", String.valueOf(Math.max(0, award(u, "reply")))));
    }

    private static JsonObject delete(Req r) {
        String me = r.last("uid");
        String id = r.get("id");
        boolean thread = "0".equals(r.get("reply"));
        JsonObject item = byId(thread ? "threads" : "floors", id);
        if (item == null) return fail("内容不存在或已删除");
        if (!me.equals(s(item, "uid"))) return fail("只能删除自己发布的内容");
        if (thread) {
            remove("threads", id);
            for (JsonObject f : list("floors")) {
                if (s(f, "qid").equals(id)) remove("floors", s(f, "_id"));
            }
        } else {
            removeFloor(id);
        }
        return ok("删除成功", "");
    }

    private static JsonObject publish(JsonObject u, Req r, String kind) {
        String title = r.get("title").trim();
        String content = r.get("content").trim();
        if (content.isEmpty()) return fail("内容不能为空");
        if (title.isEmpty()) {
            if ("post".equals(kind)) return fail("标题不能为空");
            title = content.length() > 18 ? content.substring(0, 18) : content;
        }
        JsonArray pic = new JsonArray();
        JsonElement video;
        try {
            if (!r.get("image").trim().isEmpty()) pic.addAll(JsonParser.parseString(r.get("image")).getAsJsonArray());
            video = r.get("video").trim().isEmpty() ? new JsonPrimitive("") : JsonParser.parseString(r.get("video")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("图片或视频参数错误");
        }
        for (Map.Entry<String, byte[]> e : new TreeMap<>(r.files).entrySet()) {
            if (e.getValue().length > 0) pic.add(save(e.getValue(), r.fileNames.get(e.getKey())));
        }
        String id = newId();
        JsonObject t = o("_id", id, "kind", kind, "uid", s(u, "_id"), "title", title, "content", content,
                "cateid", r.get("cateid"), "pic", pic, "video", video, "jinghua", 0, "time", now());
        for (String k : new String[]{"sex", "age", "money", "device"}) {
            if (r.has(k)) t.addProperty(k, r.get(k));
        }
        arr(db, "threads").add(t);
        return ok("发布成功", o("_id", id));
    }

    // Upyun form API: the policy (base64 JSON), signed by the app's server, names the save-key; the reply is Upyun's,
    // not the app's envelope
    private static JsonObject upyun(Req r) {
        byte[] data = r.files.get("file");
        // Only the signature is checked here. The policy's expiration is never compared with the
        // clock, unlike Upyun, which refuses a policy past its expiration.
        if (!md5(r.get("policy") + "&" + UPYUN_SECRET).equals(r.get("signature"))) return o("code", 401, "message", "signature error");
        JsonObject policy;
        try {
            policy = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.get("policy")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return o("code", 401, "message", "policy error");
        }
        String key = s(policy, "save-key");
        if (data == null || data.length == 0 || key.isEmpty()) return o("code", 400, "message", "file or save-key missing");
        String name = r.fileNames.get("file");
        String suffix = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        String day = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(new Date());
        key = key.replace("{year}", day.substring(0, 4)).replace("{mon}", day.substring(5, 7)).replace("{day}", day.substring(8))
                .replace("{filemd5}", md5(new String(data, StandardCharsets.ISO_8859_1))).replace("{random32}", newId() + md5(now()))
                .replace("{.suffix}", suffix.isEmpty() ? "" : "." + suffix).replace("{suffix}", suffix);
        key = key.startsWith("/") ? key : "/" + key;
        files.put(key, data);
        String type = r.fileTypes.containsKey("file") ? r.fileTypes.get("file") : mime(key);
        return o("code", 200, "message", "ok", "url", key, "time", System.currentTimeMillis() / 1000,
                "mimetype", type, "file_size", data.length);
    }

    // ======== store

    private static JsonObject store() {
        if (db == null) reset();
        return db;
    }

    private static JsonObject loadSeed() {
        File f = new File("stubs/backend/seed.json");
        if (!f.exists() && System.getProperty("backend.seed") != null) f = new File(System.getProperty("backend.seed"));
        try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("backend seed not readable: " + f.getAbsolutePath(), e);
        }
    }

    private static int maxId(JsonElement e) {
        int m = 0;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) m = Math.max(m, maxId(x));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                if ("_id".equals(x.getKey()) && x.getValue().getAsString().matches("\\d{1,9}")) {
                    m = Math.max(m, Integer.parseInt(x.getValue().getAsString()));
                }
                m = Math.max(m, maxId(x.getValue()));
            }
        }
        return m;
    }

    private static JsonObject userJson(JsonObject u) {
        JsonObject j = u.deepCopy();
        for (String k : new String[]{"password", "contact", "outpatient", "begood", "subscribe", "tasks", "push", "inviter"}) {
            j.remove(k);
        }
        int ask = 0, share = 0, post = 0, replies = 0;
        for (JsonObject t : list("threads")) {
            if (isAsk(t) && replied(s(u, "_id"), t)) ask++;
            if (s(t, "uid").equals(s(u, "_id"))) {
                if ("case".equals(s(t, "kind"))) share++;
                if ("post".equals(s(t, "kind"))) post++;
            }
        }
        for (JsonObject f : list("floors")) {
            if (s(f, "uid").equals(s(u, "_id"))) replies++;
        }
        j.addProperty("asknum", String.valueOf(ask));
        j.addProperty("sharenum", String.valueOf(share));
        j.addProperty("postnum", String.valueOf(post));
        j.addProperty("replynum", String.valueOf(replies));
        j.addProperty("subnum", String.valueOf(arr(u, "subscribe").size()));
        return j;
    }

    private static JsonObject account(String name) {
        for (JsonObject u : list("users")) {
            if (!name.isEmpty() && (name.equals(s(u, "mobile")) || name.equalsIgnoreCase(s(u, "email")))) return u;
        }
        return null;
    }

    private static JsonObject user(String id) {
        return byId("users", id);
    }

    private static void sendCode(String phone) {
        codes.put(phone, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
    }

    private static boolean done(JsonObject u, JsonObject rule) {
        String last = s(sub(u, "tasks"), s(rule, "flag"));
        return "once".equals(s(rule, "limit")) ? !last.isEmpty() : "daily".equals(s(rule, "limit")) && today().equals(last);
    }

    /** Adds the points of the task to the user; 0 when the task is done for now, -1 when there is no such task. */
    private static int award(JsonObject u, String flag) {
        JsonObject rule = null;
        for (JsonObject x : list("rules")) {
            if (s(x, "flag").equals(flag)) rule = x;
        }
        if (rule == null) return -1;
        if (done(u, rule)) return 0;
        int n = rule.get("integral").getAsInt();
        sub(u, "tasks").addProperty(flag, today());
        u.addProperty("integral", (s(u, "integral").isEmpty() ? 0 : Integer.parseInt(s(u, "integral"))) + n);
        arr(db, "scorelog").add(o("uid", s(u, "_id"), "title", s(rule, "name"), "integral", "+" + n, "time", now()));
        return n;
    }

    private static JsonArray tree(JsonObject u, String key) {
        JsonArray mine = u == null ? new JsonArray() : arr(u, key);
        JsonArray out = new JsonArray();
        for (JsonObject top : list("tagtree")) {
            JsonArray subs = new JsonArray();
            boolean any = false;
            for (JsonElement e : arr(top, "list")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                boolean on = contains(mine, s(c, "_id"));
                any |= on;
                c.addProperty("checked", on ? "1" : "0");
                subs.add(c);
            }
            out.add(o("_id", s(top, "_id"), "name", s(top, "name"), "checked", any ? "1" : "0", "list", subs));
        }
        return out;
    }

    private static JsonArray chosen(JsonObject u, String key) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(u, key)) a.add(o("_id", e.getAsString(), "name", tagName(e.getAsString())));
        return a;
    }

    private static String tagName(String id) {
        for (JsonObject top : list("tagtree")) {
            for (JsonElement e : arr(top, "list")) {
                if (s(e.getAsJsonObject(), "_id").equals(id)) return s(e.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    private static JsonObject forum(JsonObject f) {
        JsonObject j = f.deepCopy();
        j.addProperty("t_num", tNum(s(f, "_id")));
        return j;
    }

    private static String tNum(String forumId) {
        int n = 0;
        for (JsonObject t : list("threads")) {
            if (!isAsk(t) && cates(t).contains(forumId)) n++;
        }
        return String.valueOf(n);
    }

    private static boolean isAsk(JsonObject t) {
        return "ask".equals(s(t, "kind"));
    }

    private static String askorshare(JsonObject t) {
        return isAsk(t) ? "1" : "2";
    }

    private static List<String> cates(JsonObject t) {
        return Arrays.asList(s(t, "cateid").split(","));
    }

    private static boolean inCity(JsonObject t, Req r) {
        return !r.has("city") || r.get("city").equals(s(t, "city"));
    }

    private static boolean replied(String uid, JsonObject t) {
        for (JsonObject f : list("floors")) {
            if (s(f, "qid").equals(s(t, "_id")) && s(f, "uid").equals(uid)) return true;
        }
        return false;
    }

    /** The threads that pass, newest first, one page of them when the call names a page. */
    private static JsonArray page(Predicate<JsonObject> keep, Req r) {
        List<JsonObject> ts = new ArrayList<>();
        for (JsonObject t : list("threads")) {
            if (keep.test(t)) ts.add(t);
        }
        ts.sort((a, b) -> Integer.parseInt(s(b, "_id")) - Integer.parseInt(s(a, "_id")));
        int from = 0, to = ts.size();
        if (r.has("page")) {
            from = Math.min(to, (Math.max(1, Integer.parseInt(r.get("page"))) - 1) * PAGE_SIZE);
            to = Math.min(to, from + PAGE_SIZE);
        }
        JsonArray a = new JsonArray();
        for (JsonObject t : ts.subList(from, to)) a.add(summary(t));
        return a;
    }

    private static JsonObject summary(JsonObject t) {
        JsonObject a = user(s(t, "uid"));
        JsonArray pic = new JsonArray();
        for (JsonElement e : arr(t, "pic")) pic.add(o("img", e.getAsString()));
        int n = 0;
        for (JsonObject f : list("floors")) {
            if (s(f, "qid").equals(s(t, "_id"))) n++;
        }
        JsonElement video = t.get("video") == null ? new JsonPrimitive("") : t.get("video").deepCopy();
        return o("_id", s(t, "_id"), "askorshare", askorshare(t), "kind", s(t, "kind"), "title", s(t, "title"),
                "content", s(t, "content"), "cateid", s(t, "cateid"), "city", s(t, "city"), "uid", s(t, "uid"),
                "user_name", a == null ? "" : s(a, "nickname"), "time", s(t, "time"), "answer_num", String.valueOf(n),
                "jinghua", s(t, "jinghua").isEmpty() ? 0 : t.get("jinghua").getAsInt(), "pic", pic,
                "is_video", video.isJsonObject() ? "1" : "0", "video", video);
    }

    private static JsonObject detail(JsonObject t, String onlyUser, String onlyFloor) {
        JsonObject j = summary(t);
        JsonArray fl = new JsonArray();
        for (JsonObject f : list("floors")) {
            if (s(f, "qid").equals(s(t, "_id")) && "0".equals(s(f, "cid"))
                    && (onlyUser.isEmpty() || onlyUser.equals(s(f, "uid"))) && (onlyFloor.isEmpty() || onlyFloor.equals(s(f, "_id")))) {
                fl.add(floor(f));
            }
        }
        j.add("floors", fl);
        return j;
    }

    private static JsonObject floor(JsonObject f) {
        JsonObject a = user(s(f, "uid"));
        JsonArray replies = new JsonArray();
        for (JsonObject c : list("floors")) {
            if (s(c, "cid").equals(s(f, "_id"))) replies.add(floor(c));
        }
        JsonObject tao = byId("services", s(f, "tao_id"));
        return o("_id", s(f, "_id"), "qid", s(f, "qid"), "cid", s(f, "cid"), "uid", s(f, "uid"),
                "user_name", a == null ? "" : s(a, "nickname"), "img", a == null ? "" : s(a, "img"),
                "group", a == null ? "" : s(a, "group"), "contents", s(f, "contents"), "imgs", arr(f, "imgs").deepCopy(),
                "time", s(f, "time"), "agree", arr(f, "agree").size(), "tao", tao == null ? "" : tao.deepCopy(), "replies", replies);
    }

    private static void notice(String to, JsonObject from, JsonObject t, String floorId, String text) {
        if (to.equals(s(from, "_id"))) return;
        arr(db, "messages").add(o("_id", newId(), "uid", to, "type", isAsk(t) ? "20" : "22", "e_id", s(t, "_id"),
                "c_id", floorId, "content", s(from, "nickname") + "回复了您：" + text, "read", false, "time", now()));
    }

    private static void removeFloor(String id) {
        for (JsonObject c : list("floors")) {
            if (s(c, "cid").equals(id)) removeFloor(s(c, "_id"));
        }
        remove("floors", id);
    }

    private static String save(byte[] data, String name) {
        String ext = name != null && name.lastIndexOf('.') > name.lastIndexOf('/') ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        String path = "/uploads/" + newId() + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
        files.put(path, data);
        return site("files") + path;
    }

    private static byte[] apk() {
        byte[] b = new byte[64 * 1024];
        byte[] head = {'P', 'K', 3, 4};
        for (int i = 0; i < b.length; i++) b[i] = i < head.length ? head[i] : (byte) (i * 31);
        return b;
    }

    private static String mime(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") ? "image/png" : p.matches(".*\\.jpe?g$") ? "image/jpeg" : p.endsWith(".gif") ? "image/gif"
                : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
    }

    // ======== JSON helpers

    private static String site(String k) {
        return s(db.getAsJsonObject("site"), k);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static JsonObject sub(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonObject)) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    private static List<JsonObject> list(String coll) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(db, coll)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject byId(String coll, String id) {
        for (JsonObject o : list(coll)) {
            if (!id.isEmpty() && s(o, "_id").equals(id)) return o;
        }
        return null;
    }

    private static void remove(String coll, String id) {
        JsonArray a = arr(db, coll);
        for (int i = 0; i < a.size(); i++) {
            if (s(a.get(i).getAsJsonObject(), "_id").equals(id)) {
                a.remove(i);
                return;
            }
        }
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) return true;
        }
        return false;
    }

    private static JsonArray reverse(JsonArray a) {
        JsonArray r = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) r.add(a.get(i));
        return r;
    }

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else j.addProperty(k, v == null ? "" : v.toString());
        }
        return j;
    }

    private static JsonObject ok(String message, Object data) {
        return o("code", "1", "message", message, "data", data);
    }

    private static JsonObject fail(String message) {
        return o("code", "0", "message", message);
    }

    private static String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    private static String today() {
        return now().substring(0, 10);
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1))) {
                b.append(String.format(Locale.ROOT, "%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: its route key (module/action), and the params of the body, the query and the path. */
    private static final class Req {
        final String path;
        final String key;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, String> fileTypes = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8));
            }
            form(ex.getRequestURI().getRawQuery());
            // the path: module/action (api/rongyun/x.php -> rongyun/x.php), then key/value pairs;
            // an empty segment where a key is due is skipped ("forum261//post"), an empty value is kept
            List<String> segs = new ArrayList<>();
            for (String s : path.split("/")) segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            int m = next(segs, 0);
            if (m < segs.size() && "api".equals(segs.get(m))) m = next(segs, m + 1);
            int a = next(segs, m + 1);
            key = (m < segs.size() ? segs.get(m) : "") + "/" + (a < segs.size() ? segs.get(a) : "");
            String k = null;
            for (int i = a + 1; i < segs.size(); i++) {
                if (k == null) {
                    k = segs.get(i).isEmpty() ? null : segs.get(i);
                } else {
                    add(k, segs.get(i));
                    k = null;
                }
            }
        }

        private static int next(List<String> segs, int from) {
            while (from < segs.size() && segs.get(from).isEmpty()) from++;
            return from;
        }

        String get(String k) {
            List<String> l = params.get(k);
            return l == null ? "" : l.get(0);
        }

        String last(String k) {
            List<String> l = params.get(k);
            return l == null ? "" : l.get(l.size() - 1);
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        private void add(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) {
                    add(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
                }
            }
        }

        private void multipart(byte[] b, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = {'\r', '\n', '\r', '\n'};
            int at = indexOf(b, delim, 0);
            while (at >= 0) {
                int start = at + delim.length;
                if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') return;
                int next = indexOf(b, delim, start);
                if (next < 0) return;
                int head = indexOf(b, blank, start);
                if (head > 0 && head < next) {
                    String h = new String(b, start, head - start, StandardCharsets.UTF_8);
                    int end = next >= 2 && b[next - 2] == '\r' && b[next - 1] == '\n' ? next - 2 : next;
                    byte[] v = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, end));
                    String name = attr(h, "(?<![a-z])name");
                    String file = attr(h, "filename");
                    if (name != null && file != null) {
                        files.put(name, v);
                        fileNames.put(name, file);
                        Matcher t = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)").matcher(h);
                        if (t.find()) fileTypes.put(name, t.group(1));
                    } else if (name != null) {
                        add(name, new String(v, StandardCharsets.UTF_8));
                    }
                }
                at = next;
            }
        }

        private static String attr(String head, String attr) {
            Matcher m = Pattern.compile("(?i)" + attr + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] b, byte[] p, int from) {
            outer:
            for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
                for (int j = 0; j < p.length; j++) {
                    if (b[i + j] != p[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
