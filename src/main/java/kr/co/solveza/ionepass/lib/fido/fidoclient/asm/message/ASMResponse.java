/*
 * Wraps one reply from an ASM, a status code, response data and extensions, serialized with the
 * gson instance inherited from ASMObject; fromJSON copies the three fields and then logs the
 * response data.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message;

import app.fido.log.FidoLogger;

import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMObject;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Extension;

public class ASMResponse extends ASMObject {
    /**
     * Variables
     **/
    public Short statusCode;        //ASM response status. See: StatusCode
    /**
     * As with ASMRequest.args, a JSON object here parses into Gson's generic map, so callers
     * convert it into AuthenticateOut or another type themselves.
     */
    public Object responseData;    //Response data
    public Extension[] exts;

    /**
     * Constructor
     */
    public ASMResponse(String in) {
        super(in);
    }

    /**
     * Getter
     **/
    public Short getStatusCode() {
        return statusCode;
    }

    public Object getResponseData() {
        return responseData;
    }

    public Extension[] getExts() {
        return exts;
    }

    /**
     * Setter
     **/
    public void setStatusCode(Short statusCode) {
        this.statusCode = statusCode;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    /**
     * Method
     **/
    @Override
    public String toJSON() {
        return gson.toJson(this);
    }

    @Override
    public void fromJSON(String in) {
        ASMResponse res = gson.fromJson(in, ASMResponse.class);

        this.statusCode = res.getStatusCode();
        this.responseData = res.getResponseData();
        this.exts = res.getExts();

        // String.valueOf turns absent data into the text null instead of throwing.
        String resdata = String.valueOf(res.getResponseData());
        FidoLogger.logTagged(ASMResponse.class, "responseData : " + resdata);
    }
}
