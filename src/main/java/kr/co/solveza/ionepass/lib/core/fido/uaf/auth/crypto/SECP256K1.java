/*
 * Wraps the Bouncy Castle provider for secp256k1 ECDSA: it makes key pairs, signs and verifies
 * with SHA-256, and converts signatures and public keys between DER encoding and raw bytes. A raw
 * signature is 64 bytes holding r and then s, each 32 bytes. A raw public key is the BIT STRING
 * content of an X.509 key structure, which must start with byte 4. Each "BC" lookup relies on the
 * provider that the static block registers. Provider and encoding failures are printed and
 * rethrown as AuthException.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto;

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

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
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
	/**
	 * getRawPublicKey compares this with the second OID in the algorithm identifier and rejects
	 * keys on any other curve.
	 */
	public static final String SECP256k1_OID = "1.3.132.0.10";
	public static final String ECPublicKey_OID = "1.2.840.10045.2.1";

	static {
		
		// Runs once when the class loads, so every later getInstance call that names "BC" can find
		// the provider.
		Security.addProvider(new BouncyCastleProvider());
	}

	public static KeyPair generateKey() {

		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("ECDSA", "BC");
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// The curve parameters come from the named-curve table, so the generated keys are
			// always on secp256k1.
			ECParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec("secp256k1");

			keyGen.initialize(ecSpec, random);
			KeyPair keyPair = keyGen.generateKeyPair();
			return keyPair;
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new AuthException("키 생성시 에러가 발생함");
		}
	}

	/**
	 * Reverses getRawSignature. Bytes 0 to 31 become r and bytes 32 to 63 become s. Any bytes past
	 * 64 are ignored, and the result is a DER SEQUENCE of two INTEGERs.
	 */
	public static byte[] getDEREncodedSignature(byte[] rawSignature) {
		
		ASN1EncodableVector derSig;
		
		if (rawSignature==null || rawSignature.length < 64)
			
			throw new AuthException("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
			
		byte []rByte = new byte[32];
		byte []sByte = new byte[32];
		System.arraycopy(rawSignature, 0, rByte, 0, 32);
		System.arraycopy(rawSignature, 32, sByte, 0, 32);
		
		// Signum 1 reads each half as unsigned. For example, a half that starts with 0x80 stays
		// positive, and its DER INTEGER gains a leading zero byte.
		BigInteger r = new BigInteger(1,rByte );
		BigInteger s = new BigInteger(1,sByte );
		
		derSig = new ASN1EncodableVector();
		derSig.add(new ASN1Integer(r));
		derSig.add(new ASN1Integer(s));
		
		try {
			return new DERSequence(derSig).getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
			
			throw new AuthException("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
		}
	}

	public static PrivateKey getPrivateKey(byte[] pkcs8EncodedPrivateKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("ECDSA", "BC");
			PKCS8EncodedKeySpec x509KeySpec = new PKCS8EncodedKeySpec(pkcs8EncodedPrivateKey);
			PrivateKey privatekey = keyFactory.generatePrivate(x509KeySpec);
			return privatekey;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("인코딩된 개인키 바이트 배열로부터 개인키 생성시 에러가 발생함");
		}

	}

	/**
	 * Only the uncompressed point form is accepted, which is byte 4 followed by the X and Y
	 * coordinates. The point is decoded on secp256k1 and wrapped into a public key by the BC
	 * factory.
	 */
	public static PublicKey getPublicKeyfromRaw(byte[] rawPublicKey) {
		ECPublicKey publicKey=null;
		KeyFactory keyFactory;
		
		if(rawPublicKey==null || rawPublicKey[0]!=4)
			
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
			
		try {
			keyFactory = KeyFactory.getInstance("ECDSA", "BC");
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}
		
		ECParameterSpec params = ECNamedCurveTable.getParameterSpec("secp256k1");
		ECPoint point = params.getCurve().decodePoint(rawPublicKey);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(point, params);
		
		try {
			publicKey = (ECPublicKey) keyFactory.generatePublic(pubKeySpec);
		} catch (Exception e) {
			
			e.printStackTrace();
			
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}
		
		return publicKey;
		
		
	}
	

	
	/**
	 * Expects SEQUENCE { SEQUENCE { key-type OID, curve OID }, BIT STRING }. It returns the BIT
	 * STRING bytes, which getPublicKeyfromRaw can read back.
	 */
	public static byte[] getRawPublicKey(byte[] derEncodedPublicKey) {
		
		byte []raw;
		
		ASN1Sequence pubKey= null;
		try {
			pubKey = (ASN1Sequence) ASN1Primitive.fromByteArray(derEncodedPublicKey);
		} catch (Exception e) { 
			e.printStackTrace();
			
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		}
		
		// These structure checks come before the casts below, so a wrongly shaped outer sequence
		// ends in AuthException rather than a ClassCastException.
		if(!(pubKey.getObjectAt(0) instanceof ASN1Sequence) || !(pubKey.getObjectAt(1) instanceof DERBitString) )
			
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		
		ASN1Sequence algo=(ASN1Sequence) pubKey.getObjectAt(0);
		
		if(!(algo.getObjectAt(0) instanceof ASN1ObjectIdentifier))
			
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		
		String ec_oid = ((ASN1ObjectIdentifier)algo.getObjectAt(0)).toString();
		
		if(!ec_oid.equals(ECPublicKey_OID))
			
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		
		String secp256k1_oid = ((ASN1ObjectIdentifier)algo.getObjectAt(1)).toString();
		
		if(!secp256k1_oid.equals(SECP256k1_OID))
			
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		
		raw= ((DERBitString)pubKey.getObjectAt(1)).getBytes();
		
		return raw;
		
	}

	/**
	 * Reverses getDEREncodedSignature. BigInteger.toByteArray gives the shortest two's-complement
	 * form, so r and s can be shorter than 32 bytes or 33 bytes long.
	 */
	public static byte[] getRawSignature(byte[] derEncodedSignature) {
		BigInteger r;
		BigInteger s;
		int rLen;
		int sLen;
		
		byte[] rawSignature= new byte[64];
		
		ASN1Sequence sig=null;
		
		try {
			sig = (ASN1Sequence) ASN1Primitive.fromByteArray(derEncodedSignature);
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new AuthException("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
		}

		// Element 0 of the parsed sequence is r and element 1 is s.
		r =ASN1Integer.getInstance(sig.getObjectAt(0)).getValue();
		s = ASN1Integer.getInstance(sig.getObjectAt(1)).getValue();
		
		byte []rByte =r.toByteArray();
		byte []sByte =s.toByteArray();
		
		// r and s are right-aligned into 32 bytes each, dropping a leading sign byte
		if(rByte.length>33 || sByte.length>33)
			
			throw new AuthException("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
		else if(rByte[0] == 0)
			System.arraycopy(rByte, 1, rawSignature, 32-(rByte.length-1), rByte.length-1); 
		else
			System.arraycopy(rByte, 0, rawSignature, 32-rByte.length, rByte.length); 
			
		
		// s fills bytes 32 to 63 under the same rule. For example, a 31-byte s starts at offset
		// 33, and a 33-byte s with a leading zero loses that byte and starts at offset 32.
		if(sByte[0] == 0)
			System.arraycopy(sByte, 1, rawSignature, 64-(sByte.length-1), sByte.length-1); 
		else
			System.arraycopy(sByte, 0, rawSignature, 64-sByte.length, sByte.length); 
		
		
		return rawSignature;	
	}
	
	@SneakyThrows
	public static void main (String args[]){
		
		// Each pass uses a fresh key pair, so r and s values of varying length go through the raw
		// and DER conversions.
		for(int i=0; i<1000; i++) {
			KeyPair kp=generateKey();
			
			byte[] sig= sign("normal".getBytes("UTF-8"), kp.getPrivate());
			
			byte[] raw=getRawSignature(sig);
			
			byte[] derSig=getDEREncodedSignature(raw);
			
			// getEncoded on the BC public key gives the X.509 form that getRawPublicKey parses.
			byte[] rawPK= getRawPublicKey(kp.getPublic().getEncoded());
			
			PublicKey pk= getPublicKeyfromRaw(rawPK);
			
			// Verification uses the re-encoded signature and the rebuilt key, so any loss in
			// either round trip shows up as a printed length pair.
			if(!verify("normal".getBytes("UTF-8"), derSig, pk)){
				System.out.println("FALSE = " +sig.length+":"+derSig.length);
			}
			
		}
		System.out.println("DONE");
	}
	
	/**
	 * The message is hashed with SHA-256 inside the Signature object, and sign() returns the DER
	 * SEQUENCE form that getRawSignature parses.
	 */
	public static byte[] sign(byte []message, PrivateKey privateKey) {
		byte[] sigBytes;
		Signature sig;

		try {
			sig = Signature.getInstance("SHA256withECDSA", "BC");
			sig.initSign(privateKey);
			sig.update(message);
			sigBytes = sig.sign();
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new AuthException("서명시 에러가 발생함");
		}

		return sigBytes;

	}

	/**
	 * sigBytes must be DER-encoded, so raw signatures need getDEREncodedSignature first. A wrong
	 * signature returns false, and provider exceptions are wrapped in AuthException.
	 */
	public static boolean verify(byte []message, byte [] sigBytes, PublicKey publicKey) {
	
		Signature sig;

		try {
			sig = Signature.getInstance("SHA256withECDSA", "BC");
			sig.initVerify(publicKey);
			sig.update(message);
			return sig.verify(sigBytes);
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new AuthException("서명 검증시 에러가 발생함");
		}
	
		

	}
	
	

}
