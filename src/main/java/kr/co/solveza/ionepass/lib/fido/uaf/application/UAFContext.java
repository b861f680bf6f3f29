/*
 * Wraps an RpContext and a FidoContext, which are transient and so skipped by Gson, and carries
 * their JSON encodings in the rpContext and fidoContext strings that Gson does serialize. toJSON
 * refreshes those strings from the objects before serializing. fromJSON parses an outer document
 * and decodes each string back into the objects of this instance.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class UAFContext {

    public transient RpContext rpc = new RpContext();
    public transient FidoContext fidoc = new FidoContext();

    public String rpContext;
    public String fidoContext;

    /**
     * Fills this instance in place rather than returning a new one; only rpc and fidoc change,
     * while this instance's encoded string fields keep their old values.
     */
    public void fromJSON(String jsonString) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        UAFContext ctx = null;
        try {
            ctx = gson.fromJson(jsonString, UAFContext.class);
        }
        catch (JsonSyntaxException e) {
            // JsonSyntaxException 예외 처리
            throw rethrow(new Exception("JSON 문자열에 오류가 있음"));
        }
        // Gson returns null for empty input, which leaves the current objects unchanged.
        if ( ctx == null )
            return;
        if ( ctx.getRpContextEncoded() != null ) {
            try {
                rpc = RpContext.fromJSON(ctx.getRpContextEncoded());
            }
            catch(Exception e) {
                // A failed inner decode is only printed, so the previous object stays in place.
                e.printStackTrace();
            }
        }
        if ( ctx.getFidoContextEncoded() != null ) {
            try {
                fidoc = FidoContext.fromJSON(ctx.getFidoContextEncoded());
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public FidoContext getFidoContext() {
        return fidoc;
    }

    public String getFidoContextEncoded() {
        return fidoContext;
    }

    public RpContext getRpContext() {
        return rpc;
    }

    public String getRpContextEncoded() {
        return rpContext;
    }

    public void setFidoContext(FidoContext fidoContext) {
        this.fidoc = fidoContext;
    }

    public void setRpContext(RpContext rpContext) {
        this.rpc = rpContext;
    }

    public String toJSON() {
        // A null or empty object leaves the previously encoded string as it was, and that old
        // string is still serialized.
        if ( ( rpc != null ) && ( ! rpc.isEmpty() ) )
            rpContext = rpc.toJSON();
        if ( ( fidoc != null ) && ( ! fidoc.isEmpty() ) )
            fidoContext = fidoc.toJSON();
        return GJson.gson.toJson(this);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
