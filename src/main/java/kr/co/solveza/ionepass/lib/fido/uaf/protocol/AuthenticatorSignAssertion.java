/*
 * Models an authentication (sign) assertion in the "UAFV1TLV" scheme and verifies it against a
 * metadata statement. The caller decodes the base64url assertion with parseTLV, then sets the
 * final challenge hash, the stored public key with its format and algorithm, and, for transaction
 * confirmation, the cached transaction hashes, before calling verify. The verification inputs are
 * transient, so JSON serialization leaves them out. authAssertion is not transient, so toJSON
 * includes it once parsed.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.assertion.AuthAssertion;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.assertion.AuthAssertionDecoder;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto.SignatureVerifier;
import kr.co.solveza.ionepass.lib.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class AuthenticatorSignAssertion implements UAFObject {
	
	public final int assertionMaxSize = 4096;
	/**
	 * Scheme name that validate requires assertionScheme to match exactly.
	 */
	public final String assertionSchemeName = "UAFV1TLV";

    public String assertionScheme;

    public String assertion;
    public Extension[] exts;
    public AuthAssertion authAssertion;
    public transient byte[] fchHash;
    /**
     * Candidate transaction content hashes; verify reads this only in authentication mode 2, and
     * it must be set before verify in that mode.
     */
    public transient byte[][] cachedTRHashList;
    /**
     * Raw key bytes, decoded by setPublicKey from the base64url string.
     */
    public transient byte[] publicKey;
    public transient short publicKeyFormat;
    public transient short signAlgorithm;

    @Override
    public void validate() {

        ObjectCheck chk = new ObjectCheck(AuthenticatorSignAssertion.class.getName());

        chk.setObject(this.assertionScheme);
        chk.nullCheck();
        chk.emptyCheck();
   

        chk.strMatchCheck(assertionSchemeName);

        chk.setObject(this.assertion);
        chk.nullCheck();
        chk.emptyCheck();
        chk.bufferMaxCheck(assertionMaxSize);
    }

    public String toJSON() {
        return Util.gson.toJson(this);
    }

    public void fromJSON(String json) {

        AuthenticatorSignAssertion obj = Util.gson.fromJson(json, AuthenticatorSignAssertion.class);

        this.assertionScheme = obj.getAssertionScheme();
        this.assertion = obj.getAssertion();
        this.exts = obj.getExtensions();
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public String getAssertion() {
        return assertion;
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

    public Extension[] getExtensions() {
        return exts;
    }

    public void setFCHHash(byte[] fchHash) {
        this.fchHash = fchHash;
    }

    public boolean parseTLV() {

        try {
            byte[] assnbuf = Base64URLHelper.decode(this.assertion);
            AuthAssertionDecoder authAssertionDec = new AuthAssertionDecoder();
            authAssertion = authAssertionDec.decode(assnbuf);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getAuthenticatorVersion() {
        return String.valueOf(authAssertion.getAuthenticatorVersion());
    }

    public String getAAID() {
        return new String(authAssertion.getAAID());
    }

    public int getSignCounter() {
        return authAssertion.getSignCounter();
    }

    public short getSignatureAlgAndEncoding() {
        return authAssertion.getSignatureAlgAndEncoding();
    }

    public String getKeyID() {
    	// base64url
        return Base64URLHelper.encodeToString(authAssertion.getKeyId());
    }

    /**
     * Exact byte comparison: unequal lengths give false, and otherwise it returns false at the
     * first differing byte.
     */
    private boolean checkHash(byte[] regFCHash, byte[] fch) {
        if (regFCHash.length != fch.length)
            return false;

        for (int i = 0; i < regFCHash.length; i++)
            if (regFCHash[i] != fch[i])
                return false;

        return true;
    }

    /**
     * Returns true at the first cached hash that equals inTRHash. An empty list returns false, so
     * transaction verification then fails.
     */
    private boolean checkTRHash(byte[][] regCachedTRHashList, byte[] inTRHash) {

        boolean rtn = false;

        for (int i = 0; i < regCachedTRHashList.length; i++) {
            rtn = checkHash(regCachedTRHashList[i], inTRHash);
            if (rtn)
                break;
        }

        return rtn;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = Base64URLHelper.decode(publicKey);
    }

    public void setPublicKeyFormat(short publicKeyFormat) {
        this.publicKeyFormat = publicKeyFormat;
    }

    public void setSignAlgorithm(short signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    public void setTRHash(byte[][] cachedTRHashList) {
        this.cachedTRHashList = cachedTRHashList;
    }

    /**
     * Applies the checks in order and throws a UAFException at the first failure (1480 for an AAID
     * mismatch, 1496 otherwise), so a normal return is always true. The signature check uses the
     * key, format and algorithm set through the setters, not any key from the statement.
     */
    public boolean verify(MetadataStatement statement) {

    	String aaid = this.getAAID();
        if (!this.assertionScheme.equals(statement.getAssertionScheme()))
            throw new UAFException(1496, "AssertionScheme is different");
        if (!aaid.equalsIgnoreCase(statement.getAaid()))
            throw new UAFException(1480, "No MetadataStatement found");
        if (!checkHash(this.authAssertion.getFinalChallenge(), this.fchHash))
            throw new UAFException(1496, "FinalChallenge mismatched");
        // Rejects an assertion whose version, narrowed to a short, is lower than the statement's
        // version; equal versions pass.
        if (statement.getAuthenticatorVersion() > this.authAssertion.getAuthenticatorVersion().shortValue())
            throw new UAFException(1496, "Authenticator version too low");
        // transaction confirmation mode: the signed content hash must match a cached one
        if (this.authAssertion.getAuthenticationMode() == 2) {
        	byte[] trHash = this.authAssertion.getTrContentHash();
        	if(!checkTRHash(this.cachedTRHashList, trHash)) 
                throw new UAFException(1496, "Transaction verification failed");
        }
        
		// A false result and an AuthException both end up as the same UAFException, so callers
		// cannot tell them apart.
		try {
			if (!SignatureVerifier.verifySignature(this.authAssertion, this.publicKey, this.publicKeyFormat,
					this.signAlgorithm))
				throw new UAFException(1496, "Signature verification failed");
		} catch (kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException e) {
			throw new UAFException(1496, "Signature verification failed");
		}
        return true;
    }
}
