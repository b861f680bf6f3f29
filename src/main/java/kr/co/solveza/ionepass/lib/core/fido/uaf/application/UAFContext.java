/*
 * Carries a relying-party context and a FIDO context both as objects (rpc, fidoc) and as JSON
 * strings (rpContext, fidoContext). The objects are transient, so serialization sees only the
 * strings. toJSON first re-encodes each non-empty object into its string field, and fromJSON
 * parses the outer JSON and then decodes each string into a fresh object.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.CustomLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class UAFContext {
	public String	rpContext	;
	public String	fidoContext	;

	public transient RpContext rpc     = new RpContext();
	public transient FidoContext fidoc   = new FidoContext();


    public void fromJSON(String json) {
		try {
	        // Builds its own pretty-printing Gson for reading, while toJSON uses the shared
	        // GJson.gson.
	        Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        UAFContext dc;
	        try {
				dc = gson.fromJson(json, UAFContext.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}

	        // A null result, as Gson gives for null or empty input, leaves both context objects as
	        // they were.
	        if (dc == null)
	            return;
	        // Only rpc and fidoc are replaced; the encoded string fields of this instance are not
	        // updated from dc.
	        if (dc.getRpContextEncoded() != null) {
	        	try {
	        		rpc = RpContext.fromJSON(dc.getRpContextEncoded());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	        if (dc.getFidoContextEncoded() != null) {
	        	try {
	        		fidoc = FidoContext.fromJSON(dc.getFidoContextEncoded());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			// Rethrows the wrapped syntax error, or any other throwable, unchanged and without a
			// throws clause.
			throw sneakyThrow(e);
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

	public void setFidoContext(FidoContext fidoc) {
		this.fidoc	= fidoc;
	}

	public void setRpContext(RpContext rpc) {
		this.rpc	= rpc;
	}

	
    public String  toJSON() {
		
		// When an object is null or empty, its string field keeps its previous value, and that
		// value is what gets serialized.
		if (rpc != null && !rpc.isEmpty()) {
			CustomLog.d("UAFContext", "rpc not null");
			this.rpContext	= rpc.toJSON();
		}
		if (fidoc != null && !fidoc.isEmpty()) {
			CustomLog.d("UAFContext", "fidoc not null");
			this.fidoContext	= fidoc.toJSON();
		}
		return GJson.gson.toJson(this);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
