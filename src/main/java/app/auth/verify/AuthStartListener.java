/*
 * Callback for the first API step of an authentication. On success it casts the result to
 * FidoResultData and starts verification with its external identifier and the authentication type
 * fixed at construction. On error it reports failure.
 */
package app.auth.verify;

import kr.co.solveza.ionepass.lib.core.listener.NetworkFidoApiListener;
import kr.co.solveza.ionepass.lib.core.model.FidoResultData;

public class AuthStartListener implements NetworkFidoApiListener {
    private FidoClient client = null;
    private int authType;

    public AuthStartListener(final FidoClient client, final int authType) {
        this.client = client;
        this.authType = authType;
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
        this.client.verifyWithType(resultData.getExternalIdentifier(), this.authType);
    }
}
