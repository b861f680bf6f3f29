/*
 * Holds a UAF registration assertion received as JSON, decodes its base64url TLV into a
 * RegAssertion and checks it against a metadata statement. The caller fills the wire fields
 * through fromJSON or the setters and runs validate on them. It then calls parseTLV, which sets
 * regAssertion, and setFCHHash, which supplies the expected final challenge hash. Only after both
 * can verify and the getters that read regAssertion be used. verify applies the checks in a fixed
 * order and throws a UAFException at the first one that fails.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertionDecoder;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.SignatureVerifier;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.DSCertPathValidator;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;
import lombok.SneakyThrows;

public class AuthenticatorRegistrationAssertion implements UAFObject {

    /** registration assertion. base64url encoded TLV **/
    public String assertion;
    /** registration assertion scheme. allowed value : UAFV1TLV **/
    public String assertionScheme;
    /** extensions **/
    public Extension[] exts;
    /** DisplayPNGCharacteristicsDescriptors **/
    public DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;

    /**
     * Null until parseTLV succeeds; every getter that reads it, and verify, needs that call first.
     */
    public transient RegAssertion regAssertion;
    /**
     * Expected final challenge hash set by setFCHHash; verify compares it byte for byte with the
     * one inside the assertion.
     */
    public transient byte[] fchHash;

    /**
     * 0x1000 is 4096, the length limit validate gives to bufferMaxCheck for the base64url
     * assertion text.
     */
    public final int assertionMaxSize = 0x1000;
    /**
     * 0x70000000 is 1879048192; verify rejects only a counter strictly above it, so a counter
     * equal to it still passes.
     */
    public final int highRegCounter = 0x70000000;
    
    public String getAAID() {
        // The raw AAID bytes become text with the platform default charset.
        return new String(regAssertion.getAAID());
    }
    
    public String getAssertion() {
        return assertion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public byte[][] getAttCerts() {
        return regAssertion.getCertificates();
    }
    
    /**
     * Gives null when the decoded assertion has no certificate array; otherwise the certificates
     * are wrapped and rendered as JSON.
     */
    public String getAttestationCertificateChain() {
        byte[][] attCerts = this.regAssertion.getCertificates();
        return attCerts != null ?
                new AttestationCertificateChain(attCerts).toJSON() : null;
    }

    public short getAttestationType() {
        return regAssertion.getAttestationType();
    }

    public String getAuthenticatorVersion() {
        // Renders the numeric version as decimal text, so a version of 3 becomes "3".
        return String.valueOf(regAssertion.getAuthenticatorVersion());
    }

    public Extension[] getExtensions() {
        return exts;
    }

    public String getKeyID() {
        return Base64URLHelper.encodeToString(regAssertion.getKeyId());
    }

    public String getPublicKey() {
        return Base64URLHelper.encodeToString(regAssertion.getPublicKey());
    }

    public short getPublicKeyAlgAndEncoding() {
        return regAssertion.getPublicKeyAlgAndEncoding();
    }

    public int getRegCounter() {
        return regAssertion.getRegCounter();
    }
    
    public int getSignCounter() {
        return regAssertion.getSignCounter();
    }

    public short getSignatureAlgAndEncoding() {
        return regAssertion.getSignatureAlgAndEncoding();
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }
    
    /**
     * Wraps the array so it serialises as a bare JSON array rather than as an object field; null
     * when no descriptors were sent.
     */
    public String getTcDisplayPNGJSON() {
        if (tcDisplayPNGCharacteristics == null)
            return null;
        
        DisplayPNGCharacteristicsDescriptors descs = new DisplayPNGCharacteristicsDescriptors();
        descs.setDisplayPNGCharacteristicsDescriptors(tcDisplayPNGCharacteristics);
        
        return descs.toJSON();
    }

    /**
     * Stops at a length mismatch or at the first differing byte, so 32-byte and 20-byte arrays
     * fail without any byte being compared; both arrays must be non-null.
     */
    private boolean checkFCHash(byte[] finalChallenge, byte[] fchHash) {
        if(finalChallenge.length != fchHash.length ) return false;
        for(int i = 0 ; i < finalChallenge.length ; i++) {
            if(finalChallenge[i] != fchHash[i])
                return false;
        }
        return true;
    }
    
    /*
     * Parse TLV data
     * 
     * @return true(success)/false(failed)
     */
    public boolean parseTLV() {
        // Any failure in base64url decoding or TLV decoding turns into false, and regAssertion is
        // left unchanged because it is assigned only after decode returns.
        try {
            byte[] bytes = Base64URLHelper.decode(this.assertion);
            RegAssertionDecoder registrationAssertionDecoder  = new RegAssertionDecoder();
            this.regAssertion = registrationAssertionDecoder.decode(bytes);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void validate() {
        // Each setObject switches the value that the following checks apply to: first the scheme,
        // then the assertion text.
        ObjectCheck checker = new ObjectCheck(AuthenticatorRegistrationAssertion.class.getName());

        checker.setObject(this.assertionScheme);
        checker.nullCheck();
        checker.emptyCheck();
        checker.strMatchCheck("UAFV1TLV");

        checker.setObject(this.assertion);
        checker.nullCheck();
        checker.emptyCheck();
        checker.bufferMaxCheck(assertionMaxSize);
    }

    @SneakyThrows
    public boolean verify(MetadataStatement metadataStatement, boolean isCheckedTLV) {

        
        Short version;
        
        String aaid = this.getAAID();

        // assertionScheme must be non-null here, which validate checks beforehand.
        if(!this.assertionScheme.equals(metadataStatement.getAssertionScheme())) {
            throw new UAFException(1496, "AssertionScheme is different");
        }

        // The comparison ignores case, so an AAID that differs from the metadata value only in
        // letter case still matches.
        if(!aaid.equalsIgnoreCase(metadataStatement.getAaid())) {
            throw new UAFException(1480, "No MetadataStatement found");
        }

        if(!checkFCHash(this.regAssertion.getFinalChallenge(), this.fchHash)) {
            throw new UAFException(1496, "FinalChallenge mismatched");
        }

        version = regAssertion.getAuthenticatorVersion();
        // The assertion's version must be at least the metadata version: with metadata 2, an
        // assertion reporting 1 fails and one reporting 2 passes.
        if (version < metadataStatement.getAuthenticatorVersion()) {
            throw new UAFException(1496, "Authenticator version too low");
        }

        if(regAssertion.getRegCounter() > this.highRegCounter) {
            throw new UAFException(1496, "Registration Counter too high");
        }

        // 15879 (0x3E07): basic full attestation
        if (isCheckedTLV == true && this.getAttestationType() == 15879) {
            // The metadata roots go first and the attestation certificates second, matching the
            // argument order of DSCertPathValidator.validate.
            String[] cas = metadataStatement.getAttestationRootCertificates();
            byte[][] attCerts = regAssertion.getCertificates();

            if (!verifyCertChain(attCerts, cas)) {
                throw new UAFException(1496, "Certificate path validation failed");
            }
        }
        
        // The signature is checked last, after all the field comparisons, and it runs for every
        // attestation type, whether or not the chain was checked.
        if(!verifySignature()) {
            throw new UAFException(1496, "Signature verification failed");            
        }
        
        return true;
    }

    /**
     * An AuthException from the validator becomes a UAFException; a plain false is returned as is,
     * and verify turns that into the same message.
     */
    @SneakyThrows
    public boolean verifyCertChain(byte[][] attCerts, String[] cas) {
        
        DSCertPathValidator validator = new DSCertPathValidator();
        
        try {
            return validator.validate(cas, attCerts);
        } catch (AuthException e) {
            throw new UAFException(1496, "Certificate path validation failed");            
        } 
    }

    @SneakyThrows
    public boolean verifySignature() {
        // The verifier reads the signature data and key from the decoded assertion itself, so
        // parseTLV must have run.
        try {
            return SignatureVerifier.verifySignature(regAssertion);
        } catch (AuthException e) {
            throw new UAFException(1496, "Signature verification failed");
        }
    }

    @Override
    public void fromJSON(String json) {
        // Copies only the four wire fields from a freshly parsed instance, so regAssertion and
        // fchHash on this object are kept.
        AuthenticatorRegistrationAssertion obj = Util.gson.fromJson(json, AuthenticatorRegistrationAssertion.class);

        this.assertionScheme = obj.getAssertionScheme();
        this.assertion = obj.getAssertion();
        this.tcDisplayPNGCharacteristics = obj.getTcDisplayPNGCharacteristics();
        this.exts = obj.getExtensions();
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;    
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setExtensions(Extension[] exts) {
        this.exts = exts;
    }

    /**
     * Must be called before verify, because checkFCHash reads this array directly.
     */
    public void setFCHHash(byte[] fchHash) {
        this.fchHash = fchHash;
    }

    public void setTcDisplayPNGCharacteristics( DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics2) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics2;
    }

}
