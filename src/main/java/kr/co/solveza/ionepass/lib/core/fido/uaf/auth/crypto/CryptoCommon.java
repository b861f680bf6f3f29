/*
 * Binds each pair of signature algorithm and encoding to calls on SECP256K1, SECP256R1 or
 * RSASSA_PSS_SHA256. The sign output of the EC classes is used directly as DER. The EC RAW
 * variants therefore convert it with getRawSignature, and EC RAW verification converts back with
 * getDEREncodedSignature. The RSA class is the reverse: its sign output serves as RAW.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

public class CryptoCommon {
	
	public static byte[] sign_SECP256K1_ECDSA_SHA256_DER_Signature(byte[] input, PrivateKey privateKey) {
		return SECP256K1.sign(input, privateKey);
	}
	
	public static byte[] sign_SECP256K1_ECDSA_SHA256_RAW_Signature(byte[] input, PrivateKey privateKey) {
		byte[] signature = SECP256K1.sign(input, privateKey);
		return SECP256K1.getRawSignature(signature);
	}
	
	public static byte[] sign_SECP256R1_ECDSA_SHA256_DER_Signature(byte[] input, PrivateKey privateKey) {
		return SECP256R1.sign(input, privateKey);
	}
	
	public static byte[] sign_SECP256R1_ECDSA_SHA256_RAW_Signature(byte[] input, PrivateKey privateKey) {
		byte[] signature = SECP256R1.sign(input, privateKey);
		return SECP256R1.getRawSignature(signature);
	}
	
	/**
	 * Unlike the EC pairs, the RSA sign result is the RAW form, and it is wrapped with
	 * getDEREncodedSignature to produce DER.
	 */
	public static byte[] sign_RSASSA_PSS_SHA256_DER_Signature(byte[] input, PrivateKey privateKey) {
		byte[] signature = RSASSA_PSS_SHA256.sign(input, privateKey);
		return RSASSA_PSS_SHA256.getDEREncodedSignature(signature);
	}
	
	public static byte[] sign_RSASSA_PSS_SHA256_RAW_Signature(byte[] input, PrivateKey privateKey) {
		return RSASSA_PSS_SHA256.sign(input, privateKey);
	}
	
	public static boolean verify_SECP256K1_ECDSA_SHA256_DER_Signature(byte[] input, byte[] signature, PublicKey publicKey) {
		return SECP256K1.verify(input, signature, publicKey);
	}
	
	/**
	 * A RAW signature is turned into DER first, because the DER variant above hands signatures to
	 * SECP256K1.verify unchanged.
	 */
	public static boolean verify_SECP256K1_ECDSA_SHA256_RAW_Signature(byte[] input, byte[] signature, PublicKey publicKey) {
		return SECP256K1.verify(input, SECP256K1.getDEREncodedSignature(signature), publicKey);
	}
	
	public static boolean verify_SECP256R1_ECDSA_SHA256_DER_Signature(byte[] input, byte[] signature, PublicKey publicKey) {
		return SECP256R1.verify(input, signature, publicKey);
	}
	
	public static boolean verify_SECP256R1_ECDSA_SHA256_RAW_Signature(byte[] input, byte[] signature, PublicKey publicKey) {
		return SECP256R1.verify(input, SECP256R1.getDEREncodedSignature(signature), publicKey);
	}
	
	/**
	 * The DER signature is unwrapped to RAW, matching the form that RSASSA_PSS_SHA256.sign returns
	 * for the RAW variant.
	 */
	public static boolean verify_RSASSA_PSS_SHA256_DER_Signature(byte[] input, byte[] signature, PublicKey publicKey) {
		return RSASSA_PSS_SHA256.verify(input, RSASSA_PSS_SHA256.getRawSignature(signature), publicKey);
	}
	
	public static boolean verify_RSASSA_PSS_SHA256_RAW_Signature(byte[] input, byte[] signature, PublicKey publicKey) {
		return RSASSA_PSS_SHA256.verify(input, signature, publicKey);
	}

}
