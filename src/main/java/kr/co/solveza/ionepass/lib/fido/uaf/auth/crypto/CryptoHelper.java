package kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;

/**
 * 디지털 서명 생성(키 생성) 및 검증을 위한 Wrapper Class 
 *
 */
public class CryptoHelper {

	
	/**
	 * 키쌍을 생성한다. 생성할 키쌍은 내부적으로 지원되는 키아이디 정의를 따른다.
	 * 
	 * @param uaAuthenKeyID
	 */
	public static KeyPair generateKeyPair(short uaAuthenKeyID){
		// Key IDs come in pairs per algorithm: 1 and 2 are secp256r1, 3 and 4 are RSASSA-PSS, 5
		// and 6 are secp256k1. Within a pair, sign and verify use RAW for the odd ID and DER for
		// the even one. Key generation does not depend on that choice.
		switch(uaAuthenKeyID){
		// SECP256R1
		case 1:
		case 2:
			return SECP256R1.generateKey();
		// RSASSA-PSS
		case 3:
		case 4:
			return RSASSA_PSS_SHA256.generateKey();
		// SECP256K1
		case 5:
		case 6:
			return SECP256K1.generateKey();
		default:
			throw new AuthException();
		}
	}
	
	
	/**
	 * 키쌍 생성에 사용하는 Nonce 값을 생성하기 위한 SecureRandom 객체를 생성한다.
	 * <BR> 일반적인 난수생성기법을 사용하기 때문에 해당함수가 사용되는 모든 구성요소에서 암호학적으로 안전하다고 간주되지는 않는다.
	 * @param buffer
	 */
	public static void generateRandom(byte[] buffer) {
		SecureRandom random;
		try {
			// No fallback algorithm is tried if this one is missing. The length of the buffer sets
			// how many random bytes are written into it.
			random = SecureRandom.getInstance(CryptoConst.ALG_SHA1PRNG);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new AuthException("Random 넘버 생성에 실패함");
		}
		random.nextBytes(buffer);
	}

	
	/**
	 * 전송받은 UAF 메시지의 키아이디 및 Public Key Registry ID 정보를 이용하여 생성할 PublicKey 객체 생성(재구성)
	 * 
	 * @param publicKey
	 * @param publicKeyRepresentationFormat
	 * @param uaAuthenKeyID
	 * @return
	 */
	public static PublicKey getPublicKeyfromBytes(byte[] publicKey, short publicKeyRepresentationFormat, short uaAuthenKeyID) {
		
		switch(uaAuthenKeyID){
			// SECP256R1
			case 1:
			case 2:{		
				// Format 256 goes straight to getPublicKeyfromRaw, while 257 is first reduced with
				// getRawPublicKey. Any other format is rejected for this curve, including the RSA
				// formats 258 and 259.
				if(publicKeyRepresentationFormat== 256){
					return SECP256R1.getPublicKeyfromRaw(publicKey);
				} else if(publicKeyRepresentationFormat== 257){
					
					byte[] signature = SECP256R1.getRawPublicKey(publicKey);
					return SECP256R1.getPublicKeyfromRaw(signature);
				} else {
					throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
				}}
			// RSASSA-PSS
			case 3:
			case 4:{	
				// RSA keys accept only formats 258 and 259. Formats 256 and 257, which the curves
				// accept, throw here.
				if(publicKeyRepresentationFormat== 258){
					return RSASSA_PSS_SHA256.getPublicKeyfromRaw(publicKey);					
				} else if(publicKeyRepresentationFormat== 259){
					return RSASSA_PSS_SHA256.getPublicKeyfromDer(publicKey);
				} else {
					throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
				}}
			// SECP256K1
			case 5:
			case 6:{	
				if(publicKeyRepresentationFormat== 256){
					return SECP256K1.getPublicKeyfromRaw(publicKey);
				} else if(publicKeyRepresentationFormat== 257){					
					byte[] signature = SECP256K1.getRawPublicKey(publicKey);
					return SECP256K1.getPublicKeyfromRaw(signature);
				} else {
					throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
				}}
			default:
				throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
		}
	}

	
	/**
	 * 인증서 바이트 배열로부터 X509 형식의 인증서를 생성한다.
	 * @param cert
	 * @return
	 */
	public static X509Certificate getX509Certificate(byte[] cert) {
		CertificateFactory certificateFactory;
		try {
			certificateFactory = CertificateFactory.getInstance(CryptoConst.CERT_X509);
			return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
		} catch (CertificateException e) {
			e.printStackTrace();
			// Parsing failures become AuthException. The CertificateException is only printed and
			// is not attached as the cause.
			throw new AuthException("인증서 바이트 배열로부터 X.509 인증서 생성에 실패함");
		}
	}
	
	
	/**
	 * SHA-256 알고리즘을 수행한다.
	 * @param str
	 * @return
	 */
	public static byte[] hashWithSHA256 (byte[] str) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(CryptoConst.ALG_SHA_256);
			messageDigest.update(str);
			return messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {		
			e.printStackTrace();
			throw new AuthException("SHA256 알고리즘이 존재하지 않아 해시 생성에 실패함");
		}
	}

	
	/**
	 * HMAC SHA256 값을 구한다.
	 * @param message
	 * @param password
	 * @return
	 */
	public static String hmacWithSHA256(String message, String password) {
		// get a key
		SecretKeySpec signingKey;
		try {
			signingKey = new SecretKeySpec(password.getBytes("UTF-8"), CryptoConst.ALG_HmacSHA256);

			// get a hmac_sha256 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance(CryptoConst.ALG_HmacSHA256);
			mac.init(signingKey);

			// The 32-byte MAC is returned Base64URL-encoded rather than as raw bytes. Any failure,
			// including a null argument, becomes AuthException.
			return Base64URLHelper.encodeToString(mac.doFinal(message.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("SHA256으로 HMAC을 구하는데 실패함");
		}
	}

	
	/**
	 * 개인키를 이용하여 전송할 메시지의 서명값을 생성한다.(Cryptographic Primitives)
	 * 
	 * @param privateKey UA가 미리 Secure Storage에 보관되어 있을 것으로 가정하고 있음
	 * @param data
	 * @param uaAuthenKeyID
	 * @return
	 */
	public static byte[] sign(PrivateKey privateKey, byte[] data, short uaAuthenKeyID) {
		// The key ID fixes both the algorithm and the signature encoding. verify must therefore be
		// called with the same ID that was used to sign.
		switch(uaAuthenKeyID){
			case 1:
				return CryptoCommon.sign_SECP256R1_ECDSA_SHA256_RAW_Signature(data, privateKey);
			case 2:
				return CryptoCommon.sign_SECP256R1_ECDSA_SHA256_DER_Signature(data, privateKey);
			case 3:
				return CryptoCommon.sign_RSASSA_PSS_SHA256_RAW_Signature(data, privateKey);
			case 4:
				return CryptoCommon.sign_RSASSA_PSS_SHA256_DER_Signature(data, privateKey);
			case 5:
				return CryptoCommon.sign_SECP256K1_ECDSA_SHA256_RAW_Signature(data, privateKey);
			case 6:
				return CryptoCommon.sign_SECP256K1_ECDSA_SHA256_DER_Signature(data, privateKey);
			default:
				throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
		}
	}

	
	/**
	 * 미리 등록된 공개키를 이용하여 서명값을 검증한다.(Cryptographic Primitives)
	 * 
	 * @param data
	 * @param signature
	 * @param publicKey 앞서 등록 프로토콜시 서버에 저장해 둔 것으로 가정하고 있음
	 * @param uaAuthenKeyID
	 * @return
	 */
	public static boolean verify(byte[] data, byte[]signature, PublicKey publicKey, short uaAuthenKeyID) {

		// An unknown ID throws AuthException instead of returning false, so callers have to handle
		// both outcomes.
		switch(uaAuthenKeyID){
			case 1:
				return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_RAW_Signature(data, signature, publicKey);
			case 2:
				return CryptoCommon.verify_SECP256R1_ECDSA_SHA256_DER_Signature(data, signature, publicKey);
			case 3:
				return CryptoCommon.verify_RSASSA_PSS_SHA256_RAW_Signature(data, signature, publicKey);
			case 4:
				return CryptoCommon.verify_RSASSA_PSS_SHA256_DER_Signature(data, signature, publicKey);
			case 5:
				return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_RAW_Signature(data, signature, publicKey);
			case 6:
				return CryptoCommon.verify_SECP256K1_ECDSA_SHA256_DER_Signature(data, signature, publicKey);
			default:
				throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
		}
	}
}
