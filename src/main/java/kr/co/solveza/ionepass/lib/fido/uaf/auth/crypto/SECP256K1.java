package kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto;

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

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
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

/**
 * SECP256K1 KEY 생성, 사인생성 및 검증 -> BouncyCastle 활용
 */
public class SECP256K1 {

	public static final String ECPublicKey_OID = "1.2.840.10045.2.1";
	public static final String SECP256k1_OID = "1.3.132.0.10";

	static {
		// The "SC" provider lookups in every method below depend on this registration having run
		// first.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * SECP256K1 사용하는 키 페어 생성
	 * @return
	 */
	@SneakyThrows
	public static KeyPair generateKey() {
		KeyPairGenerator keyGen;
		try {
			keyGen = KeyPairGenerator.getInstance("ECDSA", "BC");
			// Keys are generated on the named secp256k1 curve, so both parts carry that curve's
			// parameters.
			keyGen.initialize(ECNamedCurveTable.getParameterSpec("secp256k1"), SecureRandom.getInstance("SHA1PRNG"));
			return keyGen.generateKeyPair();
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException ("키 생성시 에러가 발생함");
		}
	}

	/**
	 * PKCS#8 인코딩된 바이트 배열로부터 개인키를 생성
	 * @param pskData
	 * @return
	 */
	@SneakyThrows
	public static PrivateKey getPrivateKey (byte[] pskData) {
		PrivateKey privKey;
		KeyFactory kf;
		try {
			kf = KeyFactory.getInstance("ECDSA", "BC");
			// Expects PKCS#8 DER bytes, such as getEncoded() of a private key produced by
			// generateKey().
			privKey = kf.generatePrivate(new PKCS8EncodedKeySpec(pskData));
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException ("인코딩된 개인키 바이트 배열로부터 개인키 생성시 에러가 발생함");
		}
		return privKey;
	}

	/**
	 * Raw 바이트 배열로부터 공개키 생성
	 * @param pskData "04" start Uncompressed Key format을 기반으로 함
	 * @return
	 */
	@SneakyThrows
	public static PublicKey getPublicKeyfromRaw(byte[] pskData) {
		//byte check
		if (pskData == null || pskData[0] != (byte) 0x04) {
			// Only the uncompressed point form with a leading 0x04 gets past this check; input
			// starting with 0x02 or 0x03 is rejected.
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}

		KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance("ECDSA", "BC");
		} catch (Exception invalidAlgExe) {
			invalidAlgExe.printStackTrace();
			throw new AuthException ("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}
		ECPublicKey ecPublicKey;

		ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec("secp256k1");
		// The bytes are read as a point on secp256k1 using that curve's parameter set.
		ECPoint point = ecParameterSpec.getCurve().decodePoint(pskData);
		ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(point, ecParameterSpec);

		try {
			ecPublicKey = (ECPublicKey) keyFactory.generatePublic(ecPublicKeySpec);
		} catch (Exception invalidKeyExe) {
			invalidKeyExe.printStackTrace();
			throw new AuthException ("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}
		return ecPublicKey;
	}

	/**
	 * DER 인코딩된 public key 바이트 배열로부터 Raw 공개키를 생성
	 * @param base64EncodedDerKey
	 * @return
	 */
	@SneakyThrows
	public static byte[] getRawPublicKey(byte[] base64EncodedDerKey) {
		ASN1Sequence sequence;
		try {
			// The bytes are parsed as DER directly, with no Base64 decoding here.
			sequence = (ASN1Sequence)ASN1Primitive.fromByteArray(base64EncodedDerKey);
		} catch (Exception exe) {
			exe.printStackTrace();
			throw new AuthException ("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		}
		ASN1Sequence subSequence;
		ASN1ObjectIdentifier oid;
		//element(0) = SEQUENCE
		//element(1) = BIT STRING
		if (sequence.getObjectAt(0) instanceof ASN1Sequence && sequence.getObjectAt(1) instanceof DERBitString) {
			subSequence = (ASN1Sequence)sequence.getObjectAt(0);

			//subSequence.getObjectAt(0); = ObjectIdentifier 아래는 체크
			//[ecPublicKey 값 확인 = "1.2.840.10045.2.1"]
			//subSequence.getObjectAt(1); = ObjectIdentifier : [SECP256K1 = "1.3.132.0.10"]
			if (subSequence.getObjectAt(0) instanceof ASN1ObjectIdentifier) {
				oid = (ASN1ObjectIdentifier)subSequence.getObjectAt(0);
				// The first OID must name the EC public key algorithm and the second must name
				// secp256k1; any other pair throws.
				if(oid.toString().equals(ECPublicKey_OID)) {
					oid = (ASN1ObjectIdentifier)subSequence.getObjectAt(1);
					if(oid.toString().equals(SECP256k1_OID)) {
						// The BIT STRING content is the encoded point, which main passes on to
						// getPublicKeyfromRaw.
						byte[] rawBytes = ((DERBitString)sequence.getObjectAt(1)).getBytes();
						return rawBytes;
					} else {
						throw new AuthException ("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
					}
				} else {
					throw new AuthException ("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
				}
			} else {
				throw new AuthException ("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
			}
		} else {
			throw new AuthException ("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		}
	}

	/**
	 * DER 형태로 생성된 서명 값으로 부터 Raw 서명 값을 생성한다.
	 * @param b64EncodedDerSig
	 * @return
	 */
	@SneakyThrows
	public static byte[] getRawSignature(byte[] b64EncodedDerSig) {
		ASN1Sequence sequence;
		try {
			sequence = (ASN1Sequence)ASN1Primitive.fromByteArray(b64EncodedDerSig);
		} catch (Exception exe) {
			exe.printStackTrace();
			throw new AuthException ("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
		}

		// R and S are the two INTEGERs of the DER signature sequence.
		BigInteger R = ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue();
		BigInteger S = ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue();
		// toByteArray gives minimal two's complement. A 32-byte value with its top bit set comes
		// out as 33 bytes led by 0x00, and a small value can come out shorter than 32 bytes.
		byte[] rArr = R.toByteArray();
		byte[] sArr = S.toByteArray();

		//The output is 64 bytes long.
		byte[] rawSig = new byte[64];
		// 할당 시 정상 동작을 하나 변환된 바이트 배열의 길이는 언제 33이 될지 알 수 없으므로 체크
		if (rArr.length > 33 || sArr.length > 33) {
			throw new AuthException ("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
		}

		// 0으로 PADDING 이 되어 있다면
		if (rArr[0] == (byte)0x00) {
			//0으로 패딩을 해제
			System.arraycopy(rArr, 1, rawSig, 32 - (rArr.length - 1), rArr.length - 1);
		} else {
			// Values are right-aligned in their 32-byte half. A 31-byte R lands at offset 1, and
			// byte 0 stays zero.
			System.arraycopy(rArr, 0, rawSig, 32 - rArr.length, rArr.length);
		}

		// 0 PADDING이 되어 있다면 패딩을 해제.
		if (sArr[0] == (byte)0x00) {
			// S fills bytes 32 to 63 using the same leading-zero and alignment rules as R.
			System.arraycopy(sArr, 1, rawSig, 64 - (sArr.length - 1), sArr.length - 1);
		} else {
			System.arraycopy(sArr, 0, rawSig, 64 - sArr.length, sArr.length);
		}
		return rawSig;
	}

	/**
	 * Raw 형태로 생성된 서명 값으로부터 DER 형태의 서명 값을 생성한다
	 * @param rawSig
	 * @return
	 */
	@SneakyThrows
	public static byte[] getDEREncodedSignature(byte[] rawSig) {
		// Only the first 64 bytes are read, so longer input is accepted and its tail is ignored.
		if (rawSig == null || rawSig.length < 64) {
			throw new AuthException ("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
		}

		byte[] rArr = new byte[32];
		byte[] sArr = new byte[32];

		System.arraycopy(rawSig, 0, rArr, 0, 32);
		System.arraycopy(rawSig, 32, sArr, 0, 32);

		// Signum 1 keeps the values non-negative. ASN1Integer then adds back a 0x00 sign byte
		// where needed, so the DER length varies with R and S.
		BigInteger R = new BigInteger (1, rArr);
		BigInteger S = new BigInteger (1, sArr);

		ASN1EncodableVector dsaSignature = new ASN1EncodableVector();
		dsaSignature.add(new ASN1Integer(R));
		dsaSignature.add(new ASN1Integer(S));

		try {
			return (new DERSequence(dsaSignature)).getEncoded("DER");
		} catch (IOException ioException) {
			ioException.printStackTrace();
			throw new AuthException ("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
		}
	}

	/**
	 * 바이트 배열 데이터에 대한 서명 생성
	 * @param data
	 * @param priKey
	 * @return
	 */
	@SneakyThrows
	public static byte[] sign (byte[] data, PrivateKey priKey) {
		byte[] signature;
		try {
			Signature sig = Signature.getInstance ("SHA256withECDSA", "BC");
			sig.initSign(priKey);
			sig.update(data);
			// The result is DER-encoded, which is why main converts it to raw form and back.
			signature = sig.sign();
		} catch (Exception exe) {
			exe.printStackTrace();
			throw new AuthException ("서명시 에러가 발생함");
		}
		return signature;
	}

	/**
	 * 서명 값이 해당 공개키에 대응하는 개인키로 생성된 값인지 검증한다.
	 * @param data
	 * @param sig
	 * @param pubKey
	 * @return
	 */
	@SneakyThrows
	public static boolean verify(byte[] data, byte [] sig , PublicKey pubKey) {
		try {
			java.security.Signature verifySig;
			boolean result = false;
			verifySig = java.security.Signature.getInstance("SHA256withECDSA", "BC");
			verifySig.initVerify(pubKey);
			verifySig.update(data);
			// A mismatch returns false, but a signature that cannot be parsed throws and ends as
			// AuthException.
			result = verifySig.verify(sig);  
			return result;
		} catch (Exception exe) {
			exe.printStackTrace();
			throw new AuthException ("서명 검증시 에러가 발생함");
		}	
	}


	/**
	 * 키 생성, 서명, 변환, 검증을 반복하는 자가 테스트
	 * @param args
	 */
	@SneakyThrows
	public static void main(String args[]) {
		for (int i = 0; i < 1000; i++) {
			KeyPair kp = generateKey();
			byte[] sig = sign("normal".getBytes("UTF-8"), kp.getPrivate());
			// Verifying with the rebuilt DER signature exercises both conversions in a single
			// step.
			byte[] derSig = getDEREncodedSignature(getRawSignature(sig));
			PublicKey pubKey = getPublicKeyfromRaw(getRawPublicKey(kp.getPublic().getEncoded()));
			boolean result = verify("normal".getBytes("UTF-8"), derSig, pubKey);
			if (!result) {
				// Only failing iterations print, so a clean run shows just "DONE".
				System.out.println("FALSE = " + sig.length + ":" + derSig.length );
			} 
		}
		System.out.println("DONE");
	}
}
