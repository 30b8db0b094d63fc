// Stand-in for the app's backend (https://app.example/appapi2/v2_5/, unreachable here) and for the Aliyun OSS service: a small HTTP server on 127.0.0.1 that computes its answers from its data folder and the requests it gets.
package com.lantelor.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Paths: the API under /appapi2/v2_5/ (answers in the envelope {code, message, success, data});
 * another /appapi2/<version>/ answers 2001 with the same path under v2_5 as a redirect; files of
 * the data folder's files/ and the generated hot-update zips under /files/<name>; everything else
 * is OSS, path-style /<bucket>/<key> (PUT stores, GET serves back).
 * <p>
 * Data folder (read at start): users.json, scores.json, news.json, config.json, versions.json,
 * vip.json, bundle/ (JS bundle texts, zipped at start) and files/ (served as they are).
 */
public class BackendServer {

    public static final String API_PREFIX = "/appapi2/";
    public static final String API_VERSION = "v2_5/";

    private static final int OK = 2000;
    private static final int REDIRECT = 2001;
    private static final int VERSION_TOO_LOW = 1006;
    private static final int PAY_RESULT_UNKNOWN = 1012;
    private static final int BAD_PARAMS = 3000;
    private static final int NOT_SIGNED_IN = 3001;
    private static final int BAD_TOKEN = 3002;
    private static final int NOT_FOUND = 3004;

    private static final Set<String> USER_ENDPOINTS = new HashSet<>(Arrays.asList("user/getzaoyiscore",
            "user/zaoyiscoresign", "user/getossvoucher", "vip/buyyearvip/zhifubao", "vip/buyyearvip/wechat",
            "vip/buyyearvip/zhifubao/result", "vip/buyyearvip/wechat/result", "vip/getpaystatus"));

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;

    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final JsonObject config;
    private final JsonObject versions;
    private final JsonObject vip;
    private final Map<String, List<JsonObject>> monthScores = new HashMap<>();
    private final int signPoints;
    private final Map<String, String> signDates = new HashMap<>();
    private final Map<Long, JsonObject> news = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject newestBundle;

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private long lastOrderId;
    private final Map<String, String[]> credentials = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private long lastRequestId;
    private final List<Received> received = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/backend-data");
        BackendServer backend = start(port, dataDir);
        System.out.println("Backend stand-in at " + backend.baseUrl());
        System.out.println("Point the app at it: -Dapp.baseUrl=" + backend.baseUrl()
                + " -Dapp.ossEndpoint=http://127.0.0.1:" + backend.getPort());
    }

    public static BackendServer start(int port, File dataDir) throws IOException {
        BackendServer backend = new BackendServer(port, dataDir);
        backend.server.start();
        return backend;
    }

    private BackendServer(int port, File dataDir) throws IOException {
        for (JsonElement user : readJson(dataDir, "users.json").getAsJsonArray()) {
            usersByToken.put(user.getAsJsonObject().get("token").getAsString(), user.getAsJsonObject());
        }
        config = readJson(dataDir, "config.json").getAsJsonObject();
        versions = readJson(dataDir, "versions.json").getAsJsonObject();
        vip = readJson(dataDir, "vip.json").getAsJsonObject();
        JsonObject scores = readJson(dataDir, "scores.json").getAsJsonObject();
        signPoints = scores.get("signPoints").getAsInt();
        for (Map.Entry<String, JsonElement> entry : scores.getAsJsonObject("months").entrySet()) {
            List<JsonObject> months = new ArrayList<>();
            for (JsonElement month : entry.getValue().getAsJsonArray()) {
                months.add(month.getAsJsonObject());
            }
            monthScores.put(entry.getKey(), months);
        }
        for (JsonElement item : readJson(dataDir, "news.json").getAsJsonArray()) {
            news.put(item.getAsJsonObject().get("id").getAsLong(), item.getAsJsonObject());
        }
        File[] served = new File(dataDir, "files").listFiles();
        if (served != null) {
            for (File file : served) {
                files.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
        // Each hot-update bundle is zipped here from its text file; the md5 is the zip's.
        for (JsonElement element : versions.getAsJsonArray("bundles")) {
            JsonObject bundle = element.getAsJsonObject();
            File text = new File(dataDir, "bundle/" + bundle.get("file").getAsString());
            String zipName = "bundle-" + bundle.get("version").getAsString() + ".zip";
            byte[] zip = zip("index.android.bundle", Files.readAllBytes(text.toPath()), text.lastModified());
            files.put(zipName, zip);
            bundle.addProperty("zip", zipName);
            bundle.addProperty("md5", md5(zip));
            if (newestBundle == null || compareVersions(bundle.get("version").getAsString(),
                    newestBundle.get("version").getAsString()) > 0) {
                newestBundle = bundle;
            }
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return origin() + API_PREFIX + API_VERSION;
    }

    /**
     * Test control: the order with this order number, or this Alipay/WeChat trade number, counts
     * as paid from now on.
     */
    public synchronized void markPaid(String orderNoOrTradeNo) {
        paid.add(orderNoOrTradeNo);
    }

    /**
     * Test control: the bytes stored by an OSS PUT, or null.
     */
    public synchronized byte[] getObject(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /**
     * Test control: serves these bytes under /files/&lt;name&gt; from now on (null: none); gives back
     * the bytes served before.
     */
    public synchronized byte[] putFile(String name, byte[] bytes) {
        return bytes == null ? files.remove(name) : files.put(name, bytes);
    }

    /**
     * Test control: the API requests received so far, oldest first.
     */
    public synchronized List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    /**
     * One API request as it came in: header names in lower case.
     */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;

        Received(String method, String path, Map<String, String> headers, Map<String, String> query,
                 Map<String, String> form, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.query = query;
            this.form = form;
            this.body = body;
        }

        /**
         * A parameter from the form body, the query or a JSON body, in that order.
         */
        public String param(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (headers.getOrDefault("content-type", "").startsWith("application/json")) {
                try {
                    JsonElement value = JsonParser.parseString(body).getAsJsonObject().get(name);
                    return value == null || value.isJsonNull() ? null
                            : value.isJsonPrimitive() ? value.getAsString() : value.toString();
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return null;
        }
    }

    private static class Order {
        long id;
        String orderNo;
        String userId;
        String channel;
    }

    private String origin() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API_PREFIX)) {
                handleApi(exchange, path.substring(API_PREFIX.length()));
            } else if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring("/files/".length()));
                }
                if (file == null || !exchange.getRequestMethod().equals("GET")) {
                    send(exchange, 404, null, null);
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
            } else {
                handleOss(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    // ---- API ----

    private void handleApi(HttpExchange exchange, String path) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = headers.getOrDefault("content-type", "")
                .startsWith("application/x-www-form-urlencoded") ? parsePairs(body) : new HashMap<>();
        Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), headers,
                parsePairs(exchange.getRequestURI().getRawQuery()), form, body);
        JsonObject answer;
        synchronized (this) {
            received.add(request);
            answer = answer(request, path);
        }
        if (answer == null) {
            send(exchange, 404, null, null);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The envelope for one API request, or null for an unknown path (HTTP 404).
     */
    private JsonObject answer(Received request, String path) {
        if (!path.startsWith(API_VERSION)) {
            int slash = path.indexOf('/');
            if (slash > 0 && path.matches("v\\d+_\\d+/.+")) {
                return envelope(REDIRECT, baseUrl() + path.substring(slash + 1), null);
            }
            return null;
        }
        String endpoint = path.substring(API_VERSION.length());
        String clientVersion = request.headers.get("clientversion");
        switch (endpoint) {
            case "config/getconfig":
                return config(clientVersion);
            case "config/reportclientversion":
                return reportClientVersion(request.param("clientVersion"));
            case "config/gethotupgrade":
                return hotUpgrade(request.param("version") != null ? request.param("version") : clientVersion);
        }
        if (!endpoint.equals("find/getindustrynewsbyid") && !USER_ENDPOINTS.contains(endpoint)) {
            return null;
        }
        // Below the app's minimum version only the config endpoints answer.
        String minVersion = versions.getAsJsonObject("app").get("minVersion").getAsString();
        if (clientVersion != null && compareVersions(clientVersion, minVersion) < 0) {
            return envelope(VERSION_TOO_LOW, "当前应用版本过低，请升级到" + minVersion + "以上", null);
        }
        if (endpoint.equals("find/getindustrynewsbyid")) {
            return industryNews(request.param("id"));
        }
        String token = request.headers.get("token");
        if (token == null || token.isEmpty()) {
            return envelope(NOT_SIGNED_IN, "请先登录", null);
        }
        JsonObject user = usersByToken.get(token);
        if (user == null) {
            return envelope(BAD_TOKEN, "登录已失效，请重新登录", null);
        }
        String userId = user.get("id").getAsString();
        switch (endpoint) {
            case "user/getzaoyiscore":
                return zaoyiScore(user);
            case "user/zaoyiscoresign":
                return scoreSign(userId);
            case "user/getossvoucher":
                return stsToken();
            case "vip/buyyearvip/zhifubao":
                return alipayOrder(newOrder(userId, "alipay"));
            case "vip/buyyearvip/wechat":
                return wechatOrder(newOrder(userId, "wechat"));
            case "vip/buyyearvip/zhifubao/result":
                return payResultByTradeNo(request.param("tradeNo"));
            case "vip/buyyearvip/wechat/result":
                return payResultByOrderNo(userId, request.param("orderNo"));
            case "vip/getpaystatus":
                return latestPayStatus(userId);
            default:
                return null;
        }
    }

    private JsonObject config(String clientVersion) {
        JsonObject data = config.deepCopy();
        JsonObject app = versions.getAsJsonObject("app");
        data.addProperty("downAppUrl", origin() + "/files/" + app.get("apk").getAsString());
        JsonObject versionContent = new JsonObject();
        boolean forced = clientVersion != null
                && compareVersions(clientVersion, app.get("minVersion").getAsString()) < 0;
        versionContent.addProperty("isForcedUpdate", forced ? 1 : 0);
        versionContent.addProperty("latestVersions", app.get("version").getAsString());
        versionContent.addProperty("updateExplain", app.get("updateExplain").getAsString());
        data.add("versionContent", versionContent);
        return envelope(OK, "请求成功", data);
    }

    private JsonObject reportClientVersion(String clientVersion) {
        if (clientVersion == null || clientVersion.isEmpty()) {
            return envelope(BAD_PARAMS, "参数错误: clientVersion", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("clientVersion", clientVersion);
        data.addProperty("latestVersion", versions.getAsJsonObject("app").get("version").getAsString());
        return envelope(OK, "请求成功", data);
    }

    /**
     * status 1: a bundle newer than the client's version is to be downloaded; 0: up to date.
     */
    private JsonObject hotUpgrade(String clientVersion) {
        if (newestBundle == null) {
            return envelope(NOT_FOUND, "没有可用的更新包", null);
        }
        String version = newestBundle.get("version").getAsString();
        boolean newer = clientVersion == null || compareVersions(version, clientVersion) > 0;
        JsonObject data = new JsonObject();
        data.addProperty("md5", newestBundle.get("md5").getAsString());
        data.addProperty("status", newer ? 1 : 0);
        data.addProperty("url", origin() + "/files/" + newestBundle.get("zip").getAsString());
        data.addProperty("version", version);
        return envelope(OK, "请求成功", data);
    }

    private JsonObject industryNews(String idText) {
        long id;
        try {
            id = Long.parseLong(idText);
        } catch (NumberFormatException e) {
            return envelope(BAD_PARAMS, "参数错误: id", null);
        }
        JsonObject item = news.get(id);
        if (item == null) {
            return envelope(NOT_FOUND, "资讯不存在或已删除", null);
        }
        JsonObject data = item.deepCopy();
        JsonObject share = new JsonObject();
        String content = item.get("content").getAsString();
        share.addProperty("shareH5Url", item.get("h5Url").getAsString());
        share.addProperty("shareTitle", item.get("title").getAsString());
        share.addProperty("shareCover", item.get("coverUrl").getAsString());
        share.addProperty("shareDesc", content.length() > 30 ? content.substring(0, 30) : content);
        data.add("shareVo", share);
        return envelope(OK, "请求成功", data);
    }

    private JsonObject zaoyiScore(JsonObject user) {
        String userId = user.get("id").getAsString();
        int total = totalScore(userId);
        int others = 0;
        int beaten = 0;
        int companyOthers = 0;
        int companyBeaten = 0;
        for (JsonObject other : usersByToken.values()) {
            String otherId = other.get("id").getAsString();
            if (otherId.equals(userId)) {
                continue;
            }
            boolean lower = totalScore(otherId) < total;
            others++;
            beaten += lower ? 1 : 0;
            if (other.get("company").getAsString().equals(user.get("company").getAsString())) {
                companyOthers++;
                companyBeaten += lower ? 1 : 0;
            }
        }
        List<JsonObject> months = monthScores.getOrDefault(userId, Collections.emptyList());
        JsonArray list = new JsonArray();
        for (JsonObject month : months) {
            list.add(month.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("beatAllPercent", percent(beaten, others));
        data.addProperty("beatCompanyPercent", percent(companyBeaten, companyOthers));
        data.add("list", list);
        data.addProperty("monthZaoyiScore", months.isEmpty() ? 0 : months.get(months.size() - 1).get("zaoyiScore").getAsInt());
        data.addProperty("zaoyiScoreTotal", total);
        return envelope(OK, "请求成功", data);
    }

    private int totalScore(String userId) {
        int total = 0;
        for (JsonObject month : monthScores.getOrDefault(userId, Collections.emptyList())) {
            total += month.get("zaoyiScore").getAsInt();
        }
        return total;
    }

    private static String percent(int part, int whole) {
        return (whole == 0 ? 0 : Math.round(part * 100f / whole)) + "%";
    }

    /**
     * Once a day per user: the sign points go to the current month (the last one of the list).
     */
    private JsonObject scoreSign(String userId) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        JsonObject data = new JsonObject();
        if (today.equals(signDates.get(userId))) {
            data.addProperty("message", "今日已签到");
            data.addProperty("status", 0);
            return envelope(OK, "请求成功", data);
        }
        signDates.put(userId, today);
        List<JsonObject> months = monthScores.computeIfAbsent(userId, id -> new ArrayList<>());
        if (months.isEmpty()) {
            JsonObject month = new JsonObject();
            month.addProperty("month", today.substring(0, 7));
            month.addProperty("zaoyiScore", 0);
            months.add(month);
        }
        JsonObject current = months.get(months.size() - 1);
        current.addProperty("zaoyiScore", current.get("zaoyiScore").getAsInt() + signPoints);
        data.addProperty("message", "签到成功，早易分+" + signPoints);
        data.addProperty("status", 1);
        return envelope(OK, "请求成功", data);
    }

    /**
     * Credentials for this server's OSS part, valid for an hour.
     */
    private JsonObject stsToken() {
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        String secret = UUID.randomUUID().toString().replace("-", "");
        String securityToken = UUID.randomUUID().toString() + UUID.randomUUID();
        long expires = System.currentTimeMillis() + 3600 * 1000L;
        credentials.put(keyId, new String[]{secret, securityToken, String.valueOf(expires)});
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject data = new JsonObject();
        data.addProperty("accessKeyId", keyId);
        data.addProperty("accessKeySecret", secret);
        data.addProperty("securityToken", securityToken);
        data.addProperty("expiration", iso.format(new Date(expires)));
        return envelope(OK, "请求成功", data);
    }

    private Order newOrder(String userId, String channel) {
        Order order = new Order();
        order.id = ++lastOrderId;
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", order.id);
        order.userId = userId;
        order.channel = channel;
        orders.put(order.orderNo, order);
        return order;
    }

    /**
     * orderInfo in the form of an Alipay app-pay request; biz_content's out_trade_no is the order
     * number.
     */
    private JsonObject alipayOrder(Order order) {
        JsonObject product = vip.getAsJsonObject("yearVip");
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", order.orderNo);
        biz.addProperty("total_amount", product.get("price").getAsString());
        biz.addProperty("subject", product.get("subject").getAsString());
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        // The string has no sign_type or sign field, which a real Alipay app-pay order string
        // carries.
        String orderInfo = "app_id=" + encode(vip.getAsJsonObject("alipay").get("appId").getAsString())
                + "&biz_content=" + encode(gson.toJson(biz))
                + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&timestamp=" + encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()))
                + "&version=1.0";
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.id);
        data.addProperty("orderInfo", orderInfo);
        return envelope(OK, "请求成功", data);
    }

    /**
     * The fields of a WeChat pay request, signed the WeChat way (MD5 of the sorted fields and the
     * merchant key).
     */
    private JsonObject wechatOrder(Order order) {
        JsonObject wechat = vip.getAsJsonObject("wechat");
        String appId = wechat.get("appId").getAsString();
        String partnerId = wechat.get("partnerId").getAsString();
        String prepayId = "wx" + order.orderNo;
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String packageValue = "Sign=WXPay";
        String signed = "appid=" + appId + "&noncestr=" + nonceStr + "&package=" + packageValue
                + "&partnerid=" + partnerId + "&prepayid=" + prepayId + "&timestamp=" + timeStamp
                + "&key=" + wechat.get("apiKey").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("appId", appId);
        data.addProperty("partnerId", partnerId);
        data.addProperty("prepayId", prepayId);
        data.addProperty("nonceStr", nonceStr);
        data.addProperty("timesTamp", timeStamp);
        data.addProperty("packageValue", packageValue);
        data.addProperty("sign", md5(signed.getBytes(StandardCharsets.UTF_8)));
        data.addProperty("orderNo", order.orderNo);
        return envelope(OK, "请求成功", data);
    }

    /**
     * Paid once a test marked the trade number paid; until then the result is not yet known
     * (1012, which the app retries).
     */
    private JsonObject payResultByTradeNo(String tradeNo) {
        if (tradeNo == null || tradeNo.isEmpty()) {
            return envelope(BAD_PARAMS, "参数错误: tradeNo", null);
        }
        if (!paid.contains(tradeNo)) {
            return envelope(PAY_RESULT_UNKNOWN, "暂未获取到支付结果", null);
        }
        return envelope(OK, "请求成功", payResult(null, true));
    }

    private JsonObject payResultByOrderNo(String userId, String orderNo) {
        Order order = orderNo == null ? null : orders.get(orderNo);
        if (order == null || !order.userId.equals(userId)) {
            return envelope(NOT_FOUND, "订单不存在", null);
        }
        if (!paid.contains(orderNo)) {
            return envelope(PAY_RESULT_UNKNOWN, "暂未获取到支付结果", null);
        }
        return envelope(OK, "请求成功", payResult(order.id, true));
    }

    private JsonObject latestPayStatus(String userId) {
        Order latest = null;
        for (Order order : orders.values()) {
            if (order.userId.equals(userId)) {
                latest = order;
            }
        }
        if (latest == null) {
            return envelope(NOT_FOUND, "没有订单", null);
        }
        return envelope(OK, "请求成功", payResult(latest.id, paid.contains(latest.orderNo)));
    }

    private JsonObject payResult(Long orderId, boolean isPaid) {
        JsonObject data = new JsonObject();
        data.addProperty("message", isPaid ? "支付成功，" + vip.getAsJsonObject("yearVip").get("subject").getAsString() + "已开通" : "未支付");
        data.addProperty("orderId", orderId);
        data.addProperty("status", isPaid ? 1 : 0);
        return data;
    }

    private JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("success", code == OK);
        answer.add("data", data);
        return answer;
    }

    // ---- OSS (path-style /<bucket>/<key>) ----

    private void handleOss(HttpExchange exchange, String path) throws IOException {
        String requestId;
        synchronized (this) {
            requestId = String.format(Locale.ROOT, "%024X", ++lastRequestId);
        }
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        int slash = path.indexOf('/', 1);
        String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        String method = exchange.getRequestMethod();
        if (!bucket.equals(config.get("ossBucketName").getAsString())) {
            sendOssError(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.", requestId);
            return;
        }
        // A bare bucket path gets 400 here for any method, where OSS treats it as a bucket
        // operation, such as listing objects on GET.
        if (key.isEmpty()) {
            sendOssError(exchange, 400, "InvalidObjectName", "The object name is empty.", requestId);
            return;
        }
        if (method.equals("PUT")) {
            String refused = checkCredentials(exchange);
            if (refused != null) {
                sendOssError(exchange, 403, refused, "The credentials are not valid for this server.", requestId);
                return;
            }
            byte[] bytes = readAll(exchange.getRequestBody());
            synchronized (this) {
                objects.put(bucket + "/" + key, bytes);
                objectTypes.put(bucket + "/" + key, exchange.getRequestHeaders().getFirst("Content-Type"));
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            send(exchange, 200, null, null);
        } else if (method.equals("GET")) {
            // GET needs no Authorization here; OSS demands a signed request unless the bucket or
            // object allows public reads.
            byte[] bytes;
            String type;
            synchronized (this) {
                bytes = objects.get(bucket + "/" + key);
                type = objectTypes.get(bucket + "/" + key);
            }
            if (bytes == null) {
                sendOssError(exchange, 404, "NoSuchKey", "The specified key does not exist.", requestId);
                return;
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            send(exchange, 200, type != null ? type : "application/octet-stream", bytes);
        } else {
            // HEAD and DELETE also end here with 405, though OSS serves both on objects.
            sendOssError(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.", requestId);
        }
    }

    /**
     * null when the request carries an access key id issued by the STS endpoint with its security
     * token, before it expires; else the OSS error code.
     */
    private synchronized String checkCredentials(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("OSS ") || authorization.indexOf(':') < 0) {
            return "AccessDenied";
        }
        // Only the key id, token and expiry are checked; the signature after the colon is not
        // compared, while OSS answers SignatureDoesNotMatch when it differs.
        String[] issued = credentials.get(authorization.substring(4, authorization.indexOf(':')));
        if (issued == null) {
            return "InvalidAccessKeyId";
        }
        if (!issued[1].equals(exchange.getRequestHeaders().getFirst("x-oss-security-token"))
                || Long.parseLong(issued[2]) < System.currentTimeMillis()) {
            return "InvalidSecurityToken";
        }
        return null;
    }

    private void sendOssError(HttpExchange exchange, int status, String code, String message, String requestId) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parsePairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return pairs;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            pairs.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return pairs;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static JsonElement readJson(File dataDir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Upper-case hex, as the app's Md5Util gives it.
     */
    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zip(String entryName, byte[] content, long time) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry(entryName);
            entry.setTime(time);
            zip.putNextEntry(entry);
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /**
     * Compares dotted versions number by number ("3.20.10" > "3.20.9"); letters are ignored.
     */
    static int compareVersions(String a, String b) {
        String[] left = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] right = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length && !left[i].isEmpty() ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length && !right[i].isEmpty() ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }
}
