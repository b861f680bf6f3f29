/*
 * Holds a set of authenticator criteria and tests one authenticator's properties against them.
 * Criteria come either from fromJSON or from setters and adders that append to lists created on
 * first use. The list fields are exposed both as the ArrayList itself and as newly built arrays.
 * Each matches method compares one property. String lists are searched by equality. Bitfields are
 * ANDed with the stored value, and most of them accept only an exact single-bit result. The
 * matches methods unbox or iterate the stored field, so that field must be set before the matching
 * method is called.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.fido.uaf.exception.InvalidException;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;
import com.google.gson.JsonSyntaxException;

public class MatchCriteria implements UAFObject {

	public MatchCriteria() {

	}

	/**
	 * Creates the list on first use and appends the value without removing duplicates.
	 */
	public void addAAID(String aaid) {
		if(this.aaid == null) this.aaid = new ArrayList<String>();
		this.aaid.add(aaid);
	}

	public void addKeyID(String keyID) {
		if(keyIDs == null) keyIDs = new ArrayList<String>();
		keyIDs.add(keyID);
	}

	/**
	 * A JsonSyntaxException becomes InvalidException(-13). Every field is then overwritten from
	 * the parsed copy, so any criterion missing from the JSON becomes null, even if it was set
	 * before.
	 */
	@Override
	public void fromJSON(String json) {
		MatchCriteria matchCriteria;
		try {
			matchCriteria = Util.gson.fromJson(json, MatchCriteria.class);
		} catch (JsonSyntaxException e) {
			throw sneakyThrow(new InvalidException(-13));
		}
		aaid = matchCriteria.getAAIDList();
		vendorID = matchCriteria.getVendorIDList();
		keyIDs = matchCriteria.getKeyIDList();
		userVerification = matchCriteria.getUserVerification();
		keyProtection = matchCriteria.getKeyProtection();
		matcherProtection = matchCriteria.getMatcherProtection();
		attachmentHint = matchCriteria.getAttachmentHint();
		tcDisplay = matchCriteria.getTcDisplay();
		authenticationAlgorithms = matchCriteria.getAuthenticationAlgorithmList();
		assertionSchemes = matchCriteria.getAssertionSchemeList();
		attestationTypes = matchCriteria.getAttestationTypeList();
		authenticatorVersion = matchCriteria.getAuthenticatorVersion();
		exts = matchCriteria.getExtensions();
	}

	// The identifier of the supported Authenticator (Authenticator Attestation ID (AAID) of
	// the  Authenticator).
	public ArrayList<String> aaid;

	// Represents the supported assertion signing scheme(s).
	public ArrayList<String> assertionSchemes;

	// Attachment hint bitfield
	public Long attachmentHint;

	// The supported attestation type(s).
	public ArrayList<Short> attestationTypes;

	// The acceptable authentication algorithm(s).
	public ArrayList<Short> authenticationAlgorithms;

	// The minimum version of the Authenticator (acceptable version).
	public Short authenticatorVersion;

	// The supported protocol extensions available for the performed UAF operation.
	public Extension[] exts;

	// Represents a single or a set of KeyIDs.
	public ArrayList<String> keyIDs;

	// Bitfield representing the supported key protection types.
	public Short keyProtection;

	// Bitfield representing the supported matcher protection types.
	public Short matcherProtection;

	// Bitfield representing the supported transaction confirmation display types.
	public Short tcDisplay;

	// Bitfield representing the supported user verification methods.
	public Long userVerification;

	// Represents a set containing the Vendor ID (VID) part of the AAIDs
	public ArrayList<String> vendorID;

	public ArrayList<String> getAAIDList() {
		return aaid;
	}

	/**
	 * Returns null when no AAIDs were set. Otherwise it returns a new array of exactly the list
	 * size, so toArray fills that array in place.
	 */
	public String[] getAAIDs() {
		String[] list = null;
		if(aaid != null) {
			list = new String[aaid.size()];
			list = aaid.toArray(list);
		}
		return list;
	}

	public ArrayList<String> getAssertionSchemeList() {
		return assertionSchemes;
	}

	public String[] getAssertionSchemes() {
		String[] list = null;
		if(assertionSchemes != null) {
			list = new String[assertionSchemes.size()];
			list = assertionSchemes.toArray(list);
		}
		return list;
	}

	public Long getAttachmentHint() {
		return attachmentHint;
	}

	public ArrayList<Short> getAttestationTypeList() {
		return attestationTypes;
	}

	public Short[] getAttestationTypes() {
		Short[] list = null;
		if(attestationTypes != null) {
			list = new Short[attestationTypes.size()];
			list = attestationTypes.toArray(list);
		}
		return list;
	}

	public ArrayList<Short> getAuthenticationAlgorithmList() {
		return authenticationAlgorithms;
	}

	public Short[] getAuthenticationAlgorithms() {
		Short[] list = null;
		if(authenticationAlgorithms != null) {
			list = new Short[authenticationAlgorithms.size()];
			list = authenticationAlgorithms.toArray(list);
		}
		return list;
	}

	public Short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	public Extension[] getExtensions() {
		return exts;
	}

	public ArrayList<String> getKeyIDList() {
		return keyIDs;
	}

	public String[] getKeyIDs() {
		String[] list = null;

		if(keyIDs != null) {
			list = new String[keyIDs.size()];
			list = keyIDs.toArray(list);
		}

		return list;
	}

	public Short getKeyProtection() {
		return keyProtection;
	}

	public Short getMatcherProtection() {
		return matcherProtection;
	}

	public Short getTcDisplay() {
		return tcDisplay;
	}

	public Long getUserVerification() {
		return userVerification;
	}

	/**
	 * Returns null when no vendor IDs were set. Otherwise it returns a new array that holds the
	 * stored four-character prefixes.
	 */
	public String[] getVendorID() {
		if(vendorID == null) return null;
		String[] vendorIDs = new String[vendorID.size()];
		return vendorID.toArray(vendorIDs);
	}

	public ArrayList<String> getVendorIDList() {
		return vendorID;
	}

	/**
	 * The comparison ignores case, and the loop stops at the first hit. An empty list gives false.
	 */
	public boolean matchesAAID(String aaid) {
		boolean matches = false;
		for (int i = 0; i < this.aaid.size(); i++) {
			if(this.aaid.get(i).equalsIgnoreCase(aaid)) {
				matches = true;
				break;
			}
		}
		return matches;
	}

	/**
	 * Unlike matchesAAID, this comparison is case-sensitive.
	 */
	public boolean matchesAssertionSchemes(String assertionScheme) {
		boolean matches = false;
		for (int i = 0; i < assertionSchemes.size(); i++) {
			if(assertionSchemes.get(i).equals(assertionScheme)) {
				matches = true;
				break;
			}
		}
		return matches;
	}

	/**
	 * The two values are ANDed, and the result must be exactly one of the single bits 1 through
	 * 256. For example, with a stored value of 0x3, an argument of 0x1 gives 1, which is true. An
	 * argument of 0x3 gives 3, which is false, and an argument of 0x4 gives 0, which is also
	 * false.
	 */
	public boolean matchesAttachmentHint(long attachmentHint) {
		boolean matches = false;
		int result = (int) (attachmentHint & this.attachmentHint);

		if(result == 1 || result == 2 || result == 4 || result == 8 || result == 16 || result == 32 || result == 64 ||
				result == 128 || result == 256)
			matches = true;
		return matches;
	}

	/**
	 * Returns false when no types are stored. Otherwise it returns true as soon as the AND of a
	 * stored type with the argument equals 0x3E07 or 0x3E08. For example, a stored value of 0x3E07
	 * with an argument of 0x3E07 gives 0x3E07, which is true.
	 */
	public boolean matchesAttestationType(short attestationType) {
		Short[] attestationTypes = getAttestationTypes();
		if(attestationTypes == null)
			return false;
		for (int i = 0; i < attestationTypes.length; i++) {
			int result = (int) (attestationTypes[i] & attestationType);
			if(result == 0x3E07 || result == 0x3E08)
				return true;
		}
		return false;
	}

	/**
	 * Returns true on the first element that matchesAttestationType accepts. An empty array gives
	 * false.
	 */
	public boolean matchesAttestationTypes(Short[] attestationTypes) {
		boolean matches = false;
		for (int i = 0; i < attestationTypes.length; i++) {
			if(matchesAttestationType(attestationTypes[i])) {
				matches = true;
				break;
			}

		}
		return matches;
	}

	/**
	 * The stored value is the minimum. With a stored value of 1, a candidate of 1 or 2 matches and
	 * 0 does not.
	 */
	public boolean matchesAuthenticatorVersion(short authenticatorVersion) {
		return this.authenticatorVersion <= authenticatorVersion;
	}

	public boolean matchesAuththencationAlgorithms(short algId) {
		boolean matches = false;
		for (int i = 0; i < authenticationAlgorithms.size(); i++) {
			// One side is a primitive short, so the Short is unboxed and the values are compared
			// by number, not by reference.
			if(authenticationAlgorithms.get(i) == algId) {
				matches = true;
				break;
			}
		}
		return matches;
	}

	/**
	 * Returns the argument's IDs that also appear in the stored list, ordered by the stored list.
	 * For example, with a stored list [a, b] and an argument [b, c], the result is [b]. It returns
	 * null both for a null argument and when nothing matches. An argument ID that is repeated is
	 * added once for each copy.
	 */
	public String[] matchesKeyIDs(String[] keyIDs) {
		ArrayList<String> allowedKeyIDs = new ArrayList<String>();
		if(keyIDs == null)
			return null;
		// index is declared here but reset by the inner loop for each stored ID.
		for (int i = 0, index = 0; i < this.keyIDs.size(); i++) {
			for (index = 0; index < keyIDs.length; index++) {
				if(this.keyIDs.get(i).equals(keyIDs[index])) {
					allowedKeyIDs.add(keyIDs[index]);
				}
			}
		}
		if(allowedKeyIDs.size() == 0)
			return null;
		return allowedKeyIDs.toArray(new String[allowedKeyIDs.size()]);
	}

	/**
	 * Only an AND result of exactly 1, 2, 4, 8 or 16 is accepted. For example, with a stored value
	 * of 0x6, an argument of 0x2 gives 2, which is true, while an argument of 0x6 gives 6, which
	 * is false.
	 */
	public boolean matchesKeyProtection(long keyProtection) {
		boolean matches = false;
		int result = (int) (keyProtection & this.keyProtection);

		if(result == 1 || result == 2 || result == 4 || result == 8 || result == 16)
			matches = true;
		return matches;
	}

	/**
	 * Only an AND result of exactly 1, 2 or 4 is accepted. For example, with a stored value of
	 * 0x3, an argument of 0x3 gives 3, which is false.
	 */
	public boolean matchesMatcherProtection(long matcherProtections) {
		boolean matches = false;

		int result = (int) (matcherProtections & this.matcherProtection);

		if(result == 1 || result == 2 || result == 4)
			matches = true;
		return matches;
	}

	/**
	 * Only an AND result of exactly one of the bits 1 through 16 is accepted, the same rule as
	 * matchesKeyProtection.
	 */
	public boolean matchesTCDisplay(short tcDisplayType) {
		boolean matches = false;
		int result = (int) (tcDisplayType & this.tcDisplay);
		if(result == 1 || result == 2 || result == 4 || result == 8 || result == 16)
			matches = true;
		return matches;
	}

	// Exact match, or any common bit when neither side has the 0x0400 flag set.
	public boolean matchesUserVerification(long userVerification) {
		boolean matches = false;
		// The Long is unboxed, so this compares by number. For example, with a stored value of
		// 0x2, an argument of 0x6 fails here but then passes the common-bit test. An argument of
		// 0x0402 fails both tests.
		if(this.userVerification == userVerification)
			matches = true;
		else if((userVerification & 0x0400) == 0x0000 && (this.userVerification & 0x0400) == 0x0000
				&& (userVerification & this.userVerification) != 0x0000)
			matches = true;
		return matches;
	}

	/**
	 * Only the argument's first four characters are compared, and the comparison ignores case, so
	 * the argument must have at least four characters. No case conversion is done here.
	 */
	public boolean matchesVendorID(String vendorID) {
		String upper_vendorID = vendorID.substring(0, 4);
		boolean found = false;
		for (int i = 0; i < this.vendorID.size(); i++) {
			if(this.vendorID.get(i).equalsIgnoreCase(upper_vendorID)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Appends to any AAIDs that already exist instead of replacing them. The other array setters
	 * do the same.
	 */
	public void setAAIDs(String[] aaid) {
		if(this.aaid == null) this.aaid = new ArrayList<String>();
		for (int i = 0; i < aaid.length; i++) {
			this.aaid.add(aaid[i]);
		}
	}

	public void setAssertionSchemes(String[] assertionSchemes) {
		if(this.assertionSchemes == null) this.assertionSchemes = new ArrayList<String>();
		for (int i = 0; i < assertionSchemes.length; i++) {
			this.assertionSchemes.add(assertionSchemes[i]);
		}
	}

	public void setAttachmentHint(long attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public void setAttestationTypes(Short[] attestationTypes) {
		if(this.attestationTypes == null) this.attestationTypes = new ArrayList<Short>();
		for(int i = 0; i < attestationTypes.length; i++)
			this.attestationTypes.add(attestationTypes[i]);
	}

	public void setAuthenticationAlgorithms(Short[] authnAlgs) {
		if(authenticationAlgorithms == null) authenticationAlgorithms = new ArrayList<Short>();
		for(int i = 0; i < authnAlgs.length; i++)
			authenticationAlgorithms.add(authnAlgs[i]);
	}

	public void setAuthenticatorVersion(short authVer) {
		this.authenticatorVersion = authVer;
	}

	public void setExtension(Extension[] extension) {
		exts = extension;
	}

	/**
	 * A null argument is ignored. An empty array leaves a missing list as null.
	 */
	public void setKeyIDs(String[] keyIDs) {
		if(keyIDs == null) return ;
		if(this.keyIDs == null && keyIDs.length > 0) this.keyIDs = new ArrayList<String>();
		for(int i = 0; i < keyIDs.length; i++)
			this.keyIDs.add(keyIDs[i]);
	}

	public void setKeyProtection(short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public void setMatcherProtection(short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public void setUserVerification(long userVerification) {
		this.userVerification = userVerification;
	}

	// Stores only the first four characters (the vendor ID part of an AAID).
	public void setVendorID(String vendorID) {
		// The argument must have at least four characters, or substring throws. Repeated calls
		// append, including duplicates.
		if(this.vendorID == null) this.vendorID = new ArrayList<String>();
		String upper_vendorID = vendorID.substring(0, 4);
		this.vendorID.add(upper_vendorID);
	}

	@Override
	public String toJSON() {
		return Util.gson.toJson(this);
	}

	@Override
	public void validate() {
	}

	/**
	 * Only checks that an AAID list exists, so an empty list still counts as valid.
	 */
	public boolean validCheck() {
		boolean valid = true;

		if(aaid == null) valid = false;

		return valid;

	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
