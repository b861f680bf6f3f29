/*
 * Describes criteria for picking authenticators. It keeps lists of AAIDs, vendor IDs, key IDs,
 * algorithms, assertion schemes and attestation types, plus bit-flag fields for user verification,
 * key and matcher protection, attachment and transaction display. fromJSON fills the fields from
 * plain JSON with Gson and turns a syntax error into InvalidException, and toJSON writes them back
 * with no base64 step. The set and add methods build up the lists, appending to any list already
 * present, and the matches methods test one authenticator property against the stored criteria.
 * Most matches methods read their field directly, so that field must be set first or unboxing or
 * iteration on null throws NullPointerException.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.InvalidException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;
import com.google.gson.JsonSyntaxException;

/*
 * 인증기를 얻기 위한 옵션
 */
public class MatchCriteria implements UAFObject {

	public ArrayList<String> aaid;
	public ArrayList<String> vendorID;
	public ArrayList<String> keyIDs;
	public Long userVerification;
	public Short keyProtection;
	public Short matcherProtection;
	public Long attachmentHint;
	public Short tcDisplay;
	public ArrayList<Short> authenticationAlgorithms;
	public ArrayList<String> assertionSchemes;
	public ArrayList<Short> attestationTypes;
	public Short authenticatorVersion;
	public Extension[] exts;

	public MatchCriteria() {
		super();
	}

	/*
	 * JSON형태의 파라메터로부터 멤버변수 초기화
	 * 
	 * @param jsonStr
	 */
	public void fromJSON(String jsonStr) {
		MatchCriteria mc;
		try {
			mc = Util.gson.fromJson(jsonStr, MatchCriteria.class);
			aaid = mc.getAAIDList();
			vendorID = mc.getVendorIDList();
			keyIDs = mc.getKeyIDList();
			userVerification = mc.getUserVerification();
			keyProtection = mc.getKeyProtection();
			matcherProtection = mc.getMatcherProtection();
			attachmentHint = mc.getAttachmentHint();
			tcDisplay = mc.getTcDisplay();
			authenticationAlgorithms = mc.getAuthenticationAlgorithmList();
			assertionSchemes = mc.getAssertionSchemeList();
			attestationTypes = mc.getAttestationTypeList();
			authenticatorVersion = mc.getAuthenticatorVersion();
			exts = mc.getExtensions();
		} catch (JsonSyntaxException e) {
			// JsonSyntaxException is rethrown as InvalidException with code -13 through
			// sneakyThrow, so the caller sees it as unchecked.
			throw sneakyThrow(new InvalidException(-13));
		}
	}

	/*
	 * 저장된 인증기 ID 반환
	 * 
	 * @return 인증기ID
	 */
	public ArrayList<String> getAAIDList() {
		return this.aaid;
	}

	/*
	 * 저장된 인증기 ID 배열 반환
	 * 
	 * @return 인증기ID배열
	 */
	public String[] getAAIDs() {
		// Returns a new array copied from the list, or null when no AAIDs are stored; getAAIDList
		// returns the live list instead.
		if (this.aaid != null)
			return this.aaid.toArray(new String[this.aaid.size()]);
		else
			return null;
	}

	public ArrayList<String> getAssertionSchemeList() {
		return this.assertionSchemes;
	}

	public String[] getAssertionSchemes() {
		if (this.assertionSchemes != null)
			return this.assertionSchemes.toArray(new String[this.assertionSchemes.size()]);
		else
			return null;
	}

	public Long getAttachmentHint() {
		return this.attachmentHint;
	}

	public ArrayList<Short> getAttestationTypeList() {
		return this.attestationTypes;
	}

	public Short[] getAttestationTypes() {
		if (this.attestationTypes != null)
			return this.attestationTypes.toArray(new Short[this.attestationTypes.size()]);
		else
			return null;
	}

	public ArrayList<Short> getAuthenticationAlgorithmList() {
		return this.authenticationAlgorithms;
	}

	public Short[] getAuthenticationAlgorithms() {
		if (this.authenticationAlgorithms != null)
			return this.authenticationAlgorithms.toArray(new Short[this.authenticationAlgorithms.size()]);
		else
			return null;
	}

	public Short getAuthenticatorVersion() {
		return this.authenticatorVersion;
	}

	public Extension[] getExtensions() {
		return exts;
	}

	public ArrayList<String> getKeyIDList() {
		return keyIDs;
	}

	public String[] getKeyIDs() {
		if (keyIDs != null) {
			return keyIDs.toArray(new String[keyIDs.size()]);
		} else
			return null;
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

	public String[] getVendorID() {
		if (vendorID == null)
			return null;
		String[] vendors = vendorID.toArray(new String[vendorID.size()]);
		return vendors;
	}

	public ArrayList<String> getVendorIDList() {
		return vendorID;
	}

	/**
	 * Compares case-insensitively, whereas matchesAssertionSchemes compares exactly.
	 */
	public boolean matchesAAID(String aaid) {
		for (int i = 0; i < this.aaid.size(); i++) {
			if (this.aaid.get(i).equalsIgnoreCase(aaid)) {
				return true;
			}
		}
		return false;
	}

	public boolean matchesAssertionSchemes(String assertionScheme) {
		for (int i = 0; i < this.assertionSchemes.size(); i++) {
			if (assertionSchemes.get(i).equals(assertionScheme)) {
				return true;
			}
		}
		return false;
	}

	public boolean matchesAttachmentHint(long attHint) {
		// The two masks are ANDed, and only a result equal to a single bit from 1 to 256 matches,
		// so exactly one shared bit is needed. Example: 0x3 & 0x1 = 1 matches, 0x3 & 0x3 = 3 does
		// not, and 0x200 & 0x200 = 512 falls outside the list.
		int res = (int) (attHint & attachmentHint);
		if (res == 1 || res == 2 || res == 4 || res == 8 || res == 16 || res == 32 || res == 64 || res == 128
				|| res == 256) {
			return true;
		}
		return false;
	}

	public boolean matchesAttestationType(short attType) {
		Short[] types = getAttestationTypes();
		if (types != null) {
			for (int i = 0; i < types.length; i++) {
				// A stored type matches only when its AND with attType equals 0x3E07 or 0x3E08.
				// For example, a stored 0x3E07 with attType 0x3E07 gives 0x3E07 and matches, and a
				// null stored list gives false.
				int res = (int) (types[i] & attType);
				if (res == 0x3E07 || res == 0x3E08) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean matchesAttestationTypes(Short[] attTypes) {
		for (int i = 0; i < attTypes.length; i++) {
			if (matchesAttestationType(attTypes[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean matchesAuthenticatorVersion(short v) {
		// Matches when the stored version is at most v: stored 1 with v 2 matches, but stored 2
		// with v 1 does not.
		if (this.authenticatorVersion <= v) {
			return true;
		} else {
			return false;
		}
	}

	public boolean matchesAuththencationAlgorithms(short algs) {
		for (int i = 0; i < this.authenticationAlgorithms.size(); i++) {
			if (authenticationAlgorithms.get(i).shortValue() == algs) {
				return true;
			}
		}
		return false;
	}

	public String[] matchesKeyIDs(String[] kids) {
		if (kids == null) {
			return null;
		}
		ArrayList<String> matchedKids = new ArrayList<String>();
		// The result follows keyIDs order and adds kids[j] once for each equal pair, so a key ID
		// repeated in kids appears repeatedly. An empty result is returned as null, not as an
		// empty array.
		for (int i = 0, n = keyIDs.size(); i < n; i++) {
			for (int j = 0; j < kids.length; j++) {
				if (keyIDs.get(i).equals(kids[j])) {
					matchedKids.add(kids[j]);
				}
			}
		}
		if (matchedKids.size() == 0)
			return null;
		else
			return matchedKids.toArray(new String[matchedKids.size()]);
	}

	public boolean matchesKeyProtection(long kp) {
		// Uses the same single-shared-bit rule as matchesAttachmentHint, limited to 1 through 16.
		// For example, kp 0x5 against 0x4 gives 4 and matches, but against 0x5 it gives 5 and does
		// not.
		int res = (int) (kp & keyProtection);
		if (res == 1 || res == 2 || res == 4 || res == 8 || res == 16) {
			return true;
		} else {
			return false;
		}
	}

	public boolean matchesMatcherProtection(long check) {
		// Matches only when the shared bits form a single value of 1, 2 or 4.
		int res = (int) (check & matcherProtection);
		if (res == 1 || res == 2 || res == 4) {
			return true;
		}
		return false;
	}

	public boolean matchesTCDisplay(short check) {
		// Requires a single shared bit among 1 to 16, as in matchesKeyProtection.
		int res = (int) (check & tcDisplay);
		if (res == 1 || res == 2 || res == 4 || res == 8 || res == 16)
			return true;
		return false;
	}

	public boolean matchesUserVerification(long check) {
		// Equal values always match. Otherwise a match needs 0x400 clear in both values and at
		// least one shared bit: stored 0x6 with check 0x2 gives 2 and matches, while stored 0x402
		// with check 0x2 fails because 0x400 is set.
		if (this.userVerification == check) {
			return true;
		} else {
			if ((check & 0x400L) == 0 && (0x400L & this.userVerification) == 0) {
				if ((check & this.userVerification) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean matchesVendorID(String aaid) {
		// Only the first four characters of aaid are compared, case-insensitively, against the
		// prefixes setVendorID stores. An aaid shorter than four characters throws
		// StringIndexOutOfBoundsException.
		String vendorID = aaid.substring(0, 4);
		for (int i = 0; i < this.vendorID.size(); i++) {
			if (this.vendorID.get(i).equalsIgnoreCase(vendorID)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 인증기 ID 저장
	 * 
	 * @param aaid
	 */
	public void addAAID(String aaid) {
		if (this.aaid == null) {
			this.aaid = new ArrayList<String>();
		}
		this.aaid.add(aaid);
	}

	/*
	 * 키 ID 저장
	 * 
	 * @param keyID
	 */
	public void addKeyID(String keyID) {
		if (this.keyIDs == null) {
			this.keyIDs = new ArrayList<String>();
		}
		this.keyIDs.add(keyID);
	}

	/*
	 * 인증기 ID 배열 저장
	 * 
	 * @param aaids
	 */
	public void setAAIDs(String[] aaids) {
		// Appends to any existing list rather than replacing it, so calling twice accumulates
		// AAIDs; the other array setters below behave the same way.
		if (this.aaid == null) {
			this.aaid = new ArrayList<String>();
		}
		for (int i = 0; i < aaids.length; i++) {
			this.aaid.add(aaids[i]);
		}
	}

	public void setAssertionSchemes(String[] assertSchemes) {
		if (this.assertionSchemes == null)
			assertionSchemes = new ArrayList<String>();
		for (int i = 0; i < assertSchemes.length; i++) {
			assertionSchemes.add(assertSchemes[i]);
		}
	}

	public void setAttachmentHint(long attHint) {
		this.attachmentHint = attHint;
	}

	public void setAttestationTypes(Short[] attTypes) {
		if (attestationTypes == null) {
			attestationTypes = new ArrayList<Short>();
		}
		for (int i = 0; i < attTypes.length; i++) {
			this.attestationTypes.add(attTypes[i]);
		}
	}

	public void setAuthenticationAlgorithms(Short[] algs) {
		if (this.authenticationAlgorithms == null) {
			this.authenticationAlgorithms = new ArrayList<Short>();
		}
		for (int i = 0; i < algs.length; i++) {
			this.authenticationAlgorithms.add(algs[i]);
		}
	}

	public void setAuthenticatorVersion(short authVer) {
		this.authenticatorVersion = authVer;
	}

	public void setExtension(Extension[] exts) {
		this.exts = exts;
	}

	public void setKeyIDs(String[] kids) {
		if (kids == null)
			return;
		// A null or empty array creates no list, so keyIDs can still be null after this call.
		if (keyIDs == null && kids.length > 0) {
			keyIDs = new ArrayList<String>();
		}
		for (int i = 0; i < kids.length; i++) {
			keyIDs.add(kids[i]);
		}
	}

	public void setKeyProtection(short keyProtect) {
		this.keyProtection = keyProtect;
	}

	public void setMatcherProtection(short matchProt) {
		this.matcherProtection = matchProt;
	}

	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public void setUserVerification(long usrVerify) {
		this.userVerification = usrVerify;
	}

	public void setVendorID(String aaid) {
		if (this.vendorID == null) {
			this.vendorID = new ArrayList<String>();
		}
		// Stores only the four-character prefix of the given AAID, which is what matchesVendorID
		// compares against.
		String vendorID = aaid.substring(0, 4);
		this.vendorID.add(vendorID);
	}

	/*
	 * 객체를 JSON형태로 변환
	 */
	public String toJSON() {
		String jsonStr = Util.gson.toJson(this);
		return jsonStr;
	}

	public boolean validCheck() {
		// Only the AAID list is checked here, and validate itself checks nothing.
		return (this.aaid != null);
	}

	/*
	 * 객체의 유효성 점검 (점검 항목 없음)
	 */
	public void validate() {
	}

	// 검사 예외를 선언 없이 던지기 위한 도우미
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The unchecked cast lets a checked exception escape without a throws clause, and
		// returning RuntimeException lets callers write throw sneakyThrow(...).
		throw (T) t;
	}
}
