/*
 * Holds the state of one FIDO UAF session for a user. It drives adding a verification method,
 * authentication, the OTP follow-up, push-token registration and local deregistration. Its public
 * fields are read and written by the listener classes during network callbacks. A flow sets
 * inProgress and opType, checks configuration with validateState, then starts a request or the
 * verification activity. Results go through notifyResult, which calls the listener and resets
 * inProgress, opType and userSelectVerification. While inProgress is set, authenticate and
 * registerNewAuth return early.
 */
package app.auth.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

import app.auth.verify2.VerificationHelper;
import kr.co.solveza.ionepass.lib.core.IOnePassError;
import kr.co.solveza.ionepass.lib.core.fido.message.RPClientHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.SendUAFResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.ServerResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.UAFReqContext;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticationResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorSignAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Operation;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.RegistrationResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.EndPoints;
import kr.co.solveza.ionepass.lib.core.fido.utils.CommonUtils;
import kr.co.solveza.ionepass.lib.core.listener.IOnePassLibListener;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDB;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.lib.network.NetworkListener;
import kr.co.solveza.ionepass.lib.network.NetworkRequest;

public class FidoClient {
    public Context context;
    public IOnePassLibListener listener;

    public RPClientHelper rpClient;
    /**
     * Set when authenticate or registerNewAuth starts a flow and cleared only by notifyResult.
     * While it is true, both methods return without any callback.
     */
    public boolean inProgress;
    /**
     * Operation kind passed to the listener. It is -1 when idle, 1 for the verify flows and their
     * start errors, 3 while the add-verification activity runs, and 4 for that flow's early
     * rejections.
     */
    public int opType;

    public String userId;
    /**
     * Verification type for the current flow. validateState fails with 2008 while it is null, and
     * notifyResult clears it.
     */
    public Integer userSelectVerification;

    public String serverUrl;
    public String customerCd;

    public String fcmToken;
    /**
     * Holds the type that registerNewAuth was asked to add, while the activity itself starts with
     * the default type.
     */
    public Integer pendingVerification;

    /**
     * Leaves serverUrl empty, so validateState fails with 2009 until serverUrl is assigned.
     * customerCd defaults to "00000".
     */
    public FidoClient(Context context, IOnePassLibListener listener) {
        this.listener = null;
        this.rpClient = null;
        this.context = null;
        this.userId = "";
        this.serverUrl = "";
        this.customerCd = "";
        this.fcmToken = "";
        this.inProgress = false;
        this.opType = -1;

        this.context = context;
        this.listener = listener;

        this.customerCd = "00000";
    }

    public static FidoClient create(Context context, IOnePassLibListener listener) {
        FidoClient fidoClient = new FidoClient(context, listener);

        return fidoClient;
    }

    /**
     * Sets userId and the default customer code. serverUrl stays empty and must be assigned before
     * any flow passes validateState.
     */
    public FidoClient(Context context, String userId, IOnePassLibListener listener) {
        this.listener = null;
        this.rpClient = null;
        this.context = null;
        this.userId = "";
        this.serverUrl = "";
        this.customerCd = "";
        this.fcmToken = "";
        this.inProgress = false;
        this.opType = -1;

        this.context = context;
        this.listener = listener;

        this.customerCd = "00000";

        this.userId = userId;
    }

    /**
     * Builds a client with a user id only. serverUrl stays empty.
     */
    public static FidoClient createWithUrl(Context context, String userId, IOnePassLibListener listener) {
        FidoClient fidoClient = new FidoClient(context, userId, listener);

        return fidoClient;
    }

    public FidoClient(Context context, String serverUrl, String userId, IOnePassLibListener listener) {
        this.listener = null;
        this.rpClient = null;
        this.context = null;
        this.userId = "";
        this.serverUrl = "";
        this.customerCd = "";
        this.fcmToken = "";
        this.inProgress = false;
        this.opType = -1;

        this.context = context;
        this.listener = listener;

        this.customerCd = "00000";

        this.userId = userId;
        this.serverUrl = serverUrl;
    }

    /**
     * Builds a client with both server URL and user id, and the default customer code "00000".
     */
    public static FidoClient createWithUserId(Context context, String serverUrl, String userId, IOnePassLibListener listener) {
        FidoClient fidoClient = new FidoClient(context, serverUrl, userId, listener);

        return fidoClient;
    }

    /**
     * Takes every value from the caller. A null or empty customerCd makes validateState fail with
     * 0001.
     */
    public FidoClient(Context context, String serverUrl, String customerCd, String userId, IOnePassLibListener listener) {
        this.listener = null;
        this.rpClient = null;
        this.context = null;
        this.userId = "";
        this.serverUrl = "";
        this.customerCd = "";
        this.fcmToken = "";
        this.inProgress = false;
        this.opType = -1;

        this.context = context;
        this.listener = listener;

        this.userId = userId;
        this.serverUrl = serverUrl;
        this.customerCd = customerCd;
    }

    public static FidoClient createWithUrlUserCustomer(Context context, String serverUrl, String customerCd, String userId, IOnePassLibListener listener) {
        FidoClient fidoClient = new FidoClient(context, serverUrl, customerCd, userId, listener);

        return fidoClient;
    }

    /**
     * Adds a verification method for an enrolled user by launching the verification activity with
     * request code 1003, opType 3 and the user's default type. Rejections before launch use opType
     * 4: 3103 when no customer record exists or the lookup throws, and 3104 when the type is the
     * default or already registered.
     */
    public void registerNewAuth(int verification) {
        Context context = this.context;
        String cd = this.customerCd;
        String id = this.userId;

        CustomerDB customer = null;
        try {
            customer = CustomerDBHelper.getInstance(context).getCustomer(cd, id);
        } catch (Exception e) {
        }

        if (customer == null) {
            this.opType = 4;
            notifyResult(false, "3103", "등록되지 않은 사용자입니다.");
            return;
        }

        // Checked before the auth-type lookup, so asking for the default type fails with 3104 even
        // without an auth-type row.
        if (verification == customer.getDefVerify()) {
            this.opType = 4;
            notifyResult(false, "3104", "이미 등록된 인증입니다.");
            return;
        }

        boolean isRegistered = false;
        try {
            // A lookup exception leaves isRegistered false, so the flow continues.
            Integer authType = CustomerDBHelper.getInstance(context).getAuthType(cd, id, verification);
            if (authType != null) {
                isRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isRegistered) {
            this.opType = 4;
            notifyResult(false, "3104", "이미 등록된 인증입니다.");
            return;
        }

        this.pendingVerification = verification;
        int defaultVerificationType = customer.getDefVerify();

        // Returns without calling the listener if a flow is already running. pendingVerification
        // has already been written by then.
        if (this.inProgress) {
            return;
        }

        // Set before validateState, because that check rejects a null value. A validation failure
        // clears it again through notifyResult.
        this.userSelectVerification = defaultVerificationType;
        if (validateState() == false) {
            return;
        }

        new StringBuilder().append("URL : [").append(this.serverUrl).append("]");
        new StringBuilder().append("USERID : [").append(this.userId).append("]");
        new StringBuilder().append("CUSTOMERCD : [").append(this.customerCd).append("]");

        // An empty userId only logs. There is no listener callback, and inProgress stays false.
        if (this.userId == null || this.userId.isEmpty()) {
            Log.e("IOnePassLib ::: ", "username is null");

            return;
        }

        this.inProgress = true;
        this.opType = 3;

        // The cast requires context to be an Activity. The outcome comes back through that
        // activity's onActivityResult with code 1003.
        Intent intent = new Intent(context, VerificationHelper.getVerificationActivity(context));
        intent.putExtra("opType", 3);
        intent.putExtra("customerCd", this.customerCd);
        intent.putExtra("userSelectVerification", defaultVerificationType);
        intent.putExtra("userId", this.userId);
        ((Activity) this.context).startActivityForResult(intent, 1003);
        ((Activity) this.context).overridePendingTransition(0, 0);
    }
    /**
     * Authenticates with an explicit verification type when a customer record exists for
     * customerCd and userId; tid is passed through unchanged. Otherwise it reports 2008 with
     * opType 1.
     */
    public void verifyWithType(String tid, int type) {
        CustomerDB customer = getCustomer2();
        if (customer != null) {
            authenticate(tid, type, 1);
        } else {
            this.opType = 1;
            notifyResult(false, "2008", "설치된 인증수단이 없습니다.");
        }
    }
    /**
     * Like verifyWithType, but uses the customer's default verification type.
     */
    public void verifyWithDefault(String tid) {
        CustomerDB customer = getCustomer2();
        if (customer != null) {
            authenticate(tid, customer.getDefVerify(), 1);
        } else {
            this.opType = 1;
            notifyResult(false, "2008", "설치된 인증수단이 없습니다.");
        }
    }

    /**
     * Returns the registered verification types, or null if the lookup throws.
     */
    public List<Integer> getAuthTypes() {
        Context context = this.context;
        String customerCd = this.customerCd;
        String userId = this.userId;

        List<Integer> authList = null;
        try {
            authList = CustomerDBHelper.getInstance(context).getAuthTypeList(customerCd, userId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return authList;
    }

    /**
     * Returns null both when no record exists and when the lookup throws, so callers cannot tell
     * these cases apart.
     */
    public CustomerDB getCustomer2() {
        Context context = this.context;
        String customerCd = this.customerCd;
        String userId = this.userId;

        CustomerDB customer = null;
        try {
            customer = CustomerDBHelper.getInstance(context).getCustomer(customerCd, userId);
        } catch (Exception e2) {
        }

        return customer;
    }

    /**
     * Deletes local registration data only when a customer record exists. Exceptions are
     * swallowed, so callers get no failure signal. The ASM record is deleted by customer code
     * alone, while RegisterCompleteListener also passes the user id.
     */
    public void clearRegistration() {
        Context context = this.context;
        String cd = this.customerCd;
        String id = this.userId;

        ASMDBHelper asmDBHelper = ASMDBHelper.getInstance(context);
        CustomerDBHelper customerDBHelper = CustomerDBHelper.getInstance(context);

        try {
            CustomerDB customer = customerDBHelper.getCustomer(cd, id);
            if (customer != null) {
                asmDBHelper.deleteASMRegisterInfo(cd);

                customerDBHelper.deleteCustomerCd(cd, id);
                customerDBHelper.deleteAuthTypeAll(cd, id);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates rpClient lazily, then checks in order: context (0001), serverUrl (2009), listener
     * (0001), userSelectVerification (2008) and customerCd (0001). The first failure is reported
     * through notifyResult and returns false.
     */
    public final boolean validateState() {
        if (this.rpClient == null) {
            this.rpClient = RPClientHelper.getInstance();
        }

        Context context = this.context;
        if (context == null) {
            notifyResult(false, "0001", "Context is null");
            return false;
        }

        VerificationHelper.getVerificationActivity(context);
        String url = serverUrl;
        if (url == null || url.isEmpty()) {
            notifyResult(false, "2009", "서버 URL을 입력해주세요");
            return false;
        }

        // With a null listener, notifyResult delivers nothing but still resets the state.
        if (this.listener == null) {
            notifyResult(false, "0001", "Listener is null");
            return false;
        }

        if (userSelectVerification == null) {
            notifyResult(false, "2008", "UserSelectVerification is null");
            return false;
        }

        String cd = this.customerCd;
        if (cd != null) {
            if (cd.isEmpty() == false) {
                return true;
            }
        }

        notifyResult(false, "0001", "CustomerCd is null");
        return false;
    }

    /**
     * Runs UAF authentication. It validates state, marks the flow in progress with opType set to
     * verificationType, and confirms the type is registered locally. It then sends an Auth request
     * to the request endpoint and hands the reply to rpClient.requestOperation with 1001.
     */
    public void authenticate(String tid, int type, int verificationType) {
        if (inProgress) {
            return;
        }
        // Assigned before validateState, because that check rejects a null value.
        userSelectVerification = type;

        if (validateState() == false) {
            return;
        }

        new StringBuilder().append("URL : [").append(this.serverUrl).append("]");
        new StringBuilder().append("USERID : [").append(this.userId).append("]");
        new StringBuilder().append("CUSTOMERCD : [").append(this.customerCd).append("]");

        if (this.userId == null || this.userId.isEmpty()) {
            Log.e("IOnePassLib ::: ", "username is null");

            return;
        }

        {
            // inProgress stays true until notifyResult runs, so every exit below that skips
            // notifyResult blocks later calls to authenticate.
            this.inProgress = true;
            this.opType = verificationType;

            Context context = this.context;

            final FidoClient client = this;

            boolean isRegistered = false;
            try {
                // A lookup exception counts as unregistered and is reported as code 9.
                Integer authType = CustomerDBHelper.getInstance(context).getAuthType(client.customerCd, client.userId, type);
                if (authType != null) {
                    isRegistered = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isRegistered == false) {
                notifyResult(false, "9", "등록되지 않은 인증입니다.");
                return;
            }

            UAFReqContext context2 = new UAFReqContext();
            context2.setUsername(client.userId);
            context2.setDeviceInfo(client.context);

            // A null tid is sent as an empty string.
            if (tid == null) {
                context2.setTid("");
            } else {
                context2.setTid(tid);
            }

            String context3 = context2.toJSON();

            String requestBody = this.rpClient.getUAFRequestMsg(Operation.Auth.toString(), context3);
            String endpoint = EndPoints.getRequestEndpointI(this.context, this.serverUrl);
            NetworkRequest.requestUaf(endpoint, "UAF_OPERATION", requestBody, new NetworkListener() {
                @Override
                public void handleError(String errorCode, String errorMessage) {
                    notifyResult(false, errorCode, errorMessage);
                }
                @Override
                public void handleSuccess(String response, String s1) {
                    int result;
                    try {
                        // context is the local captured at request time. customerCd,
                        // userSelectVerification and userId are read from the fields when the
                        // reply arrives.
                        result = rpClient.requestOperation(context, response, 1001, customerCd, userSelectVerification, userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyResult(false, "0401", "BAD_REQUEST");
                        return;
                    }
                    // A result of 161 reports nothing here.
                    if (result != 161) {
                        notifyResult(false, "0401", "BAD_REQUEST");
                    }
                }
            });
        }
    }

    /**
     * Encodes the UTF-8 bytes as URL-safe Base64 without padding or line breaks, for query values.
     * For example, "AD" (0x41 0x44) gives "QUQ". A null plainText throws at getBytes.
     */
    public final String encodeBase64(String plainText) {
        byte[] encodedDeviceId = null;
        try {
            encodedDeviceId = plainText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(encodedDeviceId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Reports success with an empty code and message. notifyResult still resets the flow state.
     */
    public final void notifySuccess() {
        notifyResult(true, "", "");
    }

    /**
     * Maps errorCode to a UAF code when IOnePassError treats it as an error, otherwise keeps it,
     * and looks up a message with the code as fallback. The caller's errorMessage therefore only
     * reaches the log. Then it calls didSuccess or didError with the current opType.
     */
    public final void notifyResult(boolean success, String errorCode, String errorMessage) {
        String newErrorCode = IOnePassError.getUafCode(errorCode);
        if (!IOnePassError.isError(newErrorCode)) {
            newErrorCode = errorCode;
        }
        String newErrorMessage = IOnePassError.getMessage(newErrorCode, newErrorCode);
        Log.e("IOnePassLib ::: ", "[" + errorCode + "]" + errorMessage);
        if (this.listener != null) {
            if (success) {
                this.listener.didSuccess(this.opType);
            } else {
                this.listener.didError(this.opType, newErrorCode, newErrorMessage);
            }
        }
        // The reset runs even when listener is null, so the flow always ends here.
        this.inProgress = false;
        this.opType = -1;
        this.userSelectVerification = null;
    }

    /**
     * Parses the server's registration reply and requires exactly one assertion whose TLV parses
     * and has both an AAID and a key id. It returns the re-serialized SendUAFResponse. Any failed
     * check or exception returns null.
     */
    public final String processRegistrationResponse(String serverResponse) {
        try {
            SendUAFResponse sendUAFResponse = SendUAFResponse.fromJSON(serverResponse);
            String uafResponse = sendUAFResponse.getUafResponse();

            RegistrationResponse reg = new RegistrationResponse();
            reg.fromJSON(uafResponse);

            AuthenticatorRegistrationAssertion[] assertions = reg.getAssertions();
            if (assertions == null || assertions.length != 1) return null;
            if (assertions[0].parseTLV() == false) return null;;

            String aaid = assertions[0].getAAID();
            String deviceId = assertions[0].getKeyID();
            if (aaid == null || deviceId == null) return null;

            new StringBuilder().append("IOP_FIDO_RP_CLIENT.test :::: AAID : ").append(aaid).append(" / KEYID : ").append(deviceId);

            // Writes the parsed registration response back into the message before serializing it.
            sendUAFResponse.setUafResponse(reg.toJSON());

            return sendUAFResponse.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Requests the OTP result for this user from the response endpoint. AuthResponseListener handles
     * the reply.
     */
    public static void processOTPResponse(FidoClient client, String serverResponse) {
        new StringBuilder().append("IOP_FIDO_RP_CLIENT.processOTP : ").append(serverResponse);
        // An exception here propagates to the caller. In OtpProcessListener, that becomes 0401
        // BAD_REQUEST.
        ServerResponse serverResponseObj = ServerResponse.fromJSON(serverResponse);
        String newUafRequest = serverResponseObj.getNewUAFRequest();
        new StringBuilder().append("newUafReq : ").append(newUafRequest);

        Context context = client.context;
        String otpUrlEndPoint = EndPoints.getResponseEndpointI(context, client.serverUrl);
        String otpUrl = EndPoints.getAuthOtpURL(otpUrlEndPoint, client.userId);

        NetworkRequest.requestGet(otpUrl, new AuthResponseListener(client));
    }

    /**
     * Registers the push token with a GET to serverUrl/fcm/register/FIDO, with every query value
     * passed through encodeBase64. Success calls notifySuccess, and errors go to notifyResult.
     * RegisterCompleteListener calls it after a completed registration, so its callbacks report
     * that flow's outcome.
     */
    public void registerFcmToken(String fcmToken) {
        String androidId = CommonUtils.getAndroidId(this.context);
        // The Android id is upper-cased before encoding. A null id is sent as an empty value.
        if (androidId != null) {
            androidId = androidId.toUpperCase();
        } else {
            androidId = "";
        }
        String packageName = CommonUtils.getPackageName(this.context);
        String model = CommonUtils.getModel(this.context);

        Log.i("URL : ", this.serverUrl);
        // A null userId or fcmToken makes encodeBase64 throw before any request is sent.
        String str = this.serverUrl + "/fcm/register/FIDO?userName=" + encodeBase64(this.userId) + "&fcmTokenId=" + encodeBase64(fcmToken) + "&pkgName=" + encodeBase64(packageName) + "&deviceId=" +
                encodeBase64(androidId) + "&deviceType=" + encodeBase64("AD") + "&model=" + encodeBase64(model);
        // the query carries the push token and user data, so only the endpoint is logged
        Log.i("IOnePassLib ::: ", " URL String : " + this.serverUrl + "/fcm/register/FIDO");
        NetworkRequest.requestGet(str, new NetworkListener() {
            @Override
            public void handleError(String errorCode, String errorMessage) {
                notifyResult(false, errorCode, errorMessage);
            }

            @Override
            public void handleSuccess(String jsonData, String status) {
                notifySuccess();
            }
        });
    }

    /**
     * Checks that an authentication reply has exactly one assertion with parseable TLV. Failed
     * checks return without any callback. Only an exception reports 0401 BAD_REQUEST.
     */
    public final void parseAuthenticationResponse(String serverResponse) {
        try {
            SendUAFResponse sendUAFResponse = SendUAFResponse.fromJSON(serverResponse);
            String uafResponse = sendUAFResponse.getUafResponse();

            AuthenticationResponse auth = new AuthenticationResponse();
            auth.fromJSON(uafResponse);

            AuthenticatorSignAssertion[] assertions = auth.getAssertions();
            if (assertions == null || assertions.length != 1) return;
            if (assertions[0].parseTLV() == false) return;;

            String aaid = assertions[0].getAAID();
            String deviceId = assertions[0].getKeyID();

        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(false, "0401", "BAD_REQUEST");
        }
    }
}
