/*
 * Response context holding only the operation name op, mapped to and from JSON through GJson.gson;
 * malformed input is reported as a checked Exception.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class UAFResContext {

    public static UAFResContext fromJSON(String jsonString) {
        try {
            return GJson.gson.fromJson(jsonString, UAFResContext.class);
        }
        catch (JsonSyntaxException e) {
            // JsonSyntaxException 예외 처리
            throw rethrow(new Exception("JSON 문자열에 오류가 있음"));
        }
    }

    public String op;

    public String getOp() {
        return op;
    }

    /**
     * Empty means op is null; an op holding an empty string still counts as not empty.
     */
    public boolean isEmpty() {
        return ( op == null );
    }

    public void setOp(String op) {
        this.op = op;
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
