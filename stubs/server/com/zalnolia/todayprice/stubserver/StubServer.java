// A stand-in for the app's own backend server (which is not available): a small, in-memory HTTP
// server that runs on this machine and answers the calls of http/API.java as the API spec
// (today-price HTTP API) describes them. All state lives in memory and is made anew at start.
package com.zalnolia.todayprice.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {
    static final int TRIAL_DAYS = 30;
    static final String APK_TYPE = "application/vnd.android.package-archive";

    // ---- in-memory model ----
    static class Site { int id; String name; Site(int id, String name) { this.id = id; this.name = name; } }

    static class Category {
        int id, siteId; String name; float price;
        Category(int id, int siteId, String name, float price) { this.id = id; this.siteId = siteId; this.name = name; this.price = price; }
    }

    static class Member {
        int id; String mobile, password, name = "", nickname = "", sex = "", companyName = "", companyAddress = "";
        String headPath; // e.g. "img/head/1-1.png", null when no picture
        boolean tried;
        final Map<Integer, Boolean> off = new HashMap<Integer, Boolean>(); // category id -> switched off
        final Set<Integer> read = new HashSet<Integer>();                  // news ids read
    }

    static class Order {
        int id, memberId, period; float price; boolean pay, hasRenewal, trial;
        Integer renewalOf; LocalDateTime payTime; LocalDate feedEndDate, created; String status;
        List<Category> items = new ArrayList<Category>();
    }

    static class News { int id, categoryId; String title, content; LocalDateTime release; }

    static class Quote {
        int id, type, productId, areaId, period, memberId; float price, quantity; String memo;
        LocalDateTime release, expiration;
    }

    /** A refusal: answered as HTTP 200 with isSuccess false. */
    static class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    /** What a handler computed: a JSON envelope or raw bytes; written outside the lock. */
    static class Answer {
        int status = 200; String type; byte[] body; List<String> cookies = new ArrayList<String>();
        Answer(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** One request: path, form parameters, file parts, cookies and Host. */
    static class Req {
        String path, host, session;
        Map<String, String> params = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        String message = "操作成功";
        List<String> setCookies = new ArrayList<String>();

        String get(String name) { String v = params.get(name); return v == null || v.trim().isEmpty() ? null : v.trim(); }
    }

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    private final List<Site> sites = new ArrayList<Site>();
    private final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
    private final Map<String, String> areas = new LinkedHashMap<String, String>();
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    private final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, String> registerCodes = new HashMap<String, String>();
    private final Map<String, String> retrieveCodes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
    private final List<News> news = new ArrayList<News>();
    private final List<Quote> quotes = new ArrayList<Quote>();
    private final Map<String, Integer> hotWords = new LinkedHashMap<String, Integer>();
    private final Map<String, byte[]> heads = new HashMap<String, byte[]>();
    private final List<byte[]> banners = new ArrayList<byte[]>();
    private byte[] apk;
    private int nextMemberId = 1, nextOrderId = 1, nextQuoteId = 1, headCounter = 0;
    private int latestVersion = 1, latestUpdateType = 0;
    private String latestUpdateLog = "";

    // ---- public API ----

    public static StubServer start(int port) {
        final StubServer server = new StubServer();
        server.seed();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { server.exchange(ex); }
        });
        server.http.start();
        return server;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

    /** What the pay provider's notification would do: the order becomes paid. */
    public synchronized void pay(int orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (o.pay) return;
        LocalDate from = today();
        if (o.renewalOf != null) {
            Order old = orders.get(o.renewalOf);
            if (old != null && old.feedEndDate.isAfter(from)) from = old.feedEndDate;
        }
        o.pay = true;
        o.payTime = LocalDateTime.now();
        o.status = "已支付";
        o.feedEndDate = from.plusYears(o.period);
    }

    public synchronized void publishVersion(int versionCode, String updateLog, int updateType) {
        latestVersion = versionCode;
        latestUpdateLog = updateLog;
        latestUpdateType = updateType;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("stub server on " + s.url());
    }

    // ---- seed data ----

    private static final String[] SESSIONS = {"早盘", "午盘", "尾盘"};

    private void seed() {
        sites.add(new Site(1, "林化产品"));
        sites.add(new Site(2, "生物化工"));
        addCategory(new Category(1, 1, "松香", 600));
        addCategory(new Category(2, 1, "松节油", 500));
        addCategory(new Category(3, 1, "活性炭", 400));
        addCategory(new Category(4, 2, "酒精", 800));
        addCategory(new Category(5, 2, "糠醛", 700));
        String[] areaNames = {"广东", "广西", "江西", "福建", "云南"};
        for (int i = 0; i < areaNames.length; i++) areas.put(String.valueOf(i + 1), areaNames[i]);
        String[] productNames = {"松香", "酒精", "糠醛", "活性炭"};
        for (int i = 0; i < productNames.length; i++) products.put(String.valueOf(i + 1), productNames[i]);
        hotWords.put("松香", 5);
        hotWords.put("酒精", 4);
        hotWords.put("糠醛", 3);
        hotWords.put("活性炭", 2);

        // News: oldest day first, then category, then item number; none 3 days before today.
        LocalDate today = today();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        DateTimeFormatter md = DateTimeFormatter.ofPattern("MM-dd");
        int newsId = 1;
        for (int back = 13; back >= 0; back--) {
            if (back == 3) continue;
            LocalDate day = today.minusDays(back);
            for (Category c : categories.values()) {
                for (int n = 1; n <= 3; n++) {
                    News item = new News();
                    item.id = newsId++;
                    item.categoryId = c.id;
                    item.title = c.name + "价格行情 " + day.format(md) + " (" + n + ")";
                    item.release = notAfter(day.atTime(5 + n * 3, 30), now, 60 - n * 10 - c.id);
                    item.content = day + " " + c.name + "市场" + SESSIONS[n - 1] + "：主流成交价 "
                            + (int) (c.price * 15 + back * 20 + n * 10) + " 元/吨，行情" + (back % 2 == 0 ? "平稳" : "小幅上涨") + "。";
                    news.add(item);
                }
            }
        }

        Member m = new Member();
        m.id = nextMemberId++;
        m.mobile = "13900000000";
        m.password = "123456";
        m.companyName = "南方林化有限公司";
        m.tried = true;
        members.put(m.id, m);
        // 25 quotes: 13 buy (even i) and 12 sell, over areas, products and the last 10 days.
        for (int i = 0; i < 25; i++) {
            Quote q = new Quote();
            q.id = nextQuoteId++;
            q.type = i % 2 == 0 ? 1 : 2;
            q.areaId = i % 5 + 1;
            q.productId = i % 4 + 1;
            q.price = 5000 + q.productId * 1000 + i * 10;
            q.quantity = 10 + i * 5;
            q.period = 7 + (i % 3) * 8;
            q.memo = (q.type == 1 ? "求购" : "出售") + products.get(String.valueOf(q.productId)) + "，质量稳定";
            q.release = notAfter(today.minusDays(i % 10).atTime(7, 0).plusMinutes(i * 11), now, 30 - i);
            q.expiration = q.release.plusDays(q.period);
            q.memberId = m.id;
            quotes.add(q);
        }

        System.setProperty("java.awt.headless", "true");
        Color[] colors = {new Color(0xE5, 0x39, 0x35), new Color(0x43, 0xA0, 0x47), new Color(0x1E, 0x88, 0xE5)};
        for (Color color : colors) {
            BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 320, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            banners.add(out.toByteArray());
        }
        apk = new byte[140000];
        apk[0] = 'P'; apk[1] = 'K'; apk[2] = 3; apk[3] = 4;
        for (int i = 4; i < apk.length; i++) apk[i] = (byte) (i * 31 + 7);
    }

    private void addCategory(Category c) { categories.put(c.id, c); }

    /** Seed times never lie in the future: a time later than now is moved to now - backSeconds (same day). */
    private static LocalDateTime notAfter(LocalDateTime t, LocalDateTime now, int backSeconds) {
        LocalDateTime cap = now.minusSeconds(backSeconds);
        if (!t.isAfter(cap)) return t;
        return cap.toLocalDate().equals(t.toLocalDate()) ? cap : t.toLocalDate().atStartOfDay();
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        Answer a;
        try {
            Req req = readRequest(ex);
            synchronized (this) {
                a = dispatch(req);
            }
        } catch (Refusal r) {
            a = json(false, r.getMessage(), r.code, null);
        } catch (Exception e) {
            e.printStackTrace();
            a = new Answer(500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", a.type);
            for (String c : a.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
            ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(a.body);
            out.close();
        } finally {
            ex.close();
        }
    }

    private Req readRequest(HttpExchange ex) throws IOException {
        Req req = new Req();
        String path = ex.getRequestURI().getPath();
        req.path = path.startsWith("/") ? path.substring(1) : path;
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host != null && !host.isEmpty() ? host : "127.0.0.1:" + http.getAddress().getPort();
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    String p = part.trim();
                    if (p.startsWith("SESSION=")) req.session = p.substring("SESSION=".length());
                }
            }
        }
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundaryOf(type), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new Refusal(400, "请求格式错误");
    }

    /** Splits a multipart body at "--boundary": text parts go to params, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headerStart = start + 2; // skip CRLF after the delimiter
            int headerEnd = indexOf(body, crlf2, headerStart);
            if (headerEnd < 0) break;
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            int contentEnd = next - 2; // the CRLF before the next delimiter
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                if (headerParam(headers, "filename") != null) req.files.put(name, content);
                else req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Answer json(boolean ok, String message, int code, Object data) {
        Map<String, Object> env = new LinkedHashMap<String, Object>();
        env.put("isSuccess", ok);
        env.put("message", message);
        env.put("errorCode", code);
        env.put("data", data);
        return new Answer(200, "application/json; charset=UTF-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static Answer notFound() {
        return new Answer(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private Answer dispatch(Req req) {
        String p = req.path;
        if (p.startsWith("img/banner/") && p.endsWith(".png")) {
            try {
                int n = Integer.parseInt(p.substring("img/banner/".length(), p.length() - 4));
                if (n >= 1 && n <= banners.size()) return new Answer(200, "image/png", banners.get(n - 1));
            } catch (NumberFormatException e) {
                return notFound();
            }
            return notFound();
        }
        if (p.startsWith("img/head/")) {
            byte[] img = heads.get(p);
            return img == null ? notFound() : new Answer(200, "image/png", img);
        }
        if (p.equals("download/todayprice.apk")) return new Answer(200, APK_TYPE, apk);
        if (!p.startsWith("api/")) return notFound();
        Object data;
        try {
            data = call(p.substring(4), req);
        } catch (Refusal r) {
            return json(false, r.getMessage(), r.code, null);
        }
        if (data == NOT_FOUND) return notFound();
        Answer a = json(true, req.message, 0, data);
        a.cookies.addAll(req.setCookies);
        return a;
    }

    private static final Object NOT_FOUND = new Object();

    /** Runs one API call; returns its data (null allowed) or throws a Refusal. */
    private Object call(String name, Req r) {
        switch (name) {
            case "sms/register": return smsRegister(r);
            case "member/register": return register(r);
            case "member/login": return login(r);
            case "sms/retrieve": return smsRetrieve(r);
            case "member/retrieve": return retrieve(r);
            case "member/logout": return logout(r);
            case "member/info": return memberOut(member(r), r.host);
            case "member/change": return change(r);
            case "app/version": return version(r);
            case "column/list": return columnList();
            case "column/read": return columnRead(r);
            case "order/try": return orderTry(r);
            case "order/create": return orderCreate(r);
            case "order/renew": return orderRenew(r);
            case "order/list": return orderList(r);
            case "order/details": return orderOut(ownOrder(member(r), intParam(r, "orderId", 0)));
            case "feed/list": return feedList(r);
            case "feed/set": return feedSet(r);
            case "push/tags": return pushTags(r);
            case "msg/list": return msgList(r);
            case "msg/pre": return msgNeighbour(r, -1);
            case "msg/next": return msgNeighbour(r, 1);
            case "msg/content": return msgContent(r);
            case "msg/unread": return msgUnread(r);
            case "msg/banner": return bannerUrls(r);
            case "search/hot": return searchHot(r);
            case "search/content": return searchContent(r);
            case "dict/list": return dictList(r);
            case "price/list": return priceList(r);
            case "price/item": return priceItem(r);
            case "price/release": return priceRelease(r);
            default: return NOT_FOUND;
        }
    }

    // ---- helpers ----

    private static LocalDate today() { return LocalDate.now(); }

    private static Date toDate(LocalDateTime t) { return t == null ? null : Date.from(t.atZone(ZoneId.systemDefault()).toInstant()); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String need(Req r, String name, String message) {
        String v = r.get(name);
        if (v == null) throw new Refusal(400, message);
        return v;
    }

    private static int intParam(Req r, String name, int dflt) {
        String v = r.get(name);
        if (v == null) return dflt;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "参数错误：" + name);
        }
    }

    private static Float floatParam(Req r, String name) {
        String v = r.get(name);
        if (v == null) return null;
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "参数错误：" + name);
        }
    }

    /** Lenient date: "2026-12-5 14:03:22", "2026-12-05 00:00:00", "2026-12-5" all give the calendar day. */
    private static LocalDate dayParam(Req r, String name) {
        String v = r.get(name);
        if (v == null) return null;
        String[] f = v.split("[-\\s:T/]+");
        try {
            return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        } catch (RuntimeException e) {
            throw new Refusal(400, "日期格式不正确");
        }
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int pageNo = Math.max(1, intParam(r, "pageNo", 1));
        int pageSize = intParam(r, "pageSize", 10);
        if (pageSize < 1) pageSize = 10;
        long from = (long) (pageNo - 1) * pageSize;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + pageSize)));
    }

    private String absolute(Req r, String path) { return "http://" + r.host + "/" + path; }

    private Member member(Req r) {
        Integer id = r.session == null ? null : sessions.get(r.session);
        if (id == null) throw new Refusal(401, "请先登录");
        return members.get(id);
    }

    private Member byMobile(String mobile) {
        for (Member m : members.values()) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    private String issueCode(Map<String, String> kind, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        kind.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    // ---- members ----

    private Object smsRegister(Req r) {
        String mobile = need(r, "mobile", "请输入手机号");
        if (byMobile(mobile) != null) throw new Refusal(400, "该手机号已注册");
        issueCode(registerCodes, mobile);
        r.message = "验证码已发送";
        return obj("mobile", mobile);
    }

    private Object register(Req r) {
        String mobile = need(r, "mobile", "请输入手机号");
        String password = need(r, "password", "请输入密码");
        String code = need(r, "code", "验证码错误");
        if (byMobile(mobile) != null) throw new Refusal(400, "该手机号已注册");
        if (!code.equals(registerCodes.get(mobile))) throw new Refusal(400, "验证码错误");
        registerCodes.remove(mobile);
        Member m = new Member();
        m.id = nextMemberId++;
        m.mobile = mobile;
        m.password = password;
        members.put(m.id, m);
        r.message = "注册成功";
        return null;
    }

    private Object login(Req r) {
        String mobile = r.get("mobile"), password = r.get("password");
        if (mobile == null || password == null) throw new Refusal(400, "用户名或密码不能为空");
        Member m = byMobile(mobile);
        if (m == null) throw new Refusal(400, "该用户不存在");
        if (!m.password.equals(password)) throw new Refusal(400, "密码错误");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        sessions.put(token.toString(), m.id);
        r.setCookies.add("SESSION=" + token + "; Path=/");
        r.message = "登录成功";
        return obj("userId", m.id, "tried", m.tried);
    }

    private Object smsRetrieve(Req r) {
        String mobile = need(r, "mobile", "请输入手机号");
        if (byMobile(mobile) == null) throw new Refusal(400, "该用户不存在");
        issueCode(retrieveCodes, mobile);
        r.message = "验证码已发送";
        return obj("mobile", mobile);
    }

    private Object retrieve(Req r) {
        String mobile = need(r, "mobile", "请输入手机号");
        String password = need(r, "password", "请输入密码");
        String code = need(r, "code", "验证码错误");
        Member m = byMobile(mobile);
        if (m == null) throw new Refusal(400, "该用户不存在");
        if (!code.equals(retrieveCodes.get(mobile))) throw new Refusal(400, "验证码错误");
        retrieveCodes.remove(mobile);
        m.password = password;
        r.message = "密码修改成功";
        return null;
    }

    private Object logout(Req r) {
        member(r);
        sessions.remove(r.session);
        r.message = "已退出登录";
        return null;
    }

    private Map<String, Object> memberOut(Member m, String host) {
        return obj("name", m.name, "nickname", m.nickname, "sex", m.sex, "companyName", m.companyName,
                "companyAddress", m.companyAddress, "phoneUrl", m.headPath == null ? null : "http://" + host + "/" + m.headPath,
                "mobile", m.mobile);
    }

    private Object change(Req r) {
        Member m = member(r);
        if (r.get("name") != null) m.name = r.get("name");
        if (r.get("nickname") != null) m.nickname = r.get("nickname");
        if ("0".equals(r.get("gender"))) m.sex = "男";
        if ("1".equals(r.get("gender"))) m.sex = "女";
        if (r.get("companyName") != null) m.companyName = r.get("companyName");
        if (r.get("companyAddress") != null) m.companyAddress = r.get("companyAddress");
        byte[] img = r.files.get("headImg");
        if (img != null && img.length > 0) {
            String path = "img/head/" + m.id + "-" + (++headCounter) + ".png";
            heads.put(path, img);
            m.headPath = path;
        }
        r.message = "修改成功";
        return null;
    }

    private Object version(Req r) {
        int current = intParam(r, "versionCode", 0);
        return obj("update", latestVersion > current, "updateType", latestUpdateType,
                "updateUrl", absolute(r, "download/todayprice.apk"), "updateLog", latestUpdateLog);
    }

    // ---- columns and orders ----

    private static Map<String, Object> categoryOut(Category c) { return obj("id", c.id, "name", c.name, "price", c.price); }

    private Object columnList() {
        List<Object> out = new ArrayList<Object>();
        for (Site s : sites) {
            List<Object> cats = new ArrayList<Object>();
            for (Category c : categories.values()) if (c.siteId == s.id) cats.add(categoryOut(c));
            out.add(obj("site", obj("id", s.id, "name", s.name), "categories", cats));
        }
        return out;
    }

    /** Parses "3,5,7" into known categories, in the given order, without repeats. */
    private List<Category> categoriesOf(String ids) {
        Set<Category> out = new LinkedHashSet<Category>();
        if (ids != null) {
            for (String s : ids.split("[,\\s]+")) {
                if (s.isEmpty()) continue;
                try {
                    Category c = categories.get(Integer.parseInt(s));
                    if (c != null) out.add(c);
                } catch (NumberFormatException ignored) {
                    // unknown ids are skipped
                }
            }
        }
        return new ArrayList<Category>(out);
    }

    private Object columnRead(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Category c : categoriesOf(r.get("ids"))) out.add(categoryOut(c));
        return out;
    }

    private Order newOrder(Member m, List<Category> items, int period) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.memberId = m.id;
        o.items = items;
        o.period = period;
        o.created = today();
        float sum = 0;
        for (Category c : items) sum += c.price;
        o.price = sum * period;
        o.status = "待付款";
        orders.put(o.id, o);
        return o;
    }

    private List<Category> orderItems(Req r) {
        List<Category> items = categoriesOf(r.get("ids"));
        if (items.isEmpty()) throw new Refusal(400, "请选择订阅栏目");
        return items;
    }

    private static int periodParam(Req r) {
        int period = intParam(r, "period", 0);
        if (period < 1 || period > 3) throw new Refusal(400, "订阅年限应为1至3年");
        return period;
    }

    private Object orderTry(Req r) {
        Member m = member(r);
        if (m.tried) throw new Refusal(400, "您已试用过");
        Order o = newOrder(m, orderItems(r), 0);
        o.trial = true;
        o.pay = true;
        o.price = 0;
        o.payTime = LocalDateTime.now();
        o.feedEndDate = today().plusDays(TRIAL_DAYS);
        o.status = "试用";
        m.tried = true;
        r.message = "试用开通成功";
        return orderOut(o);
    }

    private Object orderCreate(Req r) {
        Member m = member(r);
        List<Category> items = orderItems(r);
        int period = periodParam(r);
        Order o = newOrder(m, items, period);
        o.feedEndDate = today().plusYears(period);
        r.message = "订单已创建";
        return orderOut(o);
    }

    private Object orderRenew(Req r) {
        Member m = member(r);
        Order old = ownOrder(m, intParam(r, "orderId", 0));
        if (!old.pay) throw new Refusal(400, "当前订单未完成支付！");
        if (old.hasRenewal) throw new Refusal(400, "该订单已续费");
        int period = periodParam(r);
        Order o = newOrder(m, new ArrayList<Category>(old.items), period);
        o.renewalOf = old.id;
        LocalDate from = old.feedEndDate.isAfter(today()) ? old.feedEndDate : today();
        o.feedEndDate = from.plusYears(period);
        old.hasRenewal = true;
        r.message = "续费订单已创建";
        return orderOut(o);
    }

    private Order ownOrder(Member m, int id) {
        Order o = orders.get(id);
        if (o == null || o.memberId != m.id) throw new Refusal(400, "订单不存在");
        return o;
    }

    private Object orderList(Req r) {
        Member m = member(r);
        List<Order> mine = new ArrayList<Order>();
        for (Order o : orders.values()) if (o.memberId == m.id) mine.add(0, o); // newest first
        List<Object> out = new ArrayList<Object>();
        for (Order o : page(mine, r)) out.add(orderOut(o));
        return out;
    }

    private static Map<String, Object> orderOut(Order o) {
        List<Object> items = new ArrayList<Object>();
        // an order line's price: the column's yearly price for the order's years
        for (Category c : o.items) items.add(obj("categoryId", c.id, "categoryName", c.name, "categoryPrice", c.price * o.period));
        String number = "TP" + o.created.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", o.id);
        return obj("id", o.id, "number", number, "pay", o.pay, "hasRenewal", o.hasRenewal, "payTime", toDate(o.payTime),
                "feedEndDate", o.feedEndDate == null ? null : o.feedEndDate.toString(), "period", o.period,
                "price", o.price, "status_Text", o.status, "items", items);
    }

    // ---- the subscription check, feed switches and push ----

    /** Categories in the member's live orders (pay true, feedEndDate >= today), by id. */
    private TreeSet<Integer> liveCategories(Member m) {
        TreeSet<Integer> ids = new TreeSet<Integer>();
        for (Order o : orders.values()) {
            if (o.memberId == m.id && o.pay && o.feedEndDate != null && !o.feedEndDate.isBefore(today())) {
                for (Category c : o.items) ids.add(c.id);
            }
        }
        return ids;
    }

    /** Visible categories: live and switched on. No live order at all: refused with 1001. */
    private Set<Integer> visible(Member m) {
        TreeSet<Integer> ids = liveCategories(m);
        if (ids.isEmpty()) throw new Refusal(1001, "您还没有订阅或订阅已过期");
        Set<Integer> out = new TreeSet<Integer>();
        for (Integer id : ids) if (!Boolean.TRUE.equals(m.off.get(id))) out.add(id);
        return out;
    }

    private Object feedList(Req r) {
        Member m = member(r);
        List<Object> out = new ArrayList<Object>();
        for (Integer id : liveCategories(m)) {
            out.add(obj("id", id, "category_Name", categories.get(id).name, "off", Boolean.TRUE.equals(m.off.get(id))));
        }
        return out;
    }

    static class FeedSwitch { int id; boolean off; }

    private Object feedSet(Req r) {
        Member m = member(r);
        String feeds = need(r, "feeds", "参数错误：feeds");
        FeedSwitch[] switches;
        try {
            switches = gson.fromJson(feeds, FeedSwitch[].class);
        } catch (RuntimeException e) {
            throw new Refusal(400, "参数错误：feeds");
        }
        if (switches != null) for (FeedSwitch s : switches) if (s != null) m.off.put(s.id, s.off);
        r.message = "设置成功";
        return null;
    }

    private Object pushTags(Req r) {
        Member m = member(r);
        List<String> tags = new ArrayList<String>();
        for (Integer id : liveCategories(m)) if (!Boolean.TRUE.equals(m.off.get(id))) tags.add("category_" + id);
        return obj("plusAlias", m.mobile, "plusTags", tags);
    }

    // ---- news ----

    private static Map<String, Object> newsOut(News n) {
        return obj("id", n.id, "categoryId", n.categoryId, "title", n.title, "content", n.content,
                "releaseDate", toDate(n.release), "date", toDate(n.release.toLocalDate().atStartOfDay()));
    }

    /** Visible news, newest first. */
    private List<News> visibleNews(Set<Integer> visible) {
        List<News> out = new ArrayList<News>();
        for (News n : news) if (visible.contains(n.categoryId)) out.add(n);
        Collections.sort(out, new Comparator<News>() {
            public int compare(News a, News b) {
                int c = b.release.compareTo(a.release);
                return c != 0 ? c : b.id - a.id;
            }
        });
        return out;
    }

    private Object msgList(Req r) {
        Set<Integer> visible = visible(member(r));
        LocalDate day = dayParam(r, "date");
        if (day == null) day = today();
        List<News> onDay = new ArrayList<News>();
        for (News n : visibleNews(visible)) if (n.release.toLocalDate().equals(day)) onDay.add(n);
        List<Object> out = new ArrayList<Object>();
        for (News n : page(onDay, r)) out.add(newsOut(n));
        return out;
    }

    /** The nearest earlier (direction -1) or later (+1) day with visible news: its newest item, date = that day. */
    private Object msgNeighbour(Req r, int direction) {
        Set<Integer> visible = visible(member(r));
        LocalDate day = dayParam(r, "date");
        if (day == null) day = today();
        News best = null;
        for (News n : visibleNews(visible)) {
            LocalDate d = n.release.toLocalDate();
            if (direction < 0 ? !d.isBefore(day) : !d.isAfter(day)) continue;
            // the list is newest first, so the first item met on a day is that day's newest
            if (best == null || (direction > 0 && d.isBefore(best.release.toLocalDate()))) best = n;
        }
        if (best == null) return obj("id", 0, "categoryId", 0, "title", null, "content", null, "releaseDate", null, "date", null);
        return newsOut(best);
    }

    private Object msgContent(Req r) {
        Member m = member(r);
        int id = intParam(r, "id", 0);
        News found = null;
        for (News n : news) if (n.id == id) found = n;
        if (found == null) throw new Refusal(400, "资讯不存在");
        if (!visible(m).contains(found.categoryId)) throw new Refusal(1001, "您还没有订阅或订阅已过期");
        m.read.add(found.id);
        return newsOut(found);
    }

    private Object msgUnread(Req r) {
        Member m = member(r);
        Set<Integer> visible = visible(m);
        List<Object> out = new ArrayList<Object>();
        for (int back = 0; back <= 8; back++) {
            LocalDate day = today().minusDays(back);
            int count = 0;
            for (News n : news) {
                if (visible.contains(n.categoryId) && n.release.toLocalDate().equals(day) && !m.read.contains(n.id)) count++;
            }
            out.add(obj("date", toDate(day.atStartOfDay()), "unreadCount", count));
        }
        return out;
    }

    private Object bannerUrls(Req r) {
        List<String> out = new ArrayList<String>();
        for (int i = 1; i <= banners.size(); i++) out.add(absolute(r, "img/banner/" + i + ".png"));
        return out;
    }

    private Object searchHot(Req r) {
        List<Map.Entry<String, Integer>> words = new ArrayList<Map.Entry<String, Integer>>(hotWords.entrySet());
        Collections.sort(words, new Comparator<Map.Entry<String, Integer>>() { // stable: ties keep first-seen order
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) { return b.getValue() - a.getValue(); }
        });
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, Integer> w : page(words, r)) out.add(obj("name", w.getKey()));
        return out;
    }

    private Object searchContent(Req r) {
        Member m = member(r);
        String key = need(r, "key", "请输入搜索关键字");
        Integer count = hotWords.get(key);
        hotWords.put(key, count == null ? 1 : count + 1);
        List<News> hits = new ArrayList<News>();
        for (News n : visibleNews(visible(m))) if (n.title.contains(key) || n.content.contains(key)) hits.add(n);
        List<Object> out = new ArrayList<Object>();
        for (News n : page(hits, r)) out.add(newsOut(n));
        return out;
    }

    // ---- quotes ----

    private Object dictList(Req r) {
        Map<String, String> dict = null;
        if ("common_options".equals(r.get("category")) && "area".equals(r.get("type"))) dict = areas;
        if ("todays_prices".equals(r.get("category")) && "priceproduct".equals(r.get("type"))) dict = products;
        List<Object> out = new ArrayList<Object>();
        if (dict != null) for (Map.Entry<String, String> e : dict.entrySet()) out.add(obj("id", e.getKey(), "name", e.getValue()));
        return out;
    }

    private Map<String, Object> quoteOut(Quote q, String host) {
        Member m = members.get(q.memberId);
        return obj("id", q.id, "type", q.type, "productId", q.productId, "product_Name", products.get(String.valueOf(q.productId)),
                "areaId", q.areaId, "area_Name", areas.get(String.valueOf(q.areaId)), "price", q.price, "quantity", q.quantity,
                "period", q.period, "memo", q.memo, "releaseDate", toDate(q.release), "expirationDate", toDate(q.expiration),
                "member_CompanyName", m.companyName, "member", memberOut(m, host));
    }

    private Object priceList(Req r) {
        int type = intParam(r, "type", 0), areaId = intParam(r, "areaId", 0), productId = intParam(r, "productId", 0);
        LocalDate day = dayParam(r, "date");
        Float maxPrice = floatParam(r, "price");
        Member mine = "true".equals(r.get("mine")) ? member(r) : null;
        List<Quote> hits = new ArrayList<Quote>();
        for (Quote q : quotes) {
            if (type != 0 && q.type != type) continue;
            if (areaId != 0 && q.areaId != areaId) continue;
            if (productId != 0 && q.productId != productId) continue;
            if (day != null && !q.release.toLocalDate().equals(day)) continue;
            if (maxPrice != null && maxPrice != 0 && q.price > maxPrice) continue;
            if (mine != null && q.memberId != mine.id) continue;
            hits.add(q);
        }
        Collections.sort(hits, new Comparator<Quote>() {
            public int compare(Quote a, Quote b) {
                int c = b.release.compareTo(a.release);
                return c != 0 ? c : b.id - a.id;
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Quote q : page(hits, r)) out.add(quoteOut(q, r.host));
        return out;
    }

    private Object priceItem(Req r) {
        int id = intParam(r, "id", 0);
        for (Quote q : quotes) if (q.id == id) return quoteOut(q, r.host);
        throw new Refusal(400, "报价不存在");
    }

    private Object priceRelease(Req r) {
        Member m = member(r);
        int type = intParam(r, "type", 0);
        if (type != 1 && type != 2) throw new Refusal(400, "请选择买卖类型");
        int productId = intParam(r, "productId", 0), areaId = intParam(r, "areaId", 0);
        if (!products.containsKey(String.valueOf(productId))) throw new Refusal(400, "请选择产品");
        if (!areas.containsKey(String.valueOf(areaId))) throw new Refusal(400, "请选择地区");
        Float price = floatParam(r, "price"), quantity = floatParam(r, "quantity");
        if (price == null || price <= 0) throw new Refusal(400, "请输入价格");
        if (quantity == null || quantity <= 0) throw new Refusal(400, "请输入数量");
        int period = intParam(r, "period", 0);
        if (period <= 0) throw new Refusal(400, "请输入有效期");
        Quote q = new Quote();
        q.id = nextQuoteId++;
        q.type = type;
        q.productId = productId;
        q.areaId = areaId;
        q.price = price;
        q.quantity = quantity;
        q.period = period;
        q.memo = r.get("memo") == null ? "" : r.get("memo");
        q.release = LocalDateTime.now().withNano(0);
        q.expiration = q.release.plusDays(period);
        q.memberId = m.id;
        quotes.add(q);
        r.message = "发布成功";
        return quoteOut(q, r.host);
    }
}
