/*
 * Holds one authenticator's description as reported in a GetInfo result, and converts it to and
 * from JSON with Gson. Gson maps each public field to a JSON key of the same name, so the field
 * names are the wire format and renaming one changes the JSON. Numeric and boolean fields use
 * wrapper types, so a key absent from the JSON leaves its field null. The primitive getters unbox
 * those fields and the primitive setters box their arguments back.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import java.util.Arrays;

import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass ASM GetInfo 결과 {@link GetInfoOut}에서 사용된다. FIDO 인증기의 속성값을 담고있는 객체이다.
 *
 */
public class AuthenticatorInfo {
	public Short authenticatorIndex;
	public Version[] asmVersions;
	public Boolean isUserEnrolled;
	public Boolean hasSettings;
	public String aaid;
	public String assertionScheme;
	public Short authenticationAlgorithm;
	public Short[] attestationTypes;
	public Integer userVerification;
	public Short keyProtection;
	public Short matcherProtection;
	public Integer attachmentHint;
	public Boolean isSecondFactorOnly;
	public Boolean isRoamingAuthenticator;
	public String[] supportedExtensionIDs;
	public Short tcDisplay;
	public String tcDisplayContentType;
	public DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	public String title;
	public String description;
	public String icon;

	/**
	 * Parses a JSON text into a new instance. Keys with no matching field are ignored and missing
	 * keys leave their field null. A null or empty string yields null rather than an exception, so
	 * callers should check the result before use.
	 */
	public static AuthenticatorInfo fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		AuthenticatorInfo authenticatorInfo;
		// Only JsonSyntaxException is caught, which Gson also raises when a value has the wrong
		// type, such as text where a Short field is expected. The thrown Exception carries a fixed
		// message and not the original exception.
		try {
			authenticatorInfo = gson.fromJson(jsonStr, AuthenticatorInfo.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
		return authenticatorInfo;
	}

	public String getAAID() {
		return aaid;
	}

	/**
	 * Returns the stored array itself, not a copy. Changes made through it show up in this object
	 * and in later JSON output, and the same holds for the other array getters.
	 */
	public Version[] getAsmVersions() {
		return asmVersions;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	/**
	 * Unboxes the Integer field, so this throws NullPointerException when attachmentHint was never
	 * set or was absent from the parsed JSON. The same holds for every getter here that returns a
	 * primitive.
	 */
	public int getAttachmentHint() {
		return attachmentHint;
	}

	public Short[] getAttestationTypes() {
		return attestationTypes;
	}

	public short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public short getKeyProtection() {
		return keyProtection;
	}

	public short getMatcherProtection() {
		return matcherProtection;
	}

	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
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

	public String getTitle() {
		return title;
	}

	public int getUserVerification() {
		return userVerification;
	}

	public boolean isHasSettings() {
		return hasSettings;
	}

	public boolean isRoamingAuthenticator() {
		return isRoamingAuthenticator;
	}

	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public boolean isUserEnrolled() {
		return isUserEnrolled;
	}

	public void setAAID(String aaid) {
		this.aaid = aaid;
	}

	/**
	 * Stores the caller's array without copying, so later edits the caller makes to it reach this
	 * object.
	 */
	public void setASMVersions(Version[] asmVersions) {
		this.asmVersions = asmVersions;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	/**
	 * Primitive setters box their argument, so after one is called its field can no longer be null
	 * and the matching getter cannot fail on unboxing.
	 */
	public void setAttachmentHint(int attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}

	public void setAuthenticatorIndex(short authenticatorIndex) {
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

	public void setKeyProtection(short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public void setMatcherProtection(short matcherProtection) {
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

	public void setTcDisplay(short tcDisplay) {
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

	public void setUserEnrolled(boolean isUserEnrolled) {
		this.isUserEnrolled = isUserEnrolled;
	}

	public void setUserVerification(int userVerification) {
		this.userVerification = userVerification;
	}
	
	/**
	 * Uses default Gson settings, which omit null fields, so unset values do not appear as keys at
	 * all. A new Gson is built on every call.
	 */
	public String toJSON() {
		return new GsonBuilder().create().toJson(this);
	}
	
	/**
	 * Gives the same content as toJSON, with indentation and line breaks for reading.
	 */
	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	@Override
	public String toString() {
		// Array fields go through Arrays.toString, which prints each element's own toString and
		// prints null for an unset array.
		return "AuthenticatorInfo [authenticatorIndex=" + authenticatorIndex
				+ ", asmVersions=" + Arrays.toString(asmVersions)
				+ ", isUserEnrolled=" + isUserEnrolled + ", hasSettings="
				+ hasSettings + ", aaid=" + aaid + ", assertionScheme="
				+ assertionScheme + ", authenticationAlgorithm="
				+ authenticationAlgorithm + ", attestationTypes="
				+ Arrays.toString(attestationTypes) + ", userVerification="
				+ userVerification + ", keyProtection=" + keyProtection
				+ ", matcherProtection=" + matcherProtection
				+ ", attachmentHint=" + attachmentHint + ", isSecondFactorOnly="
				+ isSecondFactorOnly + ", isRoamingAuthenticator="
				+ isRoamingAuthenticator + ", supportedExtensionIDs="
				+ Arrays.toString(supportedExtensionIDs) + ", tcDisplay="
				+ tcDisplay + ", tcDisplayContentType=" + tcDisplayContentType
				+ ", tcDisplayPNGCharacteristics="
				+ Arrays.toString(tcDisplayPNGCharacteristics) + ", title="
				+ title + ", description=" + description + ", icon=" + icon
				+ "]";
	}
}
