// Stand-in for the app's server, which can't be had here: every endpoint of AppApi over HTTP on a port
// of this machine, with users, SMS codes (printed to the console in place of an SMS), photos, merge
// jobs and orders kept in memory, and types, videos and VIP plans read from data.json beside it.
// The AI cartoon and face merge are not rebuilt: the cartoon answers the stored image and the merge
// the chosen video. Nothing here completes a WeChat payment, so every user stays unpaid.
// Start: mvn -B -q compile exec:java -Dexec.mainClass=appserver.AppServer (port 18080, the app's setting)
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import okhttp3.MultipartReader;
import okio.Okio;

public final class AppServer {
    static final Path HOME = Path.of("stubs", "appserver");
    static final long MERGE_MILLIS = 3000;

    public static final class User {
        public final int id;
        public final String mobile;
        public final long createTime = System.currentTimeMillis() / 1000;
        /** yyyy-MM-dd; empty for a user who never paid. */
        public String vipEndDate = "";
        final List<Map<String, Object>> photos = new ArrayList<>();

        User(int id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }

        boolean isVip() {
            return !vipEndDate.isEmpty() && !LocalDate.parse(vipEndDate).isBefore(LocalDate.now());
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Object[]> merges = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JSONObject data;
    private final HttpServer server;
    private final String base;

    public AppServer(int port) throws IOException {
        data = JSON.parseObject(Files.readString(HOME.resolve("data.json")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new AppServer(18080);
        System.out.println("app server on http://127.0.0.1:18080");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            byte[] bytes = files.containsKey(name) ? files.get(name) : Files.readAllBytes(HOME.resolve("files").resolve(Path.of(name).getFileName()));
            send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        Map<String, Object> params = params(exchange);
        String token = exchange.getRequestHeaders().getFirst("token");
        User user = tokens.get(String.valueOf(token != null ? token : params.get("token")));
        Object[] answer = switch (path) {
            case "/smsSend" -> smsSend(params);
            case "/mobilelogin" -> login(params);
            case "/typeList" -> ok(data.get("types"));
            case "/videoList" -> videoList(params);
            case "/payList" -> ok(data.get("plans"));
            default -> user == null ? fail(401, "请先登录") : switch (path) {
                case "/userInfo" -> ok(userInfo(user));
                case "/uploadToOss" -> upload(user, params);
                case "/photoList" -> ok(user.photos);
                case "/mergeVideo" -> mergeVideo(user, params);
                case "/mergeRes" -> mergeResult(params);
                case "/api/index/mergeCartoon" -> cartoon(user, params);
                case "/api/pay/submitWXOrder" -> order(params);
                default -> null;
            };
        };
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, (int) answer[0], "application/json", JSON.toJSONString(answer[1]).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object[] smsSend(Map<String, Object> params) {
        String mobile = String.valueOf(params.get("mobile"));
        if (!mobile.matches("1\\d{10}")) return fail(0, "手机号格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile + "|" + params.get("event"), code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("sent");
    }

    private Object[] login(Map<String, Object> params) {
        String mobile = String.valueOf(params.get("mobile"));
        String code = codes.get(mobile + "|mobilelogin");
        if (code == null || !code.equals(params.get("captcha"))) return fail(0, "验证码不正确");
        codes.remove(mobile + "|mobilelogin");
        User user = users.computeIfAbsent(mobile, m -> new User(users.size() + 1, m));
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        Map<String, Object> info = userInfo(user);
        info.put("nickname", info.get("username"));
        info.put("score", 0);
        info.put("token", token);
        info.put("user_id", user.id);
        info.put("createtime", user.createTime);
        info.put("expires_in", 2592000);
        info.put("expiretime", System.currentTimeMillis() / 1000 + 2592000);
        return ok(Map.of("userinfo", info), "登录成功");
    }

    private Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new HashMap<>();
        info.put("id", user.id);
        info.put("mobile", user.mobile);
        info.put("username", "用户" + user.mobile.substring(7));
        info.put("avatar", base + "/files/avatar.png");
        info.put("vip_end_date", user.vipEndDate);
        info.put("overdue", !user.isVip());
        return info;
    }

    private Object[] videoList(Map<String, Object> params) {
        int page = Integer.parseInt(String.valueOf(params.getOrDefault("page", "1")));
        int limit = Integer.parseInt(String.valueOf(params.getOrDefault("limit", "10")));
        List<Object> videos = data.getJSONArray("videos").stream()
                .filter(v -> String.valueOf(((JSONObject) v).get("videoType_id")).equals(params.get("typeId")))
                .map(v -> withUrls((JSONObject) v)).collect(Collectors.toList());
        int from = Math.min((page - 1) * limit, videos.size());
        Map<String, Object> result = new HashMap<>();
        result.put("current_pag", page);
        result.put("last_page", Math.max(1, (videos.size() + limit - 1) / limit));
        result.put("per_page", String.valueOf(limit));
        result.put("total", videos.size());
        result.put("data", videos.subList(from, Math.min(from + limit, videos.size())));
        return ok(result);
    }

    private JSONObject withUrls(JSONObject video) {
        JSONObject copy = new JSONObject(new HashMap<>(video));
        for (String key : new String[]{"cover_file", "video_file", "head_image"}) copy.put(key, base + video.get(key));
        return copy;
    }

    private Object[] upload(User user, Map<String, Object> params) {
        String content = String.valueOf(params.get("content"));
        int comma = content.indexOf(',');
        if (!content.startsWith("data:") || comma < 0) return fail(0, "图片格式不正确");
        Map<String, Object> photo = new HashMap<>();
        photo.put("id", files.size() + 1);
        photo.put("user_id", user.id);
        photo.put("create_time", LocalDate.now().toString());
        photo.put("photo_img", store(Base64.getDecoder().decode(content.substring(comma + 1)), "jpg"));
        user.photos.add(photo);
        return ok(Map.of("photo_id", String.valueOf(photo.get("id")), "photo_img", photo.get("photo_img")));
    }

    private String store(byte[] bytes, String extension) {
        String name = UUID.randomUUID() + "." + extension;
        files.put(name, bytes);
        return base + "/files/" + name;
    }

    private Object[] mergeVideo(User user, Map<String, Object> params) {
        if (!user.isVip()) return fail(11, "开通会员后才能使用视频换脸");
        JSONObject video = findById(data.getJSONArray("videos"), params.get("videoId"));
        if (video == null || user.photos.stream().noneMatch(p -> String.valueOf(p.get("id")).equals(params.get("photoId")))) {
            return fail(0, "视频或照片不存在");
        }
        String id = UUID.randomUUID().toString();
        merges.put(id, new Object[]{System.currentTimeMillis() + MERGE_MILLIS, base + video.get("video_file")});
        return ok(Map.of("mergeVideoLogId", id));
    }

    private Object[] mergeResult(Map<String, Object> params) {
        Object[] merge = merges.get(String.valueOf(params.get("mergeVideoLogId")));
        if (merge == null) return fail(0, "合成失败");
        if (System.currentTimeMillis() < (long) merge[0]) return new Object[]{409, Map.of("code", 0, "msg", "合成中")};
        return ok(merge[1], "合成成功");
    }

    private Object[] cartoon(User user, Map<String, Object> params) {
        if (!user.isVip()) return fail(11, "开通会员后才能使用漫画转换");
        if (!(params.get("file") instanceof byte[])) return fail(0, "请上传图片");
        String url = store((byte[]) params.get("file"), "jpg");
        return ok(Map.of("old_url", url, "res_url", url, "user_id", user.id));
    }

    private Object[] order(Map<String, Object> params) {
        JSONObject plan = findById(data.getJSONArray("plans"), params.get("id"));
        if (plan == null) return fail(0, "套餐不存在");
        Map<String, Object> order = new HashMap<>();
        order.put("appid", data.getString("appid"));
        order.put("partnerid", data.getString("partnerid"));
        order.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("wxpayPackage", "Sign=WXPay");
        order.put("key", plan.getString("product_id"));
        order.put("sign", sign(order));
        order.put("pay_str", plan.getString("price"));
        order.put("unique_identifier", params.get("payType") + "-" + order.get("prepayid"));
        return ok(order);
    }

    private static String sign(Map<String, Object> order) {
        String text = order.keySet().stream().sorted().map(k -> k + "=" + order.get(k)).collect(Collectors.joining("&"));
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject findById(List<Object> list, Object id) {
        return list.stream().map(o -> (JSONObject) o).filter(o -> o.getString("id").equals(String.valueOf(id))).findFirst().orElse(null);
    }

    private static Object[] ok(Object data) {
        return ok(data, "ok");
    }

    private static Object[] ok(Object data, String msg) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", 1);
        body.put("msg", msg);
        body.put("data", data);
        return new Object[]{200, body};
    }

    private static Object[] fail(int code, String msg) {
        return new Object[]{200, Map.of("code", code, "msg", msg)};
    }

    /** Form fields as text; a multipart file part as its bytes. */
    private static Map<String, Object> params(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), type.substring(type.indexOf("boundary=") + 9))) {
                for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                    String disposition = part.headers().get("Content-Disposition");
                    String name = disposition.replaceAll(".*?; name=\"([^\"]*)\".*", "$1");
                    params.put(name, disposition.contains("filename=") ? part.body().readByteArray() : part.body().readUtf8());
                }
            }
            return params;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
