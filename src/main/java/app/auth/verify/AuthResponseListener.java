/*
 * Receives the network result of sending an authentication response and reports it to the
 * FidoClient flow. On error it calls notifyResult with false. On success it first calls
 * PinLockGuard.onAuthSuccess; a flow whose opType is 3 then opens the verification activity with
 * opType 2 extras and request code 1003, and any other opType ends with notifySuccess.
 */
package app.auth.verify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import kr.co.solveza.ionepass.lib.network.NetworkListener;

import app.auth.verify2.PinLockGuard;
import app.auth.verify2.VerificationHelper;

public class AuthResponseListener implements NetworkListener {

    public final FidoClient flow;

    public AuthResponseListener(FidoClient flow) {
        this.flow = flow;
    }

    @Override
    @SuppressLint("LongLogTag")
    public void handleError(String requestId, String errorMessage) {

        Log.e("sendUAFAuthResponseData >>> processOTP >>>> ", "인증실패");

        flow.notifyResult(false, requestId, errorMessage);
    }

    @Override
    @SuppressLint("LongLogTag")
    public void handleSuccess(String url, String msg) {

        Log.e("sendUAFAuthResponseData >>> processOTP >>>> ", "인증성공");

        PinLockGuard.onAuthSuccess(flow.context, flow.customerCd, flow.userId);

        if (flow.opType == 3) {

            // This is set before launching, so a later success with this flow goes to notifySuccess
            // rather than opening another screen.
            flow.opType = 4;

            // flow.context must be an Activity here, because it is cast to start the screen for a
            // result.
            Intent intent = new Intent(flow.context, VerificationHelper.getVerificationActivity(flow.context));
            intent.putExtra("opType", 2);
            intent.putExtra("customerCd", flow.customerCd);
            intent.putExtra("userSelectVerification", flow.userSelectVerification);
            intent.putExtra("userId", flow.userId);

            ((Activity) flow.context).startActivityForResult(intent, 1003);

            return;
        }

        flow.notifySuccess();
    }
}
