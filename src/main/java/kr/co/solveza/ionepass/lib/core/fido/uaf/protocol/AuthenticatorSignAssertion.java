/*
 * Holds a UAF authentication (sign) assertion from JSON, decodes its base64url TLV into an
 * AuthAssertion and verifies it. The caller runs validate and parseTLV, then supplies state kept
 * from earlier steps. That state is the final challenge hash, the cached transaction content
 * hashes, and the registered public key with its format and signature algorithm. verify compares
 * scheme, AAID, final challenge, version and, in mode 2, the transaction hash. It then checks the
 * signature against the supplied key, throwing a UAFException at the first failure.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.AuthAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.AuthAssertionDecoder;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.SignatureVerifier;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;
import lombok.SneakyThrows;

public class AuthenticatorSignAssertion implements UAFObject {

    /** signed assertion. base64url encoded TLV **/
    public String assertion;
    /** signed assertion scheme allowed value : UAFV1TLV **/
    public String assertionScheme;
    /** extensions **/
    public Extension[] exts;
    
    /**
     * Null until parseTLV succeeds; the getters and verify read it.
     */
    public AuthAssertion authAssertion;
    public transient byte[] fchHash;
    /**
     * Hashes of transaction contents held by the caller; verify reads it only when the
     * authentication mode is 2, and it must then be non-null.
     */
    public transient byte[][] cachedTRHashList;
    /**
     * Raw key bytes decoded in setPublicKey; together with the format and algorithm fields they
     * are passed to SignatureVerifier, not taken from the assertion.
     */
    public transient byte[] publicKey;
    public transient short publicKeyFormat;
    public transient short signAlgorithm;
    
    /**
     * 0x1000 is 4096, the length limit validate gives to bufferMaxCheck for the assertion text.
     */
    public final int assertionMaxSize = 0x1000;
    public final String assertionSchemeName = "UAFV1TLV";

    public String getAAID() {
        return new String(authAssertion.getAAID());
    }
    
    public String getAssertion() {
        return assertion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public String getAuthenticatorVersion() {
        return String.valueOf(authAssertion.getAuthenticatorVersion());
    }

    public Extension[] getExtensions() {
        return exts;
    }

    public String getKeyID() {
        return Base64URLHelper.encodeToString(authAssertion.getKeyId());
    }

    public int getSignCounter() {
        return authAssertion.getSignCounter();
    }

    public short getSignatureAlgAndEncoding() {
        return authAssertion.getSignatureAlgAndEncoding();
    }

    /**
     * Length mismatch or the first differing byte gives false; both arrays must be non-null.
     */
    private boolean checkHash(byte[] targetHash, byte[] cachedHash) {
        if(targetHash.length != cachedHash.length ) return false;
        for(int i = 0 ; i < targetHash.length ; i++) {
            if(targetHash[i] != cachedHash[i])
                return false;
        }
        return true;
    }
    
    /**
     * Returns true as soon as any cached hash matches, so with three entries where the second
     * matches only two comparisons run; an empty list gives false.
     */
    private boolean checkTRHash(byte[][] cachedTRHashList, byte[] cachedHash) {

        for(int i=0 ; i < cachedTRHashList.length ; i++) {
            if(checkHash(cachedTRHashList[i], cachedHash) == true) {
                return true;
            }
        }

        return false;
    }

    /*
     * Parse TLV data
     * 
     * @return true(success)/false(failed)
     */
    public boolean parseTLV() {
        // Any decoding failure gives false and leaves authAssertion unchanged, since it is
        // assigned only after decode returns.
        try {

            byte[] bytes = Base64URLHelper.decode(this.assertion);
            AuthAssertionDecoder decoder  = new AuthAssertionDecoder();
            this.authAssertion = decoder.decode(bytes);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void validate() {
        ObjectCheck checker = new ObjectCheck(AuthenticatorSignAssertion.class.getName());

        checker.setObject(this.assertionScheme);
        checker.nullCheck();
        checker.emptyCheck();
        checker.strMatchCheck(assertionSchemeName);

        checker.setObject(this.assertion);
        checker.nullCheck();
        checker.emptyCheck();
        checker.bufferMaxCheck(assertionMaxSize);
    }

    @SneakyThrows
    public boolean verify(MetadataStatement metadataStatement) {

        String aaid = this.getAAID();

        if(!this.assertionScheme.equals(metadataStatement.getAssertionScheme())) {
            throw new UAFException(1496, "AssertionScheme is different");
        }

        if(!aaid.equalsIgnoreCase(metadataStatement.getAaid())) {
            throw new UAFException(1480, "No MetadataStatement found");
        }

        if(!checkHash(this.authAssertion.getFinalChallenge(), this.fchHash)) {
            throw new UAFException(1496, "FinalChallenge mismatched");
        }

        // Fails only when the metadata version is strictly greater: metadata 2 with assertion 2
        // passes, metadata 3 with assertion 2 fails.
        if (metadataStatement.getAuthenticatorVersion() > authAssertion.getAuthenticatorVersion().shortValue()) {
            throw new UAFException(1496, "Authenticator version too low");
        }
        
        // transaction contents checking (authentication mode 2)
        if(authAssertion.getAuthenticationMode() == 2) {
            byte[] cachedHash = this.authAssertion.getTrContentHash();
            if(checkTRHash(this.cachedTRHashList, cachedHash) == false) {
                throw new UAFException(1496, "Transaction verification failed");
            }
        }
        
        try {
			// A false result and an AuthException both end in the same UAFException, so callers
			// cannot tell them apart.
			if(SignatureVerifier.verifySignature(this.authAssertion, this.publicKey, this.publicKeyFormat, this.signAlgorithm) == false) {
				throw new UAFException(1496, "Signature verification failed");            
			}
		} catch (AuthException e) {
			throw new UAFException(1496, "Signature verification failed");
		}

        return true;
    }

    @Override
    public void fromJSON(String json) {
        // Copies only the three wire fields; the transient state supplied by the setters is kept.
        AuthenticatorSignAssertion obj = Util.gson.fromJson(json, AuthenticatorSignAssertion.class);

        this.assertionScheme = obj.getAssertionScheme();
        this.assertion = obj.getAssertion();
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

    public void setFCHHash(byte[] fchHash) {
        this.fchHash = fchHash;
    }

    public void setPublicKey(String publicKey) {
        // Decoded once here, so verify works on raw key bytes.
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
}
