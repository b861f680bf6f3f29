package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;

/**
 * Auth DB: authenticators, attestation certificates, PNG/palette rows, key infos and the single
 * auth config row. Blob keys are matched as hex(column) = ? so every value goes in as a parameter.
 */
public class AuthDBHelper extends SQLiteOpenHelper {
	public static final String DB_Name = "auth.db";
	public static final String T_Authenticator = "authenticator";
	public static final String T_AttestationCert = "attestationcert";
	public static final String T_PNG = "png";
	public static final String T_Pallette = "pallette";
	public static final String T_KeyInfo = "keyinfo";
	public static final String T_AuthConfig = "authconfig";
	private static final String BY_AAID = "hex(aaid) = ?";

	private static AuthDBHelper instance;
	private final Context appContext;

	private AuthDBHelper(Context context) {
		super(context, DB_Name, null, 1);
		appContext = context;
	}

	public static synchronized AuthDBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app)
			instance = new AuthDBHelper(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + T_Authenticator + " (aaid BLOB PRIMARY KEY, authenticatorindex INTEGER, authenticatorversion INTEGER, "
				+ "authenticatortype INTEGER, maxkeyhandles INTEGER, userverification INTEGER, keyprotection INTEGER, matcherprotection INTEGER, "
				+ "tcdisplay INTEGER, contenttype TEXT, authenticationalg INTEGER, publickeyalgandencoding INTEGER, attestationfull INTEGER, "
				+ "attestationsurrogate INTEGER, regcounter INTEGER DEFAULT 0, wrapkey BLOB, attestprivkey BLOB)");
		db.execSQL("CREATE TABLE " + T_AttestationCert + " (aaid BLOB NOT NULL, seq INTEGER NOT NULL, cert BLOB NOT NULL)");
		db.execSQL("CREATE TABLE " + T_PNG + " (aaid BLOB NOT NULL, seq INTEGER NOT NULL, width INTEGER, height INTEGER, bitdepth INTEGER, "
				+ "colortype INTEGER, compression INTEGER, filter INTEGER, interlace INTEGER)");
		db.execSQL("CREATE TABLE " + T_Pallette + " (aaid BLOB NOT NULL, pngseq INTEGER NOT NULL, r INTEGER, g INTEGER, b INTEGER)");
		db.execSQL("CREATE TABLE " + T_KeyInfo + " (aaid BLOB NOT NULL, keyid BLOB NOT NULL, khaccesstoken BLOB, signcounter INTEGER DEFAULT 0, "
				+ "UNIQUE (aaid, keyid))");
		db.execSQL("CREATE TABLE " + T_AuthConfig + " (userverify INTEGER, tokenvalue BLOB, tokencreationtime INTEGER, tokenlifetime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void beginTransaction() { getWritableDatabase().beginTransaction(); }
	public void setTransactionSuccessful() { getWritableDatabase().setTransactionSuccessful(); }
	public void endTransaction() { getWritableDatabase().endTransaction(); }

	static String hex(byte[] b) {
		return ByteHelper.byteArrayToHexString(b).toUpperCase();
	}

	private Cursor query(String table, String where, String orderBy, String... args) {
		return getReadableDatabase().query(table, null, where, args, null, null, orderBy);
	}

	private static Authenticator readAuthenticator(Cursor c) {
		Authenticator a = new Authenticator();
		a.AAID = c.getBlob(c.getColumnIndexOrThrow("aaid"));
		a.authenticatorIndex = (byte) c.getInt(c.getColumnIndexOrThrow("authenticatorindex"));
		a.authenticatorVersion = c.getShort(c.getColumnIndexOrThrow("authenticatorversion"));
		a.authenticatorType = c.getShort(c.getColumnIndexOrThrow("authenticatortype"));
		a.maxKeyHandles = (byte) c.getInt(c.getColumnIndexOrThrow("maxkeyhandles"));
		a.userVerification = c.getInt(c.getColumnIndexOrThrow("userverification"));
		a.keyProtection = c.getShort(c.getColumnIndexOrThrow("keyprotection"));
		a.matcherProtection = c.getShort(c.getColumnIndexOrThrow("matcherprotection"));
		a.TCDisplay = c.getShort(c.getColumnIndexOrThrow("tcdisplay"));
		a.contentType = c.getString(c.getColumnIndexOrThrow("contenttype"));
		a.authenticationAlg = c.getShort(c.getColumnIndexOrThrow("authenticationalg"));
		a.publicKeyAlgAndEncoding = c.getShort(c.getColumnIndexOrThrow("publickeyalgandencoding"));
		a.attestationFull = c.getInt(c.getColumnIndexOrThrow("attestationfull")) == 1;
		a.attestationSurrogate = c.getInt(c.getColumnIndexOrThrow("attestationsurrogate")) == 1;
		a.regCounter = c.getInt(c.getColumnIndexOrThrow("regcounter"));
		a.wrapKey = c.getBlob(c.getColumnIndexOrThrow("wrapkey"));
		a.attestPrivKey = c.getBlob(c.getColumnIndexOrThrow("attestprivkey"));
		return a;
	}

	private Authenticator[] authenticators(String where, String... args) {
		List<Authenticator> list = new ArrayList<>();
		try (Cursor c = query(T_Authenticator, where, "authenticatorindex", args)) {
			while (c.moveToNext())
				list.add(readAuthenticator(c));
		}
		return list.isEmpty() ? null : list.toArray(new Authenticator[0]);
	}

	/** null when no authenticator is installed. */
	public Authenticator[] getAllAuthenticators() {
		return authenticators(null);
	}

	/** The (first) installed authenticator, or null. */
	public Authenticator getAuthenticator() {
		Authenticator[] all = authenticators(null);
		return all == null ? null : all[0];
	}

	public Authenticator getAuthenticator(byte index) {
		Authenticator[] found = authenticators("authenticatorindex = ?", String.valueOf(index));
		return found == null ? null : found[0];
	}

	/** The authenticator of this AAID, or null. */
	public Authenticator getAuthenticator(byte[] aaid) {
		Authenticator[] found = authenticators(BY_AAID, hex(aaid));
		return found == null ? null : found[0];
	}

	private boolean update(String table, ContentValues values, String where, String... args) {
		return getWritableDatabase().update(table, values, where, args) > 0;
	}

	public boolean updateAuthenticatorIndex(byte[] aaid, byte index) {
		ContentValues v = new ContentValues();
		v.put("authenticatorindex", index);
		return update(T_Authenticator, v, BY_AAID, hex(aaid));
	}

	public boolean updateRegCounter(byte[] aaid, int regCounter) {
		ContentValues v = new ContentValues();
		v.put("regcounter", regCounter);
		return update(T_Authenticator, v, BY_AAID, hex(aaid));
	}

	/** Certificates in seq order, or null when there are none. */
	public byte[][] getAttestationCerts(byte[] aaid) {
		List<byte[]> certs = new ArrayList<>();
		try (Cursor c = query(T_AttestationCert, BY_AAID, "seq", hex(aaid))) {
			while (c.moveToNext())
				certs.add(c.getBlob(c.getColumnIndexOrThrow("cert")));
		}
		return certs.isEmpty() ? null : certs.toArray(new byte[0][]);
	}

	public PNG[] getPNGs(byte[] aaid) throws AuthException {
		List<PNG> list = new ArrayList<>();
		try (Cursor c = query(T_PNG, BY_AAID, "seq", hex(aaid))) {
			while (c.moveToNext()) {
				PNG p = new PNG();
				p.AAID = c.getBlob(c.getColumnIndexOrThrow("aaid"));
				p.seq = c.getInt(c.getColumnIndexOrThrow("seq"));
				p.width = c.getInt(c.getColumnIndexOrThrow("width"));
				p.height = c.getInt(c.getColumnIndexOrThrow("height"));
				p.bitDepth = (byte) c.getInt(c.getColumnIndexOrThrow("bitdepth"));
				p.colorType = (byte) c.getInt(c.getColumnIndexOrThrow("colortype"));
				p.compression = (byte) c.getInt(c.getColumnIndexOrThrow("compression"));
				p.filter = (byte) c.getInt(c.getColumnIndexOrThrow("filter"));
				p.interlace = (byte) c.getInt(c.getColumnIndexOrThrow("interlace"));
				list.add(p);
			}
		} catch (RuntimeException e) {
			throw new AuthException("PNG 조회에 실패함");
		}
		return list.toArray(new PNG[0]);
	}

	public Pallette[] getPallettes(byte[] aaid, int pngSeq) throws AuthException {
		List<Pallette> list = new ArrayList<>();
		try (Cursor c = query(T_Pallette, BY_AAID + " AND pngseq = ?", "rowid", hex(aaid), String.valueOf(pngSeq))) {
			while (c.moveToNext()) {
				Pallette p = new Pallette();
				p.r = c.getShort(c.getColumnIndexOrThrow("r"));
				p.g = c.getShort(c.getColumnIndexOrThrow("g"));
				p.b = c.getShort(c.getColumnIndexOrThrow("b"));
				list.add(p);
			}
		} catch (RuntimeException e) {
			throw new AuthException("Pallette 조회에 실패함");
		}
		return list.toArray(new Pallette[0]);
	}

	private KeyInfo[] keyInfos(String where, String... args) {
		List<KeyInfo> list = new ArrayList<>();
		try (Cursor c = query(T_KeyInfo, where, "rowid", args)) {
			while (c.moveToNext()) {
				KeyInfo k = new KeyInfo();
				k.setAAID(c.getBlob(c.getColumnIndexOrThrow("aaid")));
				k.setKeyId(c.getBlob(c.getColumnIndexOrThrow("keyid")));
				k.setkHAccessToken(c.getBlob(c.getColumnIndexOrThrow("khaccesstoken")));
				k.setSignCounter(c.getInt(c.getColumnIndexOrThrow("signcounter")));
				list.add(k);
			}
		}
		return list.toArray(new KeyInfo[0]);
	}

	public KeyInfo[] getKeyInfo(byte[] aaid) {
		return keyInfos(BY_AAID, hex(aaid));
	}

	public KeyInfo getKeyInfo(byte[] aaid, byte[] keyId) {
		KeyInfo[] found = keyInfos(BY_AAID + " AND hex(keyid) = ?", hex(aaid), hex(keyId));
		return found.length == 0 ? null : found[0];
	}

	public boolean isKeyIdAlreadlyExist(byte[] aaid, byte[] keyId) {
		return getKeyInfo(aaid, keyId) != null;
	}

	/** Fails (false) when the KeyID is already registered for the AAID. */
	public boolean insertKeyInfo(KeyInfo keyInfo) {
		ContentValues v = new ContentValues();
		v.put("aaid", keyInfo.getAAID());
		v.put("keyid", keyInfo.getKeyId());
		v.put("khaccesstoken", keyInfo.getkHAccessToken());
		v.put("signcounter", keyInfo.getSignCounter());
		return getWritableDatabase().insert(T_KeyInfo, null, v) != -1;
	}

	public boolean updateKeyInfo(KeyInfo keyInfo) {
		ContentValues v = new ContentValues();
		v.put("khaccesstoken", keyInfo.getkHAccessToken());
		v.put("signcounter", keyInfo.getSignCounter());
		return update(T_KeyInfo, v, BY_AAID + " AND hex(keyid) = ?", hex(keyInfo.getAAID()), hex(keyInfo.getKeyId()));
	}

	public boolean deleteKeyInfo(byte[] aaid, byte[] keyId) {
		return getWritableDatabase().delete(T_KeyInfo, BY_AAID + " AND hex(keyid) = ?", new String[] { hex(aaid), hex(keyId) }) > 0;
	}

	/** The single config row, or null before install. */
	public AuthConfig getAuthConfig() {
		try (Cursor c = query(T_AuthConfig, null, null)) {
			if (!c.moveToFirst())
				return null;
			AuthConfig config = new AuthConfig();
			config.setUserVerify(c.getInt(c.getColumnIndexOrThrow("userverify")));
			config.setTokenValue(c.getBlob(c.getColumnIndexOrThrow("tokenvalue")));
			config.setTokenCreationTime(c.getLong(c.getColumnIndexOrThrow("tokencreationtime")));
			config.setTokenLifeTime(c.getLong(c.getColumnIndexOrThrow("tokenlifetime")));
			return config;
		}
	}

	public boolean updateAuthConfig(AuthConfig config) {
		ContentValues v = new ContentValues();
		v.put("userverify", config.getUserVerify());
		v.put("tokenvalue", config.getTokenValue());
		v.put("tokencreationtime", config.getTokenCreationTime());
		v.put("tokenlifetime", config.getTokenLifeTime());
		return update(T_AuthConfig, v, null);
	}
}
