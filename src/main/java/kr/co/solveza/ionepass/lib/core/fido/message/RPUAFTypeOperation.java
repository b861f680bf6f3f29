/*
 * Performs the intent and JSON work for each step of a UAF exchange and reports every outcome as a
 * Bundle built by getResultState. reqOperation and reqDiscover look for the FIDO client through a
 * SendFidoClient and send it an intent. resOperation reads the client's reply and, for an
 * operation result, wraps the message for the server. resCompletion passes the server's verdict
 * back to the client. The sendFC field links these calls, because the completion intent reuses the
 * client component that resOperation recorded.
 */
package kr.co.solveza.ionepass.lib.core.fido.message;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kr.co.solveza.ionepass.lib.core.fido.UAFDefine;
import kr.co.solveza.ionepass.lib.core.fido.message.exception.RPException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.ReturnUAFRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.SendUAFResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.ServerResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.UAFMessage;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.UAFResContext;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Operation;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.CustomLog;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.StatusCode;
import lombok.SneakyThrows;

public class RPUAFTypeOperation {

    public SendFidoClient sendFC = null;
    public static final String TAG = RPUAFTypeOperation.class.getSimpleName();

    /**
     * Callers read the code, message and server status back using RPClientHelper's key constants.
     */
    private Bundle getResultState(int errCode, String errMsg, int errServerCode) {
        Bundle result = new Bundle();
        result.putInt(RPClientHelper.errCodeKey, errCode);
        result.putInt(RPClientHelper.errServerCodeKey, errServerCode);
        result.putString(RPClientHelper.errMsgKey, errMsg);

        return result;
    }


    /**
     * Reuses sendFC if present and sends the intent with no message and no channel binding. A
     * RuntimeException yields ERROR_UNKONW (233), while a checked exception yields
     * ErrorCode.UNKNOWN (255).
     */
    public Bundle reqDiscover(Context cont, String intentType, int reqCode, String origin, int trProType, String trProData) {

        if (sendFC == null)
            sendFC = new SendFidoClient();
        Bundle result = getResultState(RPResult.SUCCESS, "SUCCESS", 0);

        try {
            if (sendFC.searchFIDOClient(cont, origin, trProType, trProData) == false)
                return getResultState(RPResult.ERROR_NOT_MATCH_FIDO_CLIENT, "FIDO Client does not install", 0);

            sendFC.sendIntentToFClient(intentType, null, null, reqCode, origin, trProType, trProData);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return getResultState(RPResult.ERROR_UNKONW, e.getMessage(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return getResultState(ErrorCode.UNKNOWN, e.getMessage(), 0);
        }

        return result;
    }

    /**
     * Parses the server's final reply and forwards its status to the client as a completion
     * intent, then converts the status. A status of 1200 gives SUCCESS. For example, 1498 is sent
     * to the client as (short) 1498 and returned as code 228, with the raw reply as text and 1498
     * as the server code.
     */
    public Bundle resCompletion(Context cont, String res, String resUAFProtocolMessage) {

        if (res == null || res.isEmpty()) {
            CustomLog.e(TAG, "server response is null");
            return getResultState(RPResult.ERROR_HTTP_EXCEPTION, "server response is null", 0);
        }

        ServerResponse svRes = null;

        try {
            svRes = ServerResponse.fromJSON(res);
        } catch (Exception e) {
            e.printStackTrace();
            return getResultState(RPResult.ERROR_UNKONW, e.getMessage(), 0);
        }

        int defErrCode = svRes.getStatusCode();

        try {
            // A newUAFRequest from the server takes the place of the caller's protocol message in
            // what the client receives.
            if (svRes.getNewUAFRequest() != null) {
                UAFMessage newUafMessage = new UAFMessage();
                newUafMessage.setUafProtocolMessage(svRes.getNewUAFRequest());
                sendResultToFClient(cont, (short) defErrCode, newUafMessage.toJSON());
            } else {
                UAFMessage uafMessage = new UAFMessage();
                uafMessage.setUafProtocolMessage(resUAFProtocolMessage);
                sendResultToFClient(cont, (short) defErrCode, uafMessage.toJSON());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return getResultState(RPResult.ERROR_UNKONW, e.getMessage(), defErrCode);
        }

        int ret;
        String errorMessage;
        int serverCode = 0;

        // The client has already been told the status before this check, so it learns of a failure
        // whichever branch runs.
        if (defErrCode == 1200) {
            ret = RPResult.SUCCESS;
            errorMessage = "SUCCESS";
            CustomLog.d(TAG, "server response for registration is success..\nresmsg is " + res);
        } else {
            ret = RPResult.ERROR_AUTHENTICATION_FAIL_SERVER;
            errorMessage = res;
            serverCode = defErrCode;
            CustomLog.e(TAG, "server response for authentication is fail.. \nresmsg is " + res);
        }

        return getResultState(ret, errorMessage, serverCode);
    }

    /**
     * Decodes the server's ReturnUAFRequest and continues only if its statusCode is 1200. It then
     * wraps uafRequest in a UAFMessage and launches the client with the channel binding. Empty
     * input gives 225; undecodable input or another status gives 226, with StatusCode text for
     * that status.
     */
    public Bundle reqOperation(Context cont, String res, String chBind, int reqCode, String intentType, String origin, int trProType, String trProData) {
        CustomLog.d(TAG, "requestUAFTypeCallback : " + res);

        if (res == null || res.isEmpty()) {
            CustomLog.e(TAG, "Server response is null");
            return getResultState(RPResult.ERROR_INVAILD_PARAMETER, "Server response is null", 0);
        }

        ReturnUAFRequest returnUAFRequestObj = null;
        try {
            returnUAFRequestObj = ReturnUAFRequest.fromJSON(res);
        } catch (Exception e) {
            CustomLog.d(TAG, "ReturnUAFRequest decoding error..");
            return getResultState(RPResult.ERROR_HTTP_EXCEPTION, "ReturnUAFRequest decoding error", 0);
        }

        if (returnUAFRequestObj == null) {
            CustomLog.d(TAG, "ReturnUAFRequest is null..");
            return getResultState(RPResult.ERROR_HTTP_EXCEPTION, "ReturnUAFRequest is null", 0);
        }
        int status = (int) returnUAFRequestObj.getStatusCode();
        CustomLog.d(TAG, "IOP_FIDO_RP_CLIENT.reqOperation : " + status);
        if (status != 1200) {
            CustomLog.d(TAG, "ReturnUAFRequest statuscode = " + returnUAFRequestObj.getUafRequest());
            return getResultState(RPResult.ERROR_HTTP_EXCEPTION, StatusCode.getStatusMessage(status), 0);
        }


        CustomLog.d(TAG, "call startActivityForResult");
        // A new SendFidoClient per request, unlike reqDiscover, so client info from an earlier
        // exchange is dropped.
        sendFC = new SendFidoClient();
        Bundle result = getResultState(RPResult.SUCCESS, "SUCCESS", 0);

        try {
            if (sendFC.searchFIDOClient(cont, origin, trProType, trProData) == false)
                return getResultState(RPResult.ERROR_NOT_MATCH_FIDO_CLIENT, "FIDO Client does not install", 0);

            // the FIDO client reads "message" as a UAFMessage, as the completion status below sends it
            UAFMessage uafMessage = new UAFMessage();
            uafMessage.setUafProtocolMessage(returnUAFRequestObj.getUafRequest());
            sendFC.sendIntentToFClient(intentType, uafMessage.toJSON(), chBind, reqCode, origin, trProType, trProData);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return getResultState(RPResult.ERROR_UNKONW, e.getMessage(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return getResultState(ErrorCode.UNKNOWN, e.getMessage(), 0);
        }

        return result;
    }


    /**
     * Dispatches on the reply's UAFIntentType. UAF_OPERATION_RESULT yields the message for the
     * server, DISCOVER_RESULT the discovery data and CHECK_POLICY_RESULT the text "SUCCESS". Any
     * other type returns SUCCESS with no message. Needs sendFC from an earlier request.
     */
    public Bundle resOperation(Context cont, int reqCode, int resCode, Intent data, String origin, int trProType, String trProData) {

        String componentName = data.getExtras().getString(UAFDefine.UAFCommoneName);
        CustomLog.d(TAG, UAFDefine.UAFCommoneName + " : " + componentName);
        String packageName = cont.getPackageName();
        CustomLog.d(TAG, "packagename : " + packageName + " / " + componentName.indexOf(packageName));

        // "ComponentInfo{" is 14 characters, so for example "ComponentInfo{com.a/.B}" becomes
        // "com.a/.B", the form unflattenFromString parses.
        if (componentName.indexOf("ComponentInfo{") != -1) {
            componentName = componentName.substring(14, componentName.indexOf("}"));
            CustomLog.d(TAG, UAFDefine.UAFCommoneName + " change : " + componentName);
        }

        // Storing the component that answered lets sendResultToFClient address that same component
        // later.
        Intent fidoClientData = sendFC.getFidoClientIntent(cont, origin, trProType, trProData);
        ComponentName compName = ComponentName.unflattenFromString(componentName);
        fidoClientData.setComponent(compName);
        sendFC.setFidoClientInfo(fidoClientData);

        String intentType = data.getExtras().getString(UAFDefine.UAFIntentType);
        Bundle result = getResultState(RPResult.SUCCESS, null, 0);

        if (intentType.equalsIgnoreCase(UAFDefine.UAFOperationRet)) {
            short errorCode = data.getExtras().getShort(UAFDefine.UAFErrorCode);
            if (errorCode != ErrorCode.NO_ERROR) {
                CustomLog.d(TAG, "erroCode : " + errorCode);
                // The client's short code becomes the Bundle's error code directly.
                return getResultState(errorCode, "Errorcode from FIDO Client is " + errorCode, 0);
            }

            String uafMessage = data.getExtras().getString(UAFDefine.UAFMessage);
            // A result without a message still counts as success but carries no messageKey entry,
            // so the caller receives null.
            if (uafMessage == null)
                return result;

            CustomLog.d(TAG, "uafmsg = " + uafMessage);
            String uafResponseMsg = sendToServerRes(cont, uafMessage, reqCode);
            result.putString(RPClientHelper.messageKey, uafResponseMsg);

        } else if (intentType.equalsIgnoreCase(UAFDefine.UAFDiscoverRet)) {
            short errorCode = data.getExtras().getShort(UAFDefine.UAFErrorCode);
            CustomLog.d(TAG, "errorCode = " + errorCode);
            if (errorCode != ErrorCode.NO_ERROR) {
                // Unlike the other branches, this one drops the client's code and reports
                // ERROR_UNKONW.
                return getResultState(RPResult.ERROR_UNKONW, "Discover failed", 0);
            }

            String discoverMessage = data.getExtras().getString(UAFDefine.UAFDiscoveryData);
            if (discoverMessage == null)
                return result;
            CustomLog.d(TAG, "discovermsg = " + discoverMessage);
            result.putString(RPClientHelper.messageKey, discoverMessage);
        } else if (intentType.equalsIgnoreCase(UAFDefine.UAFCheckPolicyRet)) {
            short errorCode = data.getExtras().getShort(UAFDefine.UAFErrorCode);
            if (errorCode != ErrorCode.NO_ERROR) {
                return getResultState(errorCode, "Check Policy failed\n" + RPException.getErrorMessage(errorCode), 0);
            }

            result.putString(RPClientHelper.messageKey, "SUCCESS");
        }

        return result;
    }


    /**
     * Marks the stored client intent as UAF_OPERATION_COMPLETION_STATUS with the status under
     * responseCode, then starts it with no transition animation. The context must be an Activity
     * for the cast. RPException for a missing client intent escapes undeclared.
     */
    @SneakyThrows
    private void sendResultToFClient(Context cont, short errCode, String uafRespMsg) {
        Intent fidoClientData = sendFC.getFidoClientInfo();
        CustomLog.d(TAG, "IOP_FIDO_RP_CLIENT.sendResultToFClient : " + fidoClientData);
        if (fidoClientData == null) {
            throw new RPException("Not initialized Fido client app");
        }

        fidoClientData.putExtra(UAFDefine.UAFIntentType, UAFDefine.UAFOperationCompletionStatus);
        fidoClientData.putExtra(UAFDefine.UAFResponseCode, errCode);

        if (uafRespMsg != null)
            fidoClientData.putExtra(UAFDefine.UAFMessage, uafRespMsg);


        ((Activity) cont).startActivity(fidoClientData);
        ((Activity) cont).overridePendingTransition(0, 0);

    }

    /**
     * Unwraps the client's UAFMessage into a SendUAFResponse and adds a context with device info.
     * Request codes 1000 and 1001 also set the Reg or Auth operation, and other codes leave it
     * unset. The context is attached only when UAFResContext is non-empty, and the JSON is
     * returned for sending to the server.
     */
    private String sendToServerRes(Context ctx, String reqRes, int reqCode) {
        CustomLog.d(TAG, "RegRespons in..");
        CustomLog.d(TAG, reqRes);

        UAFMessage uafmsg = null;
        uafmsg = UAFMessage.fromJSON(reqRes);
        CustomLog.d(TAG, "uafmsg = " + uafmsg.getUafProtocolMessage());

        SendUAFResponse sendMsg = new SendUAFResponse();
        sendMsg.setUafResponse(uafmsg.getUafProtocolMessage());

        UAFResContext resCont = new UAFResContext();
        resCont.setDeviceInfo(ctx);
        switch (reqCode) {
            case 1000: // registration
                resCont.setOp(Operation.Reg.toString());
                break;
            case 1001: // authentication
                resCont.setOp(Operation.Auth.toString());
                break;
        }

        if (resCont.isEmpty() == false) {
            sendMsg.setContext(resCont.toJSON());
        }

        String msgToServer = sendMsg.toJSON();

        CustomLog.d(TAG, "[GEN] server send msg is " + sendMsg.getContext());
        CustomLog.d(TAG, "[GEN] server send msg is " + msgToServer);
        CustomLog.d(TAG, "uafmsg.getUafProtocolMessage() = " + uafmsg.getUafProtocolMessage());
        return msgToServer;
    }

}
