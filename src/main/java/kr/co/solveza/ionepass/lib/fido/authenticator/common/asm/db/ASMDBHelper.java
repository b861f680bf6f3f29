package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;

/**
 * ASM DB: the installed authenticators (authenticatorinfotbl), the ASM config row (configtbl) and
 * the registrations (registerinfotbl). The schema SQL is the DAO classes'. A user id is stored as
 * personaid = Base64URL(userId bytes); one registration row is kept per verification type.
 */
public class ASMDBHelper extends SQLiteOpenHelper {
    public static final String DB_Name = "asm.db";

    private static final String R = ASMRegisterInfoDAO.Table_Name;
    private static final String BY_USER = ASMRegisterInfoDAO.Col_CustomerCd + " = ? AND " + ASMRegisterInfoDAO.Col_PersonaId + " = ?";
    private static final String BY_USV = " AND " + ASMRegisterInfoDAO.Col_UserSelectVerification + " = ?";

    private static ASMDBHelper instance;
    private final Context appContext;

    private ASMDBHelper(Context context) {
        super(context, DB_Name, null, 1);
        appContext = context;
    }

    public static synchronized ASMDBHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app)
            instance = new ASMDBHelper(app);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ASMAuthenticatorDAO.getCreateStatement());
        db.execSQL(ASMConfigDAO.getCreateStatement());
        db.execSQL(ASMRegisterInfoDAO.getCreateStatement());
        db.execSQL(ASMRegisterInfoDAO.getCreateAAIDIndexStatement());
        db.execSQL(ASMRegisterInfoDAO.getCreateAppIdIndexStatement());
        String seed = ASMConfigDAO.getInsertASMTokenSQL();
        if (seed == null)
            throw new IllegalStateException("ASM Token 생성에 실패함");
        db.execSQL(seed);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void beginTransaction() { getWritableDatabase().beginTransaction(); }
    public void setTransactionSuccessful() { getWritableDatabase().setTransactionSuccessful(); }
    public void endTransaction() { getWritableDatabase().endTransaction(); }

    private static String persona(String userId) {
        return Base64URLHelper.encodeToString(userId.getBytes());
    }

    private Cursor config() {
        Cursor c = getReadableDatabase().query(ASMConfigDAO.Table_Name, null, null, null, null, null, null);
        c.moveToFirst();
        return c;
    }

    public short getAuthIndex() {
        try (Cursor c = config()) { return ASMConfigDAO.getAuthIndex(c); }
    }

    public byte[] getASMToken() {
        try (Cursor c = config()) { return ASMConfigDAO.getAsmToken(c); }
    }

    public byte[] getUVToken() {
        try (Cursor c = config()) { return ASMConfigDAO.getUVToken(c); }
    }

    private boolean updateConfig(ContentValues v) {
        return getWritableDatabase().update(ASMConfigDAO.Table_Name, v, null, null) > 0;
    }

    public boolean updateNextAuthIndex(short index) {
        ContentValues v = new ContentValues();
        v.put(ASMConfigDAO.Col_AuthIndex, index);
        return updateConfig(v);
    }

    public boolean updateUVToken(byte[] uvToken) {
        ContentValues v = new ContentValues();
        v.put(ASMConfigDAO.Col_UVToken, uvToken);
        return updateConfig(v);
    }

    public boolean insertASMAuthenticator(ASMAuthenticator a) {
        ContentValues v = new ContentValues();
        v.put(ASMAuthenticatorDAO.Col_AAID, a.getAAID());
        v.put(ASMAuthenticatorDAO.Col_AuthenticatorIndex, a.getAuthenticatorIndex());
        v.put(ASMAuthenticatorDAO.Col_ASMVersions, a.getAsmVersions());
        v.put(ASMAuthenticatorDAO.Col_IsUserEnrolled, a.isUserEnrolled() ? 1 : 0);
        v.put(ASMAuthenticatorDAO.Col_HasSettings, a.isHasSettings() ? 1 : 0);
        v.put(ASMAuthenticatorDAO.Col_AssertionScheme, a.getAssertionscheme());
        v.put(ASMAuthenticatorDAO.Col_AuthenticationAlg, a.getAuthenticationAlg());
        v.put(ASMAuthenticatorDAO.Col_AttestationTypes, a.getAttestationTypes());
        v.put(ASMAuthenticatorDAO.Col_UserVerification, a.getUserVerification());
        v.put(ASMAuthenticatorDAO.Col_KeyProtection, a.getKeyProtection());
        v.put(ASMAuthenticatorDAO.Col_MatcherProtection, a.getMatcherProtection());
        v.put(ASMAuthenticatorDAO.Col_AttachmentHint, a.getAttachmentHint());
        v.put(ASMAuthenticatorDAO.Col_IsSecondFactorOnly, a.isSecondFactorOnly() ? 1 : 0);
        v.put(ASMAuthenticatorDAO.Col_IsRoamingAuthenticator, a.isRoamingAuthenticator() ? 1 : 0);
        v.put(ASMAuthenticatorDAO.Col_SupportedExtensionIds, a.getSupportedExtensionIds());
        v.put(ASMAuthenticatorDAO.Col_TCDisplay, a.getTCDisplay());
        v.put(ASMAuthenticatorDAO.Col_TCContentType, a.getTCContentType());
        v.put(ASMAuthenticatorDAO.Col_TCPNGs, a.getTCPNGs());
        v.put(ASMAuthenticatorDAO.Col_Title, a.getTitle());
        v.put(ASMAuthenticatorDAO.Col_Description, a.getDescription());
        v.put(ASMAuthenticatorDAO.Col_Icon, a.getIcon());
        return getWritableDatabase().insert(ASMAuthenticatorDAO.Table_Name, null, v) != -1;
    }

    /** false when no authenticator with this AAID was installed. */
    public boolean deleteAuthenticator(String aaid) {
        return getWritableDatabase().delete(ASMAuthenticatorDAO.Table_Name, ASMAuthenticatorDAO.Col_AAID + " = ?", new String[] { aaid }) > 0;
    }

    private static ASMAuthenticator readAuthenticator(Cursor c) {
        ASMAuthenticator a = new ASMAuthenticator();
        a.setAAID(ASMAuthenticatorDAO.getAAID(c));
        a.setAuthenticatorIndex(ASMAuthenticatorDAO.getAuthenticatorIndex(c));
        a.setAsmVersions(ASMAuthenticatorDAO.getASMVersions(c));
        a.setUserEnrolled(ASMAuthenticatorDAO.getIsUserEnrolled(c));
        a.setHasSettings(ASMAuthenticatorDAO.getHasSettings(c));
        a.setAssertionscheme(ASMAuthenticatorDAO.getAssertionScheme(c));
        a.setAuthenticationAlg(ASMAuthenticatorDAO.getAuthenticationAlg(c));
        a.setAttestationTypes(ASMAuthenticatorDAO.getAttestationTypes(c));
        a.setUserVerification(ASMAuthenticatorDAO.getUserVerification(c));
        a.setKeyProtection(ASMAuthenticatorDAO.getKeyProtection(c));
        a.setMatcherProtection(ASMAuthenticatorDAO.getMatcherProtection(c));
        a.setAttachmentHint(ASMAuthenticatorDAO.getAttachmentHint(c));
        a.setSecondFactorOnly(ASMAuthenticatorDAO.getIsSecondFactorOnly(c));
        a.setRoamingAuthenticator(ASMAuthenticatorDAO.getIsRoamingAuthenticator(c));
        a.setSupportedExtensionIds(ASMAuthenticatorDAO.getSupportedExtensionIds(c));
        a.setTCDisplay(ASMAuthenticatorDAO.getTCDisplay(c));
        a.setTCContentType(ASMAuthenticatorDAO.getTCContentType(c));
        a.setTCPNGs(ASMAuthenticatorDAO.getTCPNGs(c));
        a.setTitle(ASMAuthenticatorDAO.getTitle(c));
        a.setDescription(ASMAuthenticatorDAO.getDescription(c));
        a.setIcon(ASMAuthenticatorDAO.getIcon(c));
        return a;
    }

    private List<ASMAuthenticator> authenticators(String where, String... args) {
        List<ASMAuthenticator> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(ASMAuthenticatorDAO.Table_Name, null, where, args, null, null,
                ASMAuthenticatorDAO.Col_AuthenticatorIndex)) {
            while (c.moveToNext())
                list.add(readAuthenticator(c));
        }
        return list;
    }

    public ASMAuthenticator getASMAuthenticator(short index) {
        List<ASMAuthenticator> found = authenticators(ASMAuthenticatorDAO.Col_AuthenticatorIndex + " = ?", String.valueOf(index));
        return found.isEmpty() ? null : found.get(0);
    }

    /** null when no authenticator is installed. */
    public ASMAuthenticator[] getAllAuthenticators() {
        List<ASMAuthenticator> all = authenticators(null);
        return all.isEmpty() ? null : all.toArray(new ASMAuthenticator[0]);
    }

    /**
     * Adds a registration; an earlier row of the same AAID, customer, user and verification type
     * is replaced, so each verification type keeps one registration.
     */
    public boolean insertRegisterInfo(ASMRegisterInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(R, ASMRegisterInfoDAO.Col_AAID + " = ? AND " + BY_USER + BY_USV, new String[] { info.getAAID(), info.getCustomerCd(),
                    info.getPersonaId(), String.valueOf(info.getUserSelectVerification()) });
            ContentValues v = new ContentValues();
            v.put(ASMRegisterInfoDAO.Col_AAID, info.getAAID());
            v.put(ASMRegisterInfoDAO.Col_CallerId, info.getCallerId());
            v.put(ASMRegisterInfoDAO.Col_CustomerCd, info.getCustomerCd());
            v.put(ASMRegisterInfoDAO.Col_UserSelectVerification, info.getUserSelectVerification());
            v.put(ASMRegisterInfoDAO.Col_PersonaId, info.getPersonaId());
            v.put(ASMRegisterInfoDAO.Col_AppId, info.getAppId());
            v.put(ASMRegisterInfoDAO.Col_KeyHandle, info.getKeyHandle());
            v.put(ASMRegisterInfoDAO.Col_KeyId, info.getKeyId());
            v.put(ASMRegisterInfoDAO.Col_CurrentTimeStamp, info.getCurrentTimeStamp());
            if (db.insert(R, null, v) == -1)
                return false;
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    private List<ASMRegisterInfo> registerInfos(String where, String... args) {
        List<ASMRegisterInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(R, null, where, args, null, null, ASMRegisterInfoDAO.Col_CurrentTimeStamp)) {
            while (c.moveToNext()) {
                ASMRegisterInfo info = new ASMRegisterInfo();
                info.setAAID(ASMRegisterInfoDAO.getAAID(c));
                info.setCustomerCd(ASMRegisterInfoDAO.getCustomerCd(c));
                info.setUserSelectVerification(ASMRegisterInfoDAO.getUserSelectVerification(c));
                info.setCallerId(ASMRegisterInfoDAO.getCallerId(c));
                info.setPersonaId(ASMRegisterInfoDAO.getPersonaId(c));
                info.setAppId(ASMRegisterInfoDAO.getAppId(c));
                info.setKeyHandle(ASMRegisterInfoDAO.getKeyHandle(c));
                info.setKeyId(ASMRegisterInfoDAO.getKeyId(c));
                info.setCurrentTimeStamp(ASMRegisterInfoDAO.getCurrentTimeStamp(c));
                list.add(info);
            }
        }
        return list;
    }

    public ASMRegisterInfo getASMRegisterInfo(String customerCd, String userId) {
        List<ASMRegisterInfo> found = registerInfos(BY_USER, customerCd, persona(userId));
        return found.isEmpty() ? null : found.get(0);
    }

    public ASMRegisterInfo getASMRegisterInfo(String customerCd, String userId, int userSelectVerification) {
        List<ASMRegisterInfo> found = registerInfos(BY_USER + BY_USV, customerCd, persona(userId), String.valueOf(userSelectVerification));
        return found.isEmpty() ? null : found.get(0);
    }

    public List<ASMRegisterInfo> getASMRegisterInfoAll() {
        return registerInfos(null);
    }

    public boolean deleteASMRegisterInfo(String customerCd) {
        getWritableDatabase().delete(R, ASMRegisterInfoDAO.Col_CustomerCd + " = ?", new String[] { customerCd });
        return true;
    }

    public boolean deleteASMRegisterInfo(String customerCd, String userId) {
        getWritableDatabase().delete(R, BY_USER, new String[] { customerCd, persona(userId) });
        return true;
    }

    public boolean deleteASMRegisterInfo(String customerCd, String userId, int userSelectVerification) {
        getWritableDatabase().delete(R, BY_USER + BY_USV, new String[] { customerCd, persona(userId), String.valueOf(userSelectVerification) });
        return true;
    }

    private String[] column(String column, String where, String... args) {
        LinkedHashSet<String> values = new LinkedHashSet<>();
        try (Cursor c = getReadableDatabase().query(R, new String[] { column }, where, args, null, null, ASMRegisterInfoDAO.Col_CurrentTimeStamp)) {
            while (c.moveToNext())
                if (!c.isNull(0)) values.add(c.getString(0));
        }
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }

    private static final String BY_APP = ASMRegisterInfoDAO.Col_AAID + " = ? AND " + ASMRegisterInfoDAO.Col_AppId + " = ? AND "
            + ASMRegisterInfoDAO.Col_CallerId + " = ? AND " + ASMRegisterInfoDAO.Col_PersonaId + " = ? AND " + ASMRegisterInfoDAO.Col_CustomerCd + " = ?";

    /** Key handles (Base64URL) of the AAID, app, caller, persona and customer; null when none. */
    public String[] getKeyHandles(String aaid, String appId, String callerId, String personaId, String customerCd) {
        return column(ASMRegisterInfoDAO.Col_KeyHandle, BY_APP, aaid, appId, callerId, personaId, customerCd);
    }

    public String getKeyHandle(String aaid, String appId, String callerId, String personaId, String keyId, String customerCd, int userSelectVerification) {
        String[] found = column(ASMRegisterInfoDAO.Col_KeyHandle, BY_APP + " AND " + ASMRegisterInfoDAO.Col_KeyId + " = ?" + BY_USV,
                aaid, appId, callerId, personaId, customerCd, keyId, String.valueOf(userSelectVerification));
        return found == null ? null : found[0];
    }

    public String[] getAppIds(String aaid, String callerId, String personaId, String customerCd, int userSelectVerification) {
        return column(ASMRegisterInfoDAO.Col_AppId, ASMRegisterInfoDAO.Col_AAID + " = ? AND " + ASMRegisterInfoDAO.Col_CallerId + " = ? AND "
                + ASMRegisterInfoDAO.Col_PersonaId + " = ? AND " + ASMRegisterInfoDAO.Col_CustomerCd + " = ?" + BY_USV,
                aaid, callerId, personaId, customerCd, String.valueOf(userSelectVerification));
    }

    public String[] getKeyIds(String aaid, String appId, String customerCd, int userSelectVerification) {
        return column(ASMRegisterInfoDAO.Col_KeyId, ASMRegisterInfoDAO.Col_AAID + " = ? AND " + ASMRegisterInfoDAO.Col_AppId + " = ? AND "
                + ASMRegisterInfoDAO.Col_CustomerCd + " = ?" + BY_USV, aaid, appId, customerCd, String.valueOf(userSelectVerification));
    }
}
