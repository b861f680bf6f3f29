/*
 * Collects the algorithm, signature, curve, certificate-type and provider name strings for Java
 * security lookups; CryptoHelper passes ALG_SHA1PRNG to SecureRandom.getInstance and CERT_X509 to
 * CertificateFactory.getInstance.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto;

public class CryptoConst {
	
	/*****************************************************************
	 * 알고리즘
	 *****************************************************************/
	public final static String ALG_AES = "AES";
	public final static String ALG_RSA = "RSA";
	public final static String ALG_ECDSA = "ECDSA";
	/**
	 * CryptoHelper.hashWithSHA256 uses its own "SHA-256" literal, so changing ALG_SHA_256 does not
	 * change that digest.
	 */
	public final static String ALG_SHA_256 = "SHA-256";
	public final static String ALG_SHA_1 = "SHA-1";
	public final static String ALG_SHA1PRNG = "SHA1PRNG";
	/**
	 * Likewise, hmacWithSHA256 passes the literal "HmacSHA256" to SecretKeySpec and Mac rather
	 * than this constant.
	 */
	public final static String ALG_HmacSHA256 = "HmacSHA256";
	
	/*****************************************************************
	 * 서명알고리즘
	 *****************************************************************/
	public final static String SIG_ALG_RSASSA_PSS = "SHA256withRSA/PSS";		// RSASSA-PSS
	/**
	 * Standard Java Signature name for a SHA-256 digest signed with ECDSA.
	 */
	public final static String SIG_ALG_SHA256withECDSA = "SHA256withECDSA";
	
	/*****************************************************************
	 * 커브
	 *****************************************************************/
	public final static String NAMED_CURVES_ECDSA_SECP256R1 = "secp256r1";
	public final static String NAMED_CURVES_ECDSA_SECP256K1 = "secp256k1";
	
	/*****************************************************************
	 * 인증서 방식
	 *****************************************************************/
	public final static String CERT_X509 = "X.509";
	
	/*****************************************************************
	 * 프로바이더
	 *****************************************************************/
	public final static String Provider_BC = "BC";
	public final static String Provider_SC = "BC";

}
