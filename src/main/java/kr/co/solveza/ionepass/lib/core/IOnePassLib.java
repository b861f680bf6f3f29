/*
 * Exposes the SDK's public API as a thin layer over one FidoClient held in the field ipm: the
 * accessors read and write its fields, and each constructor or getInstance overload builds a new
 * client. The static initAuthenticator migrates stored key handles according to a version number
 * kept in shared preferences, then makes sure the RSA authenticator is installed. Request methods
 * such as reqRegistration, deleteAuthenticator and reqDeregistration check ipm.inProgress and set
 * ipm.opType, then either send a UAF message to the server or edit the local customer and ASM
 * databases directly. sendUAFResponseData takes the activity result that follows and branches on
 * the opType in force when it arrives, reporting through ipm.notifyResult or ipm.notifySuccess.
 * The remaining methods query registered verification types, fail counts and the app's facet ID.
 */
package kr.co.solveza.ionepass.lib.core;

import app.auth.verify.AuthOperationListener;
import app.auth.verify.OtpProcessListener;
import app.auth.verify.AuthStartListener;
import app.auth.verify.FidoApiResponseListener;
import app.auth.verify.RetryAuthListener;
import app.auth.verify.FidoClient;
import app.auth.verify.RegisterCompleteListener;
import app.auth.verify.RegistrationStartListener;
import app.auth.util.AuthUtils;
import app.auth.verify2.VerificationHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import kr.co.solveza.ionepass.lib.core.fido.message.exception.RPException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.UAFReqContext;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Operation;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.EndPoints;
import kr.co.solveza.ionepass.lib.core.fido.utils.CommonUtils;
import kr.co.solveza.ionepass.lib.core.listener.IOnePassLibListener;
import kr.co.solveza.ionepass.lib.core.listener.NetworkFidoApiListener;
import kr.co.solveza.ionepass.lib.core.manager.IOnePassApiAction;
import kr.co.solveza.ionepass.lib.core.model.FidoResultData;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.authinfo.ASMInstallAuth;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMRegisterInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.Authenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.KeyInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.RawKeyHandle;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDB;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;
import kr.co.solveza.ionepass.lib.network.NetworkRequest;

/**
 * IOne Pass SDK 메인 클래스
 */
public class IOnePassLib {

    //region Constant
    public static final int OPTYPE_REG = 0;  			// 사용자 등록
    /**
     * These operation codes are written to ipm.opType by the request methods and compared in
     * sendUAFResponseData, so the values must stay distinct from one another or one result would
     * be routed into another operation's branch.
     */
    public static final int OPTYPE_AUTH = 1;			// 인증
    public static final int OPTYPE_DEREG = 2;			// 사용자 등록 해제
    public static final int OPTYPE_ADD_AUTH = 3;		// 인증수단 추가
    public static final int OPTYPE_ADD_REG = 4;		// 인증수단 추가시 등록
    public static final int OPTYPE_DELETE = 5;			// 인증수단 제거
    public static final int OPTYPE_DEFSET = 6;       // 기본 인증수단 설정

    /**
     * Prefix passed to the Log calls in this class.
     */
    private static final String TAG = "IOnePassLib ::: ";
    //endregion

    //region Fields
    public FidoClient ipm;
    //endregion

    //region Getter & Setter

    /**
     * 서버 주소 반환
     *
     * @return 서버 주소
     */
    public String getServer(){
        // The value returned is the base URL that EndPoints and resendFcmToken build request URLs
        // from.
        return ipm.serverUrl;
    }

    /**
     * 서버주소 설정
     *
     * @param server
     * @return IOnePassLib
     */
    public IOnePassLib setServer(String server){
        // Returns this so setters can be chained. Each request method reads ipm.serverUrl when it
        // is called, so a new value affects only requests started after the change.
        ipm.serverUrl = server;
        return this;
    }
    /**
     * 고객사 코드 반환
     *
     * @return 고객사 코드
     */
    public String getCustomerCd(){
        // Customer code and user ID together are the key for every CustomerDB and ASM lookup in
        // this class.
        return ipm.customerCd;
    }

    /**
     * 고객사 코드 설정
     *
     * @param customerCd
     * @return IOnePassLib
     */
    public IOnePassLib setCustomerCd(String customerCd){
        // Changing the customer code switches which stored customer record later calls such as
        // getDefVerification and deleteAuthenticator read.
        ipm.customerCd = customerCd;
        return this;
    }

    /**
     * User ID 설정
     *
     * @param userId
     * @return IOnePassLib
     */
    public IOnePassLib setUserId(String userId){
        // reqRegistration, deleteAuthenticator, reqDeregistration and setDefVerification all
        // require this to be non-null and non-empty; the first, second and fourth report code 2002
        // otherwise.
        ipm.userId = userId;
        return this;
    }

    /**
     * User ID 반환
     *
     * @return User ID
     */
    public String getUserId(){
        return ipm.userId;
    }

    /**
     * setListener
     *
     * @return void
     */
    public void setListener(IOnePassLibListener ionePassLibListener){
        // Returns void, so unlike the other setters it cannot be chained.
        ipm.listener = ionePassLibListener;
    }
    /**
     * getListener
     *
     * @return IOnePassLibListener
     */
    public IOnePassLibListener getListener(){
        return ipm.listener;
    }

    /**
     * FCM 토큰 설정
     *
     * @param fcmtoken
     * @return IOnePassLib
     */
    public IOnePassLib setFcmToken(String fcmtoken){
        // reqRegistration reports code 2007 when this token is null or empty at the time a new
        // user registers.
        ipm.fcmToken = fcmtoken;
        return this;
    }

    /**
     * FCM 토큰 반환
     *
     * @return FCM 토큰
     */
    public String getFcmToken(){
        return ipm.fcmToken;
    }
    //endregion

    //region getInstance Method

    public static IOnePassLib getInstance (Context context, String server, IOnePassLibListener listener){
        // Each getInstance overload constructs a new object rather than reusing one, so flags such
        // as inProgress and opType live per instance and are not shared between callers.
        return new IOnePassLib(context, server, listener);
    }

    public static IOnePassLib getInstance (Context context, IOnePassLibListener listener){
        return new IOnePassLib(context, listener);
    }

    public static IOnePassLib getInstance (Context context, String server, String userId, IOnePassLibListener listener){
        return new IOnePassLib(context, server, userId, listener);
    }

    public static IOnePassLib getInstance (Context context, String server, String userId, String customerCd, IOnePassLibListener listener){
        return new IOnePassLib(context, server, userId, customerCd, listener);
    }
    //endregion

    //region constructor
    public IOnePassLib (Context context, String server, IOnePassLibListener listener) {
        // The user ID starts as an empty string, so user-bound requests fail with code 2002 until
        // setUserId supplies one.
        this.ipm = FidoClient.createWithUserId(context, server, "", listener);
    }
    public IOnePassLib (Context context, IOnePassLibListener listener) {
        // No server or user ID is passed here; setServer and setUserId supply them before requests
        // are made.
        this.ipm = FidoClient.create(context, listener);
    }
    public IOnePassLib (Context context, String server, String userId, IOnePassLibListener listener) {
        this.ipm = FidoClient.createWithUserId(context, server, userId, listener);
    }
    public IOnePassLib (Context context, String server, String userId, String customerCd, IOnePassLibListener listener) {
        // The factory takes the customer code before the user ID, the reverse of this
        // constructor's parameter order.
        this.ipm = FidoClient.createWithUrlUserCustomer(context, server, customerCd, userId, listener);
    }
    //endregion

    /**
     * IOne Pass SDK 초기화
     *
     * @param context
     * @return 인증장치 설치 여부
     */
    public static boolean initAuthenticator(Context context) {
        // Stays false unless the RSA authenticator row already exists or is installed at the end
        // of this method; the migration branches do not change it.
        boolean isCompleteInstallAiiaSDK = false;

        // UPDATE_IV_VERSION decides the path: stored 1 takes the first branch, 2 skips migration,
        // and anything else takes the second branch. For example a fresh preference returns the
        // default -1, which is neither 1 nor 2, so the old-format branch runs.
        int versionName = 1;
        int versionChange = 2;
        // Mode 0 is Context.MODE_PRIVATE; the same file and key are read again below and written
        // through AuthUtils.saveUpdateIvVersion.
        if (context.getSharedPreferences("ionepass_sdk_info", 0).getInt("UPDATE_IV_VERSION", -1) == versionName) {
            // Re-reads the value just compared, so it equals 1 here and the check below holds.
            int ivVersion = context.getSharedPreferences("ionepass_sdk_info", 0).getInt("UPDATE_IV_VERSION", -1);
            // 현재 버전이 1버전인경우
            if (ivVersion <= versionName) {
                AuthDBHelper authDB = AuthDBHelper.getInstance(context);
                ASMDBHelper asmDB = ASMDBHelper.getInstance(context);
                boolean res = true;

                // The authenticator row supplies the AAID and the stored wrap and attestation keys
                // used to unpack existing key handles.
                Authenticator auth = authDB.getAuthenticator();
                // 디버그 모드에서 authenticator 정보가 없으면 갱신하지 않는다.
                if (auth != null || !FIDODebug.Debug) {
                    //Wrap Key, Attest Key 복호화된 wrap key 및 attest key 를 설정
                    try {
                        // When hardware key storage is supported, the stored wrap key is encrypted
                        // by a keystore key pair found through the AAID; it is decrypted first,
                        // and the attestation private key is then decrypted with it. Only the
                        // in-memory Authenticator is updated. Without hardware support the stored
                        // bytes are used as they are.
                        if (AndroidKeyStore.isHWSupported()) {
                            byte[] realWrpKey = AndroidKeyStore.decryptEncryptedKeyData(
                                    AndroidKeyStore.getHWAuthKeyPair(new String(auth.getAAID())), auth.getWrapKey());
                            byte[] realPriKey = CryptoHelper.decryptwithWrapKey(realWrpKey, auth.getAttestPrivKey());
                            auth.setWrapKey(realWrpKey);
                            auth.setAttestPrivKey(realPriKey);
                        }
                    } catch (AuthException e) {
                        // A failure here stops this call's migration; because version 2 is not
                        // saved, the same branch runs again on the next call.
                        res = false;
                        e.printStackTrace();
                    }

                    if (res) {
                        //registerInfo 를 읽어와 rawKeyHandle 을 복원한다.
                        List<ASMRegisterInfo> asmRegList = asmDB.getASMRegisterInfoAll();
                        // Collects only the records whose key handles were unpacked, so they can
                        // be re-wrapped after the authenticator is reinstalled.
                        ArrayList<ASMRegisterInfo> asmRegListResult = new ArrayList<ASMRegisterInfo>();
                        try {
                            // Each stored key handle is Base64URL text; it is decoded and unpacked
                            // with the plaintext wrap key, and the result is kept on the record
                            // itself for the re-wrap step.
                            for (ASMRegisterInfo info : asmRegList) {
                                byte[] compressRawKeyHandle = Base64URLHelper.decode(info.getKeyHandle());

                                RawKeyHandle raw = RawKeyHandle.restoreRawKeyHandle(auth.getWrapKey(), compressRawKeyHandle);
                                info.setRawKeyHandle(raw);
                                asmRegListResult.add(info);
                            }
                        } catch (Exception e) {
                            // One bad record aborts the whole migration, so the reinstall below is
                            // skipped and no record is partly converted.
                            res = false;
                            e.printStackTrace();
                        }

                        // 1. ASM.db Authenticator 정보를 백업한다.
                        String rsaAlg = new VerificationHelper().getAlgorithmCode("rsassa_der_key_raw");
                        // The KeyInfo rows for the RSA algorithm code are copied out before the
                        // uninstall below removes the authenticator data, so they can be inserted
                        // again afterwards.
                        KeyInfo[] keyList = authDB.getKeyInfo(rsaAlg.getBytes(StandardCharsets.UTF_8));

                        // 2. ASM.db Authenticator, ASMInfo 정보를 삭제한다.
                        // 3. Authenticator, ASM Info 정보를 다시 설치한다.
                        if (res && ASMInstallAuth.uninstallAuthenticatorInfo(context, rsaAlg)
                                && ASMInstallAuth.installAuthenticatorInfo(context, rsaAlg)) {
                            // The reinstall writes a new authenticator row, so it is read again
                            // and its keys decrypted again; the handles must be re-wrapped with
                            // this new wrap key, not the old one.
                            auth = authDB.getAuthenticator();
                            try {
                                if (AndroidKeyStore.isHWSupported()) {
                                    byte[] realWrpKey = AndroidKeyStore.decryptEncryptedKeyData(
                                            AndroidKeyStore.getHWAuthKeyPair(new String(auth.getAAID())), auth.getWrapKey());
                                    byte[] realPriKey = CryptoHelper.decryptwithWrapKey(realWrpKey, auth.getAttestPrivKey());

                                    auth.setWrapKey(realWrpKey);
                                    auth.setAttestPrivKey(realPriKey);
                                }
                            } catch (AuthException e) {
                                res = false;
                                e.printStackTrace();
                            }

                            if (res) {
                                try {
                                    // Both databases are written inside their own transactions;
                                    // setTransactionSuccessful is reached only if every insert
                                    // finishes, and the endTransaction calls in finally otherwise
                                    // roll the writes back.
                                    asmDB.beginTransaction();
                                    authDB.beginTransaction();
                                    for (ASMRegisterInfo asmReginfo : asmRegListResult) {
                                        byte[] generate_handlesAfterUpdateAuthenticator = null;
                                        try {
                                            // 설치된 ASM 정보를 복원한다.
                                            generate_handlesAfterUpdateAuthenticator = asmReginfo.getRawKeyHandle().generateKeyHandle(auth.getWrapKey());
                                        } catch (AuthException e) {
                                            e.printStackTrace();
                                        }

                                        asmReginfo.setKeyHandle(Base64URLHelper.encodeToString(generate_handlesAfterUpdateAuthenticator));
                                        // Each record is inserted again carrying the new Base64URL
                                        // key handle.
                                        asmDB.insertRegisterInfo(asmReginfo);
                                    }
                                    //authenticator의 백업된 정보를 복원한다.
                                    for (KeyInfo inlfo : keyList) {
                                        // Puts back the KeyInfo rows copied before the uninstall.
                                        authDB.insertKeyInfo(inlfo);
                                    }
                                    authDB.setTransactionSuccessful();
                                    asmDB.setTransactionSuccessful();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    asmDB.endTransaction();
                                    authDB.endTransaction();
                                }
                                // Storing version 2 makes later calls skip both migration
                                // branches.
                                AuthUtils.saveUpdateIvVersion(context, versionChange);
                            }
                        }
                    }
                }
            }
        } else if (context.getSharedPreferences("ionepass_sdk_info", 0).getInt("UPDATE_IV_VERSION", -1) != versionChange) {
            // Runs for any stored version other than 1 and 2, including the -1 default when the
            // preference was never written. The steps match the first branch except that handles
            // are unpacked in the older layout.
            AuthDBHelper authDB = AuthDBHelper.getInstance(context);
            ASMDBHelper asmDB = ASMDBHelper.getInstance(context);
            boolean res = true;

            // Same authenticator lookup as the first branch; its AAID and wrap key unpack the old
            // handles.
            Authenticator auth = authDB.getAuthenticator();
            // 디버그 모드에서 authenticator 정보가 없으면 갱신하지 않는다.
            if (auth != null || !FIDODebug.Debug) {
                //Wrap Key, Attest Key 복호화된 wrap key 및 attest key 를 설정
                try {
                    // Same hardware decryption as the first branch; the plaintext wrap key is
                    // needed before any old handle can be unpacked.
                    if (AndroidKeyStore.isHWSupported()) {
                        byte[] realWrpKey = AndroidKeyStore.decryptEncryptedKeyData(
                                AndroidKeyStore.getHWAuthKeyPair(new String(auth.getAAID())), auth.getWrapKey());
                        byte[] realPriKey = CryptoHelper.decryptwithWrapKey(realWrpKey, auth.getAttestPrivKey());

                        auth.setWrapKey(realWrpKey);
                        auth.setAttestPrivKey(realPriKey);
                    }
                } catch (AuthException e) {
                    // Leaves res false, so the handle conversion and reinstall are skipped and the
                    // version is not saved.
                    res = false;
                    e.printStackTrace();
                }

                if (res) {
                    //registerInfo 를 읽어와 이전 방식의 rawKeyHandle 을 복원한다.
                    List<ASMRegisterInfo> asmRegList = asmDB.getASMRegisterInfoAll();
                    ArrayList<ASMRegisterInfo> asmRegListResult = new ArrayList<ASMRegisterInfo>();
                    try {
                        for (ASMRegisterInfo info : asmRegList) {
                            byte[] compressRawKeyHandle = Base64URLHelper.decode(info.getKeyHandle());
                            // restoreOldRawKeyHandle reads the older handle layout; the re-wrap
                            // below uses the same generateKeyHandle call as the first branch, so
                            // both branches leave handles in one form.
                            RawKeyHandle raw = RawKeyHandle.restoreOldRawKeyHandle(auth.getWrapKey(), compressRawKeyHandle);
                            info.setRawKeyHandle(raw);
                            asmRegListResult.add(info);
                        }
                    } catch (Exception e) {
                        // Any unpack failure aborts the migration, leaving stored data and version
                        // untouched for the next call.
                        res = false;
                        e.printStackTrace();
                    }

                    // 1. ASM.db Authenticator 정보를 백업한다.
                    String rsaAlg = new VerificationHelper().getAlgorithmCode("rsassa_der_key_raw");
                    // Backup of the RSA KeyInfo rows, taken before the uninstall clears them.
                    KeyInfo[] keyList = authDB.getKeyInfo(rsaAlg.getBytes(StandardCharsets.UTF_8));

                    // 2. ASM.db Authenticator, ASMInfo 정보를 삭제한다.
                    // 3. Authenticator, ASM Info 정보를 다시 설치한다.
                    if (res && ASMInstallAuth.uninstallAuthenticatorInfo(context, rsaAlg)
                            && ASMInstallAuth.installAuthenticatorInfo(context, rsaAlg)) {
                        // Re-read after reinstall, since the wrap key used to re-wrap handles must
                        // be the new one.
                        auth = authDB.getAuthenticator();
                        try {
                            if (AndroidKeyStore.isHWSupported()) {
                                byte[] realWrpKey = AndroidKeyStore.decryptEncryptedKeyData(
                                        AndroidKeyStore.getHWAuthKeyPair(new String(auth.getAAID())), auth.getWrapKey());
                                byte[] realPriKey = CryptoHelper.decryptwithWrapKey(realWrpKey, auth.getAttestPrivKey());

                                auth.setWrapKey(realWrpKey);
                                auth.setAttestPrivKey(realPriKey);
                            }
                        } catch (AuthException e) {
                            res = false;
                            e.printStackTrace();
                        }

                        if (res) {
                            try {
                                // Both transactions commit only when every record and KeyInfo row
                                // is written; otherwise the finally block rolls them back.
                                asmDB.beginTransaction();
                                authDB.beginTransaction();
                                for (ASMRegisterInfo asmReginfo : asmRegListResult) {
                                    byte[] generate_handlesAfterUpdateAuthenticator = null;
                                    try {
                                        // 설치된 ASM 정보를 복원한다.
                                        generate_handlesAfterUpdateAuthenticator = asmReginfo.getRawKeyHandle().generateKeyHandle(auth.getWrapKey());
                                    } catch (AuthException e) {
                                        e.printStackTrace();
                                    }
                                    asmReginfo.setKeyHandle(Base64URLHelper.encodeToString(generate_handlesAfterUpdateAuthenticator));
                                    // Stores the record with its handle re-wrapped under the new
                                    // wrap key.
                                    asmDB.insertRegisterInfo(asmReginfo);
                                }
                                //authenticator의 백업된 정보를 복원한다.
                                for (KeyInfo inlfo : keyList) {
                                    // Restores the KeyInfo rows saved before the uninstall.
                                    authDB.insertKeyInfo(inlfo);
                                }
                                authDB.setTransactionSuccessful();
                                asmDB.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                asmDB.endTransaction();
                                authDB.endTransaction();
                            }
                            // Marks the data as migrated so later calls skip straight to the
                            // install check.
                            AuthUtils.saveUpdateIvVersion(context, versionChange);
                        }
                    }
                }
            }
        }

        // This runs on every call, after any migration. The RSA authenticator is installed only if
        // no row exists for that algorithm code; a fresh install records the current version, so
        // its key handles are not migrated on the next start.
        AuthDBHelper authDB = AuthDBHelper.getInstance(context);
        // The algorithm code looked up here is the same one the migrations uninstall and
        // reinstall, so after a migration this lookup finds the reinstalled row.
        String rsaAlg = new VerificationHelper().getAlgorithmCode("rsassa_der_key_raw");
        Authenticator authenticator = authDB.getAuthenticator(rsaAlg.getBytes());

        // Only a missing row triggers an install; an existing row is taken as complete without
        // checking its contents.
        if(authenticator == null){
            if(ASMInstallAuth.installAuthenticatorInfo(context, rsaAlg)){
                // A fresh install has no old key handles, so the current version is recorded to
                // keep the migration branches from running on later calls.
                AuthUtils.saveUpdateIvVersion(context, versionChange);
                isCompleteInstallAiiaSDK = true;
            }
        }else{
            isCompleteInstallAiiaSDK = true;
        }

        return isCompleteInstallAiiaSDK;
    }

    /**
     * 인증수단 등록 요청
     *
     * @param issueCode
     * @param type
     * @return void
     */
    public void reqRegistration(String issueCode, int type){
        // Local copy of the field; all state below is read and written through this one
        // FidoClient.
        FidoClient ipm = this.ipm;
        // A call made while another operation is in progress is dropped without any callback.
        if (!ipm.inProgress) {
            CustomerDB customer = null;
            try {
                // A lookup exception is swallowed and leaves customer null, so the user is then
                // handled as new.
                customer = CustomerDBHelper.getInstance(ipm.context).getCustomer(ipm.customerCd, ipm.userId);
            } catch (Exception e) {
            }
            // A stored customer means the user is already registered, so the type is added as a
            // new verification method and issueCode is not used.
            if (customer != null) {
                // 이미 등록된 사용자인 경우 인증수단 추가로 처리한다.
                ipm.registerNewAuth(type);
            } else {
                // Saved so sendUAFResponseData can pass the chosen type to getSendUAFResponseData
                // when the authenticator result comes back.
                ipm.userSelectVerification = type;
                // When validateState returns false nothing further is done in this method.
                if (ipm.validateState()) {
                    String userId = ipm.userId;
                    if (userId != null && !userId.isEmpty()) {
                        String fcmToken = ipm.fcmToken;
                        if (fcmToken != null && !fcmToken.isEmpty()) {
                            // inProgress is set before any work so repeated calls are dropped, and
                            // opType REG selects the registration branch of sendUAFResponseData.
                            ipm.inProgress = true;
                            ipm.opType = OPTYPE_REG;
                            try {
                                Context context = ipm.context;
                                String rsaAlg = new VerificationHelper().getAlgorithmCode("rsassa_der_key_raw");
                                // When the keystore has no key pair under the RSA algorithm code,
                                // the authenticator info is uninstalled and installed again so
                                // registration starts with key material present; the install runs
                                // only if the uninstall succeeded.
                                if (AndroidKeyStore.getHWAuthKeyPair(rsaAlg) == null
                                        && ASMInstallAuth.uninstallAuthenticatorInfo(context, rsaAlg)) {
                                    ASMInstallAuth.installAuthenticatorInfo(context, rsaAlg);
                                }
                            } catch (Exception e) {
                                // A failure while checking or reinstalling is only printed; the
                                // registration request is still sent.
                                e.printStackTrace();
                            }
                            // The request context carries user name, device details and the issue
                            // code, and is serialized to JSON for the UAF request message.
                            UAFReqContext reqContext = new UAFReqContext();
                            reqContext.setUsername(ipm.userId);
                            reqContext.setDeviceInfo(ipm.context);
                            reqContext.setIssueCode(issueCode);
                            String reqJson = reqContext.toJSON();
                            // Wraps the JSON into a UAF request for the Reg operation.
                            String uafRequestMsg = ipm.rpClient.getUAFRequestMsg(Operation.Reg.toString(), reqJson);
                            // Sent to the request endpoint built from the context and server URL;
                            // AuthOperationListener receives the server's reply together with ipm.
                            NetworkRequest.requestUaf(EndPoints.getRequestEndpointI(ipm.context, ipm.serverUrl), "UAF_OPERATION",
                                    uafRequestMsg, new AuthOperationListener(ipm));
                        } else {
                            // Code 2007 is reported when the FCM token is missing;
                            // IOnePassError.getMessage is given a fallback message.
                            ipm.notifyResult(false, "2007",
                                    IOnePassError.getMessage("2007",
                                    "FCM\ud1a0\ud070\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694"));
                        }
                    } else {
                        // Code 2002 is reported when the user ID is null or empty.
                        ipm.notifyResult(false, "2002",
                                IOnePassError.getMessage("2002",
                                "\uc0ac\uc6a9\uc790 \uc544\uc774\ub514\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694"));
                    }
                }
            }
        }
    }


    /**
     * 신규 인증수단 등록 요청
     *
     * @param type
     * @return void
     */
    public void reqAddAuthenticator(int type){
        // Delegates directly to ipm.registerNewAuth; no inProgress or user ID check is made here.
        ipm.registerNewAuth(type);
    }


    /**
     * 인증수단 제거 요청
     *
     * @param type
     * @return void
     */
    public void deleteAuthenticator(int type){
        // Deletion is handled entirely on the device; no server request is sent.
        FidoClient ipm = this.ipm;
        if (!ipm.inProgress) {
            ipm.userSelectVerification = type;
            if (ipm.validateState()) {
                String userId = ipm.userId;
                if (userId != null && !userId.isEmpty()) {
                    // opType DELETE is set before the database work, and inProgress blocks other
                    // operations on this instance meanwhile.
                    ipm.inProgress = true;
                    ipm.opType = OPTYPE_DELETE;
                    ASMDBHelper asmDB = ASMDBHelper.getInstance(ipm.context);
                    CustomerDBHelper customerDB = CustomerDBHelper.getInstance(ipm.context);
                    try {
                        // Both databases are changed inside transactions; every failure path
                        // returns before setTransactionSuccessful, so the finally block rolls back
                        // any row already changed.
                        customerDB.beginTransaction();
                        asmDB.beginTransaction();
                        // The registered types for this customer and user drive the checks below.
                        List<Integer> authTypeList = customerDB.getAuthTypeList(ipm.customerCd, ipm.userId);
                        CustomerDB customer = customerDB.getCustomer(ipm.customerCd, ipm.userId);
                        // Code 3001 when no customer row exists for the customer code and user ID.
                        if (customer == null) {
                            ipm.notifyResult(false, "3001",
                                    "\uc778\uc99d\uc218\ub2e8 \uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                            return;
                        }
                        boolean isRegistered = false;
                        // Scans the whole list for the requested type.
                        for (int i = 0; i < authTypeList.size(); i++) {
                            if (authTypeList.get(i) == type) {
                                isRegistered = true;
                            }
                        }
                        // Code 3003 when the type is not registered for this user.
                        if (!isRegistered) {
                            ipm.notifyResult(false, "3003",
                                    "\ub4f1\ub85d\ub418\uc9c0 \uc54a\uc740 \uc778\uc99d\uc218\ub2e8\uc785\ub2c8\ub2e4.");
                            return;
                        }
                        // At least two types must be registered, so the last remaining type cannot
                        // be removed; for example a list of [1] reports code 3002, while [1, 3]
                        // passes.
                        if (authTypeList.size() < 2) {
                            ipm.notifyResult(false, "3002",
                                    "\ub9c8\uc9c0\ub9c9 \uc778\uc99d\uc218\ub2e8\uc740 \uc0ad\uc81c\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                            return;
                        }
                        // 기본 인증수단을 삭제하는 경우 다른 인증수단을 기본으로 설정한다.
                        if (customer.getDefVerify() == type) {
                            // Stays 0 only if every list entry equals the deleted type.
                            int newDefVerify = 0;
                            for (Integer authType : authTypeList) {
                                if (authType != type) {
                                    newDefVerify = authType;
                                    break;
                                }
                            }
                            customer.setDefVerify(newDefVerify);
                            // The default is updated before any row is deleted, and a failed
                            // update reports 3001 with the transactions rolled back.
                            if (!customerDB.updateCustomer(customer)) {
                                ipm.notifyResult(false, "3001",
                                        "\uc778\uc99d\uc218\ub2e8 \uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.2");
                                return;
                            }
                        }
                        // Removes the ASM registration record for this type.
                        if (!asmDB.deleteASMRegisterInfo(ipm.customerCd, ipm.userId, type)) {
                            ipm.notifyResult(false, "3001",
                                    "\uc778\uc99d\uc218\ub2e8 \uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.3");
                            return;
                        }
                        // Removes the type from the customer's type list; only after this step
                        // succeeds are both transactions marked successful.
                        if (!customerDB.deleteAuthType(ipm.customerCd, ipm.userId, type)) {
                            ipm.notifyResult(false, "3001",
                                    "\uc778\uc99d\uc218\ub2e8 \uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.4");
                            return;
                        }
                        asmDB.setTransactionSuccessful();
                        customerDB.setTransactionSuccessful();
                        // Success is reported before endTransaction runs in finally, at which
                        // point the marked transactions commit.
                        ipm.notifySuccess();
                    } catch (Exception e) {
                        // Any exception reports 3001 with the exception message, and the unmarked
                        // transactions roll back.
                        Log.e(TAG, "" + e.getMessage());
                        ipm.notifyResult(false, "3001", e.getMessage());
                    } finally {
                        asmDB.endTransaction();
                        customerDB.endTransaction();
                    }
                } else {
                    ipm.notifyResult(false, "2002",
                            IOnePassError.getMessage("2002",
                            "\uc0ac\uc6a9\uc790 \uc544\uc774\ub514\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694"));
                }
            }
        }
    }


    /**
     * 인증 요청
     *
     * @param type
     * @return void
     */
    public void reqAuthentication(int type){
        FidoClient ipm = this.ipm;
        // The chosen type travels inside AuthStartListener rather than through
        // ipm.userSelectVerification, which is left unchanged here.
        AuthStartListener listener = new AuthStartListener(ipm, type);
        // There is no isProcessing check here. The type-specific flow continues in
        // AuthStartListener once the server lookup returns.
        IOnePassApiAction.callFindTid(ipm.context, ipm.serverUrl, ipm.userId, listener);
    }

    /**
     * 기본 인증 요청
     *
     * @return void
     */
    public void reqAuthentication(){
        // No type is given; user ID and server URL are read from ipm at call time.
        FidoClient ipm = this.ipm;
        RegistrationStartListener listener = new RegistrationStartListener(ipm);
        // Same lookup as above, but RegistrationStartListener continues with the default type.
        IOnePassApiAction.callFindTid(ipm.context, ipm.serverUrl, ipm.userId, listener);
    }


    /**
     * 사용자 탈퇴 처리
     *
     * @return void
     */
    public void reqDeregistration(){
        // Deregistration sends a UAF Dereg request; the activity result for it is handled by the
        // DEREG branch of sendUAFResponseData.
        FidoClient ipm = this.ipm;
        if (!ipm.inProgress) {
            // -1 marks that no verification type applies to this operation.
            ipm.userSelectVerification = -1;
            if (ipm.validateState()) {
                String userId = ipm.userId;
                if (userId != null && !userId.isEmpty()) {
                    // inProgress blocks other operations, and opType DEREG routes the later
                    // activity result.
                    ipm.inProgress = true;
                    ipm.opType = OPTYPE_DEREG;
                    // Unlike registration, the request context carries no issue code.
                    UAFReqContext reqContext = new UAFReqContext();
                    reqContext.setUsername(ipm.userId);
                    reqContext.setDeviceInfo(ipm.context);
                    String reqJson = reqContext.toJSON();
                    String uafRequestMsg = ipm.rpClient.getUAFRequestMsg(Operation.Dereg.toString(), reqJson);
                    // RetryAuthListener receives the server reply together with ipm.
                    NetworkRequest.requestUaf(EndPoints.getRequestEndpointI(ipm.context, ipm.serverUrl), "UAF_OPERATION",
                            uafRequestMsg, new RetryAuthListener(ipm));
                } else {
                    // An empty user ID is only logged; no result is sent through ipm here.
                    Log.e(TAG, "username is null");
                }
            }
        }
    }


    public void forceUserDelete(){
        // Delegates to ipm.clearRegistration; no server call and no inProgress check are made
        // here.
        ipm.clearRegistration();
    }

    /**
     * 인증결과값 전송
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return void
     */
    public void sendUAFResponseData(int requestCode, int resultCode, Intent data){
        // Receives the activity result from the host activity and routes it by ipm.opType, so it
        // must be called with the result belonging to the operation that set that opType.
        FidoClient ipm = this.ipm;
        Log.i(TAG, "REQUEST CODE : " + requestCode + " / RESULT CODE : " + resultCode);
        // opType is read once; each branch then re-reads ipm.opType before acting.
        int opType = ipm.opType;
        if (opType == OPTYPE_REG) {
            Log.i(TAG, "REQUEST CODE : " + requestCode + " / RESULT CODE : " + resultCode);
            if (ipm.opType == OPTYPE_REG) {
                // Request code 1000 with result -1, Activity.RESULT_OK, is the only registration
                // success path; any other pairing falls to the error branches below.
                if (requestCode == 1000 && resultCode == -1) {
                    if (ipm.validateState()) {
                        try {
                            // The response is built from the intent plus customer code, chosen
                            // type and user ID; a null result means failure, with details held in
                            // getRPResult.
                            String responseData = ipm.rpClient.getSendUAFResponseData(ipm.context, requestCode, resultCode,
                                    data, ipm.customerCd, ipm.userSelectVerification, ipm.userId);
                            if (responseData != null) {
                                // The registration response is processed before it is sent to the
                                // response endpoint, and RegisterCompleteListener handles the
                                // server's completion reply.
                                String regResponse = ipm.processRegistrationResponse(responseData);
                                NetworkRequest.requestUaf(EndPoints.getResponseEndpointI(ipm.context, ipm.serverUrl),
                                        "UAF_OPERATION_COMPLETION_STATUS", regResponse, new RegisterCompleteListener(ipm));
                            } else {
                                // The reported code is the server code when it is nonzero,
                                // otherwise "UAF_ERR_" plus the local code; for example local 3
                                // with server 0 gives "UAF_ERR_3".
                                String errorMessage = RPException.getErrorMessage((short) ipm.rpClient.getRPResult()
                                        .getErrorCode());
                                String errorCode = "UAF_ERR_" + ipm.rpClient.getRPResult().getErrorCode();
                                if (ipm.rpClient.getRPResult().getServerErrorCode() != 0) {
                                    errorCode = String.valueOf(ipm.rpClient.getRPResult().getServerErrorCode());
                                }
                                // 등록에 실패한 사용자 정보를 삭제한다.
                                try {
                                    // The customer, auth-type and ASM rows stored for this
                                    // customer code and user are removed; exceptions during this
                                    // cleanup are ignored so the failure is still reported.
                                    CustomerDBHelper customerDB = CustomerDBHelper.getInstance(ipm.context);
                                    customerDB.deleteCustomerCd(ipm.customerCd, ipm.userId);
                                    customerDB.deleteAuthTypeAll(ipm.customerCd, ipm.userId);
                                    ASMDBHelper.getInstance(ipm.context).deleteASMRegisterInfo(ipm.customerCd, ipm.userId);
                                } catch (Exception e) {
                                }
                                ipm.notifyResult(false, errorCode, errorMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                CustomerDBHelper customerDB = CustomerDBHelper.getInstance(ipm.context);
                                customerDB.deleteCustomerCd(ipm.customerCd, ipm.userId);
                                customerDB.deleteAuthTypeAll(ipm.customerCd, ipm.userId);
                                ASMDBHelper.getInstance(ipm.context).deleteASMRegisterInfo(ipm.customerCd, ipm.userId);
                            } catch (Exception e1) {
                            }
                            // Any exception while building or sending the response runs the same
                            // cleanup and reports code 0401.
                            ipm.notifyResult(false, "0401", "BAD_REQUEST");
                        }
                    }
                } else if (data != null) {
                    // The errorCode extra defaults to 255 when absent; codes 9 and 26 get their
                    // own messages, and other codes come from getActivityErrorCode.
                    short errorCode = data.getShortExtra("errorCode", (short) 255);
                    if (9 == errorCode) {
                        ipm.notifyResult(false, String.valueOf(errorCode),
                                "\uc774\ubbf8 \uc778\uc99d\ubc29\ubc95\uc774 \ub4f1\ub85d\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                    } else if (26 == errorCode) {
                        ipm.notifyResult(false, "3205",
                                "\uc9c0\ubb38\uc774 \ub4f1\ub85d\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
                    } else {
                        short activityErrorCode = ipm.rpClient.getActivityErrorCode(data);
                        ipm.notifyResult(false, "UAF_ERR_" + (int) activityErrorCode, "");
                    }
                } else {
                    // A non-OK result without data removes the stored customer data and reports
                    // the raw result code; for example result 0 is reported as code "0".
                    try {
                        CustomerDBHelper customerDB = CustomerDBHelper.getInstance(ipm.context);
                        customerDB.deleteCustomerCd(ipm.customerCd, ipm.userId);
                        customerDB.deleteAuthTypeAll(ipm.customerCd, ipm.userId);
                        ASMDBHelper.getInstance(ipm.context).deleteASMRegisterInfo(ipm.customerCd, ipm.userId);
                    } catch (Exception e) {
                    }
                    ipm.notifyResult(false, String.valueOf(resultCode), "");
                }
            }
        } else if (OPTYPE_AUTH == opType) {
            Log.i(TAG, "REQUEST CODE : " + requestCode + " / RESULT CODE : " + resultCode);
            int currentOpType = ipm.opType;
            // The flow proceeds only when validateState returns true; otherwise nothing is
            // reported here.
            if ((currentOpType == OPTYPE_AUTH || currentOpType == OPTYPE_ADD_AUTH) && ipm.validateState()) {
                // Request code 1001 with RESULT_OK is the authentication success path.
                if (requestCode == 1001 && resultCode == -1) {
                    try {
                        String responseData = ipm.rpClient.getSendUAFResponseData(ipm.context, requestCode, resultCode,
                                data, ipm.customerCd, ipm.userSelectVerification, ipm.userId);
                        if (responseData != null) {
                            // The response is stored before it is sent, ahead of
                            // OtpProcessListener handling the server reply.
                            ipm.parseAuthenticationResponse(responseData);
                            NetworkRequest.requestUaf(EndPoints.getResponseEndpointI(ipm.context, ipm.serverUrl),
                                    "UAF_OPERATION_COMPLETION_STATUS", responseData, new OtpProcessListener(ipm));
                        } else {
                            // Error code chosen as in registration: a nonzero server code wins
                            // over the "UAF_ERR_" local code.
                            String errorMessage = RPException.getErrorMessage((short) ipm.rpClient.getRPResult().getErrorCode());
                            String errorCode = "UAF_ERR_" + ipm.rpClient.getRPResult().getErrorCode();
                            ipm.notifyResult(false,
                                    ipm.rpClient.getRPResult().getServerErrorCode() != 0
                                    ? String.valueOf(ipm.rpClient.getRPResult().getServerErrorCode()) : errorCode, errorMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception reports code 1013.
                        ipm.notifyResult(false, "1013", "AUTHENTICATION_INCOMPLETED");
                    }
                } else if (data != null) {
                    // Activity error code 16 increments the stored fail count for this customer
                    // and user before the error is reported; other codes are reported only.
                    short activityErrorCode = ipm.rpClient.getActivityErrorCode(data);
                    if (activityErrorCode == 16) {
                        try {
                            CustomerDBHelper.getInstance(ipm.context).addCustomerFailCount(ipm.customerCd, ipm.userId);
                        } catch (Exception e) {
                        }
                    }
                    // The reported code is "UAF_ERR_" followed by the activity error code as an
                    // int.
                    ipm.notifyResult(false, "UAF_ERR_" + (int) activityErrorCode, "");
                }
            }
        } else if (OPTYPE_DEREG == opType) {
            Log.i(TAG, "REQUEST CODE : " + requestCode + " / RESULT CODE : " + resultCode);
            if (ipm.opType == OPTYPE_DEREG) {
                // Both branches report success, so the request and result codes do not change the
                // outcome here.
                if (requestCode == 1002 && resultCode == -1) {
                    ipm.notifySuccess();
                } else {
                    ipm.notifySuccess();
                }
            }
        } else if (OPTYPE_ADD_AUTH == opType) {
            // Only RESULT_OK is handled in this branch; other result codes produce no callback.
            if (resultCode == -1) {
                // The flags are checked in order: user cancel (3202), internal error (3101),
                // missing fingerprint (3205); the first true flag decides the result.
                Bundle bundle = data.getBundleExtra("bundle_uvresult");
                if (bundle != null) {
                    boolean isUserCancel = bundle.getBoolean("usercancel");
                    boolean isInternalError = bundle.getBoolean("internalerror");
                    boolean isNoFingerprint = bundle.getBoolean("nonexistent_fingerprint");
                    if (isUserCancel) {
                        ipm.notifyResult(false, "3202", "\ub4f1\ub85d\uc774 \ucde8\uc18c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                    } else if (isInternalError) {
                        ipm.notifyResult(false, "3101", "\uc778\uc99d\uc774 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                    } else if (isNoFingerprint) {
                        ipm.notifyResult(false, "3205",
                                "\uc9c0\ubb38\uc774 \ub4f1\ub85d\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
                    } else {
                        // 사용자 확인 후 추가할 인증수단 등록 화면을 띄운다.
                        VerificationHelper.onUserVerified(ipm.context, ipm.customerCd, ipm.userId);
                        ipm.opType = OPTYPE_ADD_REG;
                        Context context = ipm.context;
                        Intent intent = new Intent(context, VerificationHelper.getVerificationActivity(context));
                        intent.putExtra("opType", 2);
                        intent.putExtra("customerCd", ipm.customerCd);
                        // The type to add comes from ipm.pendingVerification, not from
                        // userSelectVerification.
                        intent.putExtra("userSelectVerification", ipm.pendingVerification);
                        intent.putExtra("userId", ipm.userId);
                        ((Activity) ipm.context).startActivityForResult(intent, 1003);
                        ((Activity) ipm.context).overridePendingTransition(0, 0);
                    }
                }
            }
        } else if (OPTYPE_ADD_REG == opType && resultCode == -1) {
            // Same flag checks as the previous branch, but an internal error here is reported with
            // a registration message.
            Bundle bundle = data.getBundleExtra("bundle_uvresult");
            if (bundle != null) {
                boolean isUserCancel = bundle.getBoolean("usercancel");
                boolean isInternalError = bundle.getBoolean("internalerror");
                boolean isNoFingerprint = bundle.getBoolean("nonexistent_fingerprint");
                if (isUserCancel) {
                    ipm.notifyResult(false, "3202", "\ub4f1\ub85d\uc774 \ucde8\uc18c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                    return;
                }
                if (isInternalError) {
                    ipm.notifyResult(false, "3101", "\ub4f1\ub85d\uc774 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                    return;
                }
                if (isNoFingerprint) {
                    ipm.notifyResult(false, "3205", "\uc9c0\ubb38\uc774 \ub4f1\ub85d\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
                    return;
                }
            }
            // Reached when the bundle is absent or no failure flag is set; the new verification
            // method is then reported as registered.
            ipm.notifySuccess();
        }
    }

    /**
     * 사용자 아이디로 등록된 인증수단이 있는지 조회
     *
     * @param listener
     * @return void
     */
    public void callFindTid(NetworkFidoApiListener<FidoResultData> listener){
        FidoClient ipm = this.ipm;
        // Lets the caller supply its own listener for the same lookup that reqAuthentication
        // starts internally, using the current user ID and server URL.
        IOnePassApiAction.callFindTid(ipm.context, ipm.serverUrl, ipm.userId, listener);
    }

    public List<Integer> getRegVerification (){
       // Delegates to ipm.getAuthTypes; isRegUser and isRegUserVerify both build on this result.
       return ipm.getAuthTypes();
    }

    public Integer getDefVerification(){
        // Returns a boxed Integer so that null can signal no stored customer or a failed lookup.
        FidoClient ipm = this.ipm;
        try {
            CustomerDB customer = CustomerDBHelper.getInstance(ipm.context).getCustomer(ipm.customerCd, ipm.userId);
            if (customer != null) {
                return customer.getDefVerify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 기본 인증수단 설정
     *
     * @param type
     * @return void
     */
    public void setDefVerification (int type){
        FidoClient ipm = this.ipm;
        // A call made while another operation is in progress is dropped without any callback.
        if (!ipm.inProgress) {
            // opType is set to DEFSET before validateState, and inProgress is not set by this
            // method.
            ipm.userSelectVerification = -1;
            ipm.opType = OPTYPE_DEFSET;
            if (ipm.validateState()) {
                String userId = ipm.userId;
                if (userId != null && !userId.isEmpty()) {
                    Context context = ipm.context;
                    boolean isRegistered = false;
                    try {
                        // The type counts as registered when getAuthType returns a non-null value;
                        // an exception leaves it unregistered.
                        Integer authType = CustomerDBHelper.getInstance(context).getAuthType(ipm.customerCd, ipm.userId, type);
                        isRegistered = authType != null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!isRegistered) {
                        // Code 3204 for a type not registered to this user.
                        ipm.notifyResult(false, "3204", IOnePassError.getMessage("3204", ""));
                    } else {
                        boolean isUpdated = true;
                        // Success depends on the update returning true with no exception. A null
                        // customer throws here and takes the failure path with code 0401.
                        try {
                            CustomerDBHelper customerDB = CustomerDBHelper.getInstance(context);
                            CustomerDB customer = customerDB.getCustomer(ipm.customerCd, ipm.userId);
                            // Only the default type field changes; the rest of the customer row is
                            // written back as read.
                            customer.setDefVerify(type);
                            isUpdated = customerDB.updateCustomer(customer);
                        } catch (Exception e) {
                            isUpdated = false;
                        }
                        if (isUpdated) {
                            ipm.notifySuccess();
                        } else {
                            // The failure code is 0401 while the message is looked up under 3204.
                            ipm.notifyResult(false, "0401", IOnePassError.getMessage("3204", ""));
                        }
                    }
                } else {
                    ipm.notifyResult(false, "2002",
                            IOnePassError.getMessage("2002",
                            "\uc0ac\uc6a9\uc790 \uc544\uc774\ub514\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694"));
                }
            }
        }
    }

    /**
     * FCM 토큰 재전송
     *
     * @param fcmToken
     * @param listener
     * @return void
     */
    public void resendFcmToken (String fcmToken, NetworkFidoApiListener<Boolean> listener){
        FidoClient ipm = this.ipm;
        // The device values are gathered first so each can be Base64-encoded into the query
        // string.
        String androidId = CommonUtils.getAndroidId(ipm.context);
        // The Android ID is sent upper-cased, and a null ID is sent empty.
        String deviceId = androidId != null ? androidId.toUpperCase() : "";
        String packageName = CommonUtils.getPackageName(ipm.context);
        String model = CommonUtils.getModel(ipm.context);
        Log.i("URL : ", ipm.serverUrl);
        // Each query value goes through ipm.encodeBase64, and the device type is the fixed string
        // "AD"; the URL is built by plain concatenation onto the server URL.
        String url = ipm.serverUrl + "/fcm/register/FIDO?userName=" + ipm.encodeBase64(ipm.userId) + "&fcmTokenId="
                + ipm.encodeBase64(fcmToken) + "&pkgName=" + ipm.encodeBase64(packageName) + "&deviceId="
                + ipm.encodeBase64(deviceId) + "&deviceType=" + ipm.encodeBase64("AD") + "&model="
                + ipm.encodeBase64(model);
        // Sent as a GET request; FidoApiResponseListener wraps the caller's listener with ipm.
        NetworkRequest.requestGet(url, new FidoApiResponseListener(ipm, listener));
    }

    /**
     * 등록된 사용자인지 여부 반환
     *
     * @return 등록된 사용자인지 여부 (true 등록된 사용자, false 미등록 사용자)
     */
    public boolean isRegUser(){
        // A user counts as registered when at least one verification type is stored; a null list
        // gives false.
        List<Integer> type = getRegVerification();
        return type != null && type.size() > 0 ? true : false;
    }

    /**
     * 등록된 인증수단인지 여부 여부 반환
     *
     * @param type
     * @return 등록된 인증수단인지 여부 (true 등록된 인증수단, false 미등록 인증수단)
     */
    public boolean isRegUserVerify(int type){
        List<Integer> list = getRegVerification();
        boolean isCheck = false;
        // The loop condition checks for null, so a null list returns false; the scan stops at the
        // first match.
        for (int i=0; list != null && i< list.size(); i++){
            // list.get(i) is unboxed to int for the comparison, so values are compared
            // numerically.
            if (list.get(i) == type){
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }


    /**
     * 사용자 실패 카운트 반환
     *
     * @return 사용자 실패 카운트
     */
    public int getFailCount() {
        // Read through ipm.getCustomer2() and returned as a primitive int.
        return ipm.getCustomer2().getFailCountInt();
    }

    public long getFailDate() {
        // Returned as a primitive long from the same customer lookup as getFailCount.
        return ipm.getCustomer2().getFailDateLong();
    }

    /**
     * 인증 페어링 처리
     *
     * @param data
     */
    public void reqAuthentication(String data){
        // Delegates to ipm.verifyWithDefault, which receives the data string.
        ipm.verifyWithDefault(data);
    }

    /**
     * 인증 페어링 처리
     *
     * @param data
     * @param type
     */
    public void reqAuthentication(String data, int type){
       // Delegates to ipm.verifyWithType with both the data string and the type.
       ipm.verifyWithType(data, type);
    }


    /**
     * Builds the Android facet ID "android:apk-key-hash:" plus the Base64 SHA-1 digest of the
     * first signing certificate, or returns null when any step fails.
     */
    public static String getFacetID(Activity activity) {
        String facetId = null;
        String packageNames = activity.getPackageName();
        if(packageNames == null) {
            Log.e(TAG, "packageNames is null");
        }else {
            Log.e(TAG, "packageNames is "+packageNames);
            try {
                // GET_SIGNATURES requests the package's signing certificates from the package
                // manager.
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        packageNames, PackageManager.GET_SIGNATURES);

                Signature[] signs = packageInfo.signatures;
                // Only the first signature is used to form the facet ID.
                Signature sign = signs[0];
                byte[] signBuf = sign.toByteArray();
                InputStream is = new ByteArrayInputStream(signBuf);

                // The signature bytes are parsed as an X.509 certificate so that its DER encoding
                // is what gets hashed.
                CertificateFactory certFactory = CertificateFactory
                        .getInstance("X509");
                X509Certificate cert = (X509Certificate) certFactory
                        .generateCertificate(is);

                // A SHA-1 digest is 20 bytes; standard Base64 would give 28 characters ending in
                // one "=", and with NO_PADDING and NO_WRAP the result is 27 characters on one
                // line.
                facetId = "android:apk-key-hash:" + Base64.encodeToString(
                        MessageDigest.getInstance("SHA1").digest(
                                cert.getEncoded()),
                        Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Reached with null after any of the caught exceptions above, which are only printed.
            if(facetId == null) {
                Log.e(TAG, "facetID  is null");
            }
        }

        return facetId;
    }
}
