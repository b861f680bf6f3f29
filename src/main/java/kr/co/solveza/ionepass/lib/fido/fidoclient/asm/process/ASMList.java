/*
 * Picks the authenticators for a UAF operation and sends each chosen one a register or
 * authenticate request, all through static state. init stores the operation type, app ID and
 * calling activity, then prepareListData groups UAFProcessor.selected under numbered keys; with
 * exactly one group processing starts at once, with none it cancels, otherwise ASMSelectorActivity
 * is started. startProcess hands keys to sendIntentToASM, and the failure cases handled here end
 * in cancleOperation, which returns RESULT_CANCELED with an error code through
 * FidoClientActivity.procAct.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process;

import app.fido.client.UAFProcessor;
import app.fido.log.FidoLogger;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.solveza.ionepass.lib.fido.fidoclient.ASMSelectorActivity;
import kr.co.solveza.ionepass.lib.fido.fidoclient.FidoClientActivity;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Operation;

public class ASMList {

	public static int uiheaders;

	public static HashMap<String, AuthenticatorInfo[]> listDataChild;
	public static ArrayList<String> listDataHeader;
	public static String UAFAppID = "";

	/**
	 * Rotation counter shared by every multi-authenticator group across prepareListData calls;
	 * initListDataCnt resets it to zero.
	 */
	public static int cnt = 0;

	public static Activity act;

	public static String uafType;

	public static final String HeaderPrefix = "Choice ";

	/**
	 * Clears ASMManager and resets UAFProcessor before the code is reported through
	 * sendErrorStateToApp.
	 */
	public static void cancleOperation(short cancle_code) {
		FidoClientActivity.ACCESS_FIDOClient_STATE = 164;
		FidoLogger.logTagged(ASMList.class, "cancleOperation called");
		ASMManager.clear();
		UAFProcessor.reset();
		sendErrorStateToApp(cancle_code);
	}

	public static HashMap<String, AuthenticatorInfo[]> getListDataChild() {
		return listDataChild;
	}

	public static ArrayList<String> getListDataHeader() {
		return listDataHeader;
	}

	public static void init(Activity uiAct, String type, String uiUAFAppID) {
		uafType = type;
		FidoLogger.logTagged(ASMList.class, "uafType : " + uafType + " appID : " + uiUAFAppID);
		UAFAppID = uiUAFAppID;
		act = uiAct;

		// prepareListData must run before the size checks, since it replaces listDataHeader and
		// listDataChild.
		ASMList.prepareListData();
		String strListDataHeaderSize = String.valueOf(listDataHeader.size());
		FidoLogger.logTagged(ASMList.class, "listDataHeader.size() : " + strListDataHeaderSize);
		// A single group skips the selector; its key is Choice 1 because numbering restarts at 1
		// on each build.
		if ((listDataHeader.size() == 1) && (listDataChild.size() == 1)) {
			FidoLogger.logTagged(ASMList.class, "One ASM");

			String[] keys = new String[1];
			keys[0] = HeaderPrefix + "1";
			ASMList.startProcess(keys);
		} else if (listDataHeader.size() == 0) {
			FidoLogger.logTagged(ASMList.class, "no authenticator matching policy..");
			ASMList.cancleOperation((short) 5);
		} else {
			// With two or more groups, the selector activity receives the group count as total and
			// the operation type.
			Intent asmchoice_intent = new Intent(act, ASMSelectorActivity.class);
			asmchoice_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			asmchoice_intent.putExtra(
					"total",
					listDataHeader.size());
			asmchoice_intent.putExtra("uafType", uafType);
			act.startActivity(asmchoice_intent);
		}
	}

	public static void initListDataCnt() {
		cnt = 0;
	}

	/**
	 * Builds one header per group in UAFProcessor.selected, keyed "Choice 1", "Choice 2" and so
	 * on, with listDataHeader and listDataChild sharing keys. A null selection cancels with code
	 * 5, the same code init uses for an empty list.
	 */
	public static void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, AuthenticatorInfo[]>();

		if (UAFProcessor.selected != null) {
			// Resetting uiheaders makes every rebuild number keys from Choice 1 again.
			uiheaders = 0;
			int size = UAFProcessor.selected.length;
			FidoLogger.logTagged(ASMList.class, "UAFProcessor.getSelected().length = "
					+ size);

			for (AuthenticatorInfo[] selects : UAFProcessor.selected) {
				String key = HeaderPrefix + (uiheaders + 1);
				FidoLogger.logTagged(ASMList.class, "key = " + key);
				if (selects != null) {
					for (AuthenticatorInfo ainfo : selects) {
						FidoLogger.logTagged(ASMList.class, "aaid = " + ainfo.getAAID());
					}
				} else {
					FidoLogger.logTagged(ASMList.class, "ainfos is null");
					// Skipping without incrementing uiheaders keeps keys contiguous: groups [A,
					// null, B] yield Choice 1 for A and Choice 2 for B.
					continue;
				}

				// a group with several authenticators contributes one of them per call, rotating via cnt
				if (selects.length > 1) {
					AuthenticatorInfo[] splitedSelect = new AuthenticatorInfo[1];
					FidoLogger.logTagged(ASMList.class, "cnt = " + cnt);
					// Taking cnt modulo the length keeps the index in range when cnt was left by a
					// longer group; a two-entry group reached with cnt 2 uses index 0.
					splitedSelect[0] = selects[cnt % selects.length];

					listDataHeader.add(key);
					listDataChild.put(key, splitedSelect);

					cnt++;
					uiheaders++;
					// Wraps cnt once it reaches this group's length, so with no other multi-entry
					// group a three-entry group hands out entries 0, 1, 2, 0 over four builds.
					if (cnt >= selects.length) {
						cnt = 0;
					}
				} else {
					listDataHeader.add(key);
					listDataChild.put(key, selects);
					uiheaders++;
				}
			}
		} else {
			FidoLogger.logTagged(ASMList.class, "no authenticator mateching policy..");
			ASMList.cancleOperation((short) 5);
		}
	}

	/**
	 * Requires FidoClientActivity.procAct to be set; an open selector activity is finished first,
	 * then procAct gets the result and finishes too.
	 */
	public static void sendErrorStateToApp(short cancleCode) {
		FidoClientActivity.ACCESS_FIDOClient_STATE = 164;
		Intent resIntent = new Intent();
		resIntent.putExtra("UAFIntentType",
				"UAF_OPERATION_RESULT");
		resIntent.putExtra(
				"componentName",
				FidoClientActivity.procAct.getComponentName()
						.flattenToString());
		// cancleCode is a short, so the errorCode extra is stored as a short and must be read back
		// with getShortExtra.
		resIntent.putExtra("errorCode", cancleCode);
		if (ASMSelectorActivity.asmlistAct != null) {
			ASMSelectorActivity.asmlistAct.finish();
		}
		FidoClientActivity.procAct.setResult(Activity.RESULT_CANCELED, resIntent);
		FidoClientActivity.procAct.finish();
	}

	public static void sendIntentToASM(String[] keys, Activity asmlistAct)
			throws UAFException {
		String uiUAFType = uafType;
		FidoLogger.logTagged(ASMList.class, "uafType = " + uiUAFType);
		String uiUAFAppID = UAFAppID;
		FidoLogger.logTagged(ASMList.class, "getIntent().getExtras().getString(uiUAFAppID) = "
				+ uiUAFAppID);
		String sizeKeys = String.valueOf(keys.length);
		FidoLogger.logTagged(ASMList.class, "groups size = " + sizeKeys);
		// uafType, set by init, is compared with the Reg and Auth operation names; any other value
		// throws UAFException 255, which startProcess turns into cancel code 255.
		if (uafType.equals(Operation.Reg.toString())) {
			FidoLogger.logTagged(ASMList.class, "uafType.equals(\"Reg\")");
			FidoLogger.logPlain("UAF Type : Reg");
			for (String group : keys) {
				FidoLogger.logTagged(ASMList.class, "sendIntentToASM group = " + group);
				// Each key must come from the current listDataChild; every authenticator in its
				// group gets its own request, sent from asmlistAct or else the activity stored by
				// init.
				AuthenticatorInfo[] ainfos = listDataChild.get(group);
				for (AuthenticatorInfo ainfo : ainfos) {
					FidoLogger.logTagged(ASMList.class, "sendIntentToASM ainfo = " + ainfo.getAAID());
					if (asmlistAct == null) {
						FidoLogger.logPlain("asmlistAct is null");
						ASMRequester.sendRegisterInToASM(act, UAFAppID,
								ainfo);
					} else {
						FidoLogger.logPlain("asmlistAct...");
						ASMRequester.sendRegisterInToASM(asmlistAct,
								UAFAppID, ainfo);
					}
				}
			}
		} else if (uafType.equals(Operation.Auth.toString())) {
			FidoLogger.logPlain("UAF Type : Auth");
			for (String group : keys) {
				FidoLogger.logTagged(ASMList.class, "sendIntentToASM group = " + group);
				AuthenticatorInfo[] ainfos = listDataChild.get(group);
				for (AuthenticatorInfo ainfo : ainfos) {
					FidoLogger.logTagged(ASMList.class, "sendIntentToASM ainfo = " + ainfo.getAAID());
					if (asmlistAct == null) {
						FidoLogger.logPlain("asmlistAct is null");
						ASMRequester.sendAuthenticateInToASM(act, UAFAppID,
								ainfo);
					} else {
						FidoLogger.logPlain("asmlistAct...");
						ASMRequester.sendAuthenticateInToASM(asmlistAct,
								UAFAppID, ainfo);
					}
				}
			}
		} else {
			throw new UAFException(255);
		}
	}

	/**
	 * Used when no selector is shown, so requests start from the init activity; null keys cancel
	 * with code 3.
	 */
	public static void startProcess(String[] keys) {
		if (keys == null) {
			FidoLogger.logTagged(ASMList.class, "ASMListAdapter.getCheckedGroups(keys) is null");
			ASMList
					.cancleOperation((short) 3);
		} else {

			try {
				ASMList.sendIntentToASM(keys, null);
			} catch (UAFException e) {
				ASMList
						.cancleOperation((short) 255);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the one-argument form, except requests start from the given selector activity.
	 */
	public static void startProcess(String[] keys, Activity asmlistAct) {
		if (keys == null) {
			FidoLogger.logTagged(ASMList.class, "ASMListAdapter.getCheckedGroups(keys) is null");
			ASMList
					.cancleOperation((short) 3);
		} else {

			try {
				ASMList.sendIntentToASM(keys, asmlistAct);
			} catch (UAFException e) {
				ASMList
						.cancleOperation((short) 255);
				e.printStackTrace();
			}
		}
	}
}
