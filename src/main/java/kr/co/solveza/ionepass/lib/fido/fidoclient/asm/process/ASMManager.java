/*
 * Keeps a process-wide registry of ASMs in static state and answers lookups over it. init replaces
 * the list and starts a GetInfo request through ASMRequester; addASM inserts each ASM at the index
 * taken from its request code. The count fields let isInitialized and isGetAppRegistration report
 * when enough results have arrived. The lookup methods walk each ASM's authenticator infos in
 * order, pairing info i with app registration list i, and write the key IDs of matching
 * registrations into those info objects. clear resets the counters and selection, then clears each
 * ASM, the requester and the responder.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process;

import app.fido.log.FidoLogger;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Vector;

import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg.AppRegistration;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;

public class ASMManager {
	/**
	 * Null until init runs, and every method here except clear reads it without a check, so init
	 * must come first. Positions in the list are the indexes used by addASM and selectASM.
	 */
	public static Vector<ASM> asmlist;
	/**
	 * Set true by init; nothing in this class resets it, clear included.
	 */
	public static boolean checkedASM = false;
	/**
	 * Expected number of ASM results; isInitialized compares currentASMCount against it. This
	 * class only ever sets it to zero, in clear.
	 */
	public static int availableASMCount = 0;
	public static int authenticatorCount = 0;

	public static int currentASMCount = 0;
	/**
	 * availableAppRegisterCount and currentAppRegisterCount pair the same way for
	 * isGetAppRegistration.
	 */
	public static int availableAppRegisterCount = 0;
	public static int currentAppRegisterCount = 0;

	/**
	 * Set by selectASM or selectASMByAuthenticatorInfo, the latter possibly to null; reset to null
	 * by clear.
	 */
	public static ASM selectedASM = null;



	/**
	 * Resets the counters and selection and clears each ASM, but keeps asmlist and its entries, so
	 * later lookups still walk the same ASMs.
	 */
	public static void clear()
	{
		FidoLogger.logTagged(ASMManager.class, "clear called...");
		ASMManager.availableAppRegisterCount = 0;
		ASMManager.availableASMCount = 0;
		ASMManager.authenticatorCount = 0;

		ASMManager.currentAppRegisterCount = 0;
		ASMManager.currentASMCount = 0;

		ASMManager.selectedASM = null;

		// asmlist is null before the first init, so it is checked here.
		if(asmlist != null) {
			for (ASM asm : asmlist) {
				asm.clear();
			}
		}

		ASMRequester.clear();
		ASMResponder.clear();
	}

	public static boolean isInitialized() {
		Log.e("FIDO_OTP", "currentASMCount : " +currentASMCount + " , availableASMCount : "+availableASMCount);

		// Uses >= so that when both counts are zero, as after clear, it already reports true.
		return currentASMCount >= availableASMCount;

	}


	public static boolean isGetAppRegistration() {
		Log.e("FIDO_OTP", "currentAppRegisterCount : " +currentAppRegisterCount + " , availableAppRegisterCount : " + availableAppRegisterCount);
		return (currentAppRegisterCount >= availableAppRegisterCount);
	}

	public static void addASM(int reqcode, Intent intent) {
		// request codes carry the ASM index above a fixed base
		int idx = reqcode - 134217728;
		ASM asm = new ASM();
		asm.setAsmIntent(intent);
		FidoLogger.logTagged(ASMManager.class, "addASM reqcode(index) = " + idx);
		// Vector.add(index, element) shifts later entries up and throws
		// ArrayIndexOutOfBoundsException if idx is negative or above the current size. For
		// example, reqcode 134217729 gives idx 1, which needs at least one ASM already in the
		// list.
		asmlist.add(idx, asm);
	}


	public static boolean isempty() {
		return asmlist.size() == 0;
	}

	public static Vector<ASM> getASMList() {
		return asmlist;
	}

	/**
	 * Returns the first ASM in list order whose AAIDs include the info's AAID, or null when none
	 * does.
	 */
	public static ASM getASMByAuthenticatorInfo(AuthenticatorInfo authinfo) {
		for (ASM asm : asmlist) {
			if (asm.hasAAID(authinfo.getAAID())) {
				return asm;
			}
		}

		return null;
	}

	public static ASM getASMByAAID(String AAID) {
		FidoLogger.logTagged(ASMManager.class, "getASMByAAID in..");
		for (ASM asm : asmlist) {
			if (asm.hasAAID(AAID)) {
                FidoLogger.logTagged(ASMManager.class, "matching aaid : " + AAID);
                FidoLogger.logPlain("matching aaid : " + AAID);
				return asm;
			}
		}
        FidoLogger.logTagged(ASMManager.class, "not matched : " + AAID);
        FidoLogger.logPlain("not matched : " + AAID);
		return null;
	}

	/**
	 * An out-of-range index is ignored and leaves the previous selection in place.
	 */
	public static void selectASM(int idx) {
		if (idx < 0 || idx >= asmlist.size())
			return;

		selectedASM = asmlist.get(idx);
	}

	/**
	 * Overwrites selectedASM even when no ASM matches, leaving it null.
	 */
	public static ASM selectASMByAuthenticatorInfo(AuthenticatorInfo info) {
		selectedASM = getASMByAuthenticatorInfo(info);
		return selectedASM;
	}

	/**
	 * Collects the authenticator infos whose app registrations include appID, compared
	 * case-insensitively. Info i of an ASM is paired with getAppRegistration(i). Each match copies
	 * that registration's key IDs onto the info before adding it, so an info with two matching
	 * registrations is added twice and keeps the key IDs of the last one. With no match it returns
	 * an empty array.
	 */
	public static AuthenticatorInfo[] selectAuthenticatorInfos(String appID) {

        FidoLogger.logTagged(ASMManager.class, "appid : " + appID);

        Vector<AuthenticatorInfo> vector = new Vector<AuthenticatorInfo>();
		for (ASM asm : asmlist) {
			if (asm == null) continue;

			Vector<AuthenticatorInfo> authinfos = asm.getAuthenticatorInfos();
			for (int i = 0; i < authinfos.size(); i++) {

				if (asm.getAppRegistration(i) != null) {

					for (AppRegistration appReg : asm.getAppRegistration(i)) {

						String tmpAppID = appReg.getAppID();
						FidoLogger.logTagged(ASMManager.class, "Compare AppID : " + tmpAppID);

						if (appReg.getAppID().equalsIgnoreCase(appID)) {
							FidoLogger.logTagged(ASMManager.class, "=======authinfo assign..========");
							int keyIdLength = appReg.getKeyIDs().length;
							FidoLogger.logTagged(ASMManager.class, "KeyID length : " + keyIdLength);

							for(int j = 0; j < appReg.getKeyIDs().length; j++)
							{
								String keyIDs = appReg.getKeyIDs()[j];
								FidoLogger.logTagged(ASMManager.class, "KeyID Value ["+j+"] : "+ keyIDs);
							}
							authinfos.get(i).setKeyID(appReg.getKeyIDs());
							vector.add(authinfos.get(i));
							FidoLogger.logTagged(ASMManager.class, "=============================");

						}else {
							// For non-matching registrations only the first key ID is logged.
							String keyIDs = appReg.getKeyIDs()[0];
							FidoLogger.logTagged(ASMManager.class, "Rest KeyID Value : " + keyIDs);
						}
					}
				}

			}
		}

		return vector.toArray(new AuthenticatorInfo[vector.size()]);
	}

	/**
	 * Flattens all ASMs' infos into one array in list order. A first pass sums the sizes to
	 * allocate the array and a second pass fills it; for example, ASMs holding 2 and 3 infos give
	 * an array of 5, with the second ASM's infos at 2..4.
	 */
	public static AuthenticatorInfo[] getAuthenticatorInfos() {

		int length = 0;
		for (ASM elem : asmlist) {
			length += elem.getAuthenticatorInfos().size();
			int size = elem.getAuthenticatorInfos().size();
			FidoLogger.logTagged(ASMManager.class, "auth info size : " + size);
		}

		AuthenticatorInfo[] ques = new AuthenticatorInfo[length];

		int i = 0;
		for (ASM elem : asmlist) {

			for (AuthenticatorInfo info : elem.getAuthenticatorInfos()) {
				ques[i++] = info;
			}
		}

		for (int k = 0; k < length; k++) {
			AuthenticatorInfo info = ques[k];
			String AAID = info.getAAID();
			FidoLogger.logTagged(ASMManager.class, "authinfo's AAID := " + AAID);
		}
		return ques;
	}


	/**
	 * Same matching as selectAuthenticatorInfos, but done in two passes: the first counts matches
	 * to size the array, and the second fills it and sets key IDs. Unlike that method it returns
	 * null rather than an empty array when nothing matches.
	 */
	public static AuthenticatorInfo[] getAuthenticatorInfos(String appID) {

        FidoLogger.logTagged(ASMManager.class, "appid : " + appID);

		AuthenticatorInfo[] ret = null;

		int max = 0;
		for (ASM asm : asmlist) {
			if (asm == null) continue;
			Vector<AuthenticatorInfo> authinfos = asm.getAuthenticatorInfos();
            FidoLogger.logTagged(ASMManager.class, "authinfos.size() = " + authinfos.size());

			for (int i = 0; i < authinfos.size(); i++) {
                FidoLogger.logTagged(ASMManager.class, "asm.getAppRegistration(" + i + ")= " + asm.getAppRegistration(i));

				if (asm.getAppRegistration(i) != null) {
					for (AppRegistration appReg : asm.getAppRegistration(i)) {
                        FidoLogger.logTagged(ASMManager.class, "appReg.getAppID : " + appReg.getAppID());
						if (appReg.getAppID().equalsIgnoreCase(appID)) {
                            FidoLogger.logTagged(ASMManager.class, "match point...");
							max++;
						}

					}
				}
			}
		}

		// Both passes must apply the same tests in the same order, or i would not line up with
		// max.
		if (max > 0) {
			ret = new AuthenticatorInfo[max];
			int i = 0;
			for (ASM asm : asmlist) {
				if (asm == null) continue;
				Vector<AuthenticatorInfo> authinfos = asm.getAuthenticatorInfos();

				for (int j = 0; j < authinfos.size(); j++) {
					if (asm.getAppRegistration(j) != null) {
						for (AppRegistration appReg : asm.getAppRegistration(j)) {
							if (appReg.getAppID().equalsIgnoreCase(appID)) {
                                FidoLogger.logTagged(ASMManager.class, "authinfo assign.. : " + authinfos.get(j).getAAID() + " " + appReg.getKeyIDs());
								authinfos.get(j).setKeyID(appReg.getKeyIDs());
								ret[i++] = authinfos.get(j);
							}
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Returns every info from every ASM, as getAuthenticatorInfos() does, but first sets key IDs
	 * from any registration for appID. Infos without a match are still returned, and their key IDs
	 * are not cleared here.
	 */
	public static AuthenticatorInfo[] getAuthenticatorInfosReg(String appID) {

		int length = 0;
		for (ASM elem : asmlist) {
			length += elem.getAuthenticatorInfos().size();
			int size = elem.getAuthenticatorInfos().size();
			FidoLogger.logTagged(ASMManager.class, "auth info size : " + size);
		}

		AuthenticatorInfo[] ques = new AuthenticatorInfo[length];

		int i = 0;
		for (ASM elem : asmlist) {
			// authCnt restarts for each ASM because registration lists are indexed within one ASM,
			// while i runs across all ASMs.
			int authCnt = 0;
			for (AuthenticatorInfo info : elem.getAuthenticatorInfos()) {
				ques[i++] = info;

				String AAID = info.getAAID();
				FidoLogger.logTagged(ASMManager.class, "i [Line 135] := " + i + " AAID : " + AAID);

				if (elem.getAppRegistration(authCnt) != null) {
					for (AppRegistration app : elem.getAppRegistration(authCnt)) {
						if (app.getAppID().equalsIgnoreCase(appID)) {
							FidoLogger.logTagged(ASMManager.class, "match point...");
							// i has already been incremented, so i - 1 is the slot just filled.
							ques[i - 1].setKeyID(app.getKeyIDs());
							FidoLogger.logTagged(ASMManager.class, "m [Line 142] := " + (i - 1) + (i));
						}
					}
				}
				authCnt++;
			}
		}

		for (int k = 0; k < length; k++) {
			AuthenticatorInfo info = ques[k];
			FidoLogger.logTagged(ASMManager.class, "authinfo's length[Line 153] := " + length);

			String AAID = info.getAAID();
			FidoLogger.logTagged(ASMManager.class,"authinfo's AAID [Line 154]:= " + AAID);

			if(info.getKeyID() != null)
			{
				int containedKeyLength = info.getKeyID().length;
				FidoLogger.logTagged(ASMManager.class, "authinfo's getKeyID length [Line 156] := " + containedKeyLength);

			}


		}
		return ques;
	}


	/**
	 * Replacing the list discards ASMs from any earlier run before the GetInfo request goes out.
	 * The counters are not reset here; within this class only clear zeroes them.
	 */
	public static void init(Activity activity, String callerPschemaName, int policyType, String callerPackageName) {
		asmlist = new Vector<ASM>();
		checkedASM = true;

		ASMRequester.sendGetInfoToASM(activity, callerPschemaName, policyType, callerPackageName);
	}
}
