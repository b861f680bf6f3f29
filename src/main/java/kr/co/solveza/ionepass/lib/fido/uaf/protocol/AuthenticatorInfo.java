/*
 * Describes one authenticator's capabilities and display data as a flat JSON object mapped by
 * Gson. fromJSON parses the text into a temporary instance and copies every field onto this
 * object, and toJSON writes the fields back out with pretty printing. Numeric fields use boxed
 * types, so a missing JSON member stays null instead of becoming zero, while the four boolean
 * flags fall back to false.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthenticatorInfo implements UAFObject {
	public String aaid;
	public Version[] asmVersions;
	/**
	 * A boxed Short lets a missing index stay null, and by default Gson leaves null fields out of
	 * output, so an unset index is omitted rather than written as 0.
	 */
	public Short authenticatorIndex;
	/**
	 * Primitive flags are always written by toJSON and are read as false when the member is
	 * absent.
	 */
	public boolean isUserEnrolled;
	public boolean hasSettings;
	public String assertionScheme;
	public Short authenticationAlgorithm;
	/**
	 * A boxed Short array, so elements can be null, and code that expects short[] must convert it
	 * element by element.
	 */
	public Short[] attestationTypes;
	/**
	 * Integer rather than Short, so values above 32767 fit here and in attachmentHint.
	 */
	public Integer userVerification;
	public Short keyProtection;
	public Short matcherProtection;
	public Integer attachmentHint;
	public boolean isSecondFactorOnly;
	public boolean isRoamingAuthenticator;
	public String[] supportedExtensionIDs;
	public Short tcDisplay;
	public String tcDisplayContentType;
	public DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics[];
	public String title;
	public String description;
	public String icon;
	public String[] keyID;

	public AuthenticatorInfo() {
	}

	@Override
	public void fromJSON(String json) {
		// A new Gson is built on every call; pretty printing affects only output, so it makes no
		// difference to parsing.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// Parsing through getClass() creates the runtime type, so a subclass is parsed as itself,
		// but only the fields listed below are copied onto this object.
		AuthenticatorInfo authInfo = gson.fromJson(json, this.getClass());
		// Every field is assigned, so a member missing from the JSON overwrites the earlier value
		// with null or false; nothing set before the call survives.
		this.authenticatorIndex = authInfo.getAuthenticatorIndex();
		this.asmVersions = authInfo.getAsmVersions();
		this.isUserEnrolled = authInfo.isUserEnrolled();
		this.hasSettings = authInfo.isHasSettings();
		// keyID is copied here, so it takes the value from the JSON.
		this.keyID = authInfo.getKeyID();
		this.aaid = authInfo.getAAID();

		this.assertionScheme = authInfo.getAssertionScheme();
		this.authenticationAlgorithm = authInfo.getAuthenticationAlgorithm();
		this.attestationTypes = authInfo.getAttestationTypes();
		this.userVerification = authInfo.getUserVerification();
		this.keyProtection = authInfo.getKeyProtection();
		this.matcherProtection = authInfo.getMatcherProtection();
		this.attachmentHint = authInfo.getAttachmentHint();

		this.isSecondFactorOnly = authInfo.isSecondFactorOnly();
		this.isRoamingAuthenticator = authInfo.isRoamingAuthenticator();
		this.supportedExtensionIDs = authInfo.getSupportedExtensionIDs();
		this.tcDisplay = authInfo.getTcDisplay();
		this.tcDisplayContentType = authInfo.getTcDisplayContentType();
		this.tcDisplayPNGCharacteristics = authInfo.getTcDisplayPNGCharacteristics();

		this.title = authInfo.getTitle();
		this.description = authInfo.getDescription();
		this.icon = authInfo.getIcon();
	}

	public String getAAID() {
		return this.aaid;
	}

	public Version[] getAsmVersions() {
		return this.asmVersions;
	}

	public String getAssertionScheme() {
		return this.assertionScheme;
	}

	public Integer getAttachmentHint() {
		return this.attachmentHint;
	}

	public Short[] getAttestationTypes() {
		return this.attestationTypes;
	}

	public Short getAuthenticationAlgorithm() {
		return this.authenticationAlgorithm;
	}

	public Short getAuthenticatorIndex() {
		return this.authenticatorIndex;
	}

	public String getDescription() {
		return this.description;
	}

	public String getIcon() {
		return this.icon;
	}

	/**
	 * Returns the stored array itself, so a caller that modifies it changes this object.
	 */
	public String[] getKeyID () {
		return this.keyID;
	}

	public Short getKeyProtection() {
		return this.keyProtection;
	}

	public Short getMatcherProtection() {
		return this.matcherProtection;
	}

	public String[] getSupportedExtensionIDs() {
		return this.supportedExtensionIDs;
	}

	public Short getTcDisplay() {
		return this.tcDisplay;
	}

	public String getTcDisplayContentType() {
		return this.tcDisplayContentType;
	}

	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return this.tcDisplayPNGCharacteristics;
	}

	public String getTitle() {
		return this.title;
	}

	public Integer getUserVerification() {
		return this.userVerification;
	}

	public boolean isHasSettings() {
		return this.hasSettings;
	}

	public boolean isRoamingAuthenticator() {
		return this.isRoamingAuthenticator;
	}

	public boolean isSecondFactorOnly() {
		return this.isSecondFactorOnly;
	}

	public boolean isUserEnrolled() {
		return this.isUserEnrolled;
	}

	public void setAAID(String aaid) {
		this.aaid = aaid;
	}

	public void setAsmVersions(Version[] asmVersions) {
		this.asmVersions = asmVersions;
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

	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHasSettings(boolean hasSettings) {
		this.hasSettings = hasSettings;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Stores the caller's array reference without copying it, so later edits to that array show up
	 * here.
	 */
	public void setKeyID(String[] keyID) {
		this.keyID = keyID;
	}

	public void setKeyProtection(Short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public void setMatcherProtection(Short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public void setRoamingAuthenticator(boolean isRoamingAuthenticator) {
		this.isRoamingAuthenticator = isRoamingAuthenticator;
	}

	public void setSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}

	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}

	public void setTcDisplay(Short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}

	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserEnrolled(boolean isUserEnrolled) {
		this.isUserEnrolled = isUserEnrolled;
	}

	public void setUserVerification(Integer userVerification) {
		this.userVerification = userVerification;
	}

	@Override
	public String toJSON() {
		// Emits a bare object rather than the one-element array used by the request and response
		// classes, and fromJSON likewise expects a plain object.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	@Override
	public void validate() {

	}

}
