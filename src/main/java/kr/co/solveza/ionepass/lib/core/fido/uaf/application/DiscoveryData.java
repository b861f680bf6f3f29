/*
 * Carries what a FIDO client reports about itself: its authenticators, vendor, version and
 * supported UAF versions, with JSON conversion through GJson. fromJSON replaces this object's
 * state in place from a parsed copy.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Version;

public class DiscoveryData {
	public Authenticator[] availableAuthenticators;
	public String clientVendor;
	public Version clientVersion;
	public Version[] supportedUAFVersions;
	
	/**
	 * Replaces all four fields from the parsed copy, so absent members become null. Null or empty
	 * json makes Gson return null, which sets all four to null.
	 */
	public void fromJSON(String json) {	
		DiscoveryData discData = GJson.gson.fromJson(json, DiscoveryData.class);
		if (discData == null) {
			// An empty instance returns null from every getter, so the copy below needs no
			// separate branch.
			discData = new DiscoveryData();
		}
		this.supportedUAFVersions = discData.getSupportedUAFVersions();
		this.clientVendor = discData.getClientVendor();
		this.clientVersion = discData.getClientVersion();
		this.availableAuthenticators = discData.getAvailableAuthenticators();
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
	 * Each nested Authenticator is written by Gson directly, not through its own toJSON, with the
	 * same skipping of null fields.
	 */
	public String toJSON() {
		return GJson.gson.toJson(this);
	}
	
}
