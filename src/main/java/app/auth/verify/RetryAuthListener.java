/*
 * Network callback that hands a server reply to rpClient.requestOperation with 1002. It reports
 * non-161 results or exceptions as 0401 BAD_REQUEST.
 */
package app.auth.verify;

import kr.co.solveza.ionepass.lib.network.NetworkListener;

public class RetryAuthListener implements NetworkListener {
    private final FidoClient client;

    public RetryAuthListener(FidoClient client) {
        this.client = client;
    }

    @Override
    public void handleError(String errorCode, String errorMessage) {
        // Error code 1001 is reported as success after clearing the local registration. A null
        // errorCode throws here.
        if (errorCode.equals("1001")) {
            client.clearRegistration();

            client.notifyResult(true, "", "");
            return;
        }
        client.notifyResult(false, errorCode, errorMessage);
    }

    @Override
    public void handleSuccess(String serverResponse, String responseCode) {
        try {
            int result = client.rpClient.requestOperation(client.context, serverResponse, 1002, client.customerCd, client.userSelectVerification, client.userId);
            if (result != 161) {
                client.notifyResult(false, "0401", "BAD_REQUEST");
            }
        } catch (Exception e) {
            e.printStackTrace();
            client.notifyResult(false, "0401", "BAD_REQUEST");
        }
    }
}
