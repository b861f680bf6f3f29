/*
 * Checks a FIDO UAF assertion signature by first building a PublicKey through CryptoHelper and
 * then dispatching on the signature algorithm code to the matching CryptoCommon check.
 * Authentication assertions verify their signed data against key bytes the caller supplies.
 * Registration assertions verify the KRD bytes against either the first attestation certificate's
 * key or the key carried in the assertion.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto;

import java.security.PublicKey;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.AuthAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;

public class SignatureVerifier {
	/**
	 * Codes 1 to 6 each map to exactly one verifier, and any other code throws AuthException. The
	 * key is built from the same codes before the switch, so CryptoHelper sees an unknown code
	 * first.
	 */
	public static boolean verifySignature(AuthAssertion assertion, byte[] publicKey,short publicKeyAlgAndEncoding, short signatureAlgAndEncoding)
	{
		byte[] signedData= assertion.getSignedData();
		byte[] signature= assertion.getSignature();

		PublicKey pubKey= CryptoHelper.getPublicKeyfromBytes(publicKey, publicKeyAlgAndEncoding, signatureAlgAndEncoding);
		
		switch(signatureAlgAndEncoding)
		{
		case 1: // SECP256R1 ECDSA SHA256, raw
			return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_RAW_Signature(signedData, signature, pubKey);
		case 2: // SECP256R1 ECDSA SHA256, DER
			return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_DER_Signature(signedData, signature, pubKey);
		case 3: // RSASSA-PSS SHA256, raw
			return CryptoCommon.verify_RSASSA_PSS_SHA256_RAW_Signature(signedData, signature, pubKey);
		case 4: // RSASSA-PSS SHA256, DER
			return CryptoCommon.verify_RSASSA_PSS_SHA256_DER_Signature(signedData, signature, pubKey);
		case 5: // SECP256K1 ECDSA SHA256, raw
			return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_RAW_Signature(signedData, signature, pubKey);
		case 6: // SECP256K1 ECDSA SHA256, DER
			return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_DER_Signature(signedData, signature, pubKey);
		default:
			 throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");	
		}
	}
	
	public static boolean verifySignature(RegAssertion assertion){
		
		PublicKey pubKey = null;
		
		// With full basic attestation, the signature is checked against the public key of cert[0]
		// rather than the assertion's own key; a null certificate array throws AuthException.
		if(assertion.isAttestationBasicFull()){
			byte[][] cert = assertion.getCertificates();
			if(cert == null)
				throw new AuthException();
			
			pubKey = CryptoHelper.getX509Certificate(cert[0]).getPublicKey();
		}
		else
			pubKey = CryptoHelper.getPublicKeyfromBytes(assertion.getPublicKey(), assertion.getPublicKeyAlgAndEncoding(), assertion.getSignatureAlgAndEncoding());
		
		// The KRD bytes are the signed content here, and the switch below uses the same code table
		// as the other overload.
		byte[] krd = assertion.getKRD();
		byte[] signature = assertion.getSignature();
		switch(assertion.getSignatureAlgAndEncoding())
		{
		case 1: // SECP256R1 ECDSA SHA256, raw
			return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_RAW_Signature(krd, signature, pubKey);
		case 2: // SECP256R1 ECDSA SHA256, DER
			return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_DER_Signature(krd, signature, pubKey);
		case 3: // RSASSA-PSS SHA256, raw
			return CryptoCommon.verify_RSASSA_PSS_SHA256_RAW_Signature(krd, signature, pubKey);
		case 4: // RSASSA-PSS SHA256, DER
			return CryptoCommon.verify_RSASSA_PSS_SHA256_DER_Signature(krd, signature, pubKey);
		case 5: // SECP256K1 ECDSA SHA256, raw
			return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_RAW_Signature(krd, signature, pubKey);
		case 6: // SECP256K1 ECDSA SHA256, DER
			return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_DER_Signature(krd, signature, pubKey);
		default:
			throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
		}
	}
}
