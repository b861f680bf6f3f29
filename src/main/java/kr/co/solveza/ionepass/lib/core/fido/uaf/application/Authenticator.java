/*
 * Holds one authenticator's description as public fields with matching getters and setters, and
 * converts it to and from JSON through the shared GJson instance. fromJSON parses into a temporary
 * Authenticator and copies every field onto this one, so the receiving object keeps its identity
 * while its whole state is replaced. Boxed numeric and boolean types let a member missing from the
 * JSON stay null instead of becoming 0 or false. Nested Version and
 * DisplayPNGCharacteristicsDescriptor arrays are handled by the same Gson instance.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Version;

public class Authenticator {
	public String aaid;
	public String assertionScheme;
	public Integer attachmentHint;
	public Short[] attestationTypes;
	public Short authenticationAlgorithm;
	public String description;
	public String icon;
	public Boolean isSecondFactorOnly;
	public Short keyProtection;
	public Short matcherProtection;
	public String[] supportedExtensionIDs;
	public Version[] supportedUAFVersions;
	public Short tcDisplay;
	public String tcDisplayContentType;
	public DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	public String title;
	public Integer userVerification;

	/**
	 * Every field is overwritten, with null where the JSON lacks that member, so values set
	 * earlier through setters do not survive a parse. The arrays assigned here are the ones Gson
	 * built for the temporary object, which is then dropped.
	 */
	public void fromJSON(String json) {	
		Authenticator authenticator = GJson.gson.fromJson(json, Authenticator.class);
		this.title = authenticator.getTitle();
		this.aaid = authenticator.getAaid();
		this.description = authenticator.getDescription();
		this.supportedUAFVersions = authenticator.getSupportedUAFVersions();
		this.assertionScheme = authenticator.getAssertionScheme();
		this.authenticationAlgorithm = authenticator.getAuthenticationAlgorithm();
		this.attestationTypes = authenticator.getAttestationTypes();
		this.userVerification = authenticator.getUserVerification();
		this.keyProtection = authenticator.getKeyProtection();
		this.matcherProtection = authenticator.getMatcherProtection();
		this.attachmentHint = authenticator.getAttachmentHint();
		this.isSecondFactorOnly = authenticator.getIsSecondFactorOnly();
		this.tcDisplay = authenticator.getTcDisplay();
		this.tcDisplayContentType = authenticator.getTcDisplayContentType();
		this.tcDisplayPNGCharacteristics = authenticator.getTcDisplayPNGCharacteristics();
		this.icon = authenticator.getIcon();
		this.supportedExtensionIDs = authenticator.getSupportedExtensionIDs();
	}

	public String getAaid() {
		return aaid;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public Integer getAttachmentHint() {
		return attachmentHint;
	}

	public Short[] getAttestationTypes() {
		return attestationTypes;
	}

	public Short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public Boolean getIsSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public Short getKeyProtection() {
		return keyProtection;
	}

	public Short getMatcherProtection() {
		return matcherProtection;
	}

	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}

	public Version[] getSupportedUAFVersions() {
		return supportedUAFVersions;
	}

	public Short getTcDisplay() {
		return tcDisplay;
	}

	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public String getTitle() {
		return title;
	}

	public Integer getUserVerification() {
		return userVerification;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public void setAttachmentHint(Integer attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIsSecondFactorOnly(Boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}

	public void setKeyProtection(Short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public void setMatcherProtection(Short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}

	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}

	public void setTcDisplay(Short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}

	public void setTcDisplayPNGCharacteristics(
			DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserVerification(Integer userVerification) {
		this.userVerification = userVerification;
	}

	/**
	 * Writes each non-null field under its Java field name; Gson skips null fields by default, so
	 * members never set are absent from the output.
	 */
	public String toJSON() {
		return GJson.gson.toJson(this);
	}

}
