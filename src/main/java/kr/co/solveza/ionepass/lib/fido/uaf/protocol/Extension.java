/*
 * Represents a protocol extension with an id, data stored as a base64url string, and a flag that
 * asks the receiver to fail when it does not recognize the extension. Both setData overloads
 * encode their input, so getData always returns the encoded form. validate performs no checks.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import java.io.UnsupportedEncodingException;

import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class Extension implements UAFObject{

	public Extension() {
	}

	public String id;
	public String data;
	public boolean fail_if_unknown;

	@Override
	public void validate() {
	}

	@Override
	public String toJSON() {
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJSON(String json) {

		Extension obj = Util.gson.fromJson(json, Extension.class);

		this.id = obj.getId();
		this.data = obj.getData();
		this.fail_if_unknown = obj.isFail_if_unknown();

	}

	public void setId(String id){
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public String getData() {
		return this.data;
	}

	/**
	 * Stores the bytes as base64url, so getData returns the encoded string rather than the
	 * original bytes.
	 */
	public void setData(byte[] txtBytes) {
		this.data = Base64URLHelper.encodeToString(txtBytes);
	}

	/**
	 * Encodes the text as UTF-8 bytes and then as base64url; for example, "ab" becomes the bytes
	 * 0x61 0x62 and is stored as "YWI".
	 */
	public void setData(String txt) {
		byte[] data = null;
		
		try{
			data = txt.getBytes("UTF-8");
		}catch(UnsupportedEncodingException uee){
			uee.printStackTrace();
		}
		
		this.data = Base64URLHelper.encodeToString(data);
	}

	public void setFail_if_unknown(boolean is_fail) {
		this.fail_if_unknown = is_fail;
	}

	public boolean isFail_if_unknown() {
		return this.fail_if_unknown;
	}

}
