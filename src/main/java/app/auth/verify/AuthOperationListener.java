/*
 * Network callback for an operation reply: a successful reply goes to the client's RP helper
 * through requestOperation with the constant 1000, and a transport error goes straight to
 * FidoClient.notifyResult.
 */
package app.auth.verify;

import kr.co.solveza.ionepass.lib.network.NetworkListener;

public class AuthOperationListener implements NetworkListener {
    private final FidoClient client;

    public AuthOperationListener(FidoClient client) {
        this.client = client;
    }

    @Override
    public void handleError(String errorCode, String errorMessage) {
        client.notifyResult(false, errorCode, errorMessage);
    }

    @Override
    public void handleSuccess(String serverResponse, String responseCode) {
        try {
            int result = client.rpClient.requestOperation(client.context, serverResponse, 1000, client.customerCd, client.userSelectVerification, client.userId);
            // A result of 161 reports nothing here. Any other value, or an exception, ends the
            // flow with 0401 BAD_REQUEST, because notifyResult resets the client state.
            if (result != 161) {
                client.notifyResult(false, "0401", "BAD_REQUEST");
            }
        } catch (Exception e) {
            e.printStackTrace();
            client.notifyResult(false, "0401", "BAD_REQUEST");
        }
    }
}
