/*
 * Callback for a first API step that leads to verification with the default method. On success, it
 * passes the result's external identifier to verifyWithDefault. On error, it reports failure with
 * opType 1.
 */
package app.auth.verify;

import kr.co.solveza.ionepass.lib.core.listener.NetworkFidoApiListener;
import kr.co.solveza.ionepass.lib.core.model.FidoResultData;

public class RegistrationStartListener implements NetworkFidoApiListener {
    private FidoClient client = null;

    public RegistrationStartListener(FidoClient client) {
        this.client = client;
    }

    @Override
    public void error(String errorCode, String errorMessage) {
        // Set before notifying so that didError receives 1 as the operation type.
        this.client.opType = 1;
        this.client.notifyResult(false, errorCode, errorMessage);
    }

    @Override
    public void success(Object result) {
        FidoResultData resultData = (FidoResultData)result;
        this.client.verifyWithDefault(resultData.getExternalIdentifier());
    }
}
