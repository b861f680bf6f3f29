/*
 * Provides the authenticator's cryptographic operations: randomness, key generation, SHA-256
 * hashing, HMAC, signing, verification, public-key decoding and X.509 parsing. Key generation,
 * signing, verification and key decoding branch on a short algorithm number from 1 to 6. That
 * number pairs a curve or RSA-PSS with a RAW or DER signature encoding, and the work is handed to
 * CryptoCommon or to the SECP256R1, SECP256K1 and RSASSA_PSS_SHA256 classes. Failures are reported
 * as AuthException, and @SneakyThrows lets checked exceptions leave methods that declare none.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto;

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

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import lombok.SneakyThrows;

public class CryptoHelper {
	
	/**
	 * Fills the caller's array in place, so its length decides how many random bytes are produced.
	 * A missing SHA1PRNG implementation is printed and then rethrown as AuthException.
	 */
	@SneakyThrows
	public static void generateRandom(byte[] nonce) {
		SecureRandom random = null;
		try {
			random = SecureRandom.getInstance(CryptoConst.ALG_SHA1PRNG);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace(); 
			throw new AuthException("Random 넘버 생성에 실패함");
		}
		random.nextBytes(nonce);
	}
	
	/**
	 * Algorithms 1 and 2 share an R1 key pair, 3 and 4 an RSA pair, and 5 and 6 a K1 pair, because
	 * each pair differs only in signature encoding. Any other number throws AuthException with no
	 * message.
	 */
	@SneakyThrows
	public static KeyPair generateKeyPair(short alg) {
		KeyPair keyPair = null;
		
		switch(alg) {
		case 1: // SECP256R1_ECDSA_SHA256_RAW
		case 2: // SECP256R1_ECDSA_SHA256_DER
			keyPair = SECP256R1.generateKey();
			break;
            
		case 3: // RSASSA_PSS_SHA256_RAW
		case 4: // RSASSA_PSS_SHA256_DER
			keyPair = RSASSA_PSS_SHA256.generateKey();
			break;

		case 5: // SECP256K1_ECDSA_SHA256_RAW
		case 6: // SECP256K1_ECDSA_SHA256_DER
			keyPair = SECP256K1.generateKey();
			break;

		default:
			throw new AuthException();
		}
		
		return keyPair;
	}
	
	/**
	 * Returns the 32-byte SHA-256 digest of the whole message; a missing digest algorithm becomes
	 * AuthException.
	 */
	@SneakyThrows
	public static byte[] hashWithSHA256(byte[] message) {
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			sha256.update(message);
			return sha256.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new AuthException("SHA256 알고리즘이 존재하지 않아 해시 생성에 실패함");
		}	      
	}
	
	/**
	 * The key is the UTF-8 bytes of secret, while message is encoded with getBytes() in the
	 * platform default charset. The MAC bytes are returned as a Base64URL string through
	 * Base64URLHelper. Any exception inside the try, including a null argument or a rejected key,
	 * becomes AuthException.
	 */
	@SneakyThrows
	public static String hmacWithSHA256(String message, String secret) {
		try {
			SecretKeySpec secretSpec = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
			
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(secretSpec);
			byte[] hmacByte = mac.doFinal(message.getBytes());
			
			return Base64URLHelper.encodeToString(hmacByte);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("SHA256으로 HMAC을 구하는데 실패함");
		}
	}
	
	/**
	 * Odd numbers 1, 3 and 5 select the RAW signature form, and even numbers 2, 4 and 6 the DER
	 * form, for R1, RSA-PSS and K1 in that order. For example, alg 5 signs with SECP256K1 and
	 * returns the result of getRawSignature. An unknown number throws AuthException.
	 */
	@SneakyThrows
	public static byte[] sign(PrivateKey privateKey, byte[] tobeSigned, short alg) {
		byte[] sign = null;
		
		switch(alg) {
		case 6: // SECP256K1_ECDSA_SHA256_DER
			sign = CryptoCommon.sign_SECP256K1_ECDSA_SHA256_DER_Signature(tobeSigned, privateKey);
			break;
            
		case 5: // SECP256K1_ECDSA_SHA256_RAW
			sign = CryptoCommon.sign_SECP256K1_ECDSA_SHA256_RAW_Signature(tobeSigned, privateKey);
			break;
		
		case 2: // SECP256R1_ECDSA_SHA256_DER
			sign = CryptoCommon.sign_SECP256R1_ECDSA_SHA256_DER_Signature(tobeSigned, privateKey);
			break;
            
		case 1: // SECP256R1_ECDSA_SHA256_RAW
			sign = CryptoCommon.sign_SECP256R1_ECDSA_SHA256_RAW_Signature(tobeSigned, privateKey);
			break;
			
		case 4: // RSASSA_PSS_SHA256_DER
			sign = CryptoCommon.sign_RSASSA_PSS_SHA256_DER_Signature(tobeSigned, privateKey);
			break;
            
		case 3: // RSASSA_PSS_SHA256_RAW
			sign = CryptoCommon.sign_RSASSA_PSS_SHA256_RAW_Signature(tobeSigned, privateKey);
			break;
			
		default:
			throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
		}
		
		return sign;
	}

	/**
	 * digest holds the signature to check, encoded as alg names it, so the encoding must match
	 * alg's parity; a DER R1 signature needs alg 2, not 1. The verifier's boolean is returned, and
	 * only an unknown alg throws here.
	 */
	@SneakyThrows
	public static boolean verify(byte[] tobeVerified, byte[] digest, PublicKey publicKey, short alg) {
		boolean verified = false;
		
		switch(alg) {
		case 6: // SECP256K1_ECDSA_SHA256_DER
			verified = CryptoCommon.verify_SECP256K1_ECDSA_SHA256_DER_Signature(tobeVerified, digest, publicKey);
			break;
            
		case 5: // SECP256K1_ECDSA_SHA256_RAW
			verified = CryptoCommon.verify_SECP256K1_ECDSA_SHA256_RAW_Signature(tobeVerified, digest, publicKey);
			break;
		
		case 2: // SECP256R1_ECDSA_SHA256_DER
			verified = CryptoCommon.verify_SECP256R1_ECDSA_SHA256_DER_Signature(tobeVerified, digest, publicKey);
			break;
            
		case 1: // SECP256R1_ECDSA_SHA256_RAW
			verified = CryptoCommon.verify_SECP256R1_ECDSA_SHA256_RAW_Signature(tobeVerified, digest, publicKey);
			break;
			
		case 4: // RSASSA_PSS_SHA256_DER
			verified = CryptoCommon.verify_RSASSA_PSS_SHA256_DER_Signature(tobeVerified, digest, publicKey);
			break;
            
		case 3: // RSASSA_PSS_SHA256_RAW
			verified = CryptoCommon.verify_RSASSA_PSS_SHA256_RAW_Signature(tobeVerified, digest, publicKey);
			break;
			
		default:
			throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
		}
		
		return verified;
	}
	
	@SneakyThrows
	public static PublicKey getPublicKeyfromBytes(byte[] bytes, short keyformat, short alg) {
		PublicKey publicKey = null;
		
		switch(alg) {
			case 1: // SECP256R1_ECDSA_SHA256_RAW
			case 2: // SECP256R1_ECDSA_SHA256_DER
			{
				if (keyformat == 256) { // RAW
					publicKey = SECP256R1.getPublicKeyfromRaw(bytes);
				}
				else if (keyformat == 257) { // tagged RAW
					// The tagged form is first reduced to RAW bytes, so a single decoder,
					// getPublicKeyfromRaw, serves both formats.
					byte[] raw = SECP256R1.getRawPublicKey(bytes);
					publicKey = SECP256R1.getPublicKeyfromRaw(raw);
				}
				else {
					throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
				}
				
				break;
			}
            
			case 3: // RSASSA_PSS_SHA256_RAW
			case 4: // RSASSA_PSS_SHA256_DER
			{
				if (keyformat == 258) { // RSA 2048 RAW
					publicKey = RSASSA_PSS_SHA256.getPublicKeyfromRaw(bytes);
				}
				else if (keyformat == 259) { // X.509 DER
					publicKey = RSASSA_PSS_SHA256.getPublicKeyfromDer(bytes);
				}
				else {
					throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
				}
				
				break;
			}

			case 5: // SECP256K1_ECDSA_SHA256_RAW
			case 6: // SECP256K1_ECDSA_SHA256_DER
			{
				if (keyformat == 256) { // RAW
					publicKey = SECP256K1.getPublicKeyfromRaw(bytes);
				}
				else if (keyformat == 257) { // tagged RAW
					byte[] raw = SECP256K1.getRawPublicKey(bytes);
					publicKey = SECP256K1.getPublicKeyfromRaw(raw);
				}
				else {
					throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
				}
				
				break;
			}

			default:
				throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
		}
		
		return publicKey;
	}
	
	/**
	 * Reads one certificate from the byte array with a CertificateFactory for "X.509". A
	 * CertificateException from the factory lookup or from unparseable bytes is printed and
	 * rethrown as AuthException.
	 */
	@SneakyThrows
	public static X509Certificate getX509Certificate(byte[] certBytes) {
		CertificateFactory factory;
		X509Certificate x509Certificate = null;
		
		try {
			factory = CertificateFactory.getInstance(CryptoConst.CERT_X509);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certBytes);
			x509Certificate = (X509Certificate) factory.generateCertificate(byteArrayInputStream);
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new AuthException("인증서 바이트 배열로부터 X.509 인증서 생성에 실패함");
		}
		
		return x509Certificate;
	}

}
