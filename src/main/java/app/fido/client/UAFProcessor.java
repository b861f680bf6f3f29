package app.fido.client;

import android.app.Activity;
import android.content.Intent;

import app.fido.log.FidoLogger;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.Authenticator;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.DiscoveryData;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.GJson;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.UAFMessage;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.AuthReq;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.DeregReq;
import kr.co.solveza.ionepass.lib.core.fido.uaf.processor.RegReq;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticationRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.DeregisterAuthenticator;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.DeregistrationRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.OperationHeader;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.RegistrationRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.TrustedFacets;
import kr.co.solveza.ionepass.lib.fido.fidoclient.FidoClientActivity;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message.ASMResponse;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMList;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMManager;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMRequester;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMResponder;
import kr.co.solveza.ionepass.lib.network.NetworkRequest;

/**
 * The FIDO client's current UAF operation (one at a time): it reads the client intent, checks the
 * facet, matches the policy against the ASMs' authenticators, sends the ASM requests and routes the
 * ASM replies by request code to ASMResponder.
 */
public class UAFProcessor {
	/** Policy groups that match, one entry per accepted alternative. */
	public static AuthenticatorInfo[][] selected;
	/** base64url FinalChallengeParams: sent to the ASM and returned as fcParams. */
	public static String finalChallenge;
	public static RegistrationRequest regRequest;
	public static AuthenticationRequest authRequest;
	/** UAF message returned for a Dereg operation. */
	public static String responseMessage;

	static String intentType;
	static String protocolMessage;
	static String channelBindings;
	static OperationHeader header;

	public static void reset() {
		selected = null;
		finalChallenge = null;
		regRequest = null;
		authRequest = null;
		responseMessage = null;
		intentType = null;
		protocolMessage = null;
		channelBindings = null;
		header = null;
	}

	public static void processRequest(Activity act, Intent intent) throws UAFException {
		intentType = intent.getStringExtra("UAFIntentType");
		FidoLogger.logTagged(UAFProcessor.class, "processRequest " + intentType);
		if ("DISCOVER".equals(intentType)) {
			DiscoveryData data = new DiscoveryData();
			data.setAvailableAuthenticators(GJson.gson.fromJson(
					GJson.gson.toJson(ASMManager.getAuthenticatorInfos()), Authenticator[].class));
			finish(act, "DISCOVER_RESULT", 0, "discoveryData", data.toJSON());
			return;
		}
		if ("UAF_OPERATION_COMPLETION_STATUS".equals(intentType)) {
			ASMManager.clear();
			reset();
			act.setResult(Activity.RESULT_OK);
			act.finish();
			return;
		}
		String message = intent.getStringExtra("message");
		if (message == null || !("UAF_OPERATION".equals(intentType) || "CHECK_POLICY".equals(intentType))) {
			throw new UAFException(6);
		}
		channelBindings = intent.getStringExtra("channelBindings");
		protocolMessage = UAFMessage.fromJSON(message).getUafProtocolMessage();
		DeregistrationRequest any = new DeregistrationRequest();
		any.fromJSON(protocolMessage);
		header = any.getHeader();
		// Auth keys come from the ASMs' registrations: ask for them first, go on when all replied.
		if ("Auth".equals(String.valueOf(header.op))) {
			ASMRequester.sendGetRegistrationsToASM(act);
			if (!ASMManager.isGetAppRegistration()) {
				return;
			}
		}
		proceed(act);
	}

	/** Resolves the appID; an https appID first fetches its trusted facets list. */
	static void proceed(Activity act) throws UAFException {
		String facetId;
		String appId;
		try {
			facetId = FacetIdResolver.getFacetId(act);
			appId = FacetIdResolver.resolveAppId(act, header.appID);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new UAFException(7);
		}
		if (appId.startsWith("https")) {
			NetworkRequest.responseFacets(appId, new AuthResponseListener(act, appId, null, null, null));
			return;
		}
		store(act, appId, null, null, facetId, null, null);
	}

	/**
	 * Goes on with the operation once the facet is known (trustedFacets is the downloaded list, or
	 * null when the appID is the facet itself).
	 */
	public static void store(final Activity act, final String appId, String userName, String tid, String facetId,
			String trustedFacets, String authToken) throws UAFException {
		final String op = String.valueOf(header.op);
		FidoLogger.logTagged(UAFProcessor.class, "store " + op + " appID " + appId + " facet " + facetId);
		if ("Reg".equals(op)) {
			RegReq req = new RegReq();
			req.parseMessage(protocolMessage);
			req.setAuthenticatorInfos(ASMManager.getAuthenticatorInfos());
			req.setTrustedFacets(trustedFacets);
			selected = req.process(facetId, channelBindings);
			finalChallenge = req.getFinalChallengeParams();
			regRequest = req.getRegisterRequest();
		} else if ("Auth".equals(op)) {
			AuthReq req = new AuthReq();
			req.parseMessage(protocolMessage);
			req.setAuthenticatorInfos(ASMManager.getAuthenticatorInfos(appId));
			req.setTrustedFacets(trustedFacets);
			selected = req.process(facetId, channelBindings);
			finalChallenge = req.getFinalChallengeParams();
			authRequest = req.getAuthReq();
		} else if ("Dereg".equals(op)) {
			if (trustedFacets != null && !TrustedFacets.fromJSON(trustedFacets).verifyFacetID(facetId)) {
				throw new UAFException(7);
			}
			DeregReq req = new DeregReq();
			req.parseMessage(protocolMessage);
			final DeregisterAuthenticator[] auths = req.process();
			UAFMessage empty = new UAFMessage();
			empty.setUafProtocolMessage("");
			responseMessage = empty.toJSON();
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						for (DeregisterAuthenticator a : auths) {
							ASMRequester.sendDeregisterInToASM1_1(act, appId, a.getAAID(), a.getKeyID());
						}
					} catch (UAFException e) {
						finish(act, "UAF_OPERATION_RESULT", e.getStatusCode(), null, null);
					}
				}
			});
			return;
		} else {
			throw new UAFException(6);
		}
		if ("CHECK_POLICY".equals(intentType)) {
			finish(act, "CHECK_POLICY_RESULT", selected == null ? 5 : 0, null, null);
			return;
		}
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ASMList.init(act, op, appId);
			}
		});
	}

	/** Routes an ASM reply by the request code its request was started with. */
	public static void processResult(Activity act, int requestCode, Intent data, int userSelectVerification)
			throws UAFException {
		String message = data.getStringExtra("message");
		if (requestCode >= 134217728) {
			ASMResponder.receiveGetInfoOut(act, requestCode, message);
		} else if ((requestCode & 0xFFFF) >= 0x8000) {
			ASMResponder.receiveGetRegistrationsOut(act, requestCode, message);
			if (header != null && ASMManager.isGetAppRegistration()) {
				proceed(act);
			}
		} else if (requestCode == 4112) {
			ASMResponse res = new ASMResponse(null);
			res.fromJSON(message);
			ASMResponder.throwASMException(res.getStatusCode());
			finish(act, "UAF_OPERATION_RESULT", 0, null, null);
		} else if (requestCode >= 16384) {
			ASMResponder.receiveRegisterOut(act, message);
		} else if (requestCode >= 8192) {
			ASMResponder.receiveAuthenticateOut(act, message, userSelectVerification);
		} else if (requestCode >= 4096) {
			ASMResponder.receiveDeregistrationOut(act, message);
		}
	}

	static void finish(Activity act, String type, int errorCode, String key, String value) {
		if (errorCode != 0) {
			ASMManager.clear();
			reset();
		}
		FidoClientActivity.ACCESS_FIDOClient_STATE = FidoClientActivity.ACCESS_ACCEPTED_STATE;
		Intent result = new Intent();
		result.putExtra("UAFIntentType", type);
		result.putExtra("componentName", act.getComponentName().flattenToString());
		result.putExtra("errorCode", (short) errorCode);
		if (key != null) {
			result.putExtra(key, value);
		}
		act.setResult(errorCode == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
		act.finish();
	}
}
