/*
 * Runs one FIDO deregistration as a chain of messages this handler posts to itself. Step 1 parses
 * the request JSON and checks the authenticator index. Step 2 builds and encodes the authenticator
 * command. Step 3 acts as the authenticator, decoding that command and deleting matching key
 * records. Step 4 decodes the authenticator's reply and removes the ASM and customer records, and
 * step 5 commits or abandons the three database transactions and returns JSON to the activity. The
 * steps pass data through the public fields, and every failure sets statusCode and jumps straight
 * to step 5.
 */
package app.asm.authenticate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

import app.auth.sign.DeregisterResponseEncoder;
import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.DeregisterIn;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.DeregisterRequest;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.DeregisterResponse;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.utility.ASMUtility;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.DeregisterCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.DeregisterCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.Authenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.KeyInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

/**
 * Each step ends by posting the next step's number with sendEmptyMessage, so the steps run one
 * after another on this handler's looper rather than inside a single call.
 */
public class DeregisterHandler extends Handler {
    public static final String TAG = DeregisterHandler.class.getSimpleName();

    public ASMProcessorActivity activity;
    public String requestJson;
    public DeregisterRequest request;
    public DeregisterIn deregisterIn;
    /**
     * Encoded command produced in step 2 and read back in step 3.
     */
    public byte[] cmdBytes;
    public DeregisterCmdResp cmdResp;
    /**
     * Encoded authenticator reply produced in step 3 and decoded in step 4.
     */
    public byte[] responseBytes;
    public ASMDBHelper asmDbHelper;
    public AuthDBHelper authDbHelper;
    public CustomerDBHelper customerDbHelper;
    /**
     * Result sent to the caller in step 5. It is 0 on success, 2 when the KHAccessToken cannot be
     * generated or the authenticator answers status 2, and 1 for every other failure.
     */
    public short statusCode;
    public String customerCd;
    /**
     * customerCd selects the rows deleted in step 4, and customerKey is used both in those deletes
     * and as one input of the KHAccessToken in step 2.
     */
    public String customerKey;

    /**
     * Only stores references; request, deregisterIn and the byte fields stay unset until the
     * message with what 1 is handled.
     */
    public DeregisterHandler(ASMProcessorActivity activity, String requestJson, ASMDBHelper asmDbHelper, AuthDBHelper adh, CustomerDBHelper cdh, String customerCd, String customerKey) {
        this.activity = activity;
        this.requestJson = requestJson;
        this.asmDbHelper = asmDbHelper;
        this.authDbHelper = adh;
        this.customerCd = customerCd;
        this.customerDbHelper = cdh;
        this.customerKey = customerKey;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what selects the step, 1 through 5; any other value is ignored.
        switch (msg.what) {
            //Deregister 요청을 분석.
            case 1:
                // All three transactions are opened before anything can fail. Step 5 is the only
                // place that ends them, so every early return below must post message 5 first.
                authDbHelper.beginTransaction();
                asmDbHelper.beginTransaction();
                customerDbHelper.beginTransaction();

                // A parse exception is only printed, which leaves request null for the check
                // below.
                DeregisterRequest request = null;
                try {
                    request = DeregisterRequest.fromJSON(requestJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.request = request;

                if (request == null) {
                    //에러 메시지 구성해서 반환.
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }

                this.deregisterIn = request.getArgs();

                short authenticatorIndex = this.request.getAuthenticatorIndex();

                // The request must name an authenticator the ASM database knows; otherwise the
                // result is status 1 and nothing is deleted.
                if (asmDbHelper.getASMAuthenticator(authenticatorIndex) == null) {
                    //에러 메시지 구성해서 반환.
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }

                sendEmptyMessage(2);
                break;

            case 2:
                //Deregister를 위한 KHAccessToken생성
                byte[] khAccessToken = ASMUtility.generateKHAccessToken(deregisterIn.getAppID().getBytes(), asmDbHelper.getASMToken(), customerKey.getBytes(), ASMUtility.getCallerID(activity));
                if (khAccessToken == null) {
                    //에러메시지 구성
                    statusCode = 2;
                    sendEmptyMessage(5);
                    return;
                }

                //인증장치에게 보낼 명령어 생성
                DeregisterCmd cmd = new DeregisterCmd();
                // The index is narrowed to a byte, so a value outside -128..127 wraps; for
                // example, 300 becomes 44.
                cmd.setAuthenticatorIndex((byte) this.request.getAuthenticatorIndex().shortValue()); //인덱스
                cmd.setAppId(deregisterIn.getAppID().getBytes());   //어플리케이션 아이디
                // The KeyID arrives base64url-encoded and is stored as raw bytes. Step 3 treats a
                // null key ID as a request to delete every key whose token matches.
                cmd.setKeyId(Base64URLHelper.decode(deregisterIn.getKeyID())); //KeyID
                cmd.setKHAccessToken(khAccessToken);  //KHAccessToken

                byte[] cmdBytes = null;
                try {
                    // An encoding failure is only printed; cmdBytes stays null and the check below
                    // turns that into status 1.
                    cmdBytes = cmd.encode();
                } catch (AuthException e) {
                    e.printStackTrace();
                }

                this.cmdBytes = cmdBytes;
                if (cmdBytes == null) {
                    //에러 메시지를 생성해서 반환한다.
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                } else {
                    //명령어를 전송한다.
                    sendEmptyMessage(3);
                }
                break;

            //인증장치 역할: 명령어를 해석해서 키 정보를 삭제하고 응답 명령어를 생성한다.
            case 3:
                // This step decodes the very bytes step 2 encoded, so the command goes through the
                // same byte format an external authenticator would receive.
                byte[] requestCmdBytes = this.cmdBytes;
                if (FIDODebug.Debug) {
                    new StringBuilder().append("Auth_Deregister 요청 메시지: ").append(ByteHelper.byteArrayToHexString(requestCmdBytes));
                }

                byte[] cmdRespBytes;
                // Every path through this labelled block assigns cmdRespBytes before breaking out
                // or reaching its end, so the hand-off below always has a value. Reply status 0
                // means success, 1 an error and 2 a token mismatch.
                processCmd: {
                    DeregisterCmd decodedCmd;
                    try {
                        decodedCmd = DeregisterCmd.decode(requestCmdBytes);
                    } catch (AuthException e) {
                        // DeregisterResponseEncoder supplies the status-1 reply whenever the
                        // normal reply object cannot be used.
                        cmdRespBytes = DeregisterResponseEncoder.encodeDeregisterResponse((short) 1);
                        if (FIDODebug.Debug) {
                            Log.e("a", "Auth_Deregister 응답 메시지(명령어 디코딩이 실패하였음): " + ByteHelper.byteArrayToHexString(cmdRespBytes));
                        }
                        break processCmd;
                    }

                    AuthDBHelper authInstance = AuthDBHelper.getInstance(activity);
                    // The authenticator is looked up by the index taken from the decoded command,
                    // not from the original request.
                    Authenticator authenticator = authInstance.getAuthenticator(decodedCmd.getAuthenticatorIndex().byteValue());
                    if (authenticator == null) {
                        cmdRespBytes = DeregisterResponseEncoder.encodeDeregisterResponse((short) 1);
                        if (FIDODebug.Debug) {
                            Log.e("a", "Auth_Deregister 응답 메시지(" + decodedCmd.getAuthenticatorIndex() + "인증장치가 존재하지 않음): " + ByteHelper.byteArrayToHexString(cmdRespBytes));
                        }
                    } else {
                        // With no key ID, every key of this AAID whose stored token equals the
                        // command's token is deleted. Keys with a different token are left alone,
                        // and finding no match still ends in success.
                        if (decodedCmd.getKeyId() == null) {
                            //KeyID가 없으면 KHAccessToken이 일치하는 키 정보를 모두 삭제한다.
                            Log.e("a", "KeyID가 비어 있어서 전체 삭제를 해야함.");
                            KeyInfo[] keyInfos = authInstance.getKeyInfo(authenticator.getAAID());
                            // Having no keys at all counts as success, so deregistering an already
                            // empty authenticator returns status 0.
                            if (keyInfos == null || keyInfos.length == 0) {
                                DeregisterCmdResp okResp = new DeregisterCmdResp();
                                okResp.setStatusCode((short) 0);
                                try {
                                    cmdRespBytes = okResp.encode();
                                } catch (AuthException e) {
                                    cmdRespBytes = DeregisterResponseEncoder.encodeDeregisterResponse((short) 1);
                                    if (FIDODebug.Debug) {
                                        Log.e("a", "Auth_Deregister 응답 메시지(응답 메시지 생성에 실패함): " + ByteHelper.byteArrayToHexString(cmdRespBytes));
                                    }
                                }
                                break processCmd;
                            }

                            Log.e("a", "keyInfos len : " + keyInfos.length);
                            for (KeyInfo info : keyInfos) {
                                // Arrays.equals treats two null tokens as equal and a null against
                                // a non-null token as different.
                                if (Arrays.equals(info.getkHAccessToken(), decodedCmd.getKHAccessToken())) {
                                    Log.e("a", "KHAccessToken is equals !!!" + new String(info.getKeyId()));
                                    // A failed delete stops the loop with status 1. Keys deleted
                                    // earlier in the loop stay inside the open transaction, which
                                    // step 5 then ends without marking it successful.
                                    if (!authInstance.deleteKeyInfo(authenticator.getAAID(), info.getKeyId())) {
                                        cmdRespBytes = DeregisterResponseEncoder.encodeDeregisterResponse((short) 1);
                                        if (FIDODebug.Debug) {
                                            Log.e("a", "Auth_Deregister 응답 메시지(KeyInfo 삭제에 실패함): " + ByteHelper.byteArrayToHexString(cmdRespBytes));
                                        }
                                        break processCmd;
                                    }
                                }
                            }
                            Log.e("a", "keyInfos END ######################## : ");
                        } else {
                            // A specific key that is not found is reported as success, status 0,
                            // rather than as an error.
                            KeyInfo keyInfo = authInstance.getKeyInfo(authenticator.getAAID(), decodedCmd.getKeyId());
                            if (keyInfo == null) {
                                if (FIDODebug.Debug) {
                                    Log.e("a", "Auth_Deregister 응답 메시지(KeyInfo가 null임): ");
                                }
                                DeregisterCmdResp okResp = new DeregisterCmdResp();
                                okResp.setStatusCode((short) 0);
                                try {
                                    cmdRespBytes = okResp.encode();
                                } catch (AuthException e) {
                                    cmdRespBytes = DeregisterResponseEncoder.encodeDeregisterResponse((short) 1);
                                    if (FIDODebug.Debug) {
                                        Log.e("a", "Auth_Deregister 응답 메시지(응답 메시지 생성에 실패함): " + ByteHelper.byteArrayToHexString(cmdRespBytes));
                                    }
                                }
                                break processCmd;
                            }

                            // A token mismatch yields status 2, which step 4 passes on to the
                            // caller unchanged.
                            if (!Arrays.equals(decodedCmd.getKHAccessToken(), keyInfo.getkHAccessToken())) {
                                if (FIDODebug.Debug) {
                                    Log.e("a", "Auth_Deregister 응답 메시지(명령어의 KHAccessToken이 KeyInfo의 KHAccessToken과 동일하지 않음): ");
                                }
                                DeregisterCmdResp deniedResp = new DeregisterCmdResp();
                                deniedResp.setStatusCode((short) 2);
                                try {
                                    cmdRespBytes = deniedResp.encode();
                                } catch (AuthException e) {
                                    cmdRespBytes = DeregisterResponseEncoder.encodeDeregisterResponse((short) 1);
                                    if (FIDODebug.Debug) {
                                        Log.e("a", "Auth_Deregister 응답 메시지(응답 메시지 생성에 실패함): " + ByteHelper.byteArrayToHexString(cmdRespBytes));
                                    }
                                }
                                break processCmd;
                            }

                            // Deletion failure gives status 1 through the normal reply object.
                            if (!authInstance.deleteKeyInfo(authenticator.getAAID(), decodedCmd.getKeyId())) {
                                if (FIDODebug.Debug) {
                                    Log.e("a", "Auth_Deregister 응답 메시지(KeyInfo 삭제에 실패함): ");
                                }
                                DeregisterCmdResp okResp = new DeregisterCmdResp();
                                okResp.setStatusCode((short) 1);
                                try {
                                    cmdRespBytes = okResp.encode();
                                } catch (AuthException e) {
                                    cmdRespBytes = DeregisterResponseEncoder.encodeDeregisterResponse((short) 1);
                                    if (FIDODebug.Debug) {
                                        Log.e("a", "Auth_Deregister 응답 메시지(응답 메시지 생성에 실패함): " + ByteHelper.byteArrayToHexString(cmdRespBytes));
                                    }
                                }
                                break processCmd;
                            }
                        }

                        // Shared success reply, reached after the delete-all loop or after a
                        // single successful deletion.
                        DeregisterCmdResp okResp = new DeregisterCmdResp();
                        okResp.setStatusCode((short) 0);
                        try {
                            cmdRespBytes = okResp.encode();
                        } catch (AuthException e) {
                            cmdRespBytes = DeregisterResponseEncoder.encodeDeregisterResponse((short) 1);
                            if (FIDODebug.Debug) {
                                Log.e("a", "Auth_Deregister 응답 메시지(응답 메시지 생성에 실패함): " + ByteHelper.byteArrayToHexString(cmdRespBytes));
                            }
                            break processCmd;
                        }
                        if (FIDODebug.Debug) {
                            new StringBuilder().append("Auth_Deregister 응답 메시지(성공): ").append(ByteHelper.byteArrayToHexString(cmdRespBytes));
                        }
                    }
                }

                // The reply bytes travel to step 4 the same way an external authenticator's answer
                // would.
                this.responseBytes = cmdRespBytes;
                sendEmptyMessage(4);
                break;

            //인증장치로 부터 받은 응답메시지 분활해석.
            case 4:

                try {
                    // A reply that cannot be decoded ends the run with status 1.
                    cmdResp = DeregisterCmdResp.decode(this.responseBytes);
                } catch (AuthException e) {
                    e.printStackTrace();
                    this.statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }

                //결과코드가 OK가 아니면 에러메시지 구성
                if (cmdResp.getStatusCode() != 0) {
                    // Status 2 is kept as is and any other non-zero code collapses to 1; for
                    // example, a reply status of 3 yields statusCode 1.
                    statusCode = cmdResp.getStatusCode() == 2 ? (short) 2 : (short) 1;
                    sendEmptyMessage(5);
                    return;
                }

                //처리에 실패했다면 에러메시지 구성
                boolean deleteRegInfoSuccess = asmDbHelper.deleteASMRegisterInfo(customerCd);
                if(!deleteRegInfoSuccess) {
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }

                new StringBuilder().append("delete to ").append(customerCd).append("[").append(customerKey).append("]");

                boolean deleteCustomerCdSuccess = customerDbHelper.deleteCustomerCd(customerCd, customerKey);
                if(!deleteCustomerCdSuccess) {
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }

                boolean deleteAuthTypeAllSuccess = customerDbHelper.deleteAuthTypeAll(customerCd, customerKey);
                if(!deleteAuthTypeAllSuccess) {
                    statusCode = 1;
                    sendEmptyMessage(5);
                    return;
                }

                // Status 0 is reached only when the authenticator reply and all three deletions
                // succeeded.
                statusCode = 0;
                sendEmptyMessage(5);
                break;

            case 5:
                DeregisterResponse response = new DeregisterResponse();
                response.setStatusCode(statusCode);

                //statusCode가 OK일때만 DB 트랜잭션 커밋처리.
                if (statusCode == 0) {
                    authDbHelper.setTransactionSuccessful();
                    asmDbHelper.setTransactionSuccessful();
                    customerDbHelper.setTransactionSuccessful();
                }

                authDbHelper.endTransaction();
                asmDbHelper.endTransaction();
                customerDbHelper.endTransaction();

                // The JSON carries only the status code set on the response above.
                String json = response.toJSON();

                if (FIDODebug.Debug) {
                    new StringBuilder().append("ASM Deregister 응답 메시지: ").append(json);
                }

                // Updates the activity class's static ACCESS_AUTH_STATE before the result is
                // returned.
                ASMProcessorActivity.ACCESS_AUTH_STATE = 164;
                Intent intent = new Intent();
                // The JSON goes back under the "message" extra with RESULT_OK even on failure, so
                // the caller must read the status code from the JSON.
                intent.putExtra("message", json);
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
                // Passing 0 for both animations closes the activity without a transition
                // animation.
                this.activity.overridePendingTransition(0,0);

                break;
        }
    }
}
