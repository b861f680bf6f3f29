/*
 * Holds the context values for one FIDO exchange and converts them to and from JSON with GJson.
 * transactionText is kept in Base64URL form: both setters encode into the field, the getter
 * decodes back to a UTF-8 string, and toJSON writes the encoded form, so the JSON never carries
 * the raw text. fromJSON is static and returns a new object rather than filling this one.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import java.io.UnsupportedEncodingException;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonSyntaxException;

public class FidoContext {
    public String userID;
    public String deviceID;
    public String policyID;
    public String transactionText;
    public String channelBinding;

    /**
     * Gson returns null for null or empty input, so callers must handle a null result; malformed
     * JSON becomes a plain Exception with a fixed message, thrown unchecked and without the Gson
     * cause.
     */
    public static FidoContext fromJSON(String json) {
        try {
            FidoContext fidoContext = null;
            fidoContext = GJson.gson.fromJson(json, FidoContext.class);
            return fidoContext;
        } catch (JsonSyntaxException jse) {
            throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
        }
    }

    public String getChannelBinding() {
        return channelBinding;
    }

    public String getDeviceID() {
        return deviceID;
    }
    public String getPolicyID() {
        return policyID;
    }

    public String getTransactionText() {
        // Reverses the setters: for text "hi" the field holds the Base64URL form of bytes 0x68
        // 0x69, and this returns "hi" again.
        byte[] rawResult;
        if (transactionText == null) {
            return null;
        } else {
            rawResult = Base64URLHelper.decode(transactionText);
            try {
                return new String(rawResult, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public String getUserID() {
        return userID;
    }

    public boolean isEmpty() {
        return (userID == null && deviceID == null && policyID == null && transactionText == null && channelBinding == null);
    }

    public void setChannelBinding(String channelBinding) {
        this.channelBinding = channelBinding;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public void setTransactionText(String transactionText) {
        byte[] rawText;

        // A null argument leaves the previous encoded value in place rather than clearing it.
        if (transactionText != null) {
            try {
                rawText = transactionText.getBytes("UTF-8");
                this.transactionText = Base64URLHelper.encodeToString(rawText);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes arbitrary bytes, so the string getter returns them intact only if they are valid
     * UTF-8.
     */
    public void setTransactionText(byte[] data) {
        if (data != null) {
            this.transactionText = Base64URLHelper.encodeToString(data);
        }
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
