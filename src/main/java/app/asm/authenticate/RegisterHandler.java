/*
 * Drives one registration as a chain of Handler messages on this same instance, with stages
 * running in the order 1, 2, 5, 3, 4, 7, 8, 9: parse the request and look up the authenticator,
 * create a user verification token, encode the register command, hand command and token to the
 * activity's local verification, check the verification result carried in message 4's Bundle,
 * decode the authenticator response and build the assertion, then persist and reply. Stage 1 opens
 * transactions on three databases that only stage 9 ends, marking them successful only when every
 * stage and every insert succeeded. Any failure sets statusCode and jumps to stage 9.
 */
package app.asm.authenticate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.RegisterIn;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.RegisterOut;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.RegisterRequest;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.RegisterResponse;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMAuthenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMRegisterInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.utility.ASMUtility;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.RegisterCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.RegisterCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

public class RegisterHandler extends Handler {

    public ASMProcessorActivity activity;

    public String requestJson;

    public RegisterRequest request;

    /**
     * Stored with the registration and customer records in stage 9.
     */
    public int userSelectVerification;
    public String customerCode;
    public String authType;

    public ASMDBHelper asmDb;
    public AuthDBHelper authDb;
    public CustomerDBHelper customerDb;

    /**
     * Arguments of the parsed request; supplies app ID, final challenge, attestation type and user
     * name.
     */
    public RegisterIn registerIn;
    public ASMAuthenticator authenticator;
    public byte[] registerCmdData;
    /**
     * Random token created in stage 2; it is put into the command and must come back unchanged
     * from user verification in stage 4.
     */
    public byte[] uvToken;
    /**
     * Authenticator response bytes delivered in stage 4's Bundle and decoded in stage 7.
     */
    public byte[] respTlv;
    public RegisterCmdResp cmdResponse;
    public RegisterOut registerOut;

    /**
     * Kept in fields because stage 9 stores them Base64URL-encoded with the registration.
     */
    public byte[] callerId;
    public byte[] personaBytes;

    /**
     * Status returned in the final response: 0 on success, otherwise the code set by the stage
     * that failed.
     */
    public short statusCode;

    public static final String TAG = RegisterHandler.class.getSimpleName();

    public RegisterHandler(ASMProcessorActivity activity, String requestJson, ASMDBHelper asmDb, AuthDBHelper authDb,
                           CustomerDBHelper customerDb, String customerCode, int userSelectVerification, String authType) {
        this.activity = activity;
        this.requestJson = requestJson;
        this.asmDb = asmDb;
        this.authDb = authDb;
        this.customerDb = customerDb;
        this.customerCode = customerCode;
        this.userSelectVerification = userSelectVerification;
        this.authType = authType;
    }

    @Override
    public void handleMessage(Message msg) {

        RegisterResponse response;
        String respJson;

        switch(msg.what) {
            case 1: // Stage1_Start
                Log.e(TAG, "handleMessage : Stage1_Start");
                // All three transactions begin before any check, so even a parse failure reaches
                // stage 9 with them open, and stage 9 ends them.
                authDb.beginTransaction();
                asmDb.beginTransaction();
                customerDb.beginTransaction();

                request = null;
                try { request = RegisterRequest.fromJSON(requestJson); } catch (Exception ex) { ex.printStackTrace(); }
                if (request == null) { statusCode = 1; sendEmptyMessage(9); return; }

                registerIn = request.getArgs();

                short authenticatorIndex = request.getAuthenticatorIndex();
                authenticator = asmDb.getASMAuthenticator(authenticatorIndex);
                // break here behaves like return: stage 9 is already queued and nothing follows.
                if (authenticator == null) { statusCode = 1; sendEmptyMessage(9); break; }

                sendEmptyMessage(2);
                break;

            case 2: // Stage2_createTempUVToken
                Log.e(TAG, "handleMessage : Stage2_createTempUVToken");
                try {
                    uvToken = CryptoHelper.generateUserVerificationToken();
                } catch (AuthException ae) {
                    if (FIDODebug.Debug) {
                        ae.printStackTrace();
                        Log.e(TAG, "사용자 검증 토큰 생성에 실패함");
                    }
                    statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }

                // Jumps to stage 5 rather than 3 because the command must exist before
                // verification in stage 3 can receive it.
                sendEmptyMessage(5);

                break;

            case 3: // Stage3_VerifyUser
                Log.e(TAG, "handleMessage : Stage3_VerifyUser");
                // The encoded command and expected token go to the activity; this stage posts no
                // message itself, and stage 4 reads the outcome from its message's Bundle.
                activity.startLocalVerificationActivity(0, registerCmdData, uvToken);
                break;

            case 4: // Stage4_CheckUserVerification
                Log.e(TAG, "handleMessage : Stage4_CheckUserVerification");

                Bundle bd = msg.getData();
                boolean userCancel = bd.getBoolean("usercancel");
                boolean internalError = bd.getBoolean("internalerror");
                boolean noFingerprint = bd.getBoolean("nonexistent_fingerprint");
                boolean userVerification = bd.getBoolean("userverification");
                byte[] returnedUserVerifyToken = bd.getByteArray("uvtoken");

                // Flags are checked in priority order, so a cancel (status 3) wins over an
                // internal error (1), a missing fingerprint (6) or failed verification (2).
                if (userCancel) {
                    statusCode = 3;
                    sendEmptyMessage(9);
                    return;
                }
                else if (internalError) {
                    statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }
                else if (noFingerprint) {
                    statusCode = 6;
                    sendEmptyMessage(9);
                    return;
                }
                else if (!userVerification) {
                    statusCode = 2;
                    sendEmptyMessage(9);
                    return;
                }

                // Arrays.equals needs identical length and bytes; a missing returned token is null
                // and fails unless uvToken is also null.
                boolean validResponse = Arrays.equals(uvToken, returnedUserVerifyToken);
                if (!validResponse) {
                    statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }

                // Only a token that matched is written to the ASM database.
                validResponse = asmDb.updateUVToken(uvToken);
                if (!validResponse) {
                    statusCode = 1;
                    sendEmptyMessage(9);
                    return;
                }

                respTlv = bd.getByteArray("bundle_respTLV");
                sendEmptyMessage(7);

                break;

            case 5: // Stage5_GenerateRegisterCmd
                Log.e(TAG, "handleMessage : Stage5_GenerateRegisterCmd");
                // appId here and in the command come from getBytes(), which uses the platform
                // default charset.
                byte[] appId = registerIn.getAppID().getBytes();
                byte[] asm_token = asmDb.getASMToken();
                personaBytes = authType.getBytes();
                callerId = ASMUtility.getCallerID(activity);
                // The key-handle access token combines app ID, ASM token, the auth type as persona
                // bytes and the caller ID; a null result aborts with status 1.
                byte[] kh_access_token = ASMUtility.generateKHAccessToken(appId, asm_token, personaBytes, callerId);
                if (kh_access_token == null ) { statusCode = 1; sendEmptyMessage(9); return; }

                byte[] finalChallenge = null;
                String finalChallengeStr = registerIn.getFinalChallenge();

                byte[] finalChallengeBytes = null;
                try { finalChallengeBytes = finalChallengeStr.getBytes("UTF-8"); } catch (UnsupportedEncodingException ex) { ex.printStackTrace(); }

                if (finalChallengeBytes != null) {
                    // The final challenge is hashed as UTF-8 bytes with SHA-256, giving a 32-byte
                    // value; if either step fails finalChallenge stays null and the next line
                    // aborts.
                    try { finalChallenge = CryptoHelper.hashWithSHA256(finalChallengeBytes); } catch (AuthException ex) { }
                }
                if (finalChallenge == null) { statusCode = 1; sendEmptyMessage(9); return; }

                RegisterCmd registerCmd = new RegisterCmd();
                // Narrowed to the low 8 bits of the short index, as the command field is one byte.
                registerCmd.setAuthenticatorIndex((byte) request.getAuthenticatorIndex().shortValue());
                registerCmd.setAppId(registerIn.getAppID().getBytes());
                registerCmd.setAttestationType(registerIn.getAttestationType());
                registerCmd.setFinalChallenge(finalChallenge);
                registerCmd.setKHAccessToken(kh_access_token);
                registerCmd.setUserName(registerIn.getUsername().getBytes());
                registerCmd.setUserVerifyToken(uvToken);

                byte[] regCmdData = null;
                try {
                    request.getExts();
                    regCmdData = registerCmd.encode();

                } catch (AuthException ex) { ex.printStackTrace(); }

                // A failed encode leaves regCmdData null, which stops the chain with status 1.
                registerCmdData = regCmdData;

                if (registerCmdData == null) { statusCode = 1; sendEmptyMessage(9); return; }
                sendEmptyMessage(3);

                break;

            case 7: // Stage7_CheckRegisterCmdResp
                Log.e(TAG, "handleMessage : Stage7_CheckRegisterCmdResp");

                RegisterCmdResp regCmdResp = null;
                try {
                    regCmdResp = RegisterCmdResp.decode(respTlv);
                } catch (AuthException ae) {
                    statusCode = 1; sendEmptyMessage(9); return;
                }
                cmdResponse = regCmdResp;

                // This local shadows the field, which is why the field is written below through
                // this.statusCode.
                Short statusCode = regCmdResp.getStatusCode();
                short internalStatusCode = 0;

                if (statusCode.shortValue() == 0) {
                    sendEmptyMessage(8);
                } else {
                    Short authCmdStatusCode = cmdResponse.getStatusCode();

                    // Authenticator status is mapped to ASM status: 2 stays 2, 5 becomes 3, any
                    // other nonzero becomes 1; for example a response status of 5 ends the request
                    // with status 3.
                    if (authCmdStatusCode.shortValue() == 2) {
                        internalStatusCode = 2;

                    } else if (authCmdStatusCode.shortValue() == 5) {
                        internalStatusCode = 3;

                    } else {
                        internalStatusCode = 1;
                    }

                    this.statusCode = internalStatusCode;
                    sendEmptyMessage(9);

                    return;
                }

                break;

            case 8: // Stage7_CheckRegisterCmdResp
                Log.e(TAG, "handleMessage : Stage7_CheckRegisterCmdResp");

                registerOut = new RegisterOut();
                String assertionScheme = authenticator.getAssertionscheme();
                registerOut.setAssertionScheme(assertionScheme);

                // The assertion is returned to the caller as Base64URL text with the scheme of the
                // authenticator found in stage 1.
                byte[] regAssertionTLV = cmdResponse.getRegAssertionTLV();
                String regAssertionTLVStr = Base64URLHelper.encodeToString(regAssertionTLV);
                registerOut.setAssertion(regAssertionTLVStr);

                this.statusCode = 0;

                sendEmptyMessage(9);

                break;

            case 9: // Stage9_ReturnRegisterResponse
                Log.e(TAG, "handleMessage : Stage9_ReturnRegisterResponse");

                response = new RegisterResponse();
                response.setStatusCode(this.statusCode);

                // 성공일 때만 응답데이터 설정함
                if (this.statusCode == 0) {
                    response.setResponseData(registerOut);

                    ASMRegisterInfo ASMRegisterInfo = new ASMRegisterInfo();

                    String AAID = authenticator.getAAID();
                    ASMRegisterInfo.setAAID(AAID);

                    String AppID = registerIn.getAppID();
                    ASMRegisterInfo.setAppId(AppID);
                    ASMRegisterInfo.setCallerId(Base64URLHelper.encodeToString(callerId));
                    ASMRegisterInfo.setUserSelectVerification(userSelectVerification);
                    ASMRegisterInfo.setCustomerCd(customerCode);

                    // Timestamp in milliseconds since the epoch.
                    long currentTimeStamp = System.currentTimeMillis();
                    ASMRegisterInfo.setCurrentTimeStamp(currentTimeStamp);

                    byte[] keyHandle = cmdResponse.getKeyHandle();
                    String keyHandleStr = Base64URLHelper.encodeToString(keyHandle);
                    ASMRegisterInfo.setKeyHandle(keyHandleStr);

                    // The key ID comes from the decoded registration assertion, not from the key
                    // handle.
                    byte[] keyId = cmdResponse.getRegAssertion().getKeyId();
                    String keyIdStr = Base64URLHelper.encodeToString(keyId);
                    ASMRegisterInfo.setKeyId(keyIdStr);

                    String personaIdStr = Base64URLHelper.encodeToString(personaBytes);
                    ASMRegisterInfo.setPersonaId(personaIdStr);

                    boolean validData = asmDb.insertRegisterInfo(ASMRegisterInfo);
                    if (!validData) {
                        this.statusCode = 1;
                        sendEmptyMessage(9);
                        return;
                    }

                    try {
                        // The customer row is created only when none exists for this code and auth
                        // type, so a repeat registration adds only the auth type record.
                        if (customerDb.getCustomer(customerCode, authType) == null){
                            validData = customerDb.insertCustomer(customerCode, authType, userSelectVerification);
                            if (!validData) {
                                this.statusCode = 1;
                                sendEmptyMessage(9);
                                return;
                            }
                        }

                        validData = customerDb.insertAuthType(customerCode, authType, userSelectVerification);
                        if (!validData) {
                            this.statusCode = 1;
                            sendEmptyMessage(9);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.statusCode = 1;
                        sendEmptyMessage(9);
                        return;
                    }

                    // Reached only when every insert succeeded, so only then do the three
                    // transactions commit on endTransaction.
                    authDb.setTransactionSuccessful();
                    asmDb.setTransactionSuccessful();
                    customerDb.setTransactionSuccessful();
                }

                // Ends the transactions on every path through stage 9; without the successful mark
                // above, the changes are rolled back.
                authDb.endTransaction();
                asmDb.endTransaction();
                customerDb.endTransaction();

                respJson = response.toJSON();

                if (FIDODebug.Debug) {
                    String debugMsg = "ASM Register 응답 메시지: " + respJson;
                }

                ASMProcessorActivity.ACCESS_AUTH_STATE = 164;

                Intent data = new Intent();
                data.putExtra("message", respJson);
                // The JSON travels back in the "message" extra; passing 0 and 0 after finish
                // closes the activity without a transition animation.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                activity.overridePendingTransition(0, 0);

                break;
        }
    }
}
