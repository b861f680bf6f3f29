package kr.co.solveza.ionepass.lib.core.fido.uaf.metadata;

import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Version;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

/**
 * FIDO UAF authenticator metadata statement (Gson bean). The JSON member names are the metadata
 * ones, so the RP side and the authenticator installer read the same document.
 */
public class MetadataStatement {
	public String aaid;
	public String description;
	public short authenticatorVersion;
	public Version[] upv;
	public String assertionScheme;
	public short authenticationAlgorithm;
	public short publicKeyAlgAndEncoding;
	public short[] attestationTypes;
	public short keyProtection;
	public short matcherProtection;
	public int attachmentHint;
	public boolean isSecondFactorOnly;
	public short tcDisplay;
	public String tcDisplayContentType;
	public DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	/** base64 (not base64url) DER root certificates of the attestation chain. */
	public String[] attestationRootCertificates;
	public String icon;

	public static MetadataStatement fromJSON(String json) {
		return Util.gson.fromJson(json, MetadataStatement.class);
	}

	public String getAaid() {
		return aaid;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public int getAttachmentHint() {
		return attachmentHint;
	}

	public String[] getAttestationRootCertificates() {
		return attestationRootCertificates;
	}

	public short[] getAttestationTypes() {
		return attestationTypes;
	}

	public short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public short getKeyProtection() {
		return keyProtection;
	}

	public short getMatcherProtection() {
		return matcherProtection;
	}

	public short getTcDisplay() {
		return tcDisplay;
	}

	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}
}
