package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.GsonBuilder;

/**
 * Authenticator description exchanged as JSON. Numeric codes are boxed types, so a field absent
 * from the JSON stays null instead of becoming 0. The boolean flags have no such distinction and
 * read as false when absent.
 */
public class AuthenticatorInfo implements UAFObject {

	public Short authenticatorIndex;
    public Version[] asmVersions;
    public boolean isUserEnrolled;
    public boolean hasSettings;
    public String aaid;
    public String assertionScheme;
    public Short authenticationAlgorithm;
    public Short[] attestationTypes;
    public Integer userVerification;
    public Short keyProtection;
    public Short matcherProtection;
    public Integer attachmentHint;
    public boolean isSecondFactorOnly;
    public boolean isRoamingAuthenticator;
    public String[] supportedExtensionIDs;
    public Short tcDisplay;
    public String tcDisplayContentType;
    public DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    public String title;
    public String description;
    public String icon;
    public String[] keyID;

    /**
     * json 문자열을 현재 객체로 변환
     *
     * @param json json 문자열
     */
    @Override
    public void fromJSON(String json) {
    	// Gson builds a fresh AuthenticatorInfo, and its fields are then copied into this object
    	// one by one.
    	AuthenticatorInfo c = new GsonBuilder().setPrettyPrinting().create().fromJson(json, AuthenticatorInfo.class);
    	authenticatorIndex = c.getAuthenticatorIndex();
        asmVersions = c.getAsmVersions();
        isUserEnrolled = c.isUserEnrolled();
        hasSettings = c.isHasSettings();
        aaid = c.getAAID();
        assertionScheme = c.getAssertionScheme();
        authenticationAlgorithm = c.getAuthenticationAlgorithm();
        attestationTypes = c.getAttestationTypes();
        userVerification = c.getUserVerification();
        keyProtection = c.getKeyProtection();
        matcherProtection = c.getMatcherProtection();
        attachmentHint = c.getAttachmentHint();
        isSecondFactorOnly = c.isSecondFactorOnly();
        isRoamingAuthenticator = c.isRoamingAuthenticator();
        supportedExtensionIDs = c.getSupportedExtensionIDs();
        tcDisplay = c.getTcDisplay();
        tcDisplayContentType = c.getTcDisplayContentType();
        tcDisplayPNGCharacteristics = c.getTcDisplayPNGCharacteristics();
        title = c.getTitle();
        description = c.getDescription();
        icon = c.getIcon();
        keyID = c.getKeyID();
    }

    /**
     * authenticatorRecord 의 AAID 리턴
     *
     * @return AAID
     */
    public String getAAID() {
		return aaid;
	}

    /**
     * UAF 클라이언트 버전을 리턴
     *
     * @return Version 객체 배열
     */
	public Version[] getAsmVersions() {
		// Getters and setters pass array references through without copying, so changes to a
		// returned or supplied array show in this object.
		return asmVersions;
	}

    /**
     * assertionScheme 리턴
     *
     * @return assertionScheme
     */
	public String getAssertionScheme() {
		return assertionScheme;
	}

    /**
     * attachmentHint 리턴
     *
     * @return attachmentHint
     */
	public Integer getAttachmentHint() {
		return attachmentHint;
	}

    /**
     * 디바이스의 서명 포맷 리턴
     *
     * @return 서명 포맷 정보
     */
	public Short[] getAttestationTypes() {
		// Elements are boxed Shorts, so an entry can be null if the JSON array contains null.
		return attestationTypes;
	}

    /**
     * 디바이스의 인증 알고리즘 리턴
     *
     * @return 인증 알고리즘 정보
     */
	public Short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

    /**
     * authenticatorRecord 의 authenticatorIndex 정보 리턴
     *
     * @return authenticatorIndex
     */
	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

    /**
     * authenticatorRecord 의 description 리턴
     *
     * @return description정보
     */
	public String getDescription() {
		return description;
	}

    /**
     * authenticatorRecord 의 icon 정보 리턴
     *
     * @return icon
     */
	public String getIcon() {
		return icon;
	}

    /**
     * keyID 리턴
     *
     * @return keyID
     */
	public String[] getKeyID() {
		return keyID;
	}

    /**
     * 키 생성에 대한 정의 값 리턴
     *
     * @return keyProtection
     */
	public Short getKeyProtection() {
		return keyProtection;
	}

    /**
     * matcherProtection 리턴
     *
     * @return matcherProtection
     */
	public Short getMatcherProtection() {
		return matcherProtection;
	}

    /**
     * 디바이스에 대한 정보 리턴
     *
     * @return supportedExtensionIDs
     */
	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}

    /**
     * 디바이스 인증 화면 정보 리턴
     *
     * @return tcDisplay
     */
	public Short getTcDisplay() {
		return tcDisplay;
	}

    /**
     * tcDisplay 의 데이터 형식
     *
     * @return tcDisplayContentType
     */
	public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    /**
     * tcDiplayPNGCharacteristics 리턴
     *
     * @return tcDisplayPNGCharacteristics
     */
    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    /**
     * title 리턴
     *
     * @return title
     */
	public String getTitle() {
		return title;
	}

    /**
     * 디바이스의 사용자 검증 필요 여부 값 리턴
     *
     * @return userVerification
     */
	public Integer getUserVerification() {
		return userVerification;
	}

    /**
     * 해당 Authenticator 에 대한 사용자 설정 등록 여부 리턴
     *
     * @return hasSettings
     */
	public boolean isHasSettings() {
		// Named isHasSettings for the hasSettings field. fromJSON reads the value through this
		// name.
		return hasSettings;
	}

    /**
     * isRoamingAuthenticator 리턴
     *
     * @return isRoamingAuthenticator
     */
	public boolean isRoamingAuthenticator() {
		return isRoamingAuthenticator;
	}

    /**
     * 해당 authenticator 가 second factor only 인지 여부 리턴
     *
     * @return isSecondFactorOnly
     */
	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

    /**
     * 해당 authenticatorRecord 의 사용자 등록 여부 리턴
     *
     * @return isUserEnrolled
     */
	public boolean isUserEnrolled() {
		return isUserEnrolled;
	}

    /**
     * aaid 설정
     *
     * @param aaid 설정할 AAID
     */
	public void setAAID(String aaid) {
		this.aaid = aaid;
	}

    /**
     * 설정할 UAF 클라이언트 정보 배열
     *
     * @param asmVersions 설정할 Version 객체 배열
     */
	public void setAsmVersions(Version[] asmVersions) {
		this.asmVersions = asmVersions;
	}

    /**
     * 설정할 assertionScheme 정보
     *
     * @param assertionScheme 설정할 assertionScheme
     */
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

    /**
     * 설정할 attachmentHint
     *
     * @param attachmentHint 설정할 attachmentHint
     */
	public void setAttachmentHint(Integer attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

    /**
     * 설정할 서명 포맷 정보 배열
     *
     * @param attestationTypes 설정할 서명 포맷 정보 배열
     */
	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

    /**
     * authenticationAlgorithm 설정
     *
     * @param authenticationAlgorithm 설정할 authenticationAlgorithm
     */
	public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}

    /**
     * 설정할 authenticatorIndex
     *
     * @param authenticatorIndex 설정할 authenticatorIndex
     */
	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

    /**
     * 설정할 description
     *
     * @param description 설정할 description
     */
	public void setDescription(String description) {
		this.description = description;
	}

    /**
     * 설정할 hasSettings
     *
     * @param hasSettings 설정할 hasSettings
     */
	public void setHasSettings(boolean hasSettings) {
		this.hasSettings = hasSettings;
	}

    /**
     * 설정할 icon
     *
     * @param icon 설정할 icon
     */
	public void setIcon(String icon) {
		this.icon = icon;
	}

    /**
     * 설정할 keyID
     *
     * @param keyID
     */
	public void setKeyID(String[] keyID) {
		this.keyID = keyID;
	}

    /**
     * 설정할 keyProtection
     *
     * @param keyProtection 설정할 keyProtection
     */
	public void setKeyProtection(Short keyProtection) {
		this.keyProtection = keyProtection;
	}

    /**
     * 설정할 matcherProtection
     *
     * @param matcherProtection  설정할 matcherProtection
     */
	public void setMatcherProtection(Short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

    /**
     * isRoamingAuthenticator 설정
     *
     * @param isRoamingAuthenticator 설정할 isRoamingAuthenticator
     */
	public void setRoamingAuthenticator(boolean isRoamingAuthenticator) {
		this.isRoamingAuthenticator = isRoamingAuthenticator;
	}

    /**
     * 설정할 isSecondFactorOnly
     *
     * @param isSecondFactorOnly 설정할 isSecondFactorOnly
     */
	public void setSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}

    /**
     * 설정할 supportedExtensionIDs
     *
     * @param supportedExtensionIDs 설정할 supportedExtensionIDs
     */
	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}

    /**
     * 설정할 tcDisplay
     *
     * @param tcDisplay 설정할 tcDisplay
     */
	public void setTcDisplay(Short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

    /**
     * 설정할 tcDisplayContentType
     *
     * @param tcDisplayContentType 설정할 tcDisplayContentType
     */
	public void setTcDisplayContentType(String tcDisplayContentType) {
        this.tcDisplayContentType = tcDisplayContentType;
    }

    /**
     * 설정할 tcDiplayPNGCharacteristics
     *
     * @param tcDisplayPNGCharacteristics 설정할 tcDiplayPNGCharacteristics
     */
    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    /**
     * 설정할 title
     *
     * @param title 설정할 title
     */
	public void setTitle(String title) {
		this.title = title;
	}

    /**
     * 해당 authenticatorRecord 의 등록 상태 설정
     *
     * @param isUserEnrolled 등록 상태
     */
	public void setUserEnrolled(boolean isUserEnrolled) {
		this.isUserEnrolled = isUserEnrolled;
	}

    /**
     * 설정할 userVerification
     *
     * @param userVerification 설정할 userVerification
     */
    public void setUserVerification(Integer userVerification) {
		this.userVerification = userVerification;
	}

    /**
     * json 문자열로 변환
     *
     * @return json 문자열
     */
    @Override
    public String toJSON() {
    	// Output is pretty-printed, so it contains newlines and indentation. It is not a compact
    	// single-line string.
    	return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

	/**
	 * No checks are made, so any combination of field values, including nulls, passes.
	 */
	@Override
	public void validate() {
	}

}
