/*
 * Holds algorithm, signature, provider, curve and certificate type names passed as strings to the
 * JCA lookups in CryptoHelper.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto;

/**
 * 디지털 서명 생성(복호화) 및 검증(암호화)시 사용되는 암호 알고리즘 정의
 *
 */
public class CryptoConst {

	// Algorithm
	public final static String ALG_RSA = "RSA";
	public final static String ALG_AES = "AES";
	public final static String ALG_ECDSA = "ECDSA";
	public final static String ALG_SHA_256 = "SHA-256";	
	public final static String ALG_SHA_1 = "SHA-1";
	public final static String ALG_SHA1PRNG = "SHA1PRNG";
	public final static String ALG_HmacSHA256 = "HmacSHA256";
	
	
	
	// Signature Algorithm
	public final static String SIG_ALG_RSASSA_PSS = "SHA256withRSA/PSS";
	public final static String SIG_ALG_SHA256withECDSA = "SHA256withECDSA";
	
	// Provider
	public final static String Provider_SC = "BC";
	/**
	 * Provider_SC and Provider_BC hold the same string, so both select the same provider.
	 */
	public final static String Provider_BC = "BC";
	
	
	// NamedCurves
	public final static String NAMED_CURVES_ECDSA_SECP256R1 = "secp256r1";
	/**
	 * Curve names matching the SECP256R1 and SECP256K1 classes that CryptoHelper picks by key id.
	 */
	public final static String NAMED_CURVES_ECDSA_SECP256K1 = "secp256k1";
	
	
	// Crypto Standard
	public final static String CERT_X509 = "X.509";
}
