/*
 * Represents an extension entry with an id, base64url-encoded data and a fail_if_unknown flag, and
 * converts it to and from JSON with Gson. Both setData overloads store encoded text.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.io.UnsupportedEncodingException;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class Extension implements UAFObject {
    
    /** extension id **/
    public String id;
    /** base64url encoded extension data **/
    public String data;
    /** fail if unknown **/
    public boolean fail_if_unknown;
    
    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public boolean isFail_if_unknown() {
        return fail_if_unknown;
    }
    
    /**
     * The string is turned into UTF-8 bytes before encoding, so "hi" becomes bytes 0x68 0x69 and
     * the field holds their base64url text, never the plain string.
     */
    public void setData(String data) {
        byte[] temp = null;
        
        try {
            temp = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        this.data = Base64URLHelper.encodeToString(temp);
    }

    public void setData(byte[] data) {
        this.data = Base64URLHelper.encodeToString(data);
    }

    public void setFail_if_unknown(boolean fail_if_unknown) {
        this.fail_if_unknown = fail_if_unknown;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void validate() {
        
    }
    
    /**
     * The data text is copied as it appears in the JSON, without re-encoding, because it is
     * expected to be base64url already.
     */
    public void fromJSON(String json) {
        Extension obj = Util.gson.fromJson(json, Extension.class);

        this.id = obj.getId();
        this.data = obj.getData();
        this.fail_if_unknown = obj.isFail_if_unknown();
    }

    public String toJSON() {
        String json = Util.gson.toJson(this);
        return json;
    }    
}
