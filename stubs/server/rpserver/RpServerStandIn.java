package rpserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.AuthPubKey;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.AuthResp;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.RegResp;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorSignAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.ChannelBinding;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.FinalChallengeParams;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Policy;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.ServerData;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.TrustedFacets;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.EndPoints;

/**
 * Stands in for the FIDO UAF RP server of the IOnePass library (not in the tree) on 127.0.0.1.
 * UAF requests (EndPoints.REQUEST_PATH): Reg (needs the issue code given out by IssueCode), Auth
 * (needs the tid given out by FindTid) and Dereg (drops the user's keys), each with a fresh
 * challenge, serverData (HMAC of user and challenge) and the policy for AAID 0071#0001. UAF
 * responses (EndPoints.RESPONSE_PATH) are checked with the library's own server-side processors:
 * challenge and serverData, final challenge, attestation chain against the metadata root, the
 * assertion signature against the key registered for that user, and the sign counter.
 * Also: the OTP result of the last verified authentication, the FIDO web API (UserStatus,
 * FindTid, IssueCode, ForceDereg), the push-auth request and the push-token registration.
 */
public class RpServerStandIn {
	public static final String AAID = "0071#0001";
	/** The metadata statement of 0071#0001 as the RP knows it; the root is its attestation certificate. */
	static final String METADATA = "{\"aaid\":\"" + AAID + "\",\"authenticatorVersion\":1,\"assertionScheme\":\"UAFV1TLV\","
			+ "\"authenticationAlgorithm\":4,\"publicKeyAlgAndEncoding\":258,\"attestationTypes\":[15879],"
			+ "\"attestationRootCertificates\":[\"%s\"]}";
	static final String POLICY = "{\"accepted\":[[{\"aaid\":[\"" + AAID + "\"]}]]}";

	/** A key registered for a user. */
	public static class Registration {
		public String aaid, keyID, publicKey;
		public short format, alg;
		public int signCounter;
	}

	private static class Pending {
		String op, user;
	}

	public final Map<String, List<Registration>> registrations = new ConcurrentHashMap<>();
	public final Map<String, String> issueCodes = new ConcurrentHashMap<>();
	public final Map<String, String> tids = new ConcurrentHashMap<>();
	public final Map<String, String> fcmTokens = new ConcurrentHashMap<>();
	/** The app's facet id: sent as appID and the only trusted facet (set it before a Reg/Auth). */
	public volatile String facetId = "";
	private final Map<String, Pending> pending = new ConcurrentHashMap<>();
	private final Map<String, Boolean> otp = new ConcurrentHashMap<>();
	private final String hmacKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, MetadataStatement> metadata = new HashMap<>();
	private final HttpServer server;

	public RpServerStandIn(int port) throws IOException {
		byte[] root = Files.readAllBytes(Paths.get("src/main/assets/attest.cer"));
		metadata.put(AAID, MetadataStatement.fromJSON(String.format(METADATA, Base64.getEncoder().encodeToString(root))));
		hmacKey = randomB64(32);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The server setting the app uses, e.g. http://127.0.0.1:port/iopIf. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/iopIf";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new RpServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18081).url());
	}

	private String randomB64(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return Base64URLHelper.encodeToString(b);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/iopIf", "");
		String body = read(ex.getRequestBody());
		String answer;
		try {
			if (path.equals(EndPoints.REQUEST_PATH)) {
				answer = uafRequest(new JSONObject(body));
			} else if (path.equals(EndPoints.RESPONSE_PATH)) {
				answer = uafResponse(new JSONObject(body));
			} else if (path.equals(EndPoints.RESPONSE_PATH + EndPoints.OTP_PATH)) {
				String user = new String(Base64URLHelper.decode(query(ex, "userName")), StandardCharsets.UTF_8);
				answer = status(otp.remove(user) != null ? 1200 : 1401).toString();
			} else if (path.equals("/fcm/register/FIDO")) {
				fcmTokens.put(b64url(query(ex, "userName")), b64url(query(ex, "fcmTokenId")));
				answer = code("0000").toString();
			} else if (path.equals("/extapi/fido/v1/push_notification")) {
				JSONObject push = new JSONObject(body);
				tids.put(push.getString("userno"), push.getString("tid"));
				answer = code("0000").toString();
			} else if (path.startsWith("/rpserver/webapi/FIDO/")) {
				String user = new String(Base64.getDecoder().decode(new JSONObject(body).getString("userName")), StandardCharsets.UTF_8);
				answer = webApi(path.substring("/rpserver/webapi/FIDO/".length()), user).toString();
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
		} catch (Exception e) {
			answer = "{\"statusCode\":1400}";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.getResponseHeaders().set("Connection", "close"); // one exchange a connection: no keep-alive reuse races
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private JSONObject webApi(String call, String user) throws Exception {
		List<Registration> regs = registrations.get(user);
		switch (call) {
			case "FindTid":
				if (regs == null) return code("1001");
				String tid = tids.get(user);
				if (tid == null) tids.put(user, tid = randomB64(16));
				return code("0000").put("title", "").put("msg", "").put("externalIdentifier", tid)
						.put("authReqContents", new JSONObject().put("userId", user));
			case "IssueCode":
				String issued = String.format("%06d", random.nextInt(1000000));
				issueCodes.put(user, issued);
				return code("0000").put("issueCode", b64(issued))
						.put("issueCodeExpired", b64(String.valueOf(System.currentTimeMillis() + 600000)));
			case "UserStatus":
				JSONObject data = new JSONObject().put("status", regs == null ? "0" : "1");
				if (issueCodes.containsKey(user)) data.put("issueCode", b64(issueCodes.get(user)));
				return code("0000").put("data", data);
			case "ForceDereg":
				return code(registrations.remove(user) == null ? "1001" : "0000");
			default:
				return code("9999");
		}
	}

	private String uafRequest(JSONObject req) throws Exception {
		String op = req.getString("op");
		JSONObject ctx = new JSONObject(req.getString("context"));
		String user = ctx.optString("username");
		List<Registration> regs = registrations.get(user);
		JSONObject header = new JSONObject().put("upv", new JSONObject().put("major", 1).put("minor", 0)).put("op", op)
				.put("appID", facetId);
		JSONObject message = new JSONObject().put("header", header);
		if (op.equals("Dereg")) {
			if (regs == null) return status(1001).toString();
			JSONArray auths = new JSONArray();
			for (Registration r : registrations.remove(user)) {
				auths.put(new JSONObject().put("aaid", r.aaid).put("keyID", r.keyID));
			}
			message.put("authenticators", auths);
		} else {
			JSONObject criteria = new JSONObject().put("aaid", new JSONArray().put(AAID));
			if (op.equals("Reg")) {
				String issued = issueCodes.get(user);
				if (issued == null || !issued.equals(ctx.optString("issueCode"))) return status(1401).toString();
				message.put("username", user);
			} else if (op.equals("Auth")) {
				if (regs == null) return status(1404).toString();
				String tid = tids.get(user);
				if (tid == null || !tid.equals(ctx.optString("tid"))) return status(1401).toString();
				JSONArray keyIDs = new JSONArray();
				for (Registration r : regs) keyIDs.put(r.keyID);
				criteria.put("keyIDs", keyIDs);
			} else {
				return status(1400).toString();
			}
			String challenge = randomB64(32);
			Pending p = new Pending();
			p.op = op;
			p.user = user;
			pending.put(challenge, p);
			header.put("serverData", new ServerData(user, challenge).generateHMAC(hmacKey));
			message.put("challenge", challenge).put("policy",
					new JSONObject().put("accepted", new JSONArray().put(new JSONArray().put(criteria))));
		}
		return status(1200).put("op", op).put("lifetimeMillis", 60000)
				.put("uafRequest", new JSONArray().put(message).toString()).toString();
	}

	/** What the server expects in the final challenge parameters of a response to its request. */
	private FinalChallengeParams expected(String challenge, String serverData) {
		FinalChallengeParams fcp = new FinalChallengeParams();
		fcp.setAppID(facetId);
		fcp.setChallenge(challenge);
		fcp.setTrustedFacets(TrustedFacets.fromJSON("{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},\"ids\":[\"" + facetId + "\"]}]}"));
		ChannelBinding cb = new ChannelBinding();
		cb.setTLSServerCertificate(Base64URLHelper.decode(serverData));
		fcp.setChannelBinding(cb);
		return fcp;
	}

	private String uafResponse(JSONObject res) throws Exception {
		String uafResponse = res.getString("uafResponse");
		String op = new JSONArray(uafResponse).getJSONObject(0).getJSONObject("header").getString("op");
		try {
			if (op.equals("Reg")) {
				RegResp reg = new RegResp();
				reg.parseMessage(uafResponse);
				Pending p = pending.remove(reg.getChallenge());
				if (p == null || !p.op.equals(op) || reg.verifyServerData(p.user, hmacKey) != 0) return status(1491).toString();
				reg.setFCParams(expected(reg.getChallenge(), reg.getServerData()));
				reg.setServerPolicy(new Gson().fromJson(POLICY, Policy.class));
				reg.setMetadataStatements(metadata);
				AuthenticatorRegistrationAssertion[] ok = reg.verify();
				if (ok == null) return status(1496).toString();
				List<Registration> regs = registrations.computeIfAbsent(p.user, u -> Collections.synchronizedList(new ArrayList<>()));
				for (AuthenticatorRegistrationAssertion a : ok) {
					Registration r = new Registration();
					r.aaid = a.getAAID();
					r.keyID = a.getKeyID();
					r.publicKey = a.getPublicKey();
					r.format = a.getPublicKeyAlgAndEncoding();
					r.alg = a.getSignatureAlgAndEncoding();
					r.signCounter = a.getSignCounter();
					regs.add(r);
				}
				issueCodes.remove(p.user);
			} else if (op.equals("Auth")) {
				AuthResp auth = new AuthResp();
				auth.parseMessage(uafResponse);
				Pending p = pending.remove(auth.getChallenge());
				if (p == null || !p.op.equals(op) || auth.verifyServerData(p.user, hmacKey) != 0) return status(1491).toString();
				Map<String, AuthPubKey> keys = new HashMap<>();
				Map<String, Registration> byKey = new HashMap<>();
				for (Registration r : registrations.getOrDefault(p.user, Collections.emptyList())) {
					AuthPubKey k = new AuthPubKey();
					k.setKeyId(r.keyID);
					k.setPublicKey(r.publicKey);
					k.setPublicKeyFormat(r.format);
					k.setSignAlgorithm(r.alg);
					keys.put(r.keyID, k);
					byKey.put(r.keyID, r);
				}
				for (String keyID : auth.getKeyID()) {
					if (!keys.containsKey(keyID)) return status(1481).toString();
				}
				auth.setFCParams(expected(auth.getChallenge(), auth.getServerData()));
				auth.setPublicKey(keys);
				auth.setMetadataStatements(metadata);
				AuthenticatorSignAssertion[] ok = auth.verify();
				if (ok == null) return status(1496).toString();
				for (AuthenticatorSignAssertion a : ok) {
					Registration r = byKey.get(a.getKeyID());
					// a counter that does not grow means a cloned authenticator
					if (a.getSignCounter() != 0 && a.getSignCounter() <= r.signCounter) return status(1496).toString();
					r.signCounter = a.getSignCounter();
				}
				tids.remove(p.user);
				otp.put(p.user, true);
			} else {
				return status(1400).toString();
			}
		} catch (RuntimeException e) {
			return status(1498).put("description", String.valueOf(e)).toString();
		}
		return status(1200).put("description", "OK").toString();
	}

	private static JSONObject status(int code) throws org.json.JSONException {
		return new JSONObject().put("statusCode", code);
	}

	private static JSONObject code(String code) throws org.json.JSONException {
		return new JSONObject().put("returnCode", code);
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String b64url(String s) {
		return s == null ? null : new String(Base64URLHelper.decode(s), StandardCharsets.UTF_8);
	}

	private static String query(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getRawQuery();
		if (q == null) return null;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0 && kv.substring(0, i).equals(name)) return kv.substring(i + 1);
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toString("UTF-8");
	}
}
