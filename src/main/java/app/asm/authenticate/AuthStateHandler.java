/*
 * Runs one authenticate request as a chain of stages on this Handler: each msg.what from 1 to 13
 * is a stage that reads or fills the shared public fields and then posts the next stage with
 * sendEmptyMessage. Stage 1 parses the request JSON and opens transactions on both databases.
 * Stages 5 to 7 confirm any transaction content and build the encoded sign command, and stages 3
 * and 4 pass it to the activity for local user verification. Stages 8 to 12 sign, optionally let
 * the user pick one username, and build the output. Messages 4, 6 and 11 are never posted here and
 * must arrive from the activity with Bundle data. Every path ends in stage 13, which returns the
 * JSON response and finishes the activity.
 */
package app.asm.authenticate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.AuthenticateIn;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.AuthenticateOut;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.AuthenticateRequest;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.AuthenticateResponse;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.Transaction;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMAuthenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.utility.ASMUtility;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.SignCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.SignCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

import app.auth.sign.SignHandler;

/**
 * Keeps all per-request state in public fields so the stages and the activity share it; the fields
 * are filled in stage order, so a stage relies on earlier ones having run (stage 8 needs
 * signCmdEncoded from stage 7 or 11).
 */
public class AuthStateHandler extends Handler {
    public static final String TAG = AuthStateHandler.class.getSimpleName();

    public ASMProcessorActivity activity;
    public String requestJson;
    public AuthenticateIn authIn;
    public String userName;
    public int keyFlags;
    public String facetId;
    public Transaction transaction;
    public ASMDBHelper asmDb;
    public AuthDBHelper authDb;
    public SignCmd signCmd;
    public SignCmdResp signCmdResp;
    /**
     * Set by whichever stage fails, or to 0 by stage 12; stage 13 reads it both to choose whether
     * to mark the transactions successful and to fill the response.
     */
    public short statusCode;
    /**
     * Decoded key handle bytes; left null rather than empty when no handle matches, and stage 7
     * treats null as failure.
     */
    public byte[][] keyHandles;
    public AuthenticateOut authOut;
    public ASMAuthenticator authenticator;
    public byte[] signCmdEncoded;
    public byte[] uvToken;
    public byte[] bioKey;
    /**
     * Raw TLV that comes either from the verification activity in stage 4 or from SignHandler in
     * stage 8; stage 9 decodes it.
     */
    public byte[] signResponse;
    public AuthenticateRequest request;


    /**
     * Only stores collaborators; no transaction is opened until message 1 is handled, so stage 13
     * expects stage 1 to have run first.
     */
    public AuthStateHandler(ASMProcessorActivity activity, String requestJson, ASMDBHelper asmDBHelper, AuthDBHelper authDBHelper, String userName, int keyFlags, String facetId) {
        this.activity = activity;
        this.requestJson = requestJson;
        this.asmDb = asmDBHelper;
        this.authDb = authDBHelper;
        this.userName = userName;
        this.keyFlags = keyFlags;
        this.facetId = facetId;
    }


    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            // Both transactions are opened before any check, so every exit through stage 13 has a
            // transaction to end.
            case 1:
                Log.e(TAG,"handleMessage : Stage01_Start");
                //db transaction을 시작한다.
                authDb.beginTransaction();
                asmDb.beginTransaction();

                try {
                    // Any parse exception is folded into a null request so that one check below
                    // handles both bad JSON and a null result.
                    request = AuthenticateRequest.fromJSON(requestJson);

                } catch (Exception e) {
                    e.printStackTrace();
                    request = null;
                }

                if(request == null) {
                    //incorrect message syntax
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }

                authIn = request.getArgs();

                //요청된 어센티케이터의 존재 여부를 검사한다.
                short authenticatorIdx = request.getAuthenticatorIndex();

                authenticator = asmDb.getASMAuthenticator(authenticatorIdx);
                if(authenticator == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    return;
                }

                //저장되어 있는 UV Token 존재 여부 검사
                uvToken = asmDb.getUVToken();
                // With no stored token, stage 2 generates a temporary one; either way the flow
                // continues at stage 5.
                if(uvToken == null)
                    this.sendEmptyMessage(2);
                else
                    sendEmptyMessage(5);

                break;

            case 2:
                Log.e(TAG,"handleMessage : Stage02_CreateTempUVToken");
                try {
                    // The generated token exists only in this field until stage 4 stores the token
                    // returned by verification.
                    uvToken = CryptoHelper.generateUserVerificationToken();

                } catch (AuthException e) {
                    if(FIDODebug.Debug) {
                        e.printStackTrace();
                        Log.e(TAG, "사용자 검증 토큰 생성에 실패함");
                    }
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }
                sendEmptyMessage(5); // check transaction
                break;

            case 3:
                Log.e(TAG,"handleMessage : Stage03_VerifyUser");
                // Hands the encoded sign command and current token to the activity; the handler
                // then idles until message 4 arrives with the result.
                activity.startLocalVerificationActivity(1, signCmdEncoded, uvToken);
                break;

            case 4:
                Log.e(TAG,"handleMessage : Stage04_CheckUserVerification");
                Bundle verifyResult = msg.getData();

                // Flags are checked in order (cancel gives 3, internal error 1, failed
                // verification 2), so a bundle with several flags set reports the first one.
                if(verifyResult.getBoolean("usercancel")) {
                    statusCode = 3;
                    this.sendEmptyMessage(13);
                    break;
                }

                if(verifyResult.getBoolean("internalerror")) {
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }

                if(!verifyResult.getBoolean("userverification")) {
                    statusCode = 2;
                    this.sendEmptyMessage(13);
                    break;
                }

                //사용자 검증 응답의 새 UV Token을 DB에 저장한다.
                uvToken = verifyResult.getByteArray("uvtoken");
                // A failed write ends with status 1 before the bio key or response TLV is read.
                if(!asmDb.updateUVToken(uvToken)) {
                  statusCode = 1;
                  this.sendEmptyMessage(13);
                  break;
                }

                bioKey = verifyResult.getByteArray("biokey");

                // 검증 응답 TLV를 검사한다.
                signResponse = verifyResult.getByteArray("bundle_respTLV");
                if(signResponse == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }

                // A response of exactly the two bytes 0x10 0x04 goes to stage 8 to run the sign
                // command here with bioKey; any other response is treated as a finished sign
                // response and decoded in stage 9.
                if(signResponse.length == 2 && signResponse[0] == (byte)0x10 && signResponse[1] == (byte)0x04) {
                    //sign 명령을 호출한다.
                    this.sendEmptyMessage(8);
                } else {
                    this.sendEmptyMessage(9);
                }
                break;

            case 5:
                Log.e(TAG,"handleMessage : Stage05_CheckTransactionContent");

                // Only the first transaction entry is used; a null or empty array skips
                // confirmation and goes straight to building the command.
                Transaction[] transactionItems = authIn.getTransaction();

                // 빈값으로 들어온 경우의 처리
                if(transactionItems == null || transactionItems.length == 0) {
                    sendEmptyMessage(7);
                    break;
                }

                transaction = transactionItems[0];

                // Text 의 경우
                if(transaction.getContentType().equalsIgnoreCase("text/plain")) {
                    // Content is Base64URL; text is turned into a String with the platform default
                    // charset before it is shown, and the dialog answers with message 6.
                    String contents = new String(Base64URLHelper.decode(transaction.getContent()));

                    activity.openTransactionContentConfirmDialog(contents);
                }
                // Image의 경우
                else if(transaction.getContentType().equalsIgnoreCase("image/png")) {
                    byte[] png = Base64URLHelper.decode(transaction.getContent());
                    activity.openTransactionImageConfirmDialog(png);
                }
                else {
                    // Any other content type fails with status 1 without asking the user.
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                }
                break;


            case 6:
                Log.e(TAG,"handleMessage : Stage06_CheckUserConfirmTC");

                Bundle confirmResult = msg.getData();

                if(!confirmResult.getBoolean("userconfirm")) {
                    statusCode = 3;
                    this.sendEmptyMessage(13);
                }
                else
                    sendEmptyMessage(7);
                break;

            case 7:
                Log.e(TAG,"handleMessage : Stage07_GenerateSignCmd");

                //KHAccessToken을 생성한다
                byte[] khAccessToken = ASMUtility.generateKHAccessToken(authIn.getAppID().getBytes(), asmDb.getASMToken(), facetId.getBytes(), ASMUtility.getCallerID(activity));

                // The token is built from the app ID, the stored ASM token, the facet ID bytes and
                // the caller ID; a null result aborts with status 1.
                if(khAccessToken == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }

                //final challenge 값을 SHA-256 해쉬한다
                String finalChallenge = authIn.getFinalChallenge();
                // Both an encoding exception and a hash exception leave this null, so the single
                // null check below covers either failure.
                byte[] finalChallengeHash = null;

                try {
                    byte[] temp = finalChallenge.getBytes("UTF-8");
                    finalChallengeHash = CryptoHelper.hashWithSHA256(temp);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                } catch (AuthException e) {
                    e.printStackTrace();
                }

                if(finalChallengeHash == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }

                //KeyID 값을 사용하여 keyhandle을 찾아낸다
                String aaid = authenticator.getAAID();
                String appid = authIn.getAppID();
                String[] keyIds = authIn.getKeyIDs();
                // Caller and facet IDs are passed to the key lookups Base64URL-encoded, not as raw
                // bytes.
                String callerId = Base64URLHelper.encodeToString(ASMUtility.getCallerID(activity));
                String encodedFacetId = Base64URLHelper.encodeToString(facetId.getBytes());

                // Without requested key IDs every handle for this authenticator, app, caller,
                // facet and user is loaded; otherwise each ID is looked up with keyFlags and
                // misses are skipped. Both branches turn an empty result into null, e.g. three IDs
                // with no match give null and then status 2.
                if(keyIds == null) {
                    //요청 KeyID가 없으면 모든 keyhandle을 얻어낸다
                    String[] allKeyHandles = asmDb.getKeyHandles(aaid, appid, callerId, encodedFacetId, userName);

                    if(allKeyHandles != null) {
                        int handleCount = allKeyHandles.length;
                        byte[][] tmp = null;
                        if (handleCount != 0) {
                            tmp = new byte[handleCount][];
                            for (int i = 0; i < handleCount; i++) {
                                tmp[i] = Base64URLHelper.decode(allKeyHandles[i]);
                            }
                        }
                        keyHandles = tmp;
                    }
                    else {
                        keyHandles = null;
                    }
                }
                else {
                    List<byte[]> list = new ArrayList<byte[]>();
                    int handleCount = 0;

                    for(int i=0; i<keyIds.length; i++) {
                        String oneKeyHandle = asmDb.getKeyHandle(aaid, appid, callerId, encodedFacetId, keyIds[i], userName, keyFlags);

                        if(oneKeyHandle != null) {
                            list.add(Base64URLHelper.decode(oneKeyHandle));
                            handleCount++;
                        }
                    }

                    // toArray fills tmp in place because its length equals the list size exactly.
                    byte[][] tmp = new byte[handleCount][];
                    list.toArray(tmp);

                    if(handleCount == 0)
                        tmp = null;

                    keyHandles = tmp;
                }

                //키 핸들이 하나도 없으면 에러 처리
                if(keyHandles == null) {
                    statusCode = 2;
                    this.sendEmptyMessage(13);
                    break;
                }

                //sign 명령 객체를 생성한다
                signCmd = new SignCmd();

                short authIndex = request.getAuthenticatorIndex();
                // The cast keeps only the low 8 bits, so an index of 256 would be written as 0.
                signCmd.setAuthenticatorIndex((byte) authIndex);
                signCmd.setAppId(authIn.getAppID().getBytes());
                signCmd.setFinalChallenge(finalChallengeHash);
                signCmd.setKeyHandles(keyHandles);
                signCmd.setKHAccessToken(khAccessToken);

                // transaction is still null when the request had no transaction entries, so no
                // content is set then.
                if(transaction != null) {
                    byte[] txset = Base64URLHelper.decode(transaction.getContent());
                    signCmd.setTransactionContent(txset);
                }
                signCmd.setUserVerifyToken(uvToken);

                byte[] byteCmd = null;
                try {
                    request.getExts();
                    byteCmd = signCmd.encode();

                } catch (AuthException e) {
                    e.printStackTrace();
                }

                // Stored before the null check because stage 3 reads this field.
                signCmdEncoded = byteCmd;

                if(byteCmd == null) {
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }

                // Verification follows command building because the encoded command is sent to the
                // verification screen.
                sendEmptyMessage(3);
                break;

            case 8:
                Log.e(TAG,"handleMessage : Stage08_CallAuthSign");

                // Sign Cmd 처리를 요청한다.
                SignHandler signHandler = new SignHandler();
                try {
                    // bioKey comes from stage 4; any exception here ends with status 1.
                    signResponse = signHandler.handleSign(activity, signCmdEncoded, false, bioKey);

                } catch (Exception e) {
                    e.printStackTrace();
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }

                sendEmptyMessage(9);
                break;

            case 9:
                Log.e(TAG,"handleMessage : Stage09_CheckSignCmdResp");

                //응답 TLV를 디코드한다
                try {
                    signCmdResp = SignCmdResp.decode(signResponse);

                } catch (AuthException e) {
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }

                // 서명에 성공하였는지 검사한다
                if(signCmdResp.getStatusCode() != 0) {
                    if(signCmdResp.getStatusCode() == 2) {
                        statusCode = 2;
                    }
                    else if(signCmdResp.getStatusCode() == 5) {
                        statusCode = 3;
                    }
                    else {
                        statusCode = 1;
                    }

                    this.sendEmptyMessage(13);
                    break;
                }

                // A username list means the user must pick which key signs, so the command is
                // rerun with one handle through stages 10, 11 and 8.
                if(signCmdResp.getUserNameKeyHandles() != null)
                    sendEmptyMessage(10);
                else
                    sendEmptyMessage(12);

                break;

            case 10:
                Log.e(TAG,"handleMessage : Stage10_SelectOneKeyHandle");
                activity.openSelectUserNameDialog(signCmdResp.getUserNameKeyHandles());
                break;


            case 11:
                Log.e(TAG,"handleMessage : Stage11_CheckKeyHandleSelection");

                Bundle selectResult = msg.getData();

                // Message 11 is expected from the selection dialog with either usercancel or
                // usernameindex set.
                if(selectResult.getBoolean("usercancel")) {
                    statusCode = 3;
                    this.sendEmptyMessage(13);
                    break;
                }

                //결정된 keyhandle 만 SignCmd 객체에 다시 적재한다
                // The index is into the list shown, i.e. the handles that unwrapped.
                int selectedNameIdx = selectResult.getInt("usernameindex");
                // All handles are replaced by the chosen one while the token and other fields from
                // stage 7 are kept; the command is re-encoded and stage 8 signs again.
                byte[][] renewedKeyHandles = new byte[][] {signCmdResp.getUserNameKeyHandles()[selectedNameIdx].getKeyHandle()};
                keyHandles = renewedKeyHandles;
                signCmd.setKeyHandles(renewedKeyHandles);

                //수정된 값을 다시 encode 한다
                byte[] newSignCmdEncoded = null;
                try {
                    newSignCmdEncoded = signCmd.encode();

                } catch (AuthException e) {
                    e.printStackTrace();
                    statusCode = 1;
                    this.sendEmptyMessage(13);
                    break;
                }

                signCmdEncoded = newSignCmdEncoded;
                sendEmptyMessage(8);
                break;

            case 12:
                Log.e(TAG,"handleMessage : Stage12_GenerateAuthenticateOut");

                //응답 AuthenticateOut 객체 생성한다.
                authOut = new AuthenticateOut();

                // The scheme comes from the stored authenticator record, and the assertion TLV is
                // returned Base64URL-encoded.
                authOut.setAssertionScheme(authenticator.getAssertionscheme());

                byte[] authAssertion = signCmdResp.getAuthAssertionTLV();
                authOut.setAssertion(Base64URLHelper.encodeToString(authAssertion));

                statusCode = 0;
                sendEmptyMessage(13);
                break;

            case 13:
                Log.e(TAG,"handleMessage : Stage13_ReturnAuthenticateResponse");

                AuthenticateResponse sendingEntity = new AuthenticateResponse();

                sendingEntity.setStatusCode(statusCode);
                // Only status 0 attaches response data and marks both transactions successful; for
                // any other status endTransaction runs without that mark.
                if(statusCode == 0) {
                    sendingEntity.setResponseData(authOut);

                    authDb.setTransactionSuccessful();
                    asmDb.setTransactionSuccessful();
                }

                authDb.endTransaction();
                asmDb.endTransaction();

                String responseString = sendingEntity.toJSON();

                ASMProcessorActivity.ACCESS_AUTH_STATE = 164;

                Intent resultData = new Intent();
                resultData.putExtra("message", responseString);

                // The result code is always RESULT_OK; failure is carried only by the status code
                // inside the JSON in the message extra.
                activity.setResult(Activity.RESULT_OK, resultData);

                // overridePendingTransition(0,0) turns off the exit animation.
                activity.finish();
                activity.overridePendingTransition(0,0);
                break;
        }
    }
}
