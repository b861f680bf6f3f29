/*
 * Models the registration assertion an authenticator returns, carried as a base64url string in the
 * "UAFV1TLV" scheme, and checks it against a metadata statement. The expected sequence is validate
 * to check the raw fields, parseTLV to decode the string into the transient regAssertion,
 * setFCHHash to supply the expected final challenge hash, and then verify. The getters that read
 * regAssertion work only after parseTLV has returned true. Gson leaves the two transient fields
 * out of toJSON and fromJSON, so both must be set again after any JSON round trip.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.assertion.RegAssertion;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.assertion.RegAssertionDecoder;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto.SignatureVerifier;
import kr.co.solveza.ionepass.lib.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.DSCertPathValidator;
import kr.co.solveza.ionepass.lib.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class AuthenticatorRegistrationAssertion implements UAFObject {
	
	public AuthenticatorRegistrationAssertion() {
	}
	
	/**
	 * Upper bound passed to bufferMaxCheck for the encoded assertion string in validate.
	 */
	public final int assertionMaxSize = 4096;
	/**
	 * Highest registration counter that verify accepts: 0x70000000 is 1879048192, so a counter
	 * equal to it passes and 1879048193 is rejected.
	 */
	public final int highRegCounter = 0x70000000;

	public DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;

    public String assertionScheme;

    /**
     * Decoded form of assertion, filled only by parseTLV; it is transient, so JSON never carries
     * it.
     */
    public transient RegAssertion regAssertion;

    /**
     * Expected final challenge hash, compared byte by byte with the one inside the decoded
     * assertion.
     */
    public transient byte[] fchHash;

    public String assertion;
    public Extension[] exts;

    @Override
    public void validate() {

        // The checks run in order, and each ObjectCheck call applies to the object most recently
        // passed to setObject.
        ObjectCheck chk = new ObjectCheck(
                AuthenticatorRegistrationAssertion.class.getName());

        chk.setObject(this.assertionScheme);
        chk.nullCheck();
        chk.emptyCheck();
        chk.strMatchCheck("UAFV1TLV");

        chk.setObject(this.assertion);
        chk.nullCheck();
        chk.emptyCheck();
        chk.bufferMaxCheck(assertionMaxSize);
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    @Override
    public void fromJSON(String json) {
        // Copies only the four serialized fields from a temporary instance; regAssertion and
        // fchHash on this object are left untouched.
        AuthenticatorRegistrationAssertion obj = Util.gson.fromJson(json,
                AuthenticatorRegistrationAssertion.class);

        this.assertionScheme = obj.getAssertionScheme();
        this.assertion = obj.getAssertion();	
        this.tcDisplayPNGCharacteristics = obj.getTcDisplayPNGCharacteristics();
        this.exts = obj.getExtensions();
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public String getAssertionScheme() {
        return this.assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    public String getAssertion() {
        return this.assertion;
    }    
    
    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] descs) {
    	this.tcDisplayPNGCharacteristics = descs;
    }
    
    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
    	return this.tcDisplayPNGCharacteristics;
    }
    
    /**
     * Returns the descriptors as a bare JSON array, built through
     * DisplayPNGCharacteristicsDescriptors, or null when none are set.
     */
    public String getTcDisplayPNGJSON() {
    	if(this.tcDisplayPNGCharacteristics == null) return null;
    	DisplayPNGCharacteristicsDescriptors obj = new DisplayPNGCharacteristicsDescriptors();
    	obj.setDisplayPNGCharacteristicsDescriptors(this.tcDisplayPNGCharacteristics);
    	return obj.toJSON();
    }
    
    public void setExtensions(Extension[] exts) {
    	this.exts = exts;
    }
    
    public Extension[] getExtensions() {
    	return this.exts;
    }

    public void setFCHHash(byte[] hash) {
        this.fchHash = hash;
    }

    // AssertionScheme UAFV1TLV
    public boolean parseTLV() {
        // Any failure in base64url decoding or TLV decoding is turned into false; regAssertion
        // keeps its previous value in that case.
        try {
            byte[] assnbuf = Base64URLHelper.decode(this.assertion);
            RegAssertionDecoder regAssertionDecoder = new RegAssertionDecoder();
            regAssertion = regAssertionDecoder.decode(assnbuf);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getAuthenticatorVersion() {
        return String.valueOf(regAssertion.getAuthenticatorVersion());
    }

    public String getAAID() {
        // Builds the string from the raw AAID bytes using the platform default charset.
        return new String(regAssertion.getAAID());
    }

    public short getPublicKeyAlgAndEncoding() {
        return regAssertion.getPublicKeyAlgAndEncoding();
    }

    public String getKeyID() {
    	// base64url
        return Base64URLHelper.encodeToString(regAssertion.getKeyId());
    }

    public String getPublicKey() {
    	// base64url
        return Base64URLHelper.encodeToString(regAssertion.getPublicKey());
    }

    public int getRegCounter() {
        return regAssertion.getRegCounter();
    }

    public int getSignCounter() {
        return regAssertion.getSignCounter();
    }

    public String getAttestationCertificateChain() {
        byte[][] certs = regAssertion.getCertificates();
        if (certs != null) {
            AttestationCertificateChain chain = new AttestationCertificateChain(certs);
            return chain.toJSON();
        }
        return null;
    }

    public byte[][] getAttCerts() {
        byte[][] certs = regAssertion.getCertificates();

        return certs;
    }

    public short getSignatureAlgAndEncoding() {
        return regAssertion.getSignatureAlgAndEncoding();
    }

    public short getAttestationType() {
        return regAssertion.getAttestationType();
    }

    /**
     * Exact length and content comparison: a 32-byte and a 31-byte array give false at once, and
     * equal lengths return false at the first differing byte.
     */
    private boolean checkFCHash(byte[] regFCHash, byte[] fch) {
        if (regFCHash.length != fch.length)
            return false;

        for (int i = 0; i < regFCHash.length; i++)
            if (regFCHash[i] != fch[i])
                return false;

        return true;
    }

    /**
     * Runs the checks in a fixed order and throws a UAFException at the first one that fails, so
     * it never returns false. The AAID mismatch uses code 1480, and every other failure uses 1496.
     */
    public boolean verify(MetadataStatement statement, boolean enforceFullAttestation) {

        String aaid = this.getAAID();
        if (!this.assertionScheme.equals(statement.getAssertionScheme()))
            throw new UAFException(1496, "AssertionScheme is different");
        if (!aaid.equalsIgnoreCase(statement.getAaid()))
            throw new UAFException(1480, "No MetadataStatement found");
        if (!checkFCHash(this.regAssertion.getFinalChallenge(), this.fchHash))
            throw new UAFException(1496, "FinalChallenge mismatched");
        // The assertion's version is narrowed to a short and must be at least the statement's
        // version.
        if (this.regAssertion.getAuthenticatorVersion().shortValue() < statement.getAuthenticatorVersion())
            throw new UAFException(1496, "Authenticator version too low");
        if (this.regAssertion.getRegCounter() > highRegCounter)
            throw new UAFException(1496, "Registration Counter too high");

        // full basic attestation: validate the certificate chain against the metadata roots
        if (enforceFullAttestation && this.getAttestationType() == 15879) {
        	String[] cert = statement.getAttestationRootCertificates();
        	if (!verifyCertChain(this.regAssertion.getCertificates(), cert))
        		throw new UAFException(1496, "Certificate path validation failed");
        }
        if (!verifySignature())
            throw new UAFException(1496, "Signature verification failed");

        return true;
    }

    /**
     * Passes the metadata root certificates and the assertion's certificate chain to
     * DSCertPathValidator. A false result is returned as is, while an AuthException becomes a
     * UAFException with code 1496.
     */
    public boolean verifyCertChain(byte[][] certs, String[] root) {
		
		kr.co.solveza.ionepass.lib.fido.uaf.util.DSCertPathValidator certPathValidator = new DSCertPathValidator();
		try {
			return certPathValidator.validate(root, certs);
		} catch (kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException e) {
	    	throw new UAFException(1496, "Certificate path validation failed");
		}
    }

    /**
     * Checks the signature using only the decoded regAssertion. An AuthException becomes a
     * UAFException with code 1496, and a plain false is returned to verify.
     */
    public boolean verifySignature() {
		try {
			return SignatureVerifier.verifySignature(regAssertion);
		} catch (kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException e) {
	    	throw new UAFException(1496, "Signature verification failed");
		}
    }

}
