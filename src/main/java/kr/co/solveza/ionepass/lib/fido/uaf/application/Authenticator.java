package kr.co.solveza.ionepass.lib.fido.uaf.application;

import kr.co.solveza.ionepass.lib.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.fido.uaf.protocol.Version;

/**
 * 설명 : Authenticator with AAID, short description (which may be displayed to
 * the user), title (which may be displayed to the user) and the supported
 * attestation types.
 * 
 *      <pre>
 * {
 *   "title": "ACME Authenticator",
 *   "aaid": "12341234#EA12",
 *   "description": "ACME authenticator (Hardware X, Firmware Y)",
 *   "supportedUAFVersions": [
 *      {
 *         "major": 1,
 *         "minor": 0
 *      }],
 *   "assertionScheme": "UAFV1TLV",
 *   "attestationTypes": [{ "attestationType": 15879 }],
 *   "userVerification": 2,
 *   "keyProtection": 1,
 *   "matcherProtection": 2,
 *   "attachmentHint": 0,
 *   "isSecondFactorOnly": true,
 *   "tcDisplay": 1,
 *   "tcDisplayContentType": "text/plain",
 *   "icon": "data: *\/*;base64, …"
 *}
 *       </pre>
 * 
 */

public class Authenticator 
{
	/**
	 * Numeric fields are boxed so a key absent from the JSON stays null and can be told apart from
	 * an explicit 0. GJson also leaves null fields out of toJSON output.
	 */
	public String assertionScheme;
	public String description;
	public String aaid;
	public String title;
	public Version[] supportedUAFVersions;
	public String[] supportedExtensionIDs;
	public Short[] attestationTypes;
	public Integer userVerification;
	public Short keyProtection;
	public Short matcherProtection;
	public Short tcDisplay;

	/**
	 * If the <code>tcDisplay</code> bit <code>TRANSACTION_CONFIRMATION_DISPLAY_ANY</code> or
	 * <code>TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE</code> is set, this entry contains a list
	 * of supported MIME content-types (for example “image/gif”). The type image/png is supported
	 * by all servers and clients that support transaction confirmation.
	 */
	public String tcDisplayContentType;

	/**
	 * If <code>TRANSACTION_CONFIRMATION_DISPLAY_ANY</code> or
	 * <code>TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE</code> is set in the <code>tcDisplay</code> field, then this field contains
	 * a list of supported PNG rendering characteristics.
	 * 
	 * <p>
	 * If the authenticator supports rendering PNG to the screen, this field
	 * contains information that (combined with display throughput and screen
	 * metrics) allows the server to determine a suitable image size scaling
	 * factor as a fraction of screen width and height. This is needed since
	 * servers only provide a single image which clients are supposed to
	 * cropped/scaled to the screen size if its larger than the screen or
	 * displayed at the specified screen fraction if its smaller than the screen.
	 * If the server cannot provide an image that meets the specification of the
	 * authenticator, the machine is assumed to not support text rendering.
	 * </p>
	 * 
	 * <p>
	 * For PNG, the amount of data to display doesn’t map directly to the number
	 * of characters in the text string (UTF-8 encoding). In order to account for
	 * this, the authenticator simulates the PNG rendering process and exposes a
	 * throughput constraint. From this, the server can compute the font size
	 * supported. For paletted PNGs, if µs=1 and µp=1, the authenticator can
	 * render any PNG with max(height,width)*0.03 pixels on an arbitrary pixel
	 * background and max(height,width)*0.04 pixels on a patterned background.
	 * For 8-bit RGBA PNGs, µt=0.0294 and µp=0.04 which means that an arbitrary
	 * patterned 8-bit RGBA PNG with max(height,width)*0.03 pixels can be
	 * rendered just as well as a paletted PNG. From these parameters, the grid
	 * size in transactionText can be computed.
	 * </p>
	 */
	public DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;

	public String icon;

	public Integer attachmentHint;

	/**
	 * This field MUST be present and true if the authenticator is only usable as
	 * second factor and its keyProtection values includes <code>USER_VERIFY_PRESENCE</code>.
	 * 
	 * <p>
	 * If the relying party considers the second factor only authenticator to be
	 * suitable and one of the selected authenticators reports this field to be
	 * present and true, then the network protocol has to be executed twice, once
	 * with the second factor only authenticator and then with any other
	 * authenticator that satisfies the authentication policy.
	 * </p>
	 * 
	 * <pre>
	 * Note that this flag does not mean that the authenticator cannot be used as a first factor (an authenticator
	 * could generate a single-use OTP value on RP request) but merely that the current reference implementation
	 * only supports using it as a second factor.
	 * </pre>
	 * 
	 */
	public Boolean isSecondFactorOnly;

	/**
	 * authenticationAlgorithm does not appear in the example above, but it is read and written
	 * like the other fields.
	 */
	public Short authenticationAlgorithm;

	/**
	 * Parses into a temporary instance with the shared GJson and copies every field across. A
	 * field added to this class must also be copied here, or fromJSON leaves it untouched. Any
	 * field missing from body is overwritten with null, not kept. Nested Version and
	 * DisplayPNGCharacteristicsDescriptor values are built by Gson reflection.
	 */
	public void fromJSON(String body) {
		Authenticator temp = GJson.gson.fromJson(body, Authenticator.class);

		title = temp.getTitle();
		aaid = temp.getAaid();
		description = temp.getDescription();
		supportedUAFVersions = temp.getSupportedUAFVersions();
		assertionScheme = temp.getAssertionScheme();
		authenticationAlgorithm = temp.getAuthenticationAlgorithm();
		attestationTypes = temp.getAttestationTypes();
		userVerification = temp.getUserVerification();
		keyProtection = temp.getKeyProtection();
		matcherProtection = temp.getMatcherProtection();
		attachmentHint = temp.getAttachmentHint();
		isSecondFactorOnly = temp.getIsSecondFactorOnly();
		tcDisplay = temp.getTcDisplay();
		tcDisplayContentType = temp.getTcDisplayContentType();
		tcDisplayPNGCharacteristics = temp.getTcDisplayPNGCharacteristics();
		icon = temp.getIcon();
		supportedExtensionIDs = temp.getSupportedExtensionIDs();
	}

	/**
	 * Getters and setters hand over references unchanged. Arrays such as attestationTypes are
	 * shared with the caller, not copied, so changing a returned array changes this object.
	 */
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

	/**
	 * Returns null, not false, when the key was absent from the JSON.
	 */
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

	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserVerification(Integer userVerification) {
		this.userVerification = userVerification;
	}

	/**
	 * Uses GJson, so transient and final fields are excluded from the output.
	 */
	public String toJSON() {
		return GJson.gson.toJson(this);
	}

}
