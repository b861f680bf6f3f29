/*
 * Drives a user-verification screen for a FIDO-style authenticator. The constructor reads the
 * operation type, customer code, user id, verification choice and request bundle from the hosting
 * Activity's launch Intent, and for operation 0 decodes the register command ahead of time. The
 * Activity then calls checkLock, whose outcome arrives through the listener, and once the user
 * supplies a key it calls setResult, either directly or after a delay through setResultHandler.
 * setResult branches on opType: 2 completes a registration, 3 compares the key and counts
 * failures, and any other value builds a response TLV, which is a register response for 0 and a
 * sign response otherwise. Results go back to the caller as a bundle under bundle_uvresult with
 * RESULT_OK, while recoverable problems go to the listener as the 7000–7004 codes.
 */
package kr.co.solveza.ionepass.lib.core;

import app.auth.sign.RegisterProcessor;
import app.auth.sign.VerifyTokenSaver;
import app.auth.sign.SignHandler;
import app.auth.sign.TokenValidator;
import app.auth.util.AuthUtils;
import app.auth.verify2.PinLockGuard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.security.KeyPair;
import java.util.List;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertion;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.RegisterCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.RegisterCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthConfig;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.Authenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.KeyInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.RawKeyHandle;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDB;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

public class IOnePassAuthManager {
    /**
     * Prefix passed to AuthUtils.logMessage in setResult.
     */
    public final String TAG = "IOnePassAuthManaver :: ";
    /**
     * The initial 0 never survives construction, because the constructor always overwrites it with
     * the Intent's opType extra, which defaults to 1.
     */
    public int opType = 0;
    public String mUserId;
    public String m_CustomerCd;
    /**
     * Copied from the request bundle's uvToken entry when a bundle is present, otherwise left
     * null; setResult hands it to VerifyTokenSaver.saveVerifyToken.
     */
    public byte[] m_uvToken = null;//사용자 인증 토큰
    public int m_UserSelectVerification;
    /**
     * Register command decoded in the constructor for opType 0. Null means decoding or the
     * authenticator checks failed, and createResponseTLV then answers with status 1 straight away.
     */
    public RegisterCmd m_regCMD = null;
    /**
     * Raw command TLV from the request bundle. It is filled only for op types other than 2 and 3,
     * and createResponseTLV passes it to SignHandler for non-register operations.
     */
    public byte[] m_cmdTLV = null;
    public boolean mUserCancel = false;
    /**
     * Error codes delivered through listener.onError: 7000 when building the response throws, 7001
     * for the time-setting check and 7002 for the failure lock in checkLock, and 7003 and 7004
     * from changeAuthType.
     */
    public static final String VERIFICATION_ERROR_FAIL = "7000";
    public static final String VERIFICATION_ERROR_TIMEMANIPULATION = "7001";
    public static final String VERIFICATION_ERROR_LOCK= "7002";
    public static final String VERIFICATION_ERROR_USE_AUTH= "7003";
    public static final String VERIFICATION_ERROR_NOT_REG_AUTH= "7004";

    /**
     * Request extras supplied by the launcher. The constructor reads uvToken from it, and
     * setUILocalVerifyFIDO reads cmdTLV from it.
     */
    public Bundle m_reqBundle = null;
    /**
     * Tracks failed attempts and the lock for the current customer code and user id. checkLock,
     * isShowFailCount, getFailCount and getFailDate all delegate to it.
     */
    public PinLockGuard failManager;
    public Activity activity;

    public IOnePassAuthManager(Activity activity, OnIOnePassAuthManagerListener listener) {
        this.activity = activity;
        this.listener = listener;

        // A missing opType extra defaults to 1, which takes the sign path in createResponseTLV.
        opType = activity.getIntent().getIntExtra("opType", 1);
        m_reqBundle = activity.getIntent().getBundleExtra("reqBundle");

        m_CustomerCd = activity.getIntent().getStringExtra("customerCd");
        // A missing extra defaults to 0. changeAuthType compares requested types against this
        // value.
        m_UserSelectVerification = activity.getIntent().getIntExtra("userSelectVerification", 0);
        //uid값 넣기
        mUserId = activity.getIntent().getStringExtra("userId");
        new StringBuilder().append("CustomerCd : ").append(m_CustomerCd);
        new StringBuilder().append("UserSelectVerification : ").append(m_UserSelectVerification);
        new StringBuilder().append("UserID : ").append(mUserId);

        // Built from the customer code and user id just read, so those extras must be set before
        // construction. resetFailManager rebuilds it later from whatever the fields hold at that
        // time.
        failManager = new PinLockGuard(activity, m_CustomerCd, mUserId);

        if (m_reqBundle != null) {
            m_uvToken = m_reqBundle.getByteArray("uvToken");
        }

        // Runs last, after opType and m_reqBundle are known, because the decoding it does depends
        // on both.
        setUILocalVerifyFIDO();
    }

    /**
     * Records the result but does not finish the Activity; the WithFinish variants add finish. All
     * three flags go into the bundle together, and nothing in this class clears them. For example,
     * calling error() and later cancel() reports both usercancel and internalerror as true.
     */
    private void cancelVerification() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("usercancel", mUserCancel);
        bundle.putBoolean("internalerror", mInternalError);
        bundle.putBoolean("nonexistent_fingerprint", mNonexistentFingerprint);//fido 등록할 지문이 없음
        intent.putExtra("bundle_uvresult", bundle);
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Callback for the hosting screen. onError receives one of the VERIFICATION_ERROR_* codes with
     * a Korean message, and onCheckSuccess is called only by checkLock when neither the time check
     * nor the lock check stops it.
     */
    public interface OnIOnePassAuthManagerListener {
        public void onError(String errorCode, String errorMessage);

        public void onCheckSuccess();
    }

    public boolean mInternalError = false;

    public void error() {
        // The flag is set before cancelVerification runs, so it is included in the bundle that
        // call writes.
        mInternalError = true;
        cancelVerification();
    }

    public void errorWithFinish() {
        error();
        activity.finish();
    }

    public boolean mNonexistentFingerprint = false;

    public void nonexistentFingerprint() {
        // Marks that no fingerprint is available to register; the flag travels in the result
        // bundle as nonexistent_fingerprint.
        mNonexistentFingerprint = true;
        cancelVerification();
    }

    public void nonexistentFingerprintWithFinish() {
        nonexistentFingerprint();
        activity.finish();
    }
    //ONE Pass Event Listener
    public OnIOnePassAuthManagerListener listener;

    private void setUILocalVerifyFIDO() {

        // Op types 2 and 3 work from the key passed to setResult instead of a command TLV. Every
        // other type needs a reqBundle extra carrying cmdTLV, because the bundle is read here
        // without a guard.
        if (opType != 2 && opType != 3) {
            m_cmdTLV = m_reqBundle.getByteArray("cmdTLV");
        }
        /* fido 동작 수행 */
        if (opType == 0) {
            Activity activity = this.activity;
            byte[] m_cmdTLV = this.m_cmdTLV;
            if (FIDODebug.Debug) {
                new StringBuilder().append("Auth_Register 요청 메시지: ").append(ByteHelper.byteArrayToHexString(m_cmdTLV));
            }
            RegisterCmd regCMD = null;
            try {
                // If decode throws, regCMD is still null when the outer catch runs, so m_regCMD
                // ends up null.
                regCMD = RegisterCmd.decode(m_cmdTLV);

                Authenticator authenticator = AuthDBHelper.getInstance(activity).getAuthenticator(regCMD.getAuthenticatorIndex());
                // Without hardware keystore support the wrap key is only fetched here, not
                // checked. A missing authenticator is reported later by createResponseTLV.
                if (authenticator == null) {
                    // Clearing regCMD is what later makes createResponseTLV return status 1 at its
                    // first check.
                    regCMD = null;
                } else if (!AndroidKeyStore.isHWSupported()) {
                    authenticator.getWrapKey();
                } else {
                    // 하드웨어 키로 Wrap Key 복호화 가능 여부 확인
                    try {
                        // The AAID bytes are turned into the key-store alias using the platform
                        // default charset, the same way createResponseTLV builds it.
                        String aaid = new String(authenticator.getAAID());
                        new StringBuilder().append("Auth_Register WrapKey 빼내기 - aAID : ").append(aaid);
                        // Only tests that the hardware key can decrypt the wrap key; the decrypted
                        // result is discarded, and createResponseTLV decrypts again before using
                        // it.
                        AndroidKeyStore.decryptEncryptedKeyData(AndroidKeyStore.getHWAuthKeyPair(aaid), authenticator.getWrapKey());
                    } catch (AuthException e) {
                        // The status-1 response built here is only logged. Nulling regCMD below is
                        // what carries the failure forward.
                        byte[] respTLV = RegisterProcessor.encodeRegisterResponse((short) 1);
                        if (FIDODebug.Debug) {
                            Log.e("d", "Auth_Register 응답 메시지(AuthPrivateKey로 Wrap Key와 Attestation Private Key를 복호화하는데 실패함): " + ByteHelper.byteArrayToHexString(respTLV));
                        }
                        regCMD = null;
                    }
                }
            } catch (AuthException e) {
                byte[] respTLV = RegisterProcessor.encodeRegisterResponse((short) 1);
                if (FIDODebug.Debug) {
                    Log.e("d", "Auth_Register 응답 메시지(명령어 디코딩에 실패함): " + ByteHelper.byteArrayToHexString(respTLV));
                }
            }
            // Stores the outcome for createResponseTLV, either the decoded command or null on any
            // failure above.
            m_regCMD = regCMD;
        }
    }

    //사용자 취소
    public void cancel() {
        // Marks the cancel as user-initiated; like the other flags it stays set for any later
        // cancelVerification call.
        mUserCancel = true;
        cancelVerification();
    }

    public void cancelWithFinish() {
        cancel();
        activity.finish();
    }

    /**
     * Builds a new PinLockGuard from the current customer code and user id. Any state held by
     * the previous one is dropped.
     */
    public void resetFailManager() {
        // Reads m_CustomerCd and mUserId at call time, so changes made to those public fields take
        // effect only after this call.
        failManager = new PinLockGuard(activity, m_CustomerCd, mUserId);
    }

    public void checkLock() {
        // The time-setting check runs only when the shared-preferences flag TIMEMANIPULATION is
        // true. A true result from toggleAutoTime reports 7001 and skips the lock check entirely.
        if (failManager.context.getSharedPreferences("ionepass_sdk_info", Context.MODE_PRIVATE).getBoolean("TIMEMANIPULATION", false)) {
            if (failManager.toggleAutoTime(activity)) {
                if (listener != null) {
                    listener.onError(VERIFICATION_ERROR_TIMEMANIPULATION, "시간 수동설정 오류");
                }
                return;
            }
        }

        //실패횟수 초과  체크
        if (failManager.isLocked()) {
            if (listener != null) {
                listener.onError(VERIFICATION_ERROR_LOCK, "실패횟수 초과로 인증 잠김");
            }
            return;
        }

        if (listener != null) {
            listener.onCheckSuccess();
        }
    }

    public PinLockGuard getAuthFailManager() {
        return failManager;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getCustomerCd() {
        return m_CustomerCd;
    }

    public int getUserSelectVerification() {
        return m_UserSelectVerification;
    }

    public boolean isOpReg() {
        // True for op types 0 and 2, which are the register-command path and the
        // complete-registration path in setResult.
        return getOpType() == 0 ||  getOpType() == 2;
    }

    public boolean isShowFailCount() {
        CustomerDB customerInfo = failManager.getCustomer3();
        // True only when a customer record exists and its fail count is positive; a missing record
        // counts as nothing to show.
        if (customerInfo != null && customerInfo.getFailCountInt() > 0) {

            return true;
        }

        return false;
    }

    public int getOpType() {
        return opType;
    }

    public int getFailCount() {
        return failManager.getFailCount();
    }

    public long getFailDate() {
        return failManager.getFailDate();
    }

    /**
     * Builds the authenticator's response TLV. For opType 0 it registers a new key and returns a
     * register response whose status is 0 on success, 1 for internal failures, 2 when the
     * user-verify token fails validation, or 7 when the attestation type is not allowed. Any other
     * opType is delegated to SignHandler with the stored command TLV and bKey.
     */
    private byte[] createResponseTLV(byte[] bKey) {

        byte[] respTLV = null;

        if (opType == 0) {
            Activity activity = this.activity;
            RegisterCmd regCMD = m_regCMD;
            // Null when decoding or the constructor-time key check failed. This early return skips
            // the logging done by the checks below.
            if (regCMD == null) {
                return RegisterProcessor.encodeRegisterResponse((short) 1);
            }
            RegisterCmdResp regCMDResp = new RegisterCmdResp();

            AuthDBHelper dbHelper = AuthDBHelper.getInstance(activity);
            Authenticator authenticator = dbHelper.getAuthenticator(regCMD.getAuthenticatorIndex());

            //1. Check that an authenticator index was found in DB
            if (authenticator == null) {
                respTLV = RegisterProcessor.encodeRegisterResponse((short) 1);
                if (FIDODebug.Debug) {
                    Log.e("d", "Auth_Register 응답 메시지(" + regCMD.getAuthenticatorIndex() + " 인증장치가 존재하지 않음)" + ByteHelper.byteArrayToHexString(respTLV));
                }
            } else {

                //2. If the hardware keystore is supported, decrypt the wrap key and attestation private key
                if (AndroidKeyStore.isHWSupported()) {
                    try {
                        // When the hardware key store is present, the stored wrap key is decrypted
                        // with the hardware key pair, and then the attestation private key is
                        // decrypted with that wrap key. The order matters because the second step
                        // needs the first step's output.
                        KeyPair authKey = AndroidKeyStore.getHWAuthKeyPair(new String(authenticator.getAAID()));
                        byte[] wrappedDecWrapKey = AndroidKeyStore.decryptEncryptedKeyData
                                (authKey,
                                        authenticator.getWrapKey());
                        byte[] wrappedDecAttestPrivKey = CryptoHelper.decryptwithWrapKey
                                (wrappedDecWrapKey,
                                        authenticator.getAttestPrivKey());

                        // Replaces the wrapped values on this in-memory Authenticator, so
                        // createRegAssertion and generateKeyHandle below work with the decrypted
                        // keys.
                        authenticator.setWrapKey(wrappedDecWrapKey);
                        authenticator.setAttestPrivKey(wrappedDecAttestPrivKey);
                    } catch (AuthException e) {
                        respTLV = RegisterProcessor.encodeRegisterResponse
                                ((short) 1);
                        if (FIDODebug.Debug) {
                            Log.e("d", "Auth_Register 응답 메시지(AuthPrivateKey로 Wrap Key와 Attestation Private Key를 복호화하는데 실패함): " + ByteHelper.byteArrayToHexString(respTLV));
                        }
                        return respTLV;
                    }

                }

                AuthConfig authConfig = dbHelper.getAuthConfig();
                //3. Check that authConfig was found in DB

                if (authConfig == null) {
                    respTLV = RegisterProcessor.encodeRegisterResponse((short) 1);
                    if (FIDODebug.Debug) {
                        Log.e("d", "Auth_Register 응답 메시지(authConfig를 조회하지 못 함): " + ByteHelper.byteArrayToHexString(respTLV));
                    }
                } else if (!TokenValidator.isTokenValid(authConfig, regCMD.getUserVerifyToken())) {
                    respTLV = RegisterProcessor.encodeRegisterResponse((short) 2);
                    if (FIDODebug.Debug) {
                        Log.e("d", "Auth_Register 응답 메시지(UserVerificationToken 검증에 실패함): " + ByteHelper.byteArrayToHexString(respTLV));
                    }
                } else {
                    short attestationTypeRequested = regCMD.getAttestationType();
                    boolean attestationTypeAllowed = false;
                    // Only the two codes handled here can ever be allowed, and each is gated by
                    // the matching authenticator capability. Any other requested code leaves the
                    // flag false and produces status 7.
                    switch (attestationTypeRequested) {
                        case 15879:
                            attestationTypeAllowed = authenticator.isAttestationFull();
                            break;
                        case 15880:
                            attestationTypeAllowed = authenticator.isAttestationSurrogate();
                            break;
                    }
                    if (!attestationTypeAllowed) {
                        respTLV = RegisterProcessor.encodeRegisterResponse((short) 7);
                        if (FIDODebug.Debug) {
                            Log.e("d", "Auth_Register 응답 메시지(AttestationType이 지원되지 않음): " + ByteHelper.byteArrayToHexString(respTLV));
                        }
                    } else {
                        KeyPair keyPair;
                        try {
                            // A fresh key pair is generated for this registration using the
                            // authenticator's configured algorithm.
                            keyPair = CryptoHelper.generateKeyPair(authenticator.getAuthenticationAlg());
                        } catch (Exception e) {
                            respTLV = RegisterProcessor.encodeRegisterResponse((short) 1);
                            if (FIDODebug.Debug) {
                                Log.e("d", "Auth_Register 응답 메시지(키 쌍 생성에 실패함): " + ByteHelper.byteArrayToHexString(respTLV));
                            }
                            return respTLV;
                        }

                        byte[][] attestationCerts = dbHelper.getAttestationCerts(authenticator.getAAID());
                        RegAssertion regAssertion;
                        try {
                            regAssertion = RegisterProcessor.createRegAssertion(dbHelper, regCMD, authenticator, keyPair, attestationCerts);
                        } catch (AuthException e) {
                            respTLV = RegisterProcessor.encodeRegisterResponse((short) 1);
                            if (FIDODebug.Debug) {
                                Log.e("d", "Auth_Register 응답 메시지(등록 assertion 생성에 실패함): " + ByteHelper.byteArrayToHexString(respTLV));
                            }
                            return respTLV;
                        }

                        // The key handle bundles the access token, the new private key's encoding,
                        // the optional bio key, the user name and the assertion's key id, and then
                        // wraps them with the wrap key.
                        RawKeyHandle rawKeyHandle = new RawKeyHandle();
                        rawKeyHandle.setKHAccessToken(regCMD.getKHAccessToken());
                        rawKeyHandle.setEncPrivKey(keyPair.getPrivate().getEncoded());
                        if (bKey != null) {
                            rawKeyHandle.setBioKey(bKey);
                        }
                        rawKeyHandle.setUserName(regCMD.getUserName());
                        rawKeyHandle.setKeyId(regAssertion.getKeyId());

                        byte[] keyHandle;
                        try {
                            keyHandle = rawKeyHandle.generateKeyHandle(authenticator.getWrapKey());
                        } catch (AuthException e) {
                            respTLV = RegisterProcessor.encodeRegisterResponse((short) 1);
                            if (FIDODebug.Debug) {
                                Log.e("d", "Auth_Register 응답 메시지(KeyHandle 생성에 실패함): " + ByteHelper.byteArrayToHexString(respTLV));
                            }
                            return respTLV;
                        }

                        // The success response is encoded before the database updates below. If
                        // those updates fail, it is replaced with a status-1 response, so callers
                        // never receive a success TLV for a key that was not stored.
                        regCMDResp.setStatusCode((short) 0);
                        regCMDResp.setRegAssertion(regAssertion);
                        regCMDResp.setKeyHandle(keyHandle);

                        try {
                            respTLV = regCMDResp.encode();
                        } catch (AuthException e) {
                            respTLV = RegisterProcessor.encodeRegisterResponse((short) 1);
                            if (FIDODebug.Debug) {
                                Log.e("d", "Auth_Register 응답 메시지(응답 TLV 생성에 실패함): " + ByteHelper.byteArrayToHexString(respTLV));
                            }
                            return respTLV;
                        }


                        byte[] accessToken = regCMD.getKHAccessToken();
                        byte[] keyID = regAssertion.getKeyId();
                        boolean isSuccess = false;

                        // The registration counter is bumped first and the key record is inserted
                        // second; isSuccess becomes true only when both succeed. The new key
                        // starts with a sign counter of 0.
                        if (dbHelper.updateRegCounter(authenticator.getAAID(), authenticator.getRegCounter() + 1)) {
                            KeyInfo keyInfo = new KeyInfo();
                            keyInfo.setAAID(authenticator.getAAID());
                            keyInfo.setkHAccessToken(accessToken);
                            keyInfo.setKeyId(keyID);
                            keyInfo.setSignCounter(0);
                            if (!dbHelper.insertKeyInfo(keyInfo)) {
                                if (FIDODebug.Debug) {
                                    Log.e("d", "키 정보를 DB에 삽입하는데 실패함 " + keyInfo.toString());
                                }
                            } else {
                                isSuccess = true;
                            }
                        } else {
                            if (FIDODebug.Debug) {
                                Log.e("d", "등록 카운터 1 증가에 실패함 : " + authenticator.getRegCounter());
                            }
                        }


                        if (!isSuccess) {
                            respTLV = RegisterProcessor.encodeRegisterResponse((short) 1);
                            if (FIDODebug.Debug) {
                                Log.e("d", "Auth_Register 응답 메시지(DB 정보 갱신에 실패함): " + ByteHelper.byteArrayToHexString(respTLV));
                            }
                        } else {
                            if (FIDODebug.Debug) {
                                new StringBuilder().append("Auth_Register 응답 메시지(성공): ").append(ByteHelper.byteArrayToHexString(respTLV));
                            }
                        }
                    }
                }
            }

        } else {
            // Every non-register operation that reaches this method (opType 1 by default) is
            // answered by SignHandler. Op types 2 and 3 never get here because setResult returns
            // earlier for them.
            respTLV = new SignHandler().handleSign(activity, m_cmdTLV, true, bKey);
        }

        return respTLV;
    }

    public void setResultHandler(final byte[] bKey) {
        // Uses a default delay of 300 ms.
        setResultHandler(bKey, 300);
    }

    public void setResultHandler(final byte[] bKey, final int delay) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the UI thread. setResult then runs on that thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(bKey);
            }
        }, delay);
    }

    public void setResult(byte[] bKey) {

        // opType 2: 등록 완료 처리
        if (opType == 2) {
            RegisterProcessor flow = new RegisterProcessor();

            try {
                flow.completeRegistration(activity, bKey, m_CustomerCd, mUserId, m_UserSelectVerification);

                boolean usercancel = false;
                boolean internalerror = false;

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", usercancel);
                bundle.putBoolean("internalerror", internalerror);
                intent.putExtra("bundle_uvresult", bundle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } catch (Exception e) {
                boolean usercancel = false;
                boolean internalerror = true;

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", usercancel);
                bundle.putBoolean("internalerror", internalerror);
                intent.putExtra("bundle_uvresult", bundle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            return;
        }


        // opType 3: 입력값 비교, 실패 시 실패횟수 증가
        if (opType == 3) {
            RegisterProcessor flow = new RegisterProcessor();

            try {
                // Only a true match returns early with no error. A false result and an exception
                // both fall through to the failure handling below.
                boolean success = flow.matchesKeyHandle(activity, bKey, m_CustomerCd, mUserId, m_UserSelectVerification);
                if (success) {

                    boolean usercancel = false;
                    boolean internalerror = false;

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("usercancel", usercancel);
                    bundle.putBoolean("internalerror", internalerror);
                    intent.putExtra("bundle_uvresult", bundle);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // 실패횟수 증가
                CustomerDBHelper.getInstance(activity).addCustomerFailCount(m_CustomerCd, mUserId);
            } catch (Exception e) {}


            boolean usercancel = false;
            boolean internalerror = true;

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("usercancel", usercancel);
            bundle.putBoolean("internalerror", internalerror);
            intent.putExtra("bundle_uvresult", bundle);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }

        // The verify token is saved before the response is built, so it is stored even if
        // createResponseTLV throws afterwards.
        byte[] verifyToken = VerifyTokenSaver.saveVerifyToken(activity, m_uvToken);

        byte[] respTLV = null;

        try {
            AuthUtils.logMessage(TAG, "createResponseTLV before !!!");
            respTLV = createResponseTLV(bKey);
        } catch (Exception e) {
            e.printStackTrace();
            AuthUtils.logMessage(TAG, e.getMessage());

            // On an exception the listener gets 7000 and the method returns without setting a
            // result or finishing, leaving the Activity open.
            listener.onError(VERIFICATION_ERROR_FAIL, "알 수 없는 오류 입니다.");
            return;
        }


        boolean usercancel = false;
        boolean internalerror = false;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();


        // A null saved token marks the whole result as an internal error and leaves out the
        // response TLV and key.
        if (verifyToken == null) {
            usercancel = false;
            internalerror = true;

            bundle.putBoolean("usercancel", usercancel);
            bundle.putBoolean("internalerror", internalerror);

            Toast.makeText(activity, "인증장치 내부 에러가 발생하였습니다.", Toast.LENGTH_SHORT).show();
        } else {
            // internalerror stays false here even when respTLV holds a failure status such as 1, 2
            // or 7. The caller must read the status from bundle_respTLV itself.
            boolean userverification = true;
            usercancel = false;
            internalerror = false;

            bundle.putBoolean("usercancel", usercancel);
            bundle.putBoolean("internalerror", internalerror);
            bundle.putBoolean("userverification", userverification);
            bundle.putByteArray("uvtoken", verifyToken);
            bundle.putByteArray("biokey", bKey);
            bundle.putByteArray("bundle_respTLV", respTLV);

        }


        intent.putExtra("bundle_uvresult", bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

    public void changeAuthType(int userVerificationtType) {
        //현재 사용중인 것과 비교하여 클라에 리턴 또는 에러
        if (m_UserSelectVerification == userVerificationtType) {
            listener.onError(VERIFICATION_ERROR_USE_AUTH, "현재 사용중인 인증수단 입니다.");
            return;
        }

        //db에 등록 되지 않은 수단 이라면 클라에 리턴 또는 에러
        List<Integer> typeList = null;

        try {
            // If the lookup throws, typeList stays null and the loop below finds nothing, so the
            // request is reported as not registered (7004).
            typeList = CustomerDBHelper.getInstance(activity).getAuthTypeList(m_CustomerCd, mUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean findAuth = false;
        for (int i = 0; typeList != null && i < typeList.size(); i++) {
            // Each stored Integer is unboxed before comparison with the requested int. For
            // example, with the current type 1, a request for 2 and a stored list [1, 2], the
            // match at index 1 sets findAuth.
            if (typeList.get((i)) == userVerificationtType) {
                findAuth = true;
            }
        }

        if (!findAuth) {
            listener.onError(VERIFICATION_ERROR_NOT_REG_AUTH, "등록되지 않은 인증수단입니다.");
            return;
        }


        //변경할 인증수단을 결과로 전달
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller learns of the switch through changeAuthYn and changeAuth. The usercancel and
        // internalerror flags are not set in this bundle.
        bundle.putBoolean("changeAuthYn", true);
        bundle.putInt("changeAuth", userVerificationtType);
        intent.putExtra("bundle_uvresult", bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

}
