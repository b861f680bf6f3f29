/*
 * Drives the relying-party side of a UAF exchange as a process-wide singleton whose public fields
 * carry state between calls. The caller first builds request JSON with getUAFRequestMsg. The
 * server's reply then goes to requestOperation or requestCheckPolicy, which hand it to a new
 * RPUAFTypeOperation that launches the FIDO client. The activity result goes to
 * getSendUAFResponseData, and the server's final answer goes to requestOperationComplete. Failures
 * are stored as an RPResult for getRPResult, and clear() drops op, channel binding and intent type
 * when a flow ends or fails.
 */
package kr.co.solveza.ionepass.lib.core.fido.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kr.co.solveza.ionepass.lib.core.fido.UAFDefine;
import kr.co.solveza.ionepass.lib.core.fido.message.exception.RPException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.GetUAFRequest;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.ChannelBinding;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Operation;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.CustomLog;
import lombok.SneakyThrows;

public class RPClientHelper {

    public static final String TAG = RPClientHelper.class.getSimpleName();


    public static final String messageKey = "MessageData";
    public static final String errCodeKey = "ErrorCode";
    public static final String errMsgKey = "ErrorMessage";
    public static final String errServerCodeKey = "errServerCode";


    /**
     * Created by each request call and reused by the response and completion calls, which throw
     * while it is still null.
     */
    public RPUAFTypeOperation rpOperObj = null;
    public String chBindingData = null;
    public String op = null;
    public RPResult rpResult = null;
    public String uafIntentType = UAFDefine.UAFOperation;
    /**
     * Request code of the pending client launch; -10 means none is pending. It is reset to -10
     * after every response and after a failed request, so one activity result is accepted per
     * request.
     */
    public int uafRequestCode = -10;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    public static volatile RPClientHelper sInstance = null;


    public static RPClientHelper getInstance() {
        if (sInstance == null) {
            synchronized (RPClientHelper.class) {
                if (sInstance == null) {
                    sInstance = new RPClientHelper();
                }
            }
        }
        return sInstance;
    }


    /**
     * Writes through sInstance rather than this, so it resets the shared singleton and needs
     * getInstance() to have run first. rpOperObj, rpResult and uafRequestCode are left untouched.
     */
    private void clear() {
        CustomLog.d(TAG, "clear()");
        sInstance.chBindingData = null;
        sInstance.op = null;
        sInstance.uafIntentType = null;
    }

    private void setResultState(int code, String msg, int errServerCode) {
        rpResult = new RPResult(code, msg, errServerCode);
    }

    public RPResult getRPResult() {
        return rpResult;
    }

    /**
     * Records the request code and intent type before the launch, so the later activity result can
     * be matched against them. Returns RPResult.SUCCESS (161) or the failing code, which is also
     * stored in rpResult.
     */
    private int requestToSendFidoClient(Context cont, String uafRequestMsg, int reqCode, String intentType, String origin, int trProType, String trProData) {

        if (uafRequestMsg == null) {
            return RPResult.ERROR_INVAILD_PARAMETER;
        }

        uafRequestCode = reqCode;
        uafIntentType = intentType;

        rpOperObj = new RPUAFTypeOperation();
        Bundle errorData = rpOperObj.reqOperation(cont, uafRequestMsg, chBindingData, reqCode, uafIntentType, origin, trProType, trProData);
        int errCode = errorData.getInt(errCodeKey);
        int errServerCode = errorData.getInt(errServerCodeKey);

        if (errCode != RPResult.SUCCESS) {
            uafRequestCode = ErrorCode.MISSING_VALUE;
            clear();
            setResultState(errCode, errorData.getString(errMsgKey), errServerCode);
        } else {
            // On success the state is cleared at once only when the recorded op is Dereg; other
            // operations keep op and binding for the response step.
            if (Operation.Dereg.toString().equals(op))
                clear();
        }

        return errCode;
    }

    public short getActivityErrorCode(Intent intent) {
        return intent.getExtras().getShort(UAFDefine.UAFErrorCode);
    }

    public String getActivityErrorMessage(short errorCode) {
        return RPException.getErrorMessage(errorCode);
    }


    public int requestCheckPolicy(Context cont, String uafRequestMsg, int reqCode, String origin, int trProType, String trProData) {
        return requestToSendFidoClient(cont, uafRequestMsg, reqCode, UAFDefine.UAFCheckPolicy, origin, trProType, trProData);
    }

    public int requestOperation(Context cont, String uafRequestMsg, int reqCode, String origin, int trProType, String trProData) {
        return requestToSendFidoClient(cont, uafRequestMsg, reqCode, UAFDefine.UAFOperation, origin, trProType, trProData);
    }


    @SneakyThrows
    public int requestOperationComplete(Context cont, String resMsg, String uafMessage) {

        // rpOperObj is created by requestToSendFidoClient, so that call must come first.
        // @SneakyThrows lets this checked Exception escape undeclared.
        if (rpOperObj == null) {
            throw new Exception("START API : requestRegistration()");
        }

        Bundle errorData = rpOperObj.resCompletion(cont, resMsg, uafMessage);

        int errCode = errorData.getInt(errCodeKey);
        int errServerCode = errorData.getInt(errServerCodeKey);

        // Both branches clear, so a new flow needs getUAFRequestMsg and setChannelBinding again.
        if (errCode != RPResult.SUCCESS) {
            clear();
            setResultState(errCode, errorData.getString(errMsgKey), errServerCode);
        } else {
            clear();
        }

        return errCode;
    }

    /**
     * Checks op against each Operation name before storing it in the singleton for the later Dereg
     * check. An unknown op records ERROR_CHECK_STEP_API and returns null instead of JSON.
     */
    public String getUAFRequestMsg(String op, String context) {

        boolean opCheck = false;
        for (Operation o : Operation.values()) {
            if (op.equals(o.toString())) {
                opCheck = true;
                break;
            }
        }

        if (!opCheck) {
            setResultState(RPResult.ERROR_CHECK_STEP_API, "Check OPCODE", 0);
            return null;
        }

        GetUAFRequest getUAFRequest = new GetUAFRequest();
        sInstance.op = op;
        getUAFRequest.setOp(op);
        getUAFRequest.setContext(context);

        return getUAFRequest.toJSON();
    }

    @SneakyThrows
    public String getSendUAFResponseData(Context cont, int reqCode, int resCode, Intent data, String origin, int trProType, String trProData) {

        if (rpOperObj == null) {
            throw new Exception("START API : requestRegistration()");
        }

        String uafResponseMsg = null;
        // Only a RESULT_OK result carrying the request code last launched is parsed; anything else
        // goes to the else branch.
        if (reqCode == uafRequestCode && resCode == Activity.RESULT_OK) {

            Bundle errorData = rpOperObj.resOperation(cont, reqCode, resCode, data, origin, trProType, trProData);

            int errCode = errorData.getInt(errCodeKey);
            int errServerCode = errorData.getInt(errServerCodeKey);

            if (errCode != RPResult.SUCCESS) {
                clear();
                setResultState(errCode, errorData.getString(errMsgKey), errServerCode);
            } else {
                uafResponseMsg = errorData.getString(messageKey);
            }

            // clear() above may already have reset the intent type
            if (uafIntentType != null && !uafIntentType.equalsIgnoreCase(UAFDefine.UAFOperation)) {
                clear();
            }

        } else {
            String errMsg = "Unknown Error";
            if (reqCode != uafRequestCode)
                errMsg = "RequestCode does not same. Check Again requestCode";
            else if (resCode != Activity.RESULT_OK)
                errMsg = "Result Code is Fail";

            // The client's short errorCode extra becomes the stored result code, so the code here
            // is a FIDO client code rather than an RPResult constant.
            setResultState(getActivityErrorCode(data), errMsg, 0);
        }

        uafRequestCode = ErrorCode.MISSING_VALUE;
        return uafResponseMsg;
    }


    //Channel binding
    @SneakyThrows
    public void setChannelBinding(byte[] serverCert) {

        if (serverCert == null)
            throw new Exception("ServerData is Null");

        ChannelBinding chBinding = new ChannelBinding();
        chBinding.setTLSServerCertificate(serverCert);
        // Kept until clear() runs and passed as chBind by the next request.
        this.chBindingData = chBinding.toJSON();
        CustomLog.d(TAG, "IOP_FIDO_RP_CLIENT.setChannelBinding : " + chBindingData);
    }
}
