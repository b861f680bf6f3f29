/*
 * Handles the JSON replies that ASMs send back to the FIDO client, with one static method per
 * request kind. Authenticate and register replies are turned into assertions and collected in
 * shared static lists. A receive counter is compared with the matching ASMRequester send count,
 * and once every sent request has answered, the collected assertions become one UAF response
 * returned through FidoClientActivity.procAct; both ASMRequester and this class are then cleared.
 * GetInfo and GetRegistrations replies instead fill the ASM objects held by ASMManager and raise
 * its counters, deregistration finishes the client at once, and non-zero status codes go through
 * throwASMException.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process;

import app.fido.client.UAFProcessor;
import app.fido.log.FidoLogger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.fido.fidoclient.ASMSelectorActivity;
import kr.co.solveza.ionepass.lib.fido.fidoclient.FidoClientActivity;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.auth.AuthenticateOut;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message.ASMResponse;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.GetInfoOut;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.GetRegistrationsOut;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.RegisterOut;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.UAFMessage;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticationResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorSignAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Extension;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.RegistrationResponse;

/**
 * All state is static, so replies from different operations would share the same lists and
 * counters; they persist across calls until clear() runs.
 */
public class ASMResponder {
	/**
	 * Number of authenticate replies accepted so far; compared with
	 * ASMRequester.getAuthSendCount() to decide when the response is complete.
	 */
	public static int authRecvCount;
	/**
	 * Number of register replies accepted so far; compared with ASMRequester.getRegSendCount() in
	 * the same way.
	 */
	public static int regRecvCount;

	/**
	 * Assertions are kept in arrival order, and that order is the order in which they are added to
	 * the built response.
	 */
	public static ArrayList<AuthenticatorRegistrationAssertion> regAssertion = new ArrayList<AuthenticatorRegistrationAssertion>();
	public static ArrayList<AuthenticatorSignAssertion> authAssertion = new ArrayList<AuthenticatorSignAssertion>();

	/**
	 * Runs after each completed register or authenticate response and after deregistration, so the
	 * next operation starts from empty lists and zero counts.
	 */
	public static void clear() {
		regAssertion.clear();
		authAssertion.clear();
		ASMResponder.authRecvCount = 0;
		ASMResponder.regRecvCount = 0;
	}

	/**
	 * Each call adds one assertion carrying userverifytype as an extension with id userValifyType
	 * and its decimal string as data. Only the call whose count reaches the send count builds and
	 * returns the response; earlier calls just return.
	 */
	public static void receiveAuthenticateOut(Activity act, String message, int userverifytype) {

		FidoLogger.logTagged(ASMResponder.class, "receiveAuthenticateOut in===================================");

		FidoLogger.logTagged(ASMResponse.class, "receiveAuthenticateOut = " + message);
		FidoLogger.logPlain("========================Authenticate Response========================");
		FidoLogger.logPlain("Authenticate Response : " + message);

		// Bulk preference chain: when bulkcnt is 5, 7 or 9 the reply goes to
		// FidoLogger.requireNotNull and the counter moves to 6, 8 or 10. Each step leaves a value
		// no later check matches, e.g. 5 becomes 6, so at most one fires per call.
		SharedPreferences pf = act.getSharedPreferences("bulk", 0);
		if (pf.getInt("bulkcnt", 0) == 5) {
			FidoLogger.requireNotNull("AsmAuthResp:" + message);

			SharedPreferences.Editor editor = pf.edit();
			editor.putInt("bulkcnt", 6);
			editor.commit();

		}
		pf = act.getSharedPreferences("bulk", 0);
		if (pf.getInt("bulkcnt", 0) == 7) {
			FidoLogger.requireNotNull("AsmAuthResp:" + message);

			SharedPreferences.Editor editor = pf.edit();
			editor.putInt("bulkcnt", 8);
			editor.commit();

		}
		pf = act.getSharedPreferences("bulk", 0);
		if (pf.getInt("bulkcnt", 0) == 9) {

			FidoLogger.requireNotNull("AsmAuthResp:" + message);

			SharedPreferences.Editor editor = pf.edit();
			editor.putInt("bulkcnt", 10);
			editor.commit();

		}

		ASMResponse asmres = new ASMResponse("AuthenticateOut");
		asmres.fromJSON(message);

		short code = asmres.getStatusCode();
		// A failed reply throws before the assertion is stored or counted, so the receive count
		// stays below the send count and this path sends no response.
		if (code != 0) {
			throwASMException(code);
		}

		AuthenticateOut authout = (AuthenticateOut) asmres.getResponseData();

		AuthenticatorSignAssertion authassertion = new AuthenticatorSignAssertion();
		authassertion.setAssertionScheme(authout.getAssertionScheme());
		authassertion.setAssertion(authout.getAssertion());
		Extension[] exts = new Extension[1];
		exts[0] = new Extension();
		exts[0].setId("userValifyType");
		exts[0].setData(String.valueOf(userverifytype));
		authassertion.setExtensions(exts);

		ASMResponder.authAssertion.add(authassertion);

		ASMResponder.authRecvCount++;

		FidoLogger.logTagged(ASMResponder.class, "authRecvCount " + ASMResponder.authRecvCount);

		// Equality decides completion: e.g. with 2 requests sent, the first reply leaves
		// authRecvCount at 1 and returns, and the second makes it 2 and triggers the response.
		if (ASMRequester.getAuthSendCount() == ASMResponder.authRecvCount) {
			AuthenticationResponse authres = new AuthenticationResponse();
			// The header comes from the pending UAFProcessor.authRequest and fcParams from
			// UAFProcessor.finalChallenge, so both must still be set when the last reply arrives.
			authres.setHeader(UAFProcessor.authRequest.getHeader());
			authres.setFcParams(UAFProcessor.finalChallenge);

			for (int i = 0; i < ASMResponder.authAssertion.size(); i++) {
				authres.addAssertion(ASMResponder.authAssertion.get(i));
			}

			UAFMessage uafres = new UAFMessage();
			String uafmsg = authres.toJSON();
			uafres.setUafProtocolMessage(uafmsg);

			FidoLogger.logTagged(ASMResponder.class, "AuthenticateResponse : " + uafmsg);

			// Splits long messages over several log calls: up to 3000 characters in one; 3001 to
			// 5000 as 0..3000 plus the rest; 5001 to 9999 in two halves; 10000 and more in fifths,
			// e.g. 10003 gives four parts of 2000 and a last of 2003 from 8000.
			if (uafres.toJSON().length() < 3001) {
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON());
			} else if (uafres.toJSON().length() > 3000 && uafres.toJSON().length() < 5001) {
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON().substring(0, 3000));
				FidoLogger.logPlain(
						"UAF Response Message : " + uafres.toJSON().substring(3000, uafres.toJSON().length()));
			} else if (uafres.toJSON().length() > 5000 && uafres.toJSON().length() < 10000) {
				FidoLogger.logPlain("UAF Response Message : "
						+ uafres.toJSON().substring(0, uafres.toJSON().length() / 2));
				FidoLogger.logPlain("UAF Response Message : "
						+ uafres.toJSON().substring(uafres.toJSON().length() / 2, uafres.toJSON().length()));
			} else if (uafres.toJSON().length() > 9999) {
				FidoLogger.logPlain("UAF Response Message : "
						+ uafres.toJSON().substring(0, uafres.toJSON().length() / 5));
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON()
						.substring(uafres.toJSON().length() / 5, uafres.toJSON().length() / 5 * 2));
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON()
						.substring(uafres.toJSON().length() / 5 * 2, uafres.toJSON().length() / 5 * 3));
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON()
						.substring(uafres.toJSON().length() / 5 * 3, uafres.toJSON().length() / 5 * 4));
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON()
						.substring(uafres.toJSON().length() / 5 * 4, uafres.toJSON().length()));
			}

			// The same state value is set on every completion path in this class.
			FidoClientActivity.ACCESS_FIDOClient_STATE = 164;

			// The result carries UAFIntentType UAF_OPERATION_RESULT, the processing activity's
			// flattened component name, the serialized UAFMessage and errorCode 0 as a short.
			Intent ureqintent = new Intent();
			ureqintent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
			ureqintent.putExtra("componentName", FidoClientActivity.procAct.getComponentName().flattenToString());
			ureqintent.putExtra("message", uafres.toJSON());
			ureqintent.putExtra("errorCode", (short) 0);

			// Shared state is cleared before the activities finish, so the next operation starts
			// with empty lists and zero counts.
			ASMRequester.clear();
			ASMResponder.clear();

			if (ASMSelectorActivity.asmlistAct != null) {

				ASMSelectorActivity.asmlistAct.finish();
			}

			FidoLogger.logTagged(ASMResponder.class, "all received authAssertion..from ASM...");

			// setResult has to come before finish for the result to reach the caller of procAct.
			FidoClientActivity.procAct.setResult(Activity.RESULT_OK, ureqintent);
			FidoClientActivity.procAct.finish();
		}
	}

	public static String Dereg_uafProtocolMessageTmp = null;

	/**
	 * Finishes the client after a single reply, whatever number of deregistration requests was
	 * sent; the reply is parsed only for its status code.
	 */
	public static void receiveDeregistrationOut(Activity act, String message) {
		FidoLogger.logTagged(ASMResponder.class, "receiveDeregistrationOut in===================================");
		FidoLogger.logTagged(ASMResponse.class, "receiveDeregistrationOut = " + message);
		FidoLogger.logPlain("========================Deregister Response========================");
		FidoLogger.logPlain("Deregister Response : " + message);

		// No response-data type is named because only the status code is read from this reply.
		ASMResponse asmres = new ASMResponse(null);
		asmres.fromJSON(message);

		short code = asmres.getStatusCode();
		// The status is checked only when exactly one deregistration request was sent. With
		// several, error replies are not raised, and the result always carries errorCode 0 and
		// UAFProcessor.responseMessage.
		if (ASMRequester.getDeRegSendCount() == 1) {
			if (code != 0) {
				throwASMException(code);
			}
		}
		FidoClientActivity.ACCESS_FIDOClient_STATE = 164;

		FidoLogger.logPlain("Deregister end : " + code);
		Intent ureqintent = new Intent();
		ureqintent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
		ureqintent.putExtra("componentName", FidoClientActivity.procAct.getComponentName().flattenToString());

		ureqintent.putExtra("errorCode", (short) 0);
		ureqintent.putExtra("message", UAFProcessor.responseMessage);

		FidoClientActivity.procAct.setResult(Activity.RESULT_OK, ureqintent);

		ASMRequester.clear();
		ASMResponder.clear();
		if (ASMSelectorActivity.asmlistAct != null) {

			ASMSelectorActivity.asmlistAct.finish();
		}
		FidoClientActivity.procAct.finish();
	}

	/**
	 * pos carries an offset of 134217728 above the index into ASMManager's ASM list, e.g. pos
	 * 134217730 selects element 2. On success the reply's authenticators are stored on that ASM
	 * and ASMManager.currentASMCount rises by one; a non-zero status or missing authenticators
	 * throw first, so the count is not raised.
	 */
	public static void receiveGetInfoOut(Activity act, int pos, String message) {
		FidoLogger.logTagged(ASMResponder.class, "receiveGetInfoOut in===================================");

		FidoLogger.logPlain("========================GetInfo Response========================");

		ASM asminfo = (ASM) ASMManager.getASMList().elementAt(pos - 134217728);
		ASMResponse asmres = new ASMResponse("GetInfoOut");

		asmres.fromJSON(message);

		FidoLogger.logPlain("GetInfo Response length : " + message.length());

		// Log chunking: up to 5000 characters whole; 5001 to 9999 in halves; 10000 to 19999 in
		// fifths; 20000 and more in tenths, e.g. 20005 gives nine parts of 2000 and a last of 2005
		// from 18000.
		if (message.length() < 5001) {
			FidoLogger.logPlain("GetInfo Response : " + message);
		} else if (message.length() > 5000 && message.length() < 10000) {
			FidoLogger.logPlain("GetInfo Response : " + message.substring(0, message.length() / 2));
			FidoLogger.logPlain("GetInfo Response : " + message.substring(message.length() / 2, message.length()));
		} else if (message.length() > 9999 && message.length() < 20000) {
			FidoLogger.logPlain("GetInfo Response : " + message.substring(0, message.length() / 5));
			FidoLogger.logPlain(
					"GetInfo Response : " + message.substring(message.length() / 5, message.length() / 5 * 2));
			FidoLogger.logPlain("GetInfo Response : "
					+ message.substring(message.length() / 5 * 2, message.length() / 5 * 3));
			FidoLogger.logPlain("GetInfo Response : "
					+ message.substring(message.length() / 5 * 3, message.length() / 5 * 4));
			FidoLogger.logPlain(
					"GetInfo Response : " + message.substring(message.length() / 5 * 4, message.length()));
		} else if (message.length() > 19999) {
			FidoLogger.logPlain("GetInfo Response : " + message.substring(0, message.length() / 10));
			FidoLogger.logPlain(
					"GetInfo Response : " + message.substring(message.length() / 10, message.length() / 10 * 2));
			FidoLogger.logPlain("GetInfo Response : "
					+ message.substring(message.length() / 10 * 2, message.length() / 10 * 3));
			FidoLogger.logPlain("GetInfo Response : "
					+ message.substring(message.length() / 10 * 3, message.length() / 10 * 4));
			FidoLogger.logPlain("GetInfo Response : "
					+ message.substring(message.length() / 10 * 4, message.length() / 10 * 5));
			FidoLogger.logPlain("GetInfo Response : "
					+ message.substring(message.length() / 10 * 5, message.length() / 10 * 6));
			FidoLogger.logPlain("GetInfo Response : "
					+ message.substring(message.length() / 10 * 6, message.length() / 10 * 7));
			FidoLogger.logPlain("GetInfo Response : "
					+ message.substring(message.length() / 10 * 7, message.length() / 10 * 8));
			FidoLogger.logPlain("GetInfo Response : "
					+ message.substring(message.length() / 10 * 8, message.length() / 10 * 9));
			FidoLogger.logPlain(
					"GetInfo Response : " + message.substring(message.length() / 10 * 9, message.length()));
		}

		// At bulkcnt 1 the reply goes to FidoLogger.requireNotNull in the same chunk sizes, the
		// first chunk prefixed with AsmGetInfoResp:, followed by an empty string, and bulkcnt
		// moves to 2. This runs before the status check, so failing replies take this step too.
		SharedPreferences pf = act.getSharedPreferences("bulk", 0);
		if (pf.getInt("bulkcnt", 0) == 1) {
			if (message.length() < 5001) {
				FidoLogger.requireNotNull("AsmGetInfoResp:" + message);
			} else if (message.length() > 5000 && message.length() < 10000) {
				FidoLogger.requireNotNull("AsmGetInfoResp:" + message.substring(0, message.length() / 2));
				FidoLogger.requireNotNull(message.substring(message.length() / 2, message.length()));
			} else if (message.length() > 9999 && message.length() < 20000) {
				FidoLogger.requireNotNull("AsmGetInfoResp:" + message.substring(0, message.length() / 5));
				FidoLogger.requireNotNull(message.substring(message.length() / 5, message.length() / 5 * 2));
				FidoLogger.requireNotNull(message.substring(message.length() / 5 * 2, message.length() / 5 * 3));
				FidoLogger.requireNotNull(message.substring(message.length() / 5 * 3, message.length() / 5 * 4));
				FidoLogger.requireNotNull(message.substring(message.length() / 5 * 4, message.length()));
			} else if (message.length() > 19999) {
				FidoLogger.requireNotNull("AsmGetInfoResp:" + message.substring(0, message.length() / 10));
				FidoLogger.requireNotNull(message.substring(message.length() / 10, message.length() / 10 * 2));
				FidoLogger.requireNotNull(message.substring(message.length() / 10 * 2, message.length() / 10 * 3));
				FidoLogger.requireNotNull(message.substring(message.length() / 10 * 3, message.length() / 10 * 4));
				FidoLogger.requireNotNull(message.substring(message.length() / 10 * 4, message.length() / 10 * 5));
				FidoLogger.requireNotNull(message.substring(message.length() / 10 * 5, message.length() / 10 * 6));
				FidoLogger.requireNotNull(message.substring(message.length() / 10 * 6, message.length() / 10 * 7));
				FidoLogger.requireNotNull(message.substring(message.length() / 10 * 7, message.length() / 10 * 8));
				FidoLogger.requireNotNull(message.substring(message.length() / 10 * 8, message.length() / 10 * 9));
				FidoLogger.requireNotNull(message.substring(message.length() / 10 * 9, message.length()));
			}

			FidoLogger.requireNotNull("");

			SharedPreferences.Editor editor = pf.edit();
			editor.putInt("bulkcnt", 2);
			editor.commit();

		}

		short code = asmres.getStatusCode();
		if (code != 0) {
			throwASMException(code);
		}

		GetInfoOut getinfoout = (GetInfoOut) asmres.getResponseData();
		AuthenticatorInfo[] authinfos = getinfoout.getAuthenticators();
		// A null or empty authenticator array is rejected with UAFException 5 even when the status
		// is 0.
		if (authinfos == null || authinfos.length == 0) {
			FidoLogger.logTagged(ASMResponder.class, "Authenticators is required field");
			throw sneakyThrow(new UAFException(5));
		}

		asminfo.setAuthenticatorInfos(authinfos);

		// Raised only after the infos are stored, so it counts GetInfo replies that passed both
		// checks.
		ASMManager.currentASMCount++;

		FidoLogger.logTagged(ASMResponder.class,
				"receiveGetInfoOut end [currentASMCount] = " + ASMManager.currentASMCount);

	}

	/**
	 * Looks up one authenticator of one ASM from the packed asmpos and stores the registrations
	 * the reply lists for it. Each reply that parses raises ASMManager.currentAppRegisterCount by
	 * one.
	 */
	public static void receiveGetRegistrationsOut(Activity act, int asmpos, String message) {
		FidoLogger.logTagged(ASMResponder.class, "receiveGetRegistrationsOut in===================================");

		FidoLogger.logPlain("========================GetRegistrations Response========================");

		// the upper bits carry the ASM index, the lower 16 bits the authenticator index
		int asmindex = (asmpos >>> 16) & 0xFF;
		FidoLogger.logTagged(ASMResponse.class, "***asmindex = " + asmindex);

		// The authenticator index sits in the low 16 bits with an offset of 32768, and the ASM
		// index is masked to 8 bits, e.g. asmpos 0x00028003 gives asmindex 2 and authindex 3.
		int authindex = (asmpos & 0xFFFF) - 32768;
		FidoLogger.logTagged(ASMResponse.class, "***authindex = " + authindex);

		FidoLogger.logTagged(ASMResponse.class, "receiveGetRegistrationsOut = " + message);

		FidoLogger.logPlain("GetRegistrations Response : " + message);
		// At bulkcnt 12 the reply goes to FidoLogger.requireNotNull prefixed with AsmGetRegsResp:
		// and bulkcnt moves to 13.
		SharedPreferences pf = act.getSharedPreferences("bulk", 0);
		if (pf.getInt("bulkcnt", 0) == 12) {
			FidoLogger.requireNotNull("AsmGetRegsResp:" + message);

			SharedPreferences.Editor editor = pf.edit();
			editor.putInt("bulkcnt", 13);
			editor.commit();

		}

		ASMResponse asmres = new ASMResponse("GetRegistrationsOut");
		asmres.fromJSON(message);

		short code = asmres.getStatusCode();

		GetRegistrationsOut gInfos = (GetRegistrationsOut) asmres.getResponseData();

		// Registrations are stored only when response data and its appRegs are present; otherwise
		// setAppRegistration is not called for that authenticator.
		if (gInfos != null && gInfos.getAppRegs() != null) {
			String log = String.valueOf(gInfos.getAppRegs());
			FidoLogger.logTagged(ASMResponder.class, "gInfos.getAppRegs() : " + log);
			FidoLogger.logTagged(ASMResponder.class, "AppRegistration is seted..");
			ASMManager.getASMList();
			((ASM) ASMManager.getASMList().elementAt(asmindex)).setAppRegistration(authindex, gInfos.getAppRegs());
		}

		// Raised whether or not registrations were stored, so a caller counting replies sees every
		// parsed reply.
		ASMManager.currentAppRegisterCount++;
		FidoLogger.logTagged(ASMResponder.class, "receiveGetRegistrationsOut out");
	}

	/**
	 * Follows the authenticate path with RegisterOut, an assertion without extensions and
	 * regRequest's header. The bulk step sits inside the completion branch, so only the reply that
	 * completes the set is passed on, and it is the raw ASM reply rather than the built UAF
	 * message.
	 */
	public static void receiveRegisterOut(Activity act, String message) {
		FidoLogger.logTagged(ASMResponder.class, "receiveRegisterOut in===================================");

		FidoLogger.logTagged(ASMResponse.class, "receiveRegisterOut = " + message);
		FidoLogger.logPlain("========================Register Response========================");

		FidoLogger.logPlain("Register Response : " + message);
		ASMResponse asmres = new ASMResponse("RegisterOut");
		asmres.fromJSON(message);

		short code = asmres.getStatusCode();
		if (code != 0) {
			throwASMException(code);
		}

		RegisterOut regout = (RegisterOut) asmres.getResponseData();
		AuthenticatorRegistrationAssertion assertion = new AuthenticatorRegistrationAssertion();
		assertion.setAssertionScheme(regout.getAssertionScheme());
		assertion.setAssertion(regout.getAssertion());

		ASMResponder.regAssertion.add(assertion);

		ASMResponder.regRecvCount++;

		int asmregsendcnt = ASMRequester.getRegSendCount();
		FidoLogger.logTagged(ASMResponder.class, "ASMRequester.getRegSendCount()" + asmregsendcnt);
		FidoLogger.logTagged(ASMResponder.class, "regRecvCount " + ASMResponder.regRecvCount);

		// E.g. three sent requests need three successful replies; a failing reply throws before
		// counting and leaves the count short.
		if (ASMRequester.getRegSendCount() == ASMResponder.regRecvCount) {

			RegistrationResponse regres = new RegistrationResponse();
			regres.setHeader(UAFProcessor.regRequest.getHeader());
			regres.setFCParams(UAFProcessor.finalChallenge);

			for (int i = 0; i < ASMResponder.regAssertion.size(); i++) {
				regres.addAssertion(ASMResponder.regAssertion.get(i));
			}

			UAFMessage uafres = new UAFMessage();
			String uafmsg = regres.toJSON();
			uafres.setUafProtocolMessage(uafmsg);

			FidoLogger.logTagged(ASMResponder.class, "RegistrationResponse : " + uafmsg);
			FidoLogger.logTagged(ASMResponder.class, "uafres.toJSON() : " + uafres.toJSON());

			// At bulkcnt 3 the raw reply goes to FidoLogger.requireNotNull prefixed with
			// AsmRegResp: and bulkcnt moves to 4.
			SharedPreferences pf = act.getSharedPreferences("bulk", 0);
			if (pf.getInt("bulkcnt", 0) == 3) {
				FidoLogger.requireNotNull("AsmRegResp:" + message);

				SharedPreferences.Editor editor = pf.edit();
				editor.putInt("bulkcnt", 4);
				editor.commit();

			}

			// Same chunking as the authenticate response, with boundaries at 3000, 5000 and 10000
			// characters.
			if (uafres.toJSON().length() < 3001) {
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON());
			} else if (uafres.toJSON().length() > 3000 && uafres.toJSON().length() < 5001) {
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON().substring(0, 3000));
				FidoLogger.logPlain(
						"UAF Response Message : " + uafres.toJSON().substring(3000, uafres.toJSON().length()));
			} else if (uafres.toJSON().length() > 5000 && uafres.toJSON().length() < 10000) {
				FidoLogger.logPlain("UAF Response Message : "
						+ uafres.toJSON().substring(0, uafres.toJSON().length() / 2));
				FidoLogger.logPlain("UAF Response Message : "
						+ uafres.toJSON().substring(uafres.toJSON().length() / 2, uafres.toJSON().length()));
			} else if (uafres.toJSON().length() > 9999) {
				FidoLogger.logPlain("UAF Response Message : "
						+ uafres.toJSON().substring(0, uafres.toJSON().length() / 5));
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON()
						.substring(uafres.toJSON().length() / 5, uafres.toJSON().length() / 5 * 2));
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON()
						.substring(uafres.toJSON().length() / 5 * 2, uafres.toJSON().length() / 5 * 3));
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON()
						.substring(uafres.toJSON().length() / 5 * 3, uafres.toJSON().length() / 5 * 4));
				FidoLogger.logPlain("UAF Response Message : " + uafres.toJSON()
						.substring(uafres.toJSON().length() / 5 * 4, uafres.toJSON().length()));
			}

			FidoClientActivity.ACCESS_FIDOClient_STATE = 164;

			Intent ureqintent = new Intent();
			ureqintent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
			ureqintent.putExtra("componentName", FidoClientActivity.procAct.getComponentName().flattenToString());
			ureqintent.putExtra("message", uafres.toJSON());
			ureqintent.putExtra("errorCode", (short) 0);

			ASMRequester.clear();
			ASMResponder.clear();

			if (ASMSelectorActivity.asmlistAct != null) {

				ASMSelectorActivity.asmlistAct.finish();
			}
			FidoLogger.logTagged(ASMResponder.class, "all received regAssertions.. from ASM...");

			FidoClientActivity.procAct.setResult(Activity.RESULT_OK, ureqintent);
			FidoClientActivity.procAct.finish();

		}
	}

	public static void setDereg_uafProtocolMessageTmp(String dereg_uafProtocolMessageTmp) {
		Dereg_uafProtocolMessageTmp = dereg_uafProtocolMessageTmp;
	}

	/**
	 * Maps ASM status codes 1 to 5 to UAF exceptions (5, time manipulation: the authenticator refuses,
	 * as for access denied).
	 * Codes above 5 are reported as a general ASM error (255). Any other code, including 0,
	 * returns normally and the caller carries on.
	 */
	public static void throwASMException(int asmCode) {
		if (asmCode == 1) {
			throw sneakyThrow(new UAFException(255));
		}

		else if (asmCode == 2) {
			throw sneakyThrow(new UAFException(16));
		}

		else if (asmCode == 3) {
			throw sneakyThrow(new UAFException(3));
		}

		else if (asmCode == 4) {
			throw sneakyThrow(new UAFException(9));
		}

		else if (asmCode == 5) {
			throw sneakyThrow(new UAFException(16));
		}

		else if (asmCode > 5) {
			throw sneakyThrow(new UAFException(255));
		}
	}

	// Rethrows the given exception without requiring it to be declared.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked, so the exception is thrown whatever its
		// type; callers write throw sneakyThrow(...) so the compiler treats the branch as ending,
		// and the declared return value is never produced.
		throw (T) thrown;
	}
}
