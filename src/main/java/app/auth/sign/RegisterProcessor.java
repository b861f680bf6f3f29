/*
 * Handles the authenticator side of FIDO UAF registration. createRegAssertion builds and signs a
 * registration assertion with a fresh key id. completeRegistration and matchesKeyHandle both load
 * the single authenticator record, unwrap its keys when hardware keystore support exists, fetch
 * the stored ASM registration and rebuild its key handle around caller-supplied key material.
 * completeRegistration then saves the new handle and the verification choice to the ASM and
 * customer databases inside paired transactions, while matchesKeyHandle only compares the rebuilt
 * handle with the stored one. Failures inside these three methods leave through rethrowUnchecked
 * without a throws clause.
 */
package app.auth.sign;

import android.app.Activity;
import android.util.Log;

import java.security.KeyPair;
import java.util.Arrays;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMRegisterInfo;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertion;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.RegisterCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.RegisterCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.Authenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.RawKeyHandle;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDB;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

/**
 * 등록 처리 담당. Registration Assertion 생성, KeyHandle의 바이오 키 갱신 및
 * DB 저장, 등록 응답 인코딩을 처리함.
 */

public class RegisterProcessor {

    /**
     * Holds no state; the instance methods fetch the database helpers and the authenticator afresh
     * on every call.
     */
    public RegisterProcessor() {

    }

    /**
     * Builds a registration assertion for a key pair the caller has already generated. The key id,
     * counters and signature exist only in the returned object; authDBHelper is consulted only to
     * keep the key id unique, and nothing is written here. Any AuthException raised inside reaches
     * the caller unchecked through the outer catch.
     */
    public static RegAssertion createRegAssertion(AuthDBHelper authDBHelper,
            RegisterCmd regCmd,
            Authenticator authenticator,
            KeyPair keyPair,
            byte[][] attestCerts) {

        /* Registration Assertion 작성
        5.a. KRD
        5.b. Initialize Registration Assertion
        5.c. KRD로 서명 처리하기
        */

        try {
            RegAssertion newAssertion = new RegAssertion();

            /* 5.b. 초기화 */
            newAssertion.setAAID(authenticator.getAAID());
            newAssertion.setAuthenticatorVersion((short) 1);

            /* 사용자 명시적 검증 모드를 Registration Assertion에 표시한다. */
            newAssertion.setAuthenticationMode(Tags.Value_User_Explicitly_Verified);

            // RegAssertion에 공개키 표현 방식 넣기
            newAssertion.setPublicKeyAlgAndEncoding(authenticator.getPublicKeyAlgandEncoding());
            newAssertion.setSignatureAlgAndEncoding(authenticator.getAuthenticationAlg());

            newAssertion.setFinalChallenge(regCmd.getFinalChallenge());

            /* UAFKEYID */
            byte[] keyid = new byte[32];
            try {
                CryptoHelper.generateRandom(keyid);
            }
            catch(AuthException aex) {

                if (FIDODebug.Debug)
                    Log.e("d", "KeyId 생성에 실패함");
                throw new AuthException("KeyId 생성에 실패함");
            }

            // AAID 내에서 KeyID가 유일해야 하므로
            while (authDBHelper.isKeyIdAlreadlyExist(authenticator.getAAID(), keyid)) {
                try {
                    CryptoHelper.generateRandom(keyid);
                }
                catch(AuthException aex) {
                    if (FIDODebug.Debug)
                        Log.e("d", "KeyId 생성에 실패함");
                    throw new AuthException("KeyId 생성에 실패함");
                }
            }
            newAssertion.setKeyId(keyid);
            // The new registration is numbered one past the authenticator's current count, so a
            // stored count of 4 gives 5. The stored count itself is not changed by this method.
            newAssertion.setRegCounter(authenticator.getRegCounter() + 1);
            newAssertion.setSignCounter(0);

            // 공개키
            byte[] publicKey = null;
            try {
                // Converts the generated public key into the byte encoding selected by the
                // authenticator's public key format and authentication algorithm.
                publicKey = CryptoHelper.getPublicKeyBytesfromPublicKey(
                    keyPair.getPublic(), authenticator.getPublicKeyAlgandEncoding(), authenticator.getAuthenticationAlg());
            }
            catch(AuthException aex) {
                if (FIDODebug.Debug)
                    Log.e("d", "공개키 생성에 실패함");
                throw new AuthException("공개키 생성에 실패함");
            }
            newAssertion.setPublicKey(publicKey);

            /* 5.c. KRD로 SIGN 처리하기. */
            byte[] strSignature = null;
            byte[] aSignature = null;
            try {
                // The KRD is serialized from the fields set above, so any field meant to be signed
                // must be set before this call; fields set afterwards are not part of the signed
                // bytes.
                byte[] krd = newAssertion.encode_KRD();
                short authAlg = authenticator.getAuthenticationAlg();

                // 0x3E07: Basic Full 증명 - Attestation 개인키로 서명하고 인증서를 붙임
                if (regCmd.getAttestationType().shortValue() == 15879) {
                    newAssertion.setAttestationBasicFull(true);
                    // The attestation private key is held as bytes on the authenticator, so it is
                    // rebuilt into a key object for the authentication algorithm before signing.
                    strSignature = CryptoHelper.sign(CryptoHelper.getPrivateKeyfromBytes(
                        authenticator.getAttestPrivKey(), authAlg), krd, authAlg);

                    if (FIDODebug.Debug) {
                        StringBuilder strbuilder = null;
                        strbuilder = new StringBuilder("Auth_Register 원본값");
                        strbuilder.append(ByteHelper.byteArrayToHexString(krd));

                        strbuilder = new StringBuilder("Auth_Register 서명값");
                        strbuilder.append(ByteHelper.byteArrayToHexString(strSignature));

                    }
                    newAssertion.setSignature(strSignature);
                    newAssertion.setCertificates(attestCerts);
                } else {
                    // Any attestation type other than Basic Full signs the KRD with the new key
                    // pair's own private key and attaches no certificates.
                    newAssertion.setAttestationBasicFull(false);
                    aSignature = CryptoHelper.sign(keyPair.getPrivate(), krd, authAlg);
                    newAssertion.setSignature(aSignature);

                }

            }
            catch (AuthException aex) {
                if (FIDODebug.Debug)
                    Log.e("d", "서명 값 생성에 실패함");
                throw new AuthException("서명 값 생성에 실패함");
            }


            return newAssertion;
        }
        catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Rebinds a stored registration to new key material. The key handle saved for user and facet
     * is opened with the wrap key, given keyMaterial as its bio key, re-encrypted, and saved back
     * together with the chosen verification type. Each checked failure path throws a bare
     * Exception without a message, and the outer catch passes it on unchecked.
     */
    public void completeRegistration(
            Activity activity,
            byte[] keyMaterial,
            String user,
            String facet,
            int verification) {

        try {
            AuthDBHelper pAuthDBHelper = AuthDBHelper.getInstance(activity);
            ASMDBHelper pASMDBHelper = ASMDBHelper.getInstance(activity);

            // Only one authenticator record is read, and a missing record aborts before any key
            // work.
            final Authenticator authInfo = pAuthDBHelper.getAuthenticator();
            if (authInfo == null) {
                if (FIDODebug.Debug)
                    Log.e("d", "Auth_Register 응답 메시지(인증장치가 존재하지 않음)");

                throw new  Exception();
            }

            byte aWrapKey[] = null;
            byte attestPrivKey[] = null;

            /* STEP 1: Load Wrap Key and Attest Key */

            if (AndroidKeyStore.isHWSupported() == true) {
                try {
                    KeyPair kpAuthKeyStorePrvKey = AndroidKeyStore.getHWAuthKeyPair(new String(authInfo.getAAID()));
                    aWrapKey = AndroidKeyStore.decryptEncryptedKeyData(kpAuthKeyStorePrvKey, authInfo.getWrapKey());
                    attestPrivKey = CryptoHelper.decryptwithWrapKey(aWrapKey, authInfo.getAttestPrivKey());
                    authInfo.setWrapKey(aWrapKey);
                    authInfo.setAttestPrivKey(attestPrivKey);
                }
                catch(AuthException aex){
                    Log.e("d", "Auth_Register 응답 메시지(AuthPrivateKey로 Wrap Key와 Attestation Private Key를 복호화하는데 실패함): " );
                    throw new  Exception();
                }
            }

            /* STEP 2: Generate New Key Pair */

            try {
                CryptoHelper.generateKeyPair(authInfo.getAuthenticationAlg());
            }
            catch(Exception aex){
                if (FIDODebug.Debug)
                    Log.e("d", "Auth_Register 응답 메시지(키 쌍 생성에 실패함): " );
                throw new  Exception();
            }

            /* STEP 3: Get Registered Information from ASM DB */

            ASMRegisterInfo asmRegInfo = pASMDBHelper.getASMRegisterInfo(user, facet);


            if (asmRegInfo == null) {
                if (FIDODebug.Debug)
                    Log.e("d", "Auth_Register 응답 메시지(등록된 정보가 없음): " );

                throw new  Exception();
            }

            byte aBioKey[] = null;

            // Stored handles are Base64URL text, and decoding gives the encrypted handle bytes
            // that restoreRawKeyHandle opens with the wrap key.
            byte[] aOriginKeyHandle = Base64URLHelper.decode(asmRegInfo.getKeyHandle());
            aBioKey = keyMaterial;

            /* STEP 3-1: Update KeyHandle with BioKey */
            RawKeyHandle aRawKeyHandle = RawKeyHandle.restoreRawKeyHandle(authInfo.getWrapKey(), aOriginKeyHandle);
            aRawKeyHandle.setBioKey(aBioKey);

            byte[] aNewKeyHandle = null;

            try {
                // The handle is re-encrypted with the same wrap key that opened it in step 3-1.
                aNewKeyHandle = aRawKeyHandle.generateKeyHandle(authInfo.getWrapKey());
            }
            catch(AuthException aex){
                if (FIDODebug.Debug)
                    Log.e("d", "Auth_Register 응답 메시지(KeyHandle 생성에 실패함): " );

                throw new  Exception();
            }


            /* STEP 4: Update KeyHandle in ASM DB */

            CustomerDBHelper pCustomerDBHelper = CustomerDBHelper.getInstance(activity);
            // Both transactions open before any write, and both are marked successful only after
            // every write below has run, so a failure partway leaves neither marked. The finally
            // block ends both, in the same order, whether or not an exception occurred.
            try {
            	// ASM DB 업데이트
    			pASMDBHelper.beginTransaction();
    			pCustomerDBHelper.beginTransaction();
    			
                asmRegInfo.setKeyHandle(Base64URLHelper.encodeToString(aNewKeyHandle));
                
                asmRegInfo.setUserSelectVerification(verification);
                
                // Customer db 업데이트
                CustomerDB aCustomer = pCustomerDBHelper.getCustomer(user, facet);            
                aCustomer.setDefVerify(verification);               
                
                // Customer 생체인증 타입 업데이트
                pCustomerDBHelper.insertAuthType(user, facet, verification);      
                
                // 업데이트
                pCustomerDBHelper.updateCustomer(aCustomer);
                 
                
                
                // The ASM record, which already holds the new handle and the verification type, is
                // written last, after the customer updates.
                pASMDBHelper.insertRegisterInfo(asmRegInfo);
                
                pASMDBHelper.setTransactionSuccessful();
                pCustomerDBHelper.setTransactionSuccessful();
                
              
            }
            catch (Exception e) {
                if (FIDODebug.Debug)
                    Log.e("d", "Auth_Register 응답 메시지(DB저장 오류): " );
                throw new  Exception();
            }
            finally {
                pASMDBHelper.endTransaction();
                pCustomerDBHelper.endTransaction();
            }
        }
        catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }


    /**
     * Wraps statusCode in a register command response and encodes it. An AuthException from the
     * encoder is swallowed and null is returned, so callers must handle a null result.
     */
    public static byte[] encodeRegisterResponse(short statusCode)
    {
        byte[] cmdRespBytes = null;
        RegisterCmdResp cmdResp = new RegisterCmdResp();
        cmdResp.setStatusCode(statusCode);
        try
        {
            cmdRespBytes = cmdResp.encode();
        }
        catch (AuthException aex)
        {
        }

        return cmdRespBytes;
    }

    // 새 바이오 키로 만든 KeyHandle이 저장된 KeyHandle과 같은지만 확인함. DB는 변경하지 않음
    public boolean matchesKeyHandle(
            Activity activity,
            byte[] keyMaterial,
            String user,
            String facet,
            int verification) {

        try {
            AuthDBHelper pAuthDBHelper = AuthDBHelper.getInstance(activity);
            ASMDBHelper pASMDBHelper = ASMDBHelper.getInstance(activity);

            final Authenticator authInfo = pAuthDBHelper.getAuthenticator();
            if (authInfo == null) {
                if (FIDODebug.Debug)
                    Log.e("d", "Auth_Register 응답 메시지(인증장치가 존재하지 않음)");

                throw new  Exception();
            }

            byte aWrapKey[] = null;
            byte attestPrivKey[] = null;

            /* STEP 1: Load Wrap Key and Attest Key */

            if (AndroidKeyStore.isHWSupported() == true) {
                try {
                    KeyPair kpAuthKeyStorePrvKey = AndroidKeyStore.getHWAuthKeyPair(new String(authInfo.getAAID()));
                    aWrapKey = AndroidKeyStore.decryptEncryptedKeyData(kpAuthKeyStorePrvKey, authInfo.getWrapKey());
                    attestPrivKey = CryptoHelper.decryptwithWrapKey(aWrapKey, authInfo.getAttestPrivKey());
                    authInfo.setWrapKey(aWrapKey);
                    authInfo.setAttestPrivKey(attestPrivKey);
                }
                catch(AuthException aex){
                    Log.e("d", "Auth_Register 응답 메시지(AuthPrivateKey로 Wrap Key와 Attestation Private Key를 복호화하는데 실패함): " );
                    throw new  Exception();
                }
            }

            /* STEP 2: Generate New Key Pair */

            try {
                CryptoHelper.generateKeyPair(authInfo.getAuthenticationAlg());
            }
            catch(Exception aex){
                if (FIDODebug.Debug)
                    Log.e("d", "Auth_Register 응답 메시지(키 쌍 생성에 실패함): " );
                throw new  Exception();
            }

            /* STEP 3: Get Registered Information from ASM DB */

            ASMRegisterInfo asmRegInfo = pASMDBHelper.getASMRegisterInfo(user, facet, verification);


            if (asmRegInfo == null) {
                if (FIDODebug.Debug)
                    Log.e("d", "Auth_Register 응답 메시지(등록된 정보가 없음): " );

                throw new  Exception();
            }

            byte aBioKey[] = null;

            byte[] aOriginKeyHandle = Base64URLHelper.decode(asmRegInfo.getKeyHandle());
            aBioKey = keyMaterial;

            /* STEP 3-1: Rebuild KeyHandle with BioKey */
            RawKeyHandle aRawKeyHandle = RawKeyHandle.restoreRawKeyHandle(authInfo.getWrapKey(), aOriginKeyHandle);
            aRawKeyHandle.setBioKey(aBioKey);

            byte[] aNewKeyHandle = null;

            try {
                // The rebuilt handle is produced exactly as in completeRegistration but is never
                // saved, so the databases are not changed.
                aNewKeyHandle = aRawKeyHandle.generateKeyHandle(authInfo.getWrapKey());
            }
            catch(AuthException aex){
                if (FIDODebug.Debug)
                    Log.e("d", "Auth_Register 응답 메시지(KeyHandle 생성에 실패함): " );

                throw new  Exception();
            }

            // Compares the rebuilt handle with the decoded stored one byte for byte. The result is
            // true only when length and contents match, so a single differing byte gives false.
            if (Arrays.equals(aNewKeyHandle, aOriginKeyHandle)) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // 검사 예외를 선언 없이 그대로 다시 던짐
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so checked exceptions pass through
        // without a throws clause. The cast is erased at runtime, so the original throwable is
        // thrown unchanged, whether checked or not. The declared RuntimeException return type lets
        // callers write throw rethrowUnchecked(t), which makes the compiler treat that path as
        // ending.
        throw (T) thrown;
    }

}
