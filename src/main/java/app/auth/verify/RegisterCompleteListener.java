/*
 * Finishes a registration. The server reply goes to rpClient.requestOperationComplete, and a 161
 * result continues with registerFcmToken, whose callbacks report the final outcome. Transport
 * errors, non-161 results and exceptions first delete the user's customer record, all auth types
 * and the ASM registration info, then report through notifyResult. This keeps a failed
 * registration from staying stored locally.
 */
package app.auth.verify;

import android.content.Context;

import kr.co.solveza.ionepass.lib.core.fido.message.exception.RPException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.lib.network.NetworkListener;

public class RegisterCompleteListener implements NetworkListener {
    private final FidoClient client;

    public RegisterCompleteListener(FidoClient client) {
        this.client = client;
    }
    @Override
    public void handleError(String errorCode, String errorMessage) {
        new StringBuilder().append("IOP_FIDO_RP_CLIENT.handleError code [").append(errorCode).append("] , message : [").append(errorMessage).append("]");

        Context context = client.context;
        String customerCd = client.customerCd;
        String userId = client.userId;
        // Cleanup errors are ignored so that the failure is still reported.
        try {
            CustomerDBHelper customerDBHelper = CustomerDBHelper.getInstance(context);
            customerDBHelper.deleteCustomerCd(customerCd, userId);
            customerDBHelper.deleteAuthTypeAll(customerCd, userId);
            ASMDBHelper.getInstance(context).deleteASMRegisterInfo(customerCd, userId);
        } catch (Exception e) {
        }

        client.notifyResult(false, errorCode, errorMessage);
    }
    @Override
    public void handleSuccess(String serverResponse, String responseCode) {
        // An empty reply reports 0401 without the cleanup that the other failure paths perform.
        if (serverResponse == null || serverResponse.isEmpty()) {
            client.notifyResult(false, "0401", "BAD_REQUEST");
            return;
        }

        new StringBuilder().append("IOP_FIDO_RP_CLIENT_Working.enclosing_method : ").append(serverResponse);

        try {
            int result = client.rpClient.requestOperationComplete(client.context, serverResponse, responseCode);

            if (result != 161) {
                // The error code is UAF_ERR_ plus the RP error code, replaced by the server error
                // code when non-zero. For example, 12 with server error 0 gives UAF_ERR_12.
                String errorMessage = RPException.getErrorMessage((short)client.rpClient.getRPResult().getErrorCode());
                String errorCode = "UAF_ERR_" + client.rpClient.getRPResult().getErrorCode();

                if (client.rpClient.getRPResult().getServerErrorCode() != 0) {
                    errorCode = String.valueOf(client.rpClient.getRPResult().getServerErrorCode());
                }

                Context context = client.context;
                String customerCd = client.customerCd;
                String userId = client.userId;
                try {
                    CustomerDBHelper customerDBHelper = CustomerDBHelper.getInstance(context);
                    customerDBHelper.deleteCustomerCd(customerCd, userId);
                    customerDBHelper.deleteAuthTypeAll(customerCd, userId);
                    ASMDBHelper.getInstance(context).deleteASMRegisterInfo(customerCd, userId);
                } catch (Exception e) {
                }

                client.notifyResult(false, errorCode, errorMessage);
                return;
            }

            // fcmToken is the empty string set in the constructor unless assigned. An exception
            // from this call, such as a null token reaching encodeBase64, falls into the catch
            // below and also clears the registration.
            client.registerFcmToken(client.fcmToken);
        } catch (Exception e) {
            e.printStackTrace();

            Context context = client.context;
            String customerCd = client.customerCd;
            String userId = client.userId;
            try {
                CustomerDBHelper customerDBHelper = CustomerDBHelper.getInstance(context);
                customerDBHelper.deleteCustomerCd(customerCd, userId);
                customerDBHelper.deleteAuthTypeAll(customerCd, userId);
                ASMDBHelper.getInstance(context).deleteASMRegisterInfo(customerCd, userId);
            } catch (Exception e1) {
            }

            // The code 0401 is reported only after local cleanup, matching the other failure
            // paths.
            client.notifyResult(false, "0401", "BAD_REQUEST");
        }
    }
}
