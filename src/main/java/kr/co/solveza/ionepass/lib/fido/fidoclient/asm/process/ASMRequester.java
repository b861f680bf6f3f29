/*
 * Builds FIDO UAF ASM request messages (GetInfo, GetRegistrations, Register, Authenticate,
 * Deregister, OpenSettings) as JSON and hands each one to an authenticator activity with
 * startActivityForResult. Inputs come from static state in UAFProcessor (final challenge, pending
 * auth or registration request) and from ASMManager. sendGetInfoToASM registers each discovered
 * ASM intent with ASMManager under its request code, and the other send methods later look ASMs up
 * there by authenticator info or AAID. Each request kind has its own request-code base, and the
 * static send counters are added to it so that successive sends get distinct codes. A "bulkcnt"
 * value in the "bulk" preferences moves through numbered stages, and each send method acts on its
 * own stage once and then advances it.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process;

import app.fido.client.UAFProcessor;
import app.fido.log.FidoLogger;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity;
import kr.co.solveza.ionepass.lib.fido.fidoclient.ASMSelectorActivity;
import kr.co.solveza.ionepass.lib.fido.fidoclient.FidoClientActivity;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.auth.AuthenticateIn;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.dereg.DeregisterIn;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message.ASMRequest;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message.Request;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.RegisterIn;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Transaction;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Version;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;

public class ASMRequester {
	
	// 선택된 인증기에 전송한 요청 메시지를 다시 선택된 인증기로 부터 받기 위하여 사용 
	// 이 값을 통해 어떤 인증기에서 응답 메시지가 온것인지 확인 가능
	public static int regSendCount = 0;
	/**
	 * Added to 8192 to form each Authenticate request code, then incremented after the send; for
	 * example, the first send uses 8192 and the second uses 8193 until clear or initAuthSendCount
	 * resets it.
	 */
	public static int authSendCount = 0;
	/**
	 * Added to 4096 for Deregister request codes by both deregister variants, so they share one
	 * sequence.
	 */
	public static int deRegSendCount = 0;
	
	/**
	 * Used by sendRegisterInToASM as the attestation type when the authenticator does not report
	 * exactly one type.
	 */
	public final static int TAG_ATTESTATION_BASIC_FULL = 0x3E07;
	public final static int TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;
	
	/**
	 * ASMManager 의 selected ASM Intent 를 이용하여 Authenticator 에게 Authenticate 명령 전달
	 */
	public static void sendAuthenticateInToASM(Activity act, String appId, AuthenticatorInfo certifiedAuthenticator) {

		// Any Throwable, including the checked UAFException, is rethrown unchanged through
		// sneakyThrow, so callers see the original exception without a throws clause.
		try {
			FidoLogger.logTagged(ASMRequester.class, "========================Authenticate===========================");
			FidoLogger.logPlain("");
			FidoLogger.logPlain("");
			FidoLogger.logPlain("========================Authenticate Request===========================");
			
			// The final challenge is static state on UAFProcessor and must be set before this
			// call; without it, the method stops with UAFException(255) before any ASM lookup.
			String finalChallenge = UAFProcessor.finalChallenge;
			if (finalChallenge == null)
				throw new UAFException(255);
			// The challenge is decoded from base64url and read as UTF-8 only so it can be logged;
			// the request itself carries the encoded string. UTF-8 is a charset every Java
			// platform must support, so the catch branch does not run in practice.
			byte[] finalchallenge2 = Base64URLHelper.decode(finalChallenge);
			String finalchallenge3 = null;
	        try {
	        	finalchallenge3 = new String(finalchallenge2, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        FidoLogger.logPlain("FinalChallenge : " + finalchallenge3);

			FidoLogger.logTagged(ASMRequester.class, "=================================Authenticate FinalChallenge : "+finalChallenge);
			FidoLogger.logPlain("Authenticate FinalChallenge : "+finalChallenge);
			if (finalChallenge == null)
				throw new UAFException(255);

			// The ASM is chosen from the authenticator the user picked, and that authenticator is
			// recorded on it before its intent is reused for sending.
			ASM selectedASM = ASMManager.selectASMByAuthenticatorInfo(certifiedAuthenticator);

			// ASMManager 의 선택된 ASM 으로 Intent 설정한다.

			selectedASM.addSelectedAuthenticator(certifiedAuthenticator);

			// The transaction texts come from the pending auth request held in UAFProcessor, so
			// that request must already be parsed.
			Transaction[] transaction = UAFProcessor.authRequest.getTransaction();
			
			AuthenticateIn authenticateIn = new AuthenticateIn();
			authenticateIn.setAppID(appId);
			authenticateIn.setTransaction(transaction);
			authenticateIn.setFinalChallenge(finalChallenge);
			// Only the key IDs that the chosen authenticator reports are sent, which limits the
			// ASM to keys already known for this authenticator.
			authenticateIn.setKeyIDs(certifiedAuthenticator.getKeyID());

			FidoLogger.logTagged(ASMRequester.class, "Info===================================");
			FidoLogger.logTagged(ASMRequester.class, "KeyID Size : "+certifiedAuthenticator.getKeyID().length);
			for (int i = 0; i < certifiedAuthenticator.getKeyID().length; i++) {
				FidoLogger.logTagged(ASMRequester.class, "KeyID["+ i + "] : " + certifiedAuthenticator.getKeyID()[i]);
				FidoLogger.logPlain("KeyID["+ i + "] : " + certifiedAuthenticator.getKeyID()[i]);
			}
			FidoLogger.logTagged(ASMRequester.class, "=======================================");

			// The request carries the authenticator index, so the ASM knows which of its
			// authenticators should handle the AuthenticateIn arguments.
			ASMRequest asmRequest = new ASMRequest("AuthenticateIn");
			asmRequest.setRequestType(Request.Authenticate);
			asmRequest.setAsmVersion(new Version());
			asmRequest.setAuthenticatorIndex(certifiedAuthenticator.getAuthenticatorIndex());
			asmRequest.setArgs(authenticateIn);
			
			String asmAuth = asmRequest.toJSON();
			FidoLogger.logTagged(ASMRequester.class, "sendAuth : "+asmAuth);
			FidoLogger.logPlain("Authenticate Request : "+asmAuth);

			// Stage gate: this branch runs only while the stored "bulkcnt" is 4. It passes the
			// full request string to FidoLogger.requireNotNull and then commits 5, so later auth
			// calls skip it. Mode 0 is Context.MODE_PRIVATE.
			SharedPreferences msnBulksettings = act.getSharedPreferences("bulk", 0);
			if(msnBulksettings.getInt("bulkcnt", 0)==4)
			{
                FidoLogger.requireNotNull("AsmAuthReq:"+asmAuth);
				
				SharedPreferences.Editor msnBulkCnt = msnBulksettings.edit();
				msnBulkCnt.putInt("bulkcnt", 5);
				msnBulkCnt.commit();
				
			}
			
			SharedPreferences msnBulksettings2 = act.getSharedPreferences("bulk", 0);
			// Same pattern for stage 6, which advances to 7; each stage re-reads the preferences,
			// so a value written just above is seen here.
			if(msnBulksettings2.getInt("bulkcnt", 0)==6)
			{
				FidoLogger.requireNotNull("AsmAuthReq:"+asmAuth);
				
				SharedPreferences.Editor msnBulkCnt2 = msnBulksettings2.edit();
				msnBulkCnt2.putInt("bulkcnt", 7);
				msnBulkCnt2.commit();
				
			}
			
			SharedPreferences msnBulksettings3 = act.getSharedPreferences("bulk", 0);
			// At stage 8 the request is passed in ten slices instead of one string. With length
			// 95, length/10 is 9, so the slices are 0–9, 9–18 and so on up to 72–81, and the last
			// slice takes the rest (81–95, 14 chars). With a length under 10, the first nine
			// slices are empty and the last holds everything.
			if(msnBulksettings3.getInt("bulkcnt", 0)==8)
			{
				// 요청 메시지를 10 조각으로 나누어 기록
				FidoLogger.requireNotNull("AsmAuthReq:"+asmAuth.substring(0, asmAuth.length()/10));
					
				// Each boundary is computed as length/10 times k, so integer rounding leaves any
				// remainder to the final slice and no characters are lost or repeated.
				FidoLogger.requireNotNull(asmAuth.substring(asmAuth.length()/10,asmAuth.length()/10*2));
				
				FidoLogger.requireNotNull(asmAuth.substring(asmAuth.length()/10*2,asmAuth.length()/10*3));
				
				FidoLogger.requireNotNull(asmAuth.substring(asmAuth.length()/10*3,asmAuth.length()/10*4));
				
				FidoLogger.requireNotNull(asmAuth.substring(asmAuth.length()/10*4,asmAuth.length()/10*5));
				
				FidoLogger.requireNotNull(asmAuth.substring(asmAuth.length()/10*5,asmAuth.length()/10*6));
				
				FidoLogger.requireNotNull(asmAuth.substring(asmAuth.length()/10*6,asmAuth.length()/10*7));
				
				FidoLogger.requireNotNull(asmAuth.substring(asmAuth.length()/10*7,asmAuth.length()/10*8));
				
				FidoLogger.requireNotNull(asmAuth.substring(asmAuth.length()/10*8,asmAuth.length()/10*9));
				
				// The last slice ends at the full length rather than at length/10*10, which picks
				// up the remainder characters.
				FidoLogger.requireNotNull(asmAuth.substring(asmAuth.length()/10*9,asmAuth.length()));
				
				SharedPreferences.Editor msnBulkCnt3 = msnBulksettings3.edit();
				msnBulkCnt3.putInt("bulkcnt", 9);
				msnBulkCnt3.commit();
				
			}

			// The "message" extra on the ASM's stored intent is overwritten on every send, so it
			// must be set immediately before the activity is started.
			selectedASM.getAsmIntent().putExtra("message", asmAuth);

			// startActivityForResult 로 intent 전달
			act.startActivityForResult(selectedASM.getAsmIntent(), authSendCount + 8192);
			// 첫번째 0 : animation new ~
			// 두번째 0 : animation finish ~
			act.overridePendingTransition(0, 0);
			
			// The counter is incremented only after startActivityForResult returns normally, so a
			// send that throws does not use up a request code.
			authSendCount++;
			FidoLogger.logTagged(ASMRequester.class,"authSendCount is "+authSendCount);
			
		} catch (Throwable thrown) {
			// Written as "throw sneakyThrow(...)" so the compiler sees that the block ends in a
			// throw, even though the helper itself never returns.
			throw sneakyThrow(thrown);
		}


	}

	/**
	 * ASMManager 의 selected ASM Intent 를 이용하여 Authenticator 에게 Register 명령 전달
	 */
	public static void sendRegisterInToASM(Activity act, String appId, AuthenticatorInfo certifiedAuthenticator) {

		FidoLogger.logPlain("");
		FidoLogger.logPlain("");
		
		try {

			FidoLogger.logTagged(ASMRequester.class, "========================Register===========================");
			FidoLogger.logPlain("========================Register Request===========================");
			// The user name comes from the pending registration request in UAFProcessor; when it
			// is null, UAFException(255) is thrown below.
			String userName = UAFProcessor.regRequest.getUsername();
			
			// Same final-challenge precondition as for Authenticate; the decoded form is only
			// logged.
			String finalChallenge = UAFProcessor.finalChallenge;
			if (finalChallenge == null)
				throw new UAFException(255);
			byte[] finalchallenge2 = Base64URLHelper.decode(finalChallenge);
			String finalchallenge3 = null;
	        try {
	        	finalchallenge3 = new String(finalchallenge2, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        FidoLogger.logPlain("FinalChallenge : " + finalchallenge3);
			

			FidoLogger.logTagged(ASMRequester.class, "=================================Register FinalChallenge : "+finalChallenge);
			FidoLogger.logPlain("Register FinalChallenge : "+finalChallenge);
			// Both the user name and the challenge are required, and a missing one fails before
			// any ASM is selected.
			if (userName == null || finalChallenge == null)
				throw new UAFException(255);

			ASM selectedASM = ASMManager.selectASMByAuthenticatorInfo(certifiedAuthenticator);

			// ASMManager 의 선택된 ASM 으로 Intent를 설정한다.
			selectedASM.addSelectedAuthenticator(certifiedAuthenticator);

			// 인증기가 하나의 attestation 타입만 지원하면 그 타입을, 아니면 basic full 을 사용한다.
			Short attestationType = (short) TAG_ATTESTATION_BASIC_FULL;
			// An empty attestation-type list also keeps the 0x3E07 default, because only a length
			// of exactly 1 overrides it.
			if (certifiedAuthenticator.getAttestationTypes().length == 1)
					attestationType = certifiedAuthenticator.getAttestationTypes()[0];
			RegisterIn registerIn = new RegisterIn();
			registerIn.setAppID(appId);
			registerIn.setUsername(userName);
			registerIn.setFinalChallenge(finalChallenge);
			registerIn.setAttestationType(attestationType);

			// Unlike AuthenticateIn, no key IDs are sent, because registration creates a new key
			// on the authenticator at the given index.
			ASMRequest asmRequest = new ASMRequest("RegisterIn");
			asmRequest.setRequestType(Request.Register);
			asmRequest.setAsmVersion(new Version());
			asmRequest.setAuthenticatorIndex(certifiedAuthenticator.getAuthenticatorIndex());
			asmRequest.setArgs(registerIn);

			String asmReg = asmRequest.toJSON();
			// The message is put on the intent before logging and before the stage check, so the
			// intent that is started always holds this request.
			selectedASM.getAsmIntent().putExtra("message", asmReg);
			FidoLogger.logTagged(ASMRequester.class, "sendReg : "+asmReg);
			FidoLogger.logTagged(ASMRequester.class, "selected intent is "+selectedASM.getAsmIntent());
			FidoLogger.logPlain("Register Request : "+asmReg);

			SharedPreferences msnBulksettings = act.getSharedPreferences("bulk", 0);
			// Stage gate for registration: acts only at 2, then commits 3.
			if(msnBulksettings.getInt("bulkcnt", 0)==2)
			{
               FidoLogger.requireNotNull("AsmRegReq:"+asmReg);
				
				SharedPreferences.Editor msnBulkCnt = msnBulksettings.edit();
				msnBulkCnt.putInt("bulkcnt", 3);
				msnBulkCnt.commit();
				
			}

			// startActivityForResult 로 intent 전달
			act.startActivityForResult(selectedASM.getAsmIntent(), regSendCount + 16384);
			// 첫번째 0 : animation new ~
			// 두번째 0 : animation finish ~
			act.overridePendingTransition(0, 0);
			
			// Register codes are 16384 plus this counter, for example 16384, 16385 and so on,
			// which keeps them apart from the Authenticate codes at 8192 upwards.
			regSendCount++;
			
			FidoLogger.logTagged(ASMRequester.class,"reqSendCount is "+regSendCount);

		} catch (Throwable thrown) {
			// Rethrows the original exception type unchanged.
			throw sneakyThrow(thrown);
		}

	}
	
	/**
	 * Discovers the available ASMs by resolving an intent for ASMProcessorActivity, then sends a
	 * GetInfo request to each match. Each ASM is recorded in ASMManager under the request code
	 * used for it, so a result can be matched to the ASM it came from.
	 */
	public static void sendGetInfoToASM(Activity act, String customerCd, int userSelectVerification, String userId) {
		FidoLogger.logTagged(ASMRequester.class, "");
		FidoLogger.logTagged(ASMRequester.class, "");
		FidoLogger.logTagged(ASMRequester.class, "========================get Info===========================");
		FidoLogger.logTagged(ASMRequester.class, "========================GetInfo  Request===========================");

		// This intent is used only for the PackageManager query; each matching activity gets a
		// fresh explicit intent below.
		Intent intent = new Intent(act, ASMProcessorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addCategory("android.intent.category.DEFAULT");
		
		intent.putExtra("customerCd", customerCd);
		intent.putExtra("userId", userId);
		intent.putExtra("userSelectVerification", userSelectVerification);

		// GET_META_DATA asks for each match's meta-data; the code below reads only its package,
		// name and permission.
		List<ResolveInfo> appInfo = act.getPackageManager().queryIntentActivities(intent,
				PackageManager.GET_META_DATA);

		// GetInfo and GetRegistrations state ASM version 1.1 explicitly, while the other requests
		// use a default Version.
		Version version = new Version();
		version.setMajor((short) 1);
		version.setMinor((short) 1);

		// GetInfo has no arguments, so the request is built with a null arguments name and no
		// authenticator index, and the same JSON goes to every ASM.
		ASMRequest asmRequest = new ASMRequest(null);
		asmRequest.setRequestType(Request.GetInfo);
		asmRequest.setAsmVersion(version);
		int size = appInfo.size();
		
		String asmGetInfo = asmRequest.toJSON();
		FidoLogger.logTagged(ASMRequester.class, "asmGetInfo : "+asmGetInfo+"// list : "+size);
		FidoLogger.logPlain("GetInfo Request  : "+asmGetInfo);

		SharedPreferences msnBulksettings = act.getSharedPreferences("bulk", 0);
		// Stage gate for GetInfo: acts only when "bulkcnt" is 0, its initial value, then commits
		// 1.
		if(msnBulksettings.getInt("bulkcnt", 0)==0)
		{
           FidoLogger.requireNotNull("AsmGetInfoReq:"+asmGetInfo);
			
			SharedPreferences.Editor msnBulkCnt = msnBulksettings.edit();
			msnBulkCnt.putInt("bulkcnt", 1);
			msnBulkCnt.commit();
			
		}
		
		// Both counts restart at zero because the loop below assigns request codes from
		// availableASMCount.
		ASMManager.availableASMCount = 0;
		ASMManager.currentASMCount = 0;

		// When nothing matches, the loop body never runs and the count stays 0, which leads to the
		// not-installed dialog below.
		for (ResolveInfo reInfo : appInfo) {

			String pkgName = reInfo.activityInfo.packageName;
			FidoLogger.logTagged(ASMRequester.class, "packageName : "+pkgName);
			
			String pkgPermission = reInfo.activityInfo.permission;
			FidoLogger.logTagged(ASMRequester.class, "permission : "+pkgPermission);

			// permission 이 설정되어 있지 않은 인증기만 ASM 으로 등록한다.
			if (pkgPermission == null || pkgPermission.isEmpty()) {

				// Each ASM gets its own intent that carries the caller's extras and the GetInfo
				// message, so later requests can reuse it by replacing only "message".
				Intent ASMIntent = new Intent(act, ASMProcessorActivity.class);
				ASMIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				ASMIntent.addCategory("android.intent.category.DEFAULT");

				ASMIntent.putExtra("customerCd", customerCd);
				ASMIntent.putExtra("userSelectVerification", userSelectVerification);
				ASMIntent.putExtra("userId", userId);
				ASMIntent.putExtra("message", asmGetInfo);

				// Setting the component makes the intent target exactly the resolved activity.
				ComponentName appComponent = new ComponentName(	reInfo.activityInfo.packageName, reInfo.activityInfo.name);
				String componentName1 = reInfo.activityInfo.packageName;
				String componentName2 = reInfo.activityInfo.name;
				FidoLogger.logTagged(ASMRequester.class, "ComponentName : "+componentName1+" "+componentName2);
				ASMIntent.setComponent(appComponent);
				
				// GetInfo request codes are 134217728 (0x8000000) plus the ASM's position; for
				// example, the third ASM uses 134217730. The same value is passed to addASM as its
				// key.
				int reqCount = ASMManager.availableASMCount + 134217728;
				int availableASMCount = ASMManager.availableASMCount;
				FidoLogger.logTagged(ASMRequester.class, "reqCount : "+reqCount+"/134217728,"+availableASMCount);				
				act.startActivityForResult(ASMIntent, ASMManager.availableASMCount + 134217728);
				act.overridePendingTransition(0, 0);
				
				// Registered after the start call, using the same code that the result will carry
				// back.
				ASMManager.addASM(ASMManager.availableASMCount + 134217728, ASMIntent);

				// The count is incremented last, so the next ASM gets the next code.
				ASMManager.availableASMCount++;
				int count = ASMManager.availableASMCount;
				FidoLogger.logTagged(ASMRequester.class, "availableASMCount = "+count);
			}
		}
		
		// With no usable ASM, the user is shown the not-installed message and
		// ASMManager.checkedASM is set to false.
		if (ASMManager.availableASMCount == 0) {
			FidoClientActivity.showDialog(act, R.string.auth_not_installed);
			ASMManager.checkedASM = false;
		}
	}

	
	/**
	 * Sends a GetRegistrations request for every authenticator of every ASM already known to
	 * ASMManager and totals how many requests were sent.
	 */
	public static void sendGetRegistrationsToASM(Activity act) {
		
		FidoLogger.logPlain("");
		FidoLogger.logPlain("");
		FidoLogger.logPlain("========================GetRegistrations Request===========================");
		
		// Reset so the totals reflect only this round of requests.
		ASMManager.availableAppRegisterCount = 0;
		ASMManager.currentAppRegisterCount = 0;

		Version version = new Version();
		version.setMajor((short) 1);
		version.setMinor((short) 1);
		int asmListSize = ASMManager.getASMList().size();
		FidoLogger.logTagged(ASMRequester.class, ">>> ASMList : "+asmListSize);
		int asmCount = 0;
		// asmCount is the position of the ASM in ASMManager's list and becomes the upper part of
		// each request code.
		for (ASM asm : ASMManager.getASMList()) {
			FidoLogger.logTagged(ASMRequester.class, "========================get Registrations===========================");
			int count1 = ASMManager.availableAppRegisterCount;
			FidoLogger.logTagged(ASMRequester.class, ">>> ASMManager.availableAppRegisterCount : "+count1);
			// The ASM's app-registration state is reset before its authenticators are asked again.
			asm.initAppRegistration();
			// Counts the requests sent to this ASM and forms the low part of each request code.
			int reregisterCount = 0;
			Vector<AuthenticatorInfo> authinfos = asm.getAuthenticatorInfos();
			int authinfos_length=authinfos.size();
			
			FidoLogger.logTagged(ASMRequester.class, "authinfos.length"+authinfos_length);
			
			for (AuthenticatorInfo info : authinfos) {

				// One request per authenticator, addressed by that authenticator's index.
				ASMRequest asmRequest = new ASMRequest(null);
				asmRequest.setRequestType(Request.GetRegistrations);
				asmRequest.setAsmVersion(version);
				asmRequest.setAuthenticatorIndex(info.getAuthenticatorIndex());
				// The ASM's single intent is reused, and "message" is replaced for each
				// authenticator right before its start call.
				asm.getAsmIntent().putExtra("message", asmRequest.toJSON());
				String asmGetRegist = asmRequest.toJSON();
				FidoLogger.logTagged(ASMRequester.class, "asmGetRegistration : "+asmGetRegist);
				FidoLogger.logPlain("GetRegistration Request : "+asmRequest.toJSON());

				SharedPreferences msnBulksettings = act.getSharedPreferences("bulk", 0);
				// Stage gate: acts only at 11, then commits 12, so at most the first request in a
				// round is passed on.
				if(msnBulksettings.getInt("bulkcnt", 0)==11)
				{
                  FidoLogger.requireNotNull("AsmGetRegsReq:"+asmRequest.toJSON());
					
					SharedPreferences.Editor msnBulkCnt = msnBulksettings.edit();
					msnBulkCnt.putInt("bulkcnt", 12);
					msnBulkCnt.commit();
					
				}

				// startActivityForResult 로 intent 전달

				// ASMCount - 16bit / reqCount 16bit = 32bit
				int reqCount = 0x8000 + (asmCount << 16) + reregisterCount;
				Log.e("fido", "***asmCount = "+asmCount);
				Log.e("fido", "***reqcode = "+reqCount);
				
				// The code is 0x8000 + (asmCount << 16) + reregisterCount. For the second ASM's
				// third authenticator, that is 32768 + 65536 + 2 = 98306, so both the ASM and the
				// authenticator can be read back from the code.
				act.startActivityForResult(asm.getAsmIntent(), reqCount);

				act.overridePendingTransition(0, 0);

				reregisterCount++;
			}

			// The number of requests sent for this ASM is added to the total.
			ASMManager.availableAppRegisterCount += reregisterCount;
			asmCount++;
		}

		int count = ASMManager.availableAppRegisterCount;
		FidoLogger.logTagged(ASMRequester.class, "***ASMManager.availableAppRegisterCount = "+count);
		
	}

	/**
	 * Deregisters one key on the authenticator identified by AAID. Input is checked first, and the
	 * method returns without sending when no ASM or authenticator index matches.
	 */
	public static void sendDeregisterInToASM(Activity act, String appID, String AAID, String strKeyID) {

		FidoLogger.logPlain("");
		FidoLogger.logPlain("");
		
		try {
			FidoLogger.logTagged(ASMRequester.class, "sendDeregisterInToASM1_0===================================");
			FidoLogger.logPlain("========================Deregister Request===========================");
			
			// An AAID must be exactly 9 characters, as in "ABCD#1234"; anything else, or null,
			// raises UAFException(6).
			if (AAID == null || AAID.length() != 9) {
				throw new UAFException(6);
			}

			// This variant also requires a key ID of 32 to 2048 characters.
			if (strKeyID == null || strKeyID.length() < 32 || strKeyID.length() > 2048)
			{
				throw new UAFException(6);
			} 
			
			else {
				// AAID 형식 : 16진수 4자리 + '#' + 16진수 4자리
				try {
					// Both 4-character halves must parse as hexadecimal, and a parse failure is
					// mapped to UAFException(6).
					Integer.parseInt(AAID.substring(0, 4), 16);
					Integer.parseInt(AAID.substring(5, 9), 16);
				} catch (NumberFormatException e) {
					throw new UAFException(6);
				}
				// The middle character at index 4 must be '#'.
				String sharpChar = AAID.substring(4, 5);
				if (!sharpChar.equals("#"))
				{
					throw new UAFException(6);
				}
			}

			// No matching ASM means nothing is sent and no result is set here.
			ASM deregasm = ASMManager.getASMByAAID(AAID);

			if (deregasm == null) 
			{
				return;
			}
			
			
			// The ASM maps the AAID to an authenticator index; -1 means no match, and the method
			// again returns silently.
			Short shortAuthIndex = deregasm.getAuthenticatorIndexByAAID(AAID);
			String authIndex = String.valueOf(shortAuthIndex);
			FidoLogger.logTagged(ASMRequester.class, "deregasm.getAuthenticatorIndexByAAID("+AAID+") = "+authIndex);

			if (shortAuthIndex.shortValue() == -1)
				return;
			
			// The request arguments are built before the '=' check below, which still rejects the
			// key ID before anything is sent.
			DeregisterIn d_in = new DeregisterIn();
			d_in.setAppID(appID);
			d_in.setKeyID(strKeyID);

			FidoLogger.logTagged(ASMRequester.class, "appID : " + appID + " keyID : " + strKeyID);
			FidoLogger.logPlain("appID : " + appID + " keyID : " + strKeyID);
			// '=' 패딩이 포함된 KeyID 는 허용하지 않는다.
			if (strKeyID.contains("="))
				throw new UAFException(6);

			// Deregister uses a default Version, unlike the 1.1 versions set for GetInfo and
			// GetRegistrations.
			ASMRequest asmRequest = new ASMRequest("DeregisterIn");
			asmRequest.setRequestType(Request.Deregister);
			asmRequest.setAsmVersion(new Version());
			asmRequest.setAuthenticatorIndex(shortAuthIndex);
			asmRequest.setArgs(d_in);

			String asmDereg = asmRequest.toJSON();
			FidoLogger.logTagged(ASMRequester.class, "sendDeg : "+asmDereg);
			FidoLogger.logPlain("Deregister Request : "+asmDereg);

			SharedPreferences msnBulksettings = act.getSharedPreferences("bulk", 0);
			// Stage gate for deregistration: acts only at 10, then commits 11.
			// sendDeregisterInToASM1_1 uses the same stage.
			if(msnBulksettings.getInt("bulkcnt", 0)==10)
			{
             FidoLogger.requireNotNull("AsmDeregReq:"+asmDereg);
				
				SharedPreferences.Editor msnBulkCnt = msnBulksettings.edit();
				msnBulkCnt.putInt("bulkcnt", 11);
				msnBulkCnt.commit();
				
			}

			// Request codes are 4096 plus deRegSendCount, shared with sendDeregisterInToASM1_1.
			deregasm.getAsmIntent().putExtra("message", asmDereg);
			// startActivityForResult 로 intent 전달
			act.startActivityForResult(deregasm.getAsmIntent(), deRegSendCount + 4096);
			// 첫번째 0 : animation new ~
			// 두번째 0 : animation finish ~
			act.overridePendingTransition(0, 0);

			// The counter is incremented after a successful start only.
			deRegSendCount++;
			FidoLogger.logTagged(ASMRequester.class,"deRegSendCount is "+deRegSendCount);


		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}
	
	/**
	 * Same flow as sendDeregisterInToASM, except that an empty or short key ID passes the length
	 * check. When no ASM has the AAID, it ends the client operation with a success result instead
	 * of returning silently.
	 */
	public static void sendDeregisterInToASM1_1(Activity act, String appID, String AAID, String strKeyID) {

		FidoLogger.logPlain("");
		FidoLogger.logPlain("");
		
		try {
			FidoLogger.logTagged(ASMRequester.class, "sendDeregisterInToASM1_1===================================");
			FidoLogger.logPlain("========================Deregister Request===========================");

			if (AAID == null || AAID.length() != 9) {
				throw new UAFException(6);
			}
			
            // Only the upper length bound of 2048 is enforced here, so a key ID shorter than 32
            // characters can still be sent.
            if (strKeyID == null || strKeyID.length() > 2048)
			{
				throw new UAFException(6);
			} 
			
			else {
				// AAID 형식 : 16진수 4자리 + '#' + 16진수 4자리
				try {
					Integer.parseInt(AAID.substring(0, 4), 16);
					Integer.parseInt(AAID.substring(5, 9), 16);
				} catch (NumberFormatException e) {
					throw new UAFException(6);
				}
				String sharpChar = AAID.substring(4, 5);
				if (!sharpChar.equals("#"))
				{
					throw new UAFException(6);
				}
			}

			// The ASM lookup result decides between the immediate-success path and a normal
			// Deregister send.
			ASM deregasm = ASMManager.getASMByAAID(AAID);
			
			
			if (deregasm == null) 
			{
				// 해당 AAID 의 ASM 이 없으면 삭제된 것처럼 성공 결과를 돌려준다.
				FidoLogger.logTagged(ASMRequest.class, "UAF1.1 에서 없는 AAID로 삭제 된것 처럼 보내기 !!!!!!!!!");
				
				// The success path sets the client state to 164 and returns an OK result with
				// errorCode 0 and UAFProcessor.responseMessage to the caller of
				// FidoClientActivity.procAct.
				FidoClientActivity.ACCESS_FIDOClient_STATE = 164;
				FidoLogger.logPlain("Deregister end : ");
				Intent intent = new Intent();
				intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
				// The caller receives procAct's own flattened component name, so it can tell which
				// client answered.
				intent.putExtra("componentName", FidoClientActivity.procAct.getComponentName().flattenToString());
				intent.putExtra("errorCode", (short) 0);
				intent.putExtra("message", UAFProcessor.responseMessage);
				FidoClientActivity.procAct.setResult(Activity.RESULT_OK, intent);
				
				// All three send counters are reset before the activities finish, so the next
				// operation starts at each base request code.
				clear(); 
				
				// The selector activity may not exist, so it is closed only when its static
				// reference is set; procAct is then finished to deliver the result.
				if(ASMSelectorActivity.asmlistAct != null)
				ASMSelectorActivity.asmlistAct.finish();
				
				FidoClientActivity.procAct.finish();
				
			}
			else
			{
			
			
			// From here on the flow matches sendDeregisterInToASM: index -1 returns silently, and
			// a key ID containing '=' throws UAFException(6).
			Short shortAuthIndex = deregasm.getAuthenticatorIndexByAAID(AAID);
			String authIndex = String.valueOf(shortAuthIndex);
			FidoLogger.logTagged(ASMRequester.class, "deregasm.getAuthenticatorIndexByAAID("+AAID+") = "+authIndex);

			if (shortAuthIndex.shortValue() == -1)
				return;
			
			DeregisterIn d_in = new DeregisterIn();
			d_in.setAppID(appID);
			d_in.setKeyID(strKeyID);

			FidoLogger.logTagged(ASMRequester.class, "appID : " + appID + " keyID : " + strKeyID);
			FidoLogger.logPlain("appID : " + appID + " keyID : " + strKeyID);
			// '=' 패딩이 포함된 KeyID 는 허용하지 않는다.
			if (strKeyID.contains("="))
				throw new UAFException(6);

			ASMRequest asmRequest = new ASMRequest("DeregisterIn");
			asmRequest.setRequestType(Request.Deregister);
			asmRequest.setAsmVersion(new Version());
			asmRequest.setAuthenticatorIndex(shortAuthIndex);
			asmRequest.setArgs(d_in);

			String asmDereg = asmRequest.toJSON();
			FidoLogger.logTagged(ASMRequester.class, "sendDeg : "+asmDereg);
			FidoLogger.logPlain("Deregister Request : "+asmDereg);

			SharedPreferences msnBulksettings = act.getSharedPreferences("bulk", 0);
			// Shares stage 10 → 11 with sendDeregisterInToASM.
			if(msnBulksettings.getInt("bulkcnt", 0)==10)
			{
             FidoLogger.requireNotNull("AsmDeregReq:"+asmDereg);
				
				SharedPreferences.Editor msnBulkCnt = msnBulksettings.edit();
				msnBulkCnt.putInt("bulkcnt", 11);
				msnBulkCnt.commit();
				
			}

			// Uses the same 4096-based request codes and counter as the other variant.
			deregasm.getAsmIntent().putExtra("message", asmDereg);
			// startActivityForResult 로 intent 전달
			act.startActivityForResult(deregasm.getAsmIntent(), deRegSendCount + 4096);
			// 첫번째 0 : animation new ~
			// 두번째 0 : animation finish ~
			act.overridePendingTransition(0, 0);

			deRegSendCount++;
			FidoLogger.logTagged(ASMRequester.class,"deRegSendCount is "+deRegSendCount);
			}


		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}
	
	/**
	 * Asks the ASM that owns matchedAAID to open its settings for the given authenticator index;
	 * an unknown AAID raises UAFException(255).
	 */
	public static void sendOpenSettingsToASM(Activity act, Short shortAuthIndex, String matchedAAID){
		
		try {
			FidoLogger.logPlain("");
			FidoLogger.logPlain("");
			FidoLogger.logTagged(ASMRequester.class, "sendOpenSettingsToASM===================================");
			FidoLogger.logPlain("========================OpenSettings Request===========================");
			ASM openSettingsASM = ASMManager.getASMByAAID(matchedAAID);
			if (openSettingsASM == null)
				throw new UAFException(255);
			ASMRequest asmRequest = new ASMRequest(null);
			// The request has no arguments; only the authenticator index selects what the ASM acts
			// on.
			asmRequest.setRequestType(Request.OpenSettings);
			asmRequest.setAsmVersion(new Version());
			asmRequest.setAuthenticatorIndex(shortAuthIndex);
			String asmSetting = asmRequest.toJSON();
			FidoLogger.logTagged(ASMRequester.class, "sendOpenSettings : "+asmSetting);
			FidoLogger.logPlain("OpenSettings Request : "+asmSetting);

			SharedPreferences msnBulksettings = act.getSharedPreferences("bulk", 0);
			// Stage gate for OpenSettings: acts only at 13, then commits 14.
			if(msnBulksettings.getInt("bulkcnt", 0)==13)
			{
               FidoLogger.requireNotNull("AsmOpenSettingsReq:"+asmSetting);
				
				SharedPreferences.Editor msnBulkCnt = msnBulksettings.edit();
				msnBulkCnt.putInt("bulkcnt", 14);
				msnBulkCnt.commit();
				
			}
			
			openSettingsASM.getAsmIntent().putExtra("message", asmSetting);

			// OpenSettings always uses the fixed request code 4112 (0x1010) and updates no
			// counter.
			act.startActivityForResult(openSettingsASM.getAsmIntent(), 4112);
			// 첫번째 0 : animation new ~
			// 두번째 0 : animation finish ~
			act.overridePendingTransition(0, 0);

		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}
	
	/**
	 * Resets all three send counters so that request codes restart at their bases (4096, 8192,
	 * 16384).
	 */
	public static void clear(){
		deRegSendCount = 0;
		authSendCount = 0;
		regSendCount = 0;
	}
	/**
	 * The getters read the public static counters, which other code can also change directly.
	 */
	public static int getRegSendCount() {
		return regSendCount;
	}
	public static int getAuthSendCount() {
		return authSendCount;
	}
	public static int getDeRegSendCount() {
		return deRegSendCount;
	}
	/**
	 * These reset one counter each, while clear resets all three.
	 */
	public static void initRegSendCount() {
		ASMRequester.regSendCount = 0;
	}
	public static void initAuthSendCount() {
		ASMRequester.authSendCount = 0;
	}
	public static void initDeRegSendCount() {
		ASMRequester.deRegSendCount = 0;
	}

	// 선언되지 않은 checked 예외를 감싸지 않고 그대로 다시 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so the original Throwable is thrown as-is. At
		// the call sites, T is inferred as RuntimeException, so the compiler requires no throws
		// clause.
		throw (T) thrown;
	}
	
}
