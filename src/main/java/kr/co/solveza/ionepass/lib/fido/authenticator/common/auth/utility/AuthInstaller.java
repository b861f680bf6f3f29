package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;

/**
 * Writes an authenticator into the Auth DB (authenticator row, attestation certificates, PNG and
 * palette rows, auth config) and removes it again. Runs inside the caller's transaction.
 */
public class AuthInstaller {
	/** A user-verification token is required and stays valid for this many seconds. */
	public static final int User_Verify = 1;
	public static final long Token_Life_Time = 60;

	private static final short Attestation_Basic_Full = 15879;
	private static final short Attestation_Basic_Surrogate = 15880;

	public static boolean install(Context context, MetadataStatement metadata, byte[] secretKey, byte[][] attestCerts, byte[] wrapKey,
			short authenticatorType, byte maxKeyHandles, short userVerification) {
		SQLiteDatabase db = AuthDBHelper.getInstance(context).getWritableDatabase();
		byte[] aaid = metadata.getAaid().getBytes();

		boolean full = false, surrogate = false;
		if (metadata.getAttestationTypes() != null)
			for (short type : metadata.getAttestationTypes()) {
				full |= type == Attestation_Basic_Full;
				surrogate |= type == Attestation_Basic_Surrogate;
			}

		ContentValues v = new ContentValues();
		v.put("aaid", aaid);
		v.put("authenticatorindex", 0);
		v.put("authenticatorversion", metadata.getAuthenticatorVersion());
		v.put("authenticatortype", authenticatorType);
		v.put("maxkeyhandles", maxKeyHandles);
		v.put("userverification", userVerification);
		v.put("keyprotection", metadata.getKeyProtection());
		v.put("matcherprotection", metadata.getMatcherProtection());
		v.put("tcdisplay", metadata.getTcDisplay());
		v.put("contenttype", metadata.getTcDisplayContentType());
		v.put("authenticationalg", metadata.getAuthenticationAlgorithm());
		v.put("publickeyalgandencoding", metadata.publicKeyAlgAndEncoding);
		v.put("attestationfull", full ? 1 : 0);
		v.put("attestationsurrogate", surrogate ? 1 : 0);
		v.put("regcounter", 0);
		v.put("wrapkey", wrapKey);
		v.put("attestprivkey", secretKey);
		if (db.insert(AuthDBHelper.T_Authenticator, null, v) == -1)
			return false;

		for (int i = 0; attestCerts != null && i < attestCerts.length; i++) {
			v = new ContentValues();
			v.put("aaid", aaid);
			v.put("seq", i);
			v.put("cert", attestCerts[i]);
			if (db.insert(AuthDBHelper.T_AttestationCert, null, v) == -1)
				return false;
		}

		DisplayPNGCharacteristicsDescriptor[] pngs = metadata.getTcDisplayPNGCharacteristics();
		for (int i = 0; pngs != null && i < pngs.length; i++) {
			v = new ContentValues();
			v.put("aaid", aaid);
			v.put("seq", i);
			v.put("width", pngs[i].width);
			v.put("height", pngs[i].height);
			v.put("bitdepth", pngs[i].bitDepth);
			v.put("colortype", pngs[i].colorType);
			v.put("compression", pngs[i].compression);
			v.put("filter", pngs[i].filter);
			v.put("interlace", pngs[i].interlace);
			if (db.insert(AuthDBHelper.T_PNG, null, v) == -1)
				return false;
			for (int c = 0; pngs[i].plte != null && c < pngs[i].plte.length; c++) {
				v = new ContentValues();
				v.put("aaid", aaid);
				v.put("pngseq", i);
				v.put("r", pngs[i].plte[c].r);
				v.put("g", pngs[i].plte[c].g);
				v.put("b", pngs[i].plte[c].b);
				if (db.insert(AuthDBHelper.T_Pallette, null, v) == -1)
					return false;
			}
		}

		db.delete(AuthDBHelper.T_AuthConfig, null, null);
		v = new ContentValues();
		v.put("userverify", User_Verify);
		v.put("tokencreationtime", 0);
		v.put("tokenlifetime", Token_Life_Time);
		return db.insert(AuthDBHelper.T_AuthConfig, null, v) != -1;
	}

	/** Removes every row of the AAID (key infos included); false when it was not installed. */
	public static boolean uninstall(Context context, byte[] aaid) {
		SQLiteDatabase db = AuthDBHelper.getInstance(context).getWritableDatabase();
		String[] args = { ByteHelper.byteArrayToHexString(aaid).toUpperCase() };
		db.delete(AuthDBHelper.T_AttestationCert, "hex(aaid) = ?", args);
		db.delete(AuthDBHelper.T_PNG, "hex(aaid) = ?", args);
		db.delete(AuthDBHelper.T_Pallette, "hex(aaid) = ?", args);
		db.delete(AuthDBHelper.T_KeyInfo, "hex(aaid) = ?", args);
		db.delete(AuthDBHelper.T_AuthConfig, null, null);
		return db.delete(AuthDBHelper.T_Authenticator, "hex(aaid) = ?", args) > 0;
	}
}
