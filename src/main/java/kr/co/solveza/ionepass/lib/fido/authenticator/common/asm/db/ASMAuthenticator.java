/*
 * Holds one authenticator's descriptive record in memory, as mutable public fields with plain
 * getters and setters that do no checking. The fields match the columns of authenticatorinfotbl
 * built by ASMAuthenticatorDAO, but nothing here reads a database. A caller fills an instance
 * field by field, typically from the DAO's static cursor readers. There is no constructor logic,
 * so unset fields keep Java defaults: null for strings, 0 for numbers and false for flags.
 * toString renders every field for logging.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db;

public class ASMAuthenticator {

    public String AAID;                              /* Authenticator ID. */
    public short authenticatorIndex;                 /* Authenticator index. */
    public String asmVersions;                       /* Supported ASM Version. */
    /**
     * Stored in the table as an INTEGER column, and the DAO reader maps only the value 1 to true,
     * so 0 or any other stored number arrives here as false.
     */
    public boolean isUserEnrolled;                   /* User Enrolled(1), User Deleted/Not Enrolled(0). */
    /**
     * Follows the same 1-means-true rule as isUserEnrolled when read back through the DAO.
     */
    public boolean hasSettings;                      /* Has Settings(1), No Settings(0). */
    public String assertionscheme;                   /* UAFV1TLV, UAFV1JWT. */
    public short authenticationAlg;                  /* UAF Algorithm ID. */

    public String attestationTypes;                  /* Supported Attestation Type. */
    /**
     * Kept as an int bitmask, so several bits can be set at once, and it round-trips through an
     * INTEGER column.
     */
    public int userVerification;                     /* User Verification Bitmask. */
    public short keyProtection;
    public short matcherProtection;
    /**
     * Declared int while the DAO reader returns a short, so a value read from the table is widened
     * to int when assigned here.
     */
    public int attachmentHint;
    public boolean isSecondFactorOnly;               /* Second Factor Only. */
    public boolean isRoamingAuthenticator;           /* Roaming Authenticator. */
    /**
     * One of the columns created without NOT NULL, so it may legitimately be null after loading a
     * row.
     */
    public String supportedExtensionIds;             /* Support Extension Identifiers. */

    /**
     * The DAO reads this through getShort, and the table column is declared NOT NULL.
     */
    public short TCDisplay;                          /* Transaction Content Display. */
    public String tCContentType;                     /* TCContentType. */
    /**
     * Nullable in the table, like tCContentType.
     */
    public String tCPNGs;                            /* TCPNGs. */

    /**
     * Title, description and icon come from nullable TEXT columns, so any of them may be null.
     */
    public String title;
    public String description;
    public String icon;

    public String getAAID() {
        return AAID;
    }

    public short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public String getAsmVersions() {
        return asmVersions;
    }

    /**
     * Shares its name with the boolean field; Java allows a method and a field with the same name,
     * and callers should use this accessor.
     */
    public boolean isUserEnrolled() {
        return isUserEnrolled;
    }

    public boolean isHasSettings() {
        return hasSettings;
    }

    public String getAssertionscheme() {
        return assertionscheme;
    }

    public short getAuthenticationAlg() {
        return authenticationAlg;
    }

    public String getAttestationTypes() {
        return attestationTypes;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    public int getAttachmentHint() {
        return attachmentHint;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public boolean isRoamingAuthenticator() {
        return isRoamingAuthenticator;
    }

    public String getSupportedExtensionIds() {
        return supportedExtensionIds;
    }

    public short getTCDisplay() {
        return TCDisplay;
    }

    public String getTCContentType() {
        return tCContentType;
    }

    public String getTCPNGs() {
        return tCPNGs;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public void setAAID(String aaid) {
        AAID = aaid;
    }

    public void setAuthenticatorIndex(short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setAsmVersions(String asmVersions) {
        this.asmVersions = asmVersions;
    }

    /**
     * Writes the isUserEnrolled field; the parameter is named without the "is" prefix.
     */
    public void setUserEnrolled(boolean userEnrolled) {
        isUserEnrolled = userEnrolled;
    }

    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
    }

    public void setAssertionscheme(String assertionscheme) {
        this.assertionscheme = assertionscheme;
    }

    public void setAuthenticationAlg(short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    public void setAttestationTypes(String attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public void setAttachmentHint(int attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setSecondFactorOnly(boolean secondFactorOnly) {
        isSecondFactorOnly = secondFactorOnly;
    }

    public void setRoamingAuthenticator(boolean roamingAuthenticator) {
        isRoamingAuthenticator = roamingAuthenticator;
    }

    public void setSupportedExtensionIds(String supportedExtensionIds) {
        this.supportedExtensionIds = supportedExtensionIds;
    }

    public void setTCDisplay(short TCDisplay) {
        this.TCDisplay = TCDisplay;
    }

    /**
     * The capitalised parameter is assigned to the lower-case tCContentType field, so renaming
     * either side must keep this assignment pointing at the field.
     */
    public void setTCContentType(String TCContentType) {
        tCContentType = TCContentType;
    }

    /**
     * Same naming pattern as setTCContentType: the parameter is TCPNGs and the field is tCPNGs.
     */
    public void setTCPNGs(String TCPNGs) {
        tCPNGs = TCPNGs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names ("attachmenthint", "contentType", "tcPNGs"), so
        // search log output by these labels rather than by field names. Null strings print as
        // "null".
        return "Authenticator [AAID=" + AAID + ", authenticatorIndex="
                + authenticatorIndex + ", asmVersions=" + asmVersions
                + ", isUserEnrolled=" + isUserEnrolled + ", hasSettings="
                + hasSettings + ", assertionscheme=" + assertionscheme
                + ", authenticationAlg=" + authenticationAlg
                + ", attestationTypes=" + attestationTypes
                + ", userVerification=" + userVerification + ", keyProtection="
                + keyProtection + ", matcherProtection=" + matcherProtection
                + ", attachmenthint=" + attachmentHint
                + ", isSecondFactorOnly=" + isSecondFactorOnly
                + ", isRoamingAuthenticator=" + isRoamingAuthenticator
                + ", supportedExtensionIds=" + supportedExtensionIds
                + ", TCDisplay=" + TCDisplay + ", contentType="
                + tCContentType + ", tcPNGs=" + tCPNGs + ", title=" + title
                + ", description=" + description + ", icon=" + icon + "]";
    }
}
