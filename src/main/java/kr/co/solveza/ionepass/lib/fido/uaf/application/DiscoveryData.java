/*
 * Holds a UAF client's discovery result: the protocol versions it supports, the client's vendor
 * and version, and its available authenticators. It is converted to and from JSON through the
 * shared Gson instance in GJson.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import kr.co.solveza.ionepass.lib.fido.uaf.protocol.Version;

/**
* 설명 : 
*   Returned during the <code>Discover</code>  response
*/
public class DiscoveryData 
{
	/**
	 * The FIDO UAF Versions supported by the client on the device
	 */
	public Version[] supportedUAFVersions;
	public String clientVendor;
	public Version clientVersion;
	public Authenticator[] availableAuthenticators;

	public void fromJSON(String body) {
		// Gson returns null for empty input or the JSON literal null. Putting a blank instance in
		// its place clears every field instead of causing a NullPointerException.
		DiscoveryData temp = GJson.gson.fromJson(body, DiscoveryData.class);
		if (temp == null) {
			temp = new DiscoveryData();
		}
		supportedUAFVersions = temp.getSupportedUAFVersions();
		clientVendor = temp.getClientVendor();
		clientVersion = temp.getClientVersion();
		availableAuthenticators = temp.getAvailableAuthenticators();
	}

	public Authenticator[] getAvailableAuthenticators() {
		return availableAuthenticators;
	}

	public String getClientVendor() {
		return clientVendor;
	}

	public Version getClientVersion() {
		return clientVersion;
	}

	public Version[] getSupportedUAFVersions() {
		return supportedUAFVersions;
	}

	public void setAvailableAuthenticators(Authenticator[] availableAuthenticators) {
		this.availableAuthenticators = availableAuthenticators;
	}

	public void setClientVendor(String clientVendor) {
		this.clientVendor = clientVendor;
	}

	public void setClientVersion(Version clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}

	/**
	 * Null fields are left out of the output, because the shared Gson is not set to serialize
	 * nulls.
	 */
	public String toJSON() {
		return GJson.gson.toJson(this);
	}
}
