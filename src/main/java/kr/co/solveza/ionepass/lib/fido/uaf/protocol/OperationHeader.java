package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.fido.uaf.util.UAFArray;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

/**
 * Header carried by the registration request and response messages in this package.
 */
public class OperationHeader implements UAFObject {

	/**
	 * Starts with a Version so upv is non-null before fromJSON or setVersion.
	 */
	public OperationHeader() {
		upv = new Version();
	}

	public void addExtension(Extension ext) {
		if(exts == null) {
			exts = new Extension[1];
			exts[0] = ext;
		} else
			exts = (Extension[]) UAFArray.addObject(ext, exts);
	}

	@Override
	public void fromJSON(String json) {
		OperationHeader header = Util.gson.fromJson(json, OperationHeader.class);
		upv = header.getVersion();
		op = header.getOp();
		appID = header.getAppID();
		serverData = header.getServerData();
		exts = header.getExtensions();
	}

	// The application identity of the relying party (RP) server or the requesting facet.
	public String appID;
	public final int appIDSize = 512;

	/**
	 * Optional extensions; addExtension creates the array on first use.
	 */
	public Extension[] exts;

	// The specific operation that the REG/AUTH request message is destined for.
	public Operation op;

	// Data provided by the RP that is opaque to the client. It is passed back unmodified to
	// the RP server in the UAF operation. Can be used for example to transfer a session
	// token.
	public String serverData;
	public final int serverDataSize = 512 * 3;

	// The version of the protocol.
	public Version upv;

	public String getAppID() {
		return appID;
	}

	public Extension[] getExtensions() {
		return exts;
	}

	public Operation getOp() {
		return op;
	}

	public String getServerData() {
		return serverData;
	}

	public Version getVersion() {
		return upv;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setExtensions(Extension[] extensions) {
		exts = extensions;
	}

	public void setOp(Operation op) {
		this.op = op;
	}

	public void setServerData(String data) {
		serverData = data;
	}

	public void setVersion(Version version) {
		upv = version;
	}

	@Override
	public String toJSON() {
		String json = Util.gson.toJson(this);
		return json;
	}

	/**
	 * appID and serverData are optional and are length-checked only when present, at most 512 and
	 * 1536 characters. op and upv are required.
	 */
	@Override
	public void validate() {
		ObjectCheck objectCheck = new ObjectCheck(OperationHeader.class.getName());
		objectCheck.setObject(upv);
		objectCheck.nullCheck();
		objectCheck.missingCheck();
		// Version has its own checks, which run after the null check on upv.
		upv.validate();
		objectCheck.setObject(op);
		objectCheck.nullCheck();
		objectCheck.emptyCheck();
		objectCheck.setObject(appID);
		if(appID != null)
		objectCheck.bufferMaxCheck(appIDSize);
		objectCheck.setObject(serverData);
		if(serverData != null)
		objectCheck.bufferMaxCheck(serverDataSize);
	}
}
