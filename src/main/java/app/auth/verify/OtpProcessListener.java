/*
 * Network callback that completes an operation through rpClient.requestOperationComplete. On
 * result 161, it requests the OTP result through FidoClient.processOTPResponse. Other results
 * become an error built from the RP result: UAF_ERR_ plus its error code, or the server error code
 * when that is non-zero. Empty replies and exceptions report 0401 BAD_REQUEST.
 */
package app.auth.verify;

import kr.co.solveza.ionepass.lib.core.fido.message.exception.RPException;
import kr.co.solveza.ionepass.lib.network.NetworkListener;

public class OtpProcessListener implements NetworkListener {
    private final FidoClient client;

    public OtpProcessListener(FidoClient client) {
        this.client = client;
    }
    @Override
    public void handleError(String errorCode, String errorMessage) {
        client.notifyResult(false, errorCode, errorMessage);
    }
    @Override
    public void handleSuccess(String serverResponse, String responseCode) {
        if (serverResponse == null || serverResponse.isEmpty()) {
            client.notifyResult(false, "0401", "BAD_REQUEST");
            return;
        }

        new StringBuilder().append("IOP_FIDO_RP_CLIENT_Working.enclosing_method : ").append(serverResponse);

        try {
            int result = client.rpClient.requestOperationComplete(client.context, serverResponse, responseCode);
            if (result == 161) {
                FidoClient.processOTPResponse(client, serverResponse);
            } else {
                String errorMessage = RPException.getErrorMessage((short)client.rpClient.getRPResult().getErrorCode());
                // For example, error code 5 with server error 0 gives UAF_ERR_5, while server
                // error 1234 replaces it with "1234".
                String errorCode = "UAF_ERR_" + client.rpClient.getRPResult().getErrorCode();

                if (client.rpClient.getRPResult().getServerErrorCode() != 0) {
                    errorCode = String.valueOf(client.rpClient.getRPResult().getServerErrorCode());
                }

                client.notifyResult(false, errorCode, errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();

            client.notifyResult(false, "0401", "BAD_REQUEST");
        }
    }
}
