// Stand-in gateway (the app's API gateway can't be had): a local HTTP server speaking its protocol.
package standin.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A local stand-in for the app's servers, on one port:
 * <ul>
 * <li>the gateway: POST /{scope}/{name}/{version} with the form fields appkey, v, timestamp,
 * context and param (plain JSON); the answer is {"status":{code, subCode, message, description,
 * traceId},"result":...} with header x-appconfver naming the config versions. APIs are answered
 * by registered handlers from the stand-in's own data; an unknown API answers status 1404;</li>
 * <li>the config center: appconf/getAppConfig/1.0, from {@link #configs};</li>
 * <li>HTTP DNS: POST /resolve with the host as body, from {@link #dns};</li>
 * <li>uploads: POST /upload/v3/direct (multipart, part "file"), kept in {@link #files};</li>
 * <li>uploads in parts: POST /upload/v3/part/init, /upload/v3/chunk, /upload/v3/part/finish ({@link PartUploadStore});</li>
 * <li>block uploads: POST /image or /audio (multipart, part "file", field "param" naming the file's seq_id,
 * split_num and cur_idx); the blocks of a file are joined once all arrived and kept in {@link #files};</li>
 * <li>downloads: GET or HEAD /files/{key}, with byte ranges.</li>
 * </ul>
 * {@link #applySettings()} points the app's settings (thor.host, httpdns.host, upload.host,
 * api.base.url and their schemes) at this server.
 */
public final class GatewayServer {
    public static final String CONFIG_VERSION_HEADER = "x-appconfver";

    public final ConfigStore configs = new ConfigStore();
    public final DnsTable dns = new DnsTable();
    public final FileStore files = new FileStore();
    private final PartUploadStore partUploads = new PartUploadStore(files);
    public final PayStore pays = new PayStore();
    public final OrderStore orders = new OrderStore(pays);
    public final CartStore carts = new CartStore();
    public final AddressStore addresses = new AddressStore();
    public final CatalogStore catalog = new CatalogStore();
    public final CouponStore coupons = new CouponStore(catalog);
    public final CheckoutStore checkout = new CheckoutStore(carts, orders, addresses, coupons);
    public final DetailStore details = new DetailStore(catalog, carts, coupons);
    public final ArActivityStore arActivities = new ArActivityStore();
    public final UpdateStore updates = new UpdateStore(this);
    public final AdStore ads = new AdStore();
    public final AccountStore accounts = new AccountStore();
    public final FootprintStore footprints = new FootprintStore(catalog);
    public final CollectStore collects = new CollectStore(catalog);
    public final BackUserStore backUsers = new BackUserStore(catalog, accounts, orders);
    public final BuyerTipsStore buyerTips = new BuyerTipsStore(catalog);
    public final LiveStore lives = new LiveStore(catalog);
    public final CommentStore comments = new CommentStore();
    public final SpaceGroupStore spaceGroups = new SpaceGroupStore();
    public final CommunityStore community = new CommunityStore(accounts);
    public final VideoStore videos = new VideoStore(catalog);
    public final MaterialStore materials = new MaterialStore(files);
    public final ExhibitStore exhibits = new ExhibitStore();
    public final CheckInStore checkIns = new CheckInStore();
    public final ShopActivityStore shopActivities = new ShopActivityStore(accounts, catalog);
    public final FeedMarketStore markets = new FeedMarketStore(catalog, shopActivities);
    public final ShopFollowStore follows = new ShopFollowStore(catalog);
    private final Map<String, ApiHandler> handlers = new ConcurrentHashMap<>();
    /** The blocks received so far of each block upload, by seq_id. */
    private final Map<String, byte[][]> blocks = new ConcurrentHashMap<>();
    private HttpServer server;

    public GatewayServer() {
        register("appconf", "getAppConfig", "1.0", configs);
        orders.registerWith(this);
        pays.registerWith(this);
        carts.registerWith(this);
        addresses.registerWith(this);
        checkout.registerWith(this);
        catalog.registerWith(this);
        coupons.registerWith(this);
        details.registerWith(this);
        arActivities.registerWith(this);
        updates.registerWith(this);
        ads.registerWith(this);
        accounts.registerWith(this);
        footprints.registerWith(this);
        collects.registerWith(this);
        follows.registerWith(this);
        backUsers.registerWith(this);
        details.footprints = footprints;
        catalog.coupons = coupons;
        buyerTips.registerWith(this);
        lives.registerWith(this);
        comments.registerWith(this);
        spaceGroups.registerWith(this);
        new GatherStore(accounts, catalog, this).registerWith(this);
        community.registerWith(this);
        new ProfileStore(accounts, community).registerWith(this);
        videos.registerWith(this);
        materials.registerWith(this);
        exhibits.registerWith(this);
        new SegmentStore(files).registerWith(this);
        checkIns.registerWith(this);
        shopActivities.registerWith(this);
        markets.registerWith(this);
        new FeedStore(accounts, catalog, shopActivities).registerWith(this);
        new DanceStore(files).registerWith(this);
        new MineStore(accounts, orders, collects, follows, footprints, coupons, carts, community).registerWith(this);
        new SimilarShopStore(catalog, collects, orders).registerWith(this);
    }

    public void register(String scope, String name, String version, ApiHandler handler) {
        handlers.put(scope + "/" + name + "/" + version, handler);
    }

    /** Calls an API as the user (null: signed out) calls it through the gateway, for what another user does; answers its result. */
    public Object call(String uid, String scope, String name, String version, JSONObject param) throws ApiError {
        JSONObject context = new JSONObject();
        context.put("is_login", uid == null ? "0" : "1");
        context.put("uid", uid);
        Map<String, String> form = new HashMap<>();
        form.put("param", param.toJSONString());
        form.put("context", context.toJSONString());
        return handlers.get(scope + "/" + name + "/" + version).handle(new ApiCall(scope, name, version, form, Collections.emptyMap()));
    }

    public synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "standin-gateway");
                thread.setDaemon(true);
                return thread;
            }
        }));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public String hostAndPort() {
        return "127.0.0.1:" + port();
    }

    public String baseUrl() {
        return "http://" + hostAndPort();
    }

    /**
     * Points the app at this server through the settings its network code reads.
     */
    public void applySettings() {
        System.setProperty("thor.host", hostAndPort());
        System.setProperty("thor.scheme", "http");
        System.setProperty("httpdns.host", hostAndPort());
        System.setProperty("httpdns.scheme", "http");
        System.setProperty("upload.host", hostAndPort());
        System.setProperty("upload.scheme", "http");
        System.setProperty("api.base.url", baseUrl() + "/wd/");
        System.setProperty("cashier.url", baseUrl() + PayStore.CASHIER_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("/resolve".equals(path)) {
                String host = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json", dns.resolve(host).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/v3/direct")) {
                handleUpload(exchange);
            } else if (path.startsWith("/upload/v3/part/") || path.startsWith("/upload/v3/chunk")) {
                send(exchange, 200, "application/json;charset=utf-8", partUploads.answer(path,
                        exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()),
                        baseUrl()).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if ("/image".equals(path) || "/audio".equals(path)) {
                handleBlockUpload(exchange);
            } else if (path.startsWith(PayStore.CASHIER_PATH)) {
                JSONObject answer = pays.cashier(path, parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                System.out.println("standin-gateway: " + path + " -> " + (answer == null ? 404 : 200));
                send(exchange, answer == null ? 404 : 200, "application/json;charset=utf-8",
                        String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                handleDownload(exchange, path.substring("/files/".length()));
            } else {
                handleApi(exchange, path);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String path) throws IOException {
        String[] segments = path.startsWith("/") ? path.substring(1).split("/") : path.split("/");
        if (segments.length != 3 || !"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, java.util.List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            if (!entry.getValue().isEmpty()) {
                headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
            }
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        ApiCall call = new ApiCall(segments[0], segments[1], segments[2], form, Collections.unmodifiableMap(headers));
        JSONObject status = new JSONObject(true);
        Object result = null;
        try {
            if ("1".equals(headers.get("x-encrypt"))) {
                throw new ApiError(1400, "encrypted request not supported", "请求格式错误");
            }
            ApiHandler handler = handlers.get(call.key());
            if (handler == null) {
                throw new ApiError(1404, "api not found: " + call.key(), "服务暂不可用");
            }
            result = handler.handle(call);
            status.put("code", 0);
            status.put("subCode", 0);
            status.put("message", "success");
            status.put("description", "");
        } catch (ApiError e) {
            status.put("code", e.code);
            status.put("subCode", e.subCode);
            status.put("message", e.getMessage());
            status.put("description", e.description);
        }
        status.put("traceId", UUID.randomUUID().toString());
        System.out.println("standin-gateway: " + call.key() + " -> " + status.get("code"));
        JSONObject envelope = new JSONObject(true);
        envelope.put("status", status);
        envelope.put("result", result == null ? null : JSON.toJSON(result));
        exchange.getResponseHeaders().add(CONFIG_VERSION_HEADER, configs.versionsHeader());
        exchange.getResponseHeaders().add("x-encrypt", "0");
        send(exchange, 200, "application/json;charset=utf-8",
                JSON.toJSONString(envelope, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue)
                        .getBytes(StandardCharsets.UTF_8));
    }

    private void handleUpload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, MultipartPart> parts = MultipartPart.parse(contentType, body);
        MultipartPart file = parts.get("file");
        JSONObject status = new JSONObject(true);
        JSONObject result = null;
        if (file == null || file.data.length == 0) {
            status.put("code", 400);
            status.put("message", "no file");
        } else {
            FileStore.StoredFile stored = files.put(file.filename, file.contentType, file.data);
            status.put("code", 200);
            status.put("message", "OK");
            result = new JSONObject(true);
            result.put("key", stored.key);
            result.put("id", stored.key);
            result.put("state", 0);
            result.put("url", baseUrl() + "/files/" + stored.key);
            result.put("innerUrl", baseUrl() + "/files/" + stored.key);
        }
        JSONObject envelope = new JSONObject(true);
        envelope.put("status", status);
        envelope.put("result", result);
        send(exchange, 200, "application/json;charset=utf-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleBlockUpload(HttpExchange exchange) throws IOException {
        Map<String, MultipartPart> parts = MultipartPart.parse(exchange.getRequestHeaders().getFirst("Content-Type"),
                readAll(exchange.getRequestBody()));
        MultipartPart file = parts.get("file");
        MultipartPart paramPart = parts.get("param");
        JSONObject result = new JSONObject(true);
        if (file == null || file.data.length == 0 || paramPart == null) {
            result.put("ret_code", "1");
            result.put("ret_msg", "no file");
        } else {
            JSONObject param = JSON.parseObject(new String(paramPart.data, StandardCharsets.UTF_8));
            int count = Math.max(1, param.getIntValue("split_num"));
            byte[][] received = blocks.computeIfAbsent(param.getString("seq_id"), k -> new byte[count][]);
            received[Math.min(param.getIntValue("cur_idx"), count - 1)] = file.data;
            result.put("ret_code", "0");
            result.put("all_succuss", "1");
            if (Arrays.stream(received).allMatch(Objects::nonNull)) {
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                for (byte[] block : received) {
                    joined.write(block);
                }
                blocks.remove(param.getString("seq_id"));
                FileStore.StoredFile stored = files.put(file.filename, file.contentType, joined.toByteArray());
                result.put("all_succuss", "2");
                result.put("url", baseUrl() + "/files/" + stored.key);
                result.put("thumbUrl", baseUrl() + "/files/" + stored.key);
            }
        }
        JSONObject envelope = new JSONObject(true);
        envelope.put("result", result);
        send(exchange, 200, "application/json;charset=utf-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleDownload(HttpExchange exchange, String key) throws IOException {
        FileStore.StoredFile file = files.get(key);
        if (file == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Headers headers = exchange.getResponseHeaders();
        headers.add("Accept-Ranges", "bytes");
        String type = file.contentType != null ? file.contentType : "application/octet-stream";
        byte[] data = file.data;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            int start = bounds[0].isEmpty() ? 0 : Integer.parseInt(bounds[0].trim());
            int end = bounds.length < 2 || bounds[1].trim().isEmpty() ? data.length - 1
                    : Math.min(Integer.parseInt(bounds[1].trim()), data.length - 1);
            if (start > end || start >= data.length) {
                headers.add("Content-Range", "bytes */" + data.length);
                send(exchange, 416, type, new byte[0]);
                return;
            }
            headers.add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            data = java.util.Arrays.copyOfRange(data, start, end + 1);
            status = 206;
        }
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            headers.add("Content-Type", type);
            headers.add("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        send(exchange, status, type, data);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int split = pair.indexOf('=');
            String name = split >= 0 ? pair.substring(0, split) : pair;
            String value = split >= 0 ? pair.substring(split + 1) : "";
            try {
                form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                form.put(name, value);
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs the stand-in on the given port (default 8980) until the process ends.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8980;
        GatewayServer server = new GatewayServer();
        server.start(port);
        System.out.println("stand-in gateway on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
