/*
 * Converts secp256k1 ECDSA keys and signatures between Bouncy Castle key objects, DER encodings
 * and fixed-size raw byte forms, and signs and verifies with SHA-256. The raw signature form is 64
 * bytes, r then s, each a 32-byte unsigned big-endian value; the raw public key is an uncompressed
 * point whose first byte is 4. The static initializer registers the "BC" provider that every key
 * factory, generator and signature lookup here names. The main method chains the conversions: it
 * signs, turns the DER signature into raw form and back, rebuilds the public key from its raw
 * point, and verifies.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;

import lombok.SneakyThrows;

public class SECP256K1 {

	public static final String SECP256k1_OID = "1.3.132.0.10";
	public static final String ECPublicKey_OID = "1.2.840.10045.2.1";

	static {
		// Registering once at class load lets every later getInstance call with "BC" resolve the
		// provider.
		Security.addProvider(new BouncyCastleProvider());

	}

	/**
	 * Builds the generator on the named secp256k1 parameters with a SHA1PRNG random source; any
	 * failure is reported as an AuthException.
	 */
	@SneakyThrows
	public static KeyPair generateKey() {
		try {

			KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDSA", "BC");
			ECParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec("secp256k1");

			kpg.initialize(ecSpec, SecureRandom.getInstance("SHA1PRNG"));
			KeyPair kp = kpg.generateKeyPair();
			return kp;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("키 생성시 에러가 발생함");
		}
	}

	/**
	 * Inverse of getRawSignature: reads r from bytes 0 to 31 and s from bytes 32 to 63, ignores
	 * any bytes after 64, and wraps both in a DER SEQUENCE of two INTEGERs. The output length
	 * varies, because an INTEGER whose top bit is set gains a leading zero byte.
	 */
	@SneakyThrows
	public static byte[] getDEREncodedSignature(byte[] rawsig) {

		try {

			if (rawsig == null || rawsig.length < 64)
				throw new AuthException("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
			byte[] r = new byte[32];
			byte[] s = new byte[32];
			System.arraycopy(rawsig, 0, r, 0, 32);
			System.arraycopy(rawsig, 32, s, 0, 32);
			// Signum 1 makes each half non-negative even when its first byte is 0x80 or above.
			BigInteger bigR = new BigInteger(1, r);
			BigInteger bigS = new BigInteger(1, s);
			ASN1EncodableVector sig = new ASN1EncodableVector();
			sig.add(new ASN1Integer(bigR));
			sig.add(new ASN1Integer(bigS));

			DERSequence seq = new DERSequence(sig);
			return seq.getEncoded("DER");

		} catch (IOException e) {
			e.printStackTrace();
			throw new AuthException("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
		}
	}

	/**
	 * Expects PKCS#8 bytes, such as the getEncoded output of a private key from generateKey.
	 */
	@SneakyThrows
	public static PrivateKey getPrivateKey(byte[] encodedKey) {
		try {

			KeyFactory factory = KeyFactory.getInstance("ECDSA", "BC");
			PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(encodedKey);
			PrivateKey key = factory.generatePrivate(ks);
			return key;

		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("인코딩된 개인키 바이트 배열로부터 개인키 생성시 에러가 발생함");
		}
	}

	@SneakyThrows
	public static PublicKey getPublicKeyfromRaw(byte[] rawPublicKey) {

		// Only the uncompressed point form, marked by a leading 4, is accepted.
		if (rawPublicKey == null || rawPublicKey[0] != 4)
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");

		KeyFactory factory = null;
		try {
			factory = KeyFactory.getInstance("ECDSA", "BC");
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}
		ECParameterSpec ecParameters = ECNamedCurveTable.getParameterSpec("secp256k1");
		// decodePoint sits outside the try blocks, so a point that is not on the curve or has a
		// bad length propagates its own exception instead of AuthException.
		ECPoint point = ecParameters.getCurve().decodePoint(rawPublicKey);
		ECPublicKeySpec publicKeyspec = new ECPublicKeySpec(point, ecParameters);
		try {
			PublicKey pub = (ECPublicKey) factory.generatePublic(publicKeyspec);
			return pub;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}

	}

	/**
	 * Takes an X.509 SubjectPublicKeyInfo, a SEQUENCE holding an inner SEQUENCE (algorithm OID,
	 * curve OID) and a BIT STRING. It returns the bit string's bytes, which is the raw point that
	 * getPublicKeyfromRaw expects.
	 */
	@SneakyThrows
	public static byte[] getRawPublicKey(byte[] der) {
		ASN1Sequence ds = null;
		try {
			ds = (ASN1Sequence) ASN1Primitive.fromByteArray(der);
		} catch (Exception e) {
			e.printStackTrace();

			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		}

		if (!(ds.getObjectAt(0) instanceof ASN1Sequence) || !(ds.getObjectAt(1) instanceof DERBitString))
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");

		ASN1Sequence subseq = (ASN1Sequence) ds.getObjectAt(0);

		if (!(subseq.getObjectAt(0) instanceof ASN1ObjectIdentifier))
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");

		if (!(((ASN1ObjectIdentifier) subseq.getObjectAt(0)).toString().equals(ECPublicKey_OID)))
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");

		// The second inner element is cast straight to an OID, so only keys whose curve is given
		// as a named OID pass.
		if (!(((ASN1ObjectIdentifier) subseq.getObjectAt(1)).toString().equals(SECP256k1_OID)))
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");

		DERBitString pubstr = (DERBitString) ds.getObjectAt(1);
		return pubstr.getBytes();

	}

	@SneakyThrows
	public static byte[] getRawSignature(byte[] der) {

		ASN1Sequence ds = null;
		BigInteger r, s = null;
		try {
			ds = (ASN1Sequence) ASN1Primitive.fromByteArray(der);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
		}
		r = ASN1Integer.getInstance(ds.getObjectAt(0)).getValue();
		s = ASN1Integer.getInstance(ds.getObjectAt(1)).getValue();

		// toByteArray yields minimal two's complement. A 32-byte value with its top bit set
		// becomes 33 bytes starting with 0, and a small value becomes fewer than 32 bytes.
		byte[] rba = r.toByteArray();
		byte[] sba = s.toByteArray();

		// The new array starts zero-filled, which supplies the left padding for short values.
		byte[] result = new byte[64];

		// A length over 33 means a value wider than 32 bytes, which cannot fit in one half.
		if (rba.length > 33 || sba.length > 33)
			throw new AuthException("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");

		// Strip the sign byte and right-align r and s into 32-byte halves
		if (rba[0] == 0)
			System.arraycopy(rba, 1, result, 32 - (rba.length - 1), rba.length - 1);
		else
			System.arraycopy(rba, 0, result, 32 - rba.length, rba.length);

		// Worked example: a 31-byte sba with a nonzero first byte is copied to offset 64 - 31 =
		// 33, so result[32] stays 0.
		if (sba[0] == 0)
			System.arraycopy(sba, 1, result, 64 - (sba.length - 1), sba.length - 1);
		else
			System.arraycopy(sba, 0, result, 64 - sba.length, sba.length);

		return result;
	}

	/**
	 * The output is DER-encoded, and the SHA-256 hash of data is computed inside the Signature
	 * object.
	 */
	@SneakyThrows
	public static byte[] sign(byte[] data, PrivateKey privateKey) {

		Signature sig = null;
		byte[] result = null;
		try {
			sig = Signature.getInstance("SHA256withECDSA", "BC");
			sig.initSign(privateKey);
			sig.update(data);
			result = sig.sign();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("서명시 에러가 발생함");
		}

	}

	/**
	 * Expects a DER signature. A mismatch returns false, while provider or key errors become
	 * AuthException.
	 */
	@SneakyThrows
	public static boolean verify(byte[] data, byte[] signature, PublicKey publicKey) {
		Signature sig = null;
		try {
			sig = Signature.getInstance("SHA256withECDSA", "BC");
			sig.initVerify(publicKey);
			sig.update(data);

			return sig.verify(signature);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("서명 검증시 에러가 발생함");
		}
	}

	/**
	 * Runs the round trip 1000 times with fresh keys and prints both signature lengths whenever
	 * verification fails.
	 */
	@SneakyThrows
	public static void main(String[] args) {

		for (int i = 0; i < 1000; i++) {
			KeyPair kp = generateKey();
			String data = "normal";
			byte[] signdata1 = sign(data.getBytes("UTF-8"), kp.getPrivate());
			byte[] signdata2 = getDEREncodedSignature(getRawSignature(signdata1));

			PublicKey pub = getPublicKeyfromRaw(getRawPublicKey(kp.getPublic().getEncoded()));

			boolean result = verify(data.getBytes("UTF-8"), signdata2, pub);

			if (!result) {
				System.out.println("FALSE = " + signdata1.length + ":" + signdata2.length);

			}

		}
		System.out.println("DONE");

	}

}
