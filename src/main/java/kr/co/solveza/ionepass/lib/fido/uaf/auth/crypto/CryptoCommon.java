/*
 * Signs and verifies data with RSASSA-PSS over SHA-256 or ECDSA over SHA-256 on secp256k1 or
 * secp256r1, each offered with a DER or a raw signature encoding. CryptoHelper.sign and verify
 * choose among them by key id: 1 and 2 are secp256r1 raw and DER, 3 and 4 RSA-PSS raw and DER, 5
 * and 6 secp256k1 raw and DER. The helper classes work in different native forms, so each wrapper
 * converts only when the caller's form differs.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 디지털 서명 생성 및 검증을 위한 Wrapper 
 *
 */
public class CryptoCommon {

	/**
	 * 서명값을 생성한다. <BR>
	 * 개인키 및 메시지 서명시 사용된 알고리즘은 발급된 키아이디 구조에 따라 결정된다.
	 * 
	 * @param data
	 * @param privateKey
	 * @return
	 */
	public static byte[] sign_RSASSA_PSS_SHA256_DER_Signature(byte[] data, PrivateKey privateKey){
		// RSASSA_PSS_SHA256.sign yields the raw form, so the DER variant converts after signing,
		// and the DER verify converts back to raw before checking.
		byte[] signature = RSASSA_PSS_SHA256.sign(data, privateKey);
		return RSASSA_PSS_SHA256.getDEREncodedSignature(signature);
	}
	
	public static byte[] sign_RSASSA_PSS_SHA256_RAW_Signature(byte[] data, PrivateKey privateKey){
		return RSASSA_PSS_SHA256.sign(data, privateKey);
	}

	public static byte[] sign_SECP256K1_ECDSA_SHA256_DER_Signature(byte[] data, PrivateKey privateKey){
		// For both curves the helper's sign output is returned unchanged as the DER variant, so
		// only the raw variants convert it.
		return SECP256K1.sign(data, privateKey);
	}
	
	public static byte[] sign_SECP256K1_ECDSA_SHA256_RAW_Signature(byte[] data, PrivateKey privateKey){
		byte[] signature = SECP256K1.sign(data, privateKey);
		return SECP256K1.getRawSignature(signature);
	}

	public static byte[] sign_SECP256R1_ECDSA_SHA256_DER_Signature(byte[] data, PrivateKey privateKey){
		return SECP256R1.sign(data, privateKey);
	}
	
	public static byte[] sign_SECP256R1_ECDSA_SHA256_RAW_Signature(byte[] data, PrivateKey privateKey){
		byte[] signature = SECP256R1.sign(data, privateKey);
		return SECP256R1.getRawSignature(signature);
	}
	
	
	/**
	 * 서명값을 검증한다. <BR>
	 * 공개키 및 서명검증시 사용된 알고리즘은 등록된 키아이디 구조에 따라 결정된다.
	 * 
	 * @param data
	 * @param signature
	 * @param publicKey
	 * @return
	 */
	public static boolean verify_RSASSA_PSS_SHA256_DER_Signature(byte[] data, byte[] signature, PublicKey publicKey){
		byte[] rawSignature = RSASSA_PSS_SHA256.getRawSignature(signature);
		return RSASSA_PSS_SHA256.verify(data, rawSignature, publicKey);
	}
	
	public static boolean verify_RSASSA_PSS_SHA256_RAW_Signature(byte[] data, byte[] rawSignature, PublicKey publicKey){
		return RSASSA_PSS_SHA256.verify(data, rawSignature, publicKey);
	}

	public static boolean verify_SECP256K1_ECDSA_SHA256_DER_Signature(byte[] data, byte[] signature, PublicKey publicKey){
		return SECP256K1.verify(data, signature, publicKey);
	}
	
	public static boolean verify_SECP256K1_ECDSA_SHA256_RAW_Signature(byte[] data, byte[] rawSignature, PublicKey publicKey){
		// Raw input is turned into DER before the curve helper verifies it, mirroring the
		// conversion on the signing side.
		byte[] signature = SECP256K1.getDEREncodedSignature(rawSignature);
		return SECP256K1.verify(data, signature, publicKey);
	}

	public static boolean verify_SECP256R1_ECDSA_SHA256_DER_Signature(byte[] data, byte[] signature,  PublicKey publicKey){
		return SECP256R1.verify(data, signature, publicKey);
	}
	
	public static boolean verify_SECP256R1_ECDSA_SHA256_RAW_Signature(byte[] data, byte[] rawSignature,  PublicKey publicKey){
		byte[] signature = SECP256R1.getDEREncodedSignature(rawSignature);
		return SECP256R1.verify(data, signature, publicKey);
	}
}
