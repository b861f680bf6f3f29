/*
 * Request context naming a transaction, a user and an issue code, converted to and from JSON
 * through GJson.gson; malformed JSON is turned into a checked Exception with a fixed message.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class UAFReqContext {

    public static UAFReqContext fromJSON(String jsonString) {
        try {
            // rethrow hides the checked Exception from the compiler, so callers need not declare
            // it but may still receive it.
            return GJson.gson.fromJson(jsonString, UAFReqContext.class);
        }
        catch (JsonSyntaxException e) {
            // JsonSyntaxException 예외 처리
            throw rethrow(new Exception("JSON 문자열에 오류가 있음"));
        }
    }

    public String transaction;
    public String userName;
    public String issueCode;

    public String getIssueCode() {
        return issueCode;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Only userName decides emptiness; a context with transaction or issueCode set but no userName
     * still counts as empty.
     */
    public boolean isEmpty() {
        return ( userName == null );
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
