// Stands in for the shop's web and API server (Global.DOMAIN_URL, IMAGE_URL, PLAYER_URL), which
// can't be had: the /app/* endpoints RetrofitApi calls, the splash images, a start page and the
// video player's control page. It runs on 127.0.0.1 and keeps what devices send it.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ShopServer implements AutoCloseable {
    /** One request as the server saw it: method, path and its query/form parameters. */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> params;
        Request(String method, String path, Map<String, String> params) { this.method = method; this.path = path; this.params = params; }
        @Override public String toString() { return method + " " + path + " " + params; }
    }

    public volatile String appVersion = "2.6.4";
    public volatile String appMinVersion = "1.0.0";
    /** image paths /app/app-info lists (relative to IMAGE_URL) */
    public final List<String> splashImages = Collections.synchronizedList(new ArrayList<>(List.of("/splash/splash_1.png")));
    /** devices registered by /app/initdevice-cn and push agreements by /app/agree-push-cn, by token */
    public final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> pushAgreements = Collections.synchronizedMap(new LinkedHashMap<>());
    /** when not 0, every /app/ call answers with this HTTP status (a server in trouble) */
    public volatile int failStatus = 0;
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    public ShopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:<port> */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    /** The setting that points the app (com.obtevia.mcapp.common.Global) at this server. */
    public ShopServer useForApp() {
        com.obtevia.mcapp.common.Global g = com.obtevia.mcapp.common.Global.INSTANCE;
        g.setDOMAIN_ADDRESS("127.0.0.1");
        g.setDOMAIN_URL(url());
        g.setIMAGE_URL(url());
        g.setIONEPASS_URL(url() + "/iopIf");
        g.setPLAYER_URL(url() + "/moassets/netplay/netplayer.html");
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        requests.add(new Request(ex.getRequestMethod(), path, params));
        if (failStatus != 0 && path.startsWith("/app/")) {
            send(ex, failStatus, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (path) {
            case "/app/version":
                json(ex, "{\"resultData\":{\"status\":200,\"appVersion\":\"" + appVersion + "\",\"appMinVersion\":\"" + appMinVersion + "\"}}");
                break;
            case "/app/app-info": {
                StringBuilder sb = new StringBuilder();
                synchronized (splashImages) {
                    for (String img : splashImages) {
                        sb.append(sb.length() == 0 ? "" : ",").append("{\"status\":200,\"imgPath\":\"").append(img).append("\"}");
                    }
                }
                json(ex, "{\"resultData\":[" + sb + "]}");
                break;
            }
            case "/app/agree-push-cn": {
                String token = params.get("deviceToken"), yn = params.get("eventPushYn");
                if (token == null || token.isEmpty() || !("1".equals(yn) || "0".equals(yn))) {
                    json(ex, "{\"resultData\":{\"status\":400}}");
                } else {
                    pushAgreements.put(token, yn);
                    json(ex, "{\"resultData\":{\"status\":200}}");
                }
                break;
            }
            case "/app/initdevice-cn": {
                String token = params.get("deviceToken");
                if (token == null || token.isEmpty()) {
                    json(ex, "{\"resultData\":{\"status\":400}}");
                } else {
                    devices.put(token, params);
                    pushAgreements.put(token, params.get("eventPushYn"));
                    json(ex, "{\"resultData\":{\"status\":200}}");
                }
                break;
            }
            case "/app/agree-push": { // the old settings screen (Api/AccountApi): pushYn Y or N
                String token = params.get("deviceToken"), yn = params.get("pushYn");
                boolean ok = token != null && !token.isEmpty() && ("Y".equals(yn) || "N".equals(yn));
                if (ok) pushAgreements.put(token, yn);
                json(ex, "{\"status\":" + (ok ? 200 : 400) + "}");
                break;
            }
            case "/app/logout":
                json(ex, "{\"logoutYn\":1}");
                break;
            case "/moassets/netplay/netplayer.html":
                send(ex, 200, "text/html; charset=utf-8", page("player",
                        "<div id=\"control\"></div><script>function setPlayer(){}function setupVideo(){}function setParam(){}"
                        + "function setSeek(){}function setDevice(){}function setMode(){}function hideControl(){}"
                        + "function setBright(){}function setVol(){}</script>"));
                break;
            case "/":
                send(ex, 200, "text/html; charset=utf-8", page("shop",
                        "<h1>Shop</h1><a href=\"netplay://playVideo?q={}\">live</a>"
                        + "<script>function isAppEventPushYn(v){}function appDeviceInfoResult(v){}"
                        + "function appGetDeviceTokenResult(v){}function openAppClosePopup(){}</script>"));
                break;
            default:
                if (path.startsWith("/splash/") && splashImages.contains(path)) {
                    send(ex, 200, "image/png", png(8, 8, 0x3366cc));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // one exchange a connection: no keep-alive reuse races
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** A plain one-colour PNG (RGB, 8 bit). */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[4096];
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    @Override public void close() { server.stop(0); }
}
