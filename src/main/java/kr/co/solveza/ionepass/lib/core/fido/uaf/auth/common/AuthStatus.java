/*
 * Tests a TLV-encoded status value against the UAF command status codes defined in Tags. Each
 * method reads the value as a short with TLVHelper.getShortValue and compares it with one code.
 * Any exception thrown while reading is caught, and the method then returns false.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.TLVHelper;

public class AuthStatus {

	/**
	 * A false result covers both a different status and a value that could not be read, so callers
	 * cannot treat false as proof of some other specific status.
	 */
	public static boolean isAccessDenied(byte[] value) {
		try {
			if (TLVHelper.getShortValue(value) == Tags.UAF_Cmd_Status_Access_Denied)
				return true;
		}
		catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isAttestationNotSupported(byte[] value) {
		try {
			if (TLVHelper.getShortValue(value) == Tags.UAF_Cmd_Status_Attestation_Not_Supported)
				return true;
		}
		catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isCannotRenderTransactionContent(byte[] value) {
		try {
			if (TLVHelper.getShortValue(value) == Tags.UAF_Cmd_Status_Cannot_Render_Transaction_Content)
				return true;
		}
		catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isCmdNotSupported(byte[] value) {
		try {
			if (TLVHelper.getShortValue(value) == Tags.UAF_Cmd_Status_Cmd_Not_Supported)
				return true;
		}
		catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isErr_Unknown(byte[] value) {
		try {
			if (TLVHelper.getShortValue(value) == Tags.UAF_Cmd_Status_Err_Unknown)
				return true;
		}
		catch (Exception e) {
		}
		return false;
	}

	/**
	 * isOK compares against 0, so only a value decoding to 0 gives true; a false result also comes
	 * from unreadable input, not only from an error status.
	 */
	public static boolean isOK(byte[] value) {
		try {
			if (TLVHelper.getShortValue(value) == Tags.UAF_Cmd_Status_Ok)
				return true;
		}
		catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isUserCancelled(byte[] value) {
		try {
			if (TLVHelper.getShortValue(value) == Tags.UAF_Cmd_Status_User_Cancelled)
				return true;
		}
		catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isUserNotEnrolled(byte[] value) {
		try {
			if (TLVHelper.getShortValue(value) == Tags.UAF_Cmd_Status_User_Not_Enrolled)
				return true;
		}
		catch (Exception e) {
		}
		return false;
	}
}
