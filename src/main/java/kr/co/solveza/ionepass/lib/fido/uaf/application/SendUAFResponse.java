/*
 * Holds a UAF response string and its context, converting both to and from JSON through the shared
 * GJson.gson instance. getOperation reads the operation name out of the nested uafResponse JSON,
 * parsing it again on each call.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class SendUAFResponse {

    public static SendUAFResponse fromJSON(String jsonString) {
        try {
            return GJson.gson.fromJson(jsonString, SendUAFResponse.class);
        }
        catch (JsonSyntaxException e) {
            // JsonSyntaxException 예외 처리
            throw rethrow(new Exception("JSON 문자열에 오류가 있음"));
        }
    }

    public String context;
    public String uafResponse;

    public String getContext() {
        return context;
    }

    public String getOperation() {
        JsonParser parser = new JsonParser();
        // Reads header.op of the first array element; an empty array or a missing header makes
        // this throw rather than return null.
        return parser.parse(uafResponse).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("header").get("op").getAsString();
    }

    public String getUafResponse() {
        return uafResponse;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setUafResponse(String uafResponse) {
        this.uafResponse = uafResponse;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    @Override
    public String toString() {
        return "SendUAFResponse [uafResponse=" + uafResponse + ", context=" + context + "]";
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
