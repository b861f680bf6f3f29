package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the push library's servers on 127.0.0.1: the push receiver server (JSON tasks by
 * TASK_CODE, see app.push.PermissionChecker), the log server (form field "log" to putAppLog.ctl)
 * and the campaign (umpc) server (/umpc/updateSession, /umpc/updatePurchase).
 * It keeps the registered devices by PSID and records every ack, log and report; a task
 * without an app id (an unlicensed app) is refused.
 */
public class PushServerStandIn {
	/** A registered device. */
	public static class Device {
		public String appId, deviceId, pnsid, psid, cuid = "", cname = "", badge = "", alive = "";
		public final Set<String> groups = new HashSet<>();
	}

	public final Map<String, Device> devices = new ConcurrentHashMap<>();
	public final List<JSONObject> acks = Collections.synchronizedList(new ArrayList<>());
	public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
	public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
	/** The MQTT broker handed to UPNS devices, e.g. tcp://127.0.0.1:1883. */
	public volatile String brokerUrl = "";
	private final HttpServer server;

	public PushServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = read(exchange.getRequestBody());
		JSONObject reply;
		try {
			if (path.endsWith("/putAppLog.ctl")) {
				for (String pair : body.split("&")) {
					if (pair.startsWith("log=")) {
						logs.add(URLDecoder.decode(pair.substring(4), "UTF-8"));
					}
				}
				reply = result("200");
			} else if (path.startsWith("/umpc/")) {
				reports.add(new JSONObject(body).put("PATH", path.substring(6)));
				reply = result("200");
			} else {
				reply = task(new JSONObject(body));
			}
		} catch (Exception e) {
			reply = new JSONObject();
			try {
				reply.put("RESULT_CODE", "500").put("RESULT_MSG", String.valueOf(e));
			} catch (Exception ignored) {
			}
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.getResponseHeaders().set("Connection", "close"); // one exchange a connection: no keep-alive reuse races
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private JSONObject task(JSONObject request) throws Exception {
		if (request.optString("APP_ID").isEmpty()) {
			return result("403").put("RESULT_MSG", "no app id: the push service is not licensed");
		}
		int code = request.getInt("TASK_CODE");
		String psid = request.optString("PSID");
		boolean gcm = "GCM".equals(request.optString("PNSID"));
		Device device = devices.get(psid);
		switch (code) {
			case 1: case 2: case 13:
				if (psid.isEmpty()) {
					if (gcm) {
						return result("400").put("RESULT_MSG", "no FCM token");
					}
					psid = "U" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				}
				Device old = devices.remove(code == 2 ? request.optString("OLD_PSID") : psid);
				device = new Device();
				device.appId = request.optString("APP_ID");
				device.deviceId = request.optString("DEVICE_ID");
				device.pnsid = request.optString("PNSID");
				device.psid = psid;
				if (old != null) {
					device.cuid = old.cuid;
					device.cname = old.cname;
					device.groups.addAll(old.groups);
				}
				if (code == 13) {
					device.cuid = request.optString("CUID");
					device.cname = request.optString("CNAME");
				}
				devices.put(psid, device);
				return upns(result("200").put("PSID", psid), gcm);
			case 9: case 16:
				return upns(result("200"), false);
			case 6: case 7:
				acks.add(request);
				return result("200");
			default:
				break;
		}
		if (device == null) {
			return result("404").put("RESULT_MSG", "unknown PSID " + psid);
		}
		switch (code) {
			case 3: devices.remove(psid); break;
			case 4: device.cuid = request.optString("CUID"); device.cname = request.optString("CNAME"); break;
			case 5: device.cuid = ""; device.cname = ""; break;
			case 10: device.groups.add(request.optString("GROUP_KEY")); break;
			case 11: device.groups.remove(request.optString("GROUP_KEY")); break;
			case 14: device.badge = request.optString("BADGENO"); break;
			case 15: device.alive = String.valueOf(System.currentTimeMillis()); break;
			default: break; // 0 check, 8 message: the device is known; nothing more to record
		}
		return result("200").put("PSID", psid);
	}

	private JSONObject upns(JSONObject reply, boolean gcm) throws Exception {
		if (!gcm && !brokerUrl.isEmpty()) {
			reply.put("UPNS_SERVER_URL", brokerUrl).put("TCP_PORT", brokerUrl.substring(brokerUrl.lastIndexOf(':') + 1));
		}
		return reply.put("SERVER_VERSION", "4.1");
	}

	private static JSONObject result(String code) throws Exception {
		return new JSONObject().put("RESULT_CODE", code);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Runs on the port of the asset config (18080) or the one given. */
	public static void main(String[] args) throws IOException {
		PushServerStandIn server = new PushServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("push server stand-in on " + server.url());
	}
}
