/*
 * Static wrappers that sign and verify messages with ECDSA over secp256r1 or secp256k1, or with
 * RSASSA-PSS and SHA-256, each offered in a DER-encoded and a raw signature form. All
 * cryptographic work is delegated to the curve or scheme classes; these methods only pick the call
 * and convert between the two encodings.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.RSASSA_PSS_SHA256;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.SECP256R1;

public class CryptoCommon {

	//Sign
	public static byte[] sign_SECP256R1_ECDSA_SHA256_DER_Signature(byte[] message, PrivateKey sk) {
		return SECP256R1.sign(message, sk);
	}
	/**
	 * The ECDSA sign call yields DER, so the raw form comes from converting that DER output, and
	 * each variant signs exactly once.
	 */
	public static byte[] sign_SECP256R1_ECDSA_SHA256_RAW_Signature(byte[] message, PrivateKey sk) {
		return SECP256R1.getRawSignature(SECP256R1.sign(message, sk));
	}
	
	
	public static byte[] sign_SECP256K1_ECDSA_SHA256_DER_Signature(byte[] message, PrivateKey sk) {
		return SECP256K1.sign(message, sk);
	}
	public static byte[] sign_SECP256K1_ECDSA_SHA256_RAW_Signature(byte[] message, PrivateKey sk) {
		return SECP256K1.getRawSignature(SECP256K1.sign(message, sk));
	}

	/**
	 * RSA-PSS works the other way round: its sign call yields the raw signature, and the DER
	 * variant wraps it afterwards.
	 */
	public static byte[] sign_RSASSA_PSS_SHA256_DER_Signature(byte[] message, PrivateKey sk) {
		return RSASSA_PSS_SHA256.getDEREncodedSignature(RSASSA_PSS_SHA256.sign(message, sk));
	}
	public static byte[] sign_RSASSA_PSS_SHA256_RAW_Signature(byte[] message, PrivateKey sk) {
		return RSASSA_PSS_SHA256.sign(message, sk);
	}

	
	//Verify
	public static boolean verify_SECP256R1_ECDSA_SHA256_DER_Signature(byte[] message, byte[] derSign, PublicKey pk) {
		return SECP256R1.verify(message, derSign, pk);
	}
	/**
	 * A raw signature is turned back into DER before checking, because the ECDSA verify call is
	 * given DER input.
	 */
	public static boolean verify_SECP256R1_ECDSA_SHA256_RAW_Signature(byte[] message, byte[] rawSign, PublicKey pk) {
		return SECP256R1.verify(message, SECP256R1.getDEREncodedSignature(rawSign), pk);
	}
	
	
	public static boolean verify_SECP256K1_ECDSA_SHA256_DER_Signature(byte[] message, byte[] derSign, PublicKey pk) {
		return SECP256K1.verify(message, derSign, pk);
	}
	public static boolean verify_SECP256K1_ECDSA_SHA256_RAW_Signature(byte[] message, byte[] rawSign, PublicKey pk) {
		return SECP256K1.verify(message, SECP256K1.getDEREncodedSignature(rawSign), pk);
	}	


	/**
	 * Here the DER input is unwrapped to raw first, since the RSA-PSS verify call takes the raw
	 * form.
	 */
	public static boolean verify_RSASSA_PSS_SHA256_DER_Signature(byte[] message, byte[] derSign, PublicKey pk) {
		return RSASSA_PSS_SHA256.verify(message, RSASSA_PSS_SHA256.getRawSignature(derSign), pk);
	}
	public static boolean verify_RSASSA_PSS_SHA256_RAW_Signature(byte[] message, byte[] rawSign, PublicKey pk) {
		return RSASSA_PSS_SHA256.verify(message, rawSign, pk);
	}
}
