/*
 * Turns a raw network reply into NetworkFidoApiListener calls, with the returnCode of the JSON
 * body deciding the outcome. Code 0000 gives success with Boolean true. Other codes are mapped
 * through IOnePassError to an error code and message. Transport errors and parse failures also go
 * to error.
 */
package app.auth.verify;

import kr.co.solveza.ionepass.lib.core.IOnePassError;
import kr.co.solveza.ionepass.lib.core.listener.NetworkFidoApiListener;
import kr.co.solveza.ionepass.lib.network.NetworkListener;

import org.json.JSONObject;

public class FidoApiResponseListener implements NetworkListener {
    private final FidoClient client;
    private final NetworkFidoApiListener callback;

    public FidoApiResponseListener(FidoClient client, NetworkFidoApiListener callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void handleError(String errorCode, String errorMessage) {
        this.callback.error(errorCode, errorMessage);
    }

    @Override
    public void handleSuccess(String jsonString, String status) {
        try {
            JSONObject jsonData = new JSONObject(jsonString);
            // A missing field throws, and the catch below reports it through the error callback.
            // An empty code returns silently.
            String resultCode = jsonData.getString("returnCode");
            if (resultCode == null || resultCode.isEmpty()) {
                return;
            }

            if (resultCode.equals("0000")) {
                Object resultData = true;
                this.callback.success(resultData);
            } else {
                // If the library maps the code to a UAF code that it treats as an error, that code
                // replaces the server code. Otherwise the server code is kept, and it is also the
                // fallback message.
                String uafCode = IOnePassError.getUafCode(resultCode);
                if (IOnePassError.isError(uafCode)) {
                    resultCode = uafCode;
                }
                String message = IOnePassError.getMessage(resultCode, resultCode);
                this.callback.error(resultCode, message);
            }
        } catch (Exception exception) {
            // Parse failures report the transport status string as the error code, not a
            // returnCode.
            this.callback.error(status, exception.getMessage());
        }
    }
}
