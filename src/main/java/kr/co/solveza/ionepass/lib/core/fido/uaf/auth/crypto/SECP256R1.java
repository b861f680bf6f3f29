/*
 * Provides secp256r1 ECDSA with SHA-256 on the Bouncy Castle provider: key generation, signing and
 * verifying, plus conversions between signature and key forms. Signatures move between the 64-byte
 * raw form (32-byte r, then 32-byte s) and a DER SEQUENCE of two INTEGERs. An encoded public key
 * is reduced to its raw uncompressed point, which getPublicKeyfromRaw turns back into a PublicKey.
 * Failures are reported as AuthException, and every lookup of the "BC" provider relies on the
 * static block having registered it at class load.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class SECP256R1 {

	public static final String Prime256v1_OID     = "1.2.840.10045.3.1.7";
	public static final String ECPublicKey_OID    = "1.2.840.10045.2.1";
	
	static {
		// Registering Bouncy Castle once at class load lets every getInstance(..., "BC") call
		// below resolve; without it those calls throw NoSuchProviderException, which the methods
		// wrap in AuthException.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	// ECDSA_SHA256 서명, 검증을 위한 키 쌍 생성 함수
	public static KeyPair generateKey() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDSA", "BC");
            ECParameterSpec prime256v1Spec;
            prime256v1Spec = ECNamedCurveTable.getParameterSpec("secp256r1");
            kpg.initialize(prime256v1Spec, SecureRandom.getInstance("SHA1PRNG"));
            return kpg.generateKeyPair();
        } catch (Exception e) {
        	e.printStackTrace();
            throw new AuthException("키 생성시 에러가 발생함");
        }
	}	

	// ECDSA_SHA256으로 서명 함수(입력 data는 SHA256로 해시되어서 서명됨)
	public static byte[] sign(byte[] data, PrivateKey priKey) {

		byte[] signedData = null;
		try {
			// SHA256withECDSA hashes the data itself, so callers pass the message, not a digest.
			// The result is the DER-encoded SEQUENCE of r and s, which getRawSignature can turn
			// into 64 raw bytes.
			Signature sig = Signature.getInstance("SHA256withECDSA", "BC");
			sig.initSign(priKey);
			sig.update(data);
			signedData = sig.sign();
		} catch (Exception e) {
        	e.printStackTrace();
            throw new AuthException("서명시 에러가 발생함");
		}
		return signedData;
	}

	// ECDSA_SHA256 서명에 대한 검증 함수(입력 data는 SHA256로 해시되어서 검증됨)
	public static boolean verify(byte[] data, byte[] sign, PublicKey pubKey) {
         
		boolean result = false;
		try {
			Signature ver = Signature.getInstance("SHA256withECDSA", "BC");
	        ver.initVerify(pubKey);
	        ver.update(data);
            // Expects the DER form, so a raw 64-byte signature must first go through
            // getDEREncodedSignature.
            result = ver.verify(sign);
        } catch (Exception e) {
        	e.printStackTrace();
            throw new AuthException("서명 검증시 에러가 발생함");
        }
        
        return result;
	}
		
	// Raw 서명값으로부터 Der_Encoded 서명값으로 변환하는 함수
	public static byte[] getDEREncodedSignature(byte[] rawSign){
        
        // Only the first 64 bytes are read and anything after them is ignored; null or shorter
        // input is rejected.
        if(rawSign == null || rawSign.length < 64) 
        	throw new AuthException();
        
        byte[] rawR = new byte[32];
        byte[] rawS = new byte[32];
        
        System.arraycopy(rawSign, 0, rawR, 0, 32);
        System.arraycopy(rawSign, 32, rawS, 0, 32);
        
        // Signum 1 reads each half as unsigned, so a first byte such as 0x80 stays positive.
        // ASN1Integer then prefixes such a value with 0x00, which is why the DER result varies in
        // length, up to 72 bytes.
        BigInteger r = new BigInteger(1, rawR);
        BigInteger s = new BigInteger(1, rawS);
                
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
               
        try {
			return new DERSequence(v).getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
			throw new AuthException("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
		}
       
	}
	
	// Der_Encoding 서명값으로 부터 Raw 서명값으로 변환하는 함수
	public static byte[] getRawSignature(byte[] derSign) {
		
		ASN1Sequence s = null;
		try {
			s = (ASN1Sequence) ASN1Primitive.fromByteArray(derSign);
		} catch(Exception e) {
			e.printStackTrace();
			throw new AuthException("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
		}
		// Element 0 is r and element 1 is s. toByteArray gives the minimal two's-complement form,
		// so a value with its top bit set gets a 0x00 prefix (33 bytes), and a small value may be
		// shorter than 32 bytes.
		BigInteger r = ASN1Integer.getInstance(s.getObjectAt(0)).getValue();
		BigInteger s2 = ASN1Integer.getInstance(s.getObjectAt(1)).getValue();
		
		byte[] b1 = r.toByteArray();
		byte[] b2 = s2.toByteArray();
		
		// Positions that a short value does not fill stay zero, which keeps each half
		// right-aligned and fixed at 32 bytes.
		byte[] signature = new byte[64];
		
		if(b1.length > 33 || b2.length > 33)
			throw  new AuthException("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
		
		// Example: a 33-byte r starting with 0x00 drops that byte, and its 32 bytes land at offset
		// 32 - 32 = 0. A 31-byte r lands at offset 1, leaving signature[0] as 0. s is placed the
		// same way so that it ends at index 63.
		if(b1[0] == 0)
			System.arraycopy(b1, 1, signature, 32 - (b1.length - 1), b1.length - 1);
		else
			System.arraycopy(b1, 0, signature, 32 - b1.length, b1.length);
		if(b2[0] == 0)
			System.arraycopy(b2, 1, signature, 64 - (b2.length - 1), b2.length - 1);
		else
			System.arraycopy(b2, 0, signature, 64 - b2.length, b2.length);
		
		return signature;
	}
	
	
	// Der_encoding된 공개키로부터 Raw 공개키를 추출하는 함수
	// DER_Encoded 공개키 구조
	//  SEQUENCE (2 elem)
	//    SEQUENCE (2 elem)
	//      OBJECT IDENTIFIER 1.2.840.10045.2.1 ecPublicKey (ANSI X9.62 public key type)
	//      OBJECT IDENTIFIER 1.2.840.10045.3.1.7 prime256v1 (ANSI X9.62 named elliptic curve)
	//   BIT STRING (520 bit) 0000010011011010100110000011101010001110100110000010101010100000011001000111…
	public static byte[] getRawPublicKey(byte[] derKey) {
		
		ASN1Sequence s = null;
		try {
			s = (ASN1Sequence)ASN1Primitive.fromByteArray(derKey);
		} catch(Exception e) {
			e.printStackTrace();
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		}
		
		// Anything whose outer elements or identifiers differ from that layout is rejected, so
		// keys of other types or on other curves never reach the bit-string step.
		if(!(s.getObjectAt(0) instanceof ASN1Sequence) ||
				!(s.getObjectAt(1) instanceof DERBitString) ) 
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		
		ASN1Sequence s2 = (ASN1Sequence)s.getObjectAt(0);
		if(!(s2.getObjectAt(0) instanceof ASN1ObjectIdentifier))
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
			
		ASN1ObjectIdentifier s3 = (ASN1ObjectIdentifier)s2.getObjectAt(0);
		if(!s3.toString().equals(ECPublicKey_OID)) 
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		
		s3 = (ASN1ObjectIdentifier)s2.getObjectAt(1);
		if( !s3.toString().equals(Prime256v1_OID)) 
			throw new AuthException("DER 인코딩된 바이트 배열로부터 Raw 공개키 생성시 에러가 발생함");
		
		DERBitString s4 = (DERBitString)s.getObjectAt(1);
		// For a P-256 key the bit string holds the 65-byte uncompressed point starting with 0x04,
		// which is exactly what getPublicKeyfromRaw accepts.
		return s4.getBytes();
	}
	
	
	// 개인키 바이트가 PKCS#8 형식으로 인코딩되었다는 것을 가정. (이것이 디폴트 포맷임.)
	public static PrivateKey getPrivateKey(byte[] encodedKey) {
		PrivateKey privateKey;
        try {
        	KeyFactory keyFactory = KeyFactory.getInstance("ECDSA", "BC");
            // Encodings such as PrivateKey.getEncoded from a generated EC key fit this spec; any
            // parse failure becomes an AuthException.
            PKCS8EncodedKeySpec privEncoded = new PKCS8EncodedKeySpec(encodedKey);
            privateKey = keyFactory.generatePrivate(privEncoded);
            return privateKey;
        } catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("인코딩된 개인키 바이트 배열로부터 개인키 생성시 에러가 발생함");

        }		
	}

	
	// 0x04로 시작하는 비압축 Raw 공개키(secp256r1 점)로부터 공개키를 생성하는 함수
	public static PublicKey getPublicKeyfromRaw(byte[] rawKey) {
		
		// Only the uncompressed form with its 0x04 prefix is accepted; compressed points starting
		// with 0x02 or 0x03 are refused before decoding.
		if(rawKey == null || rawKey[0] != 0x04)  
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");		
		
		KeyFactory keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance("ECDSA", "BC");
        } catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
        }
		
		ECParameterSpec params = ECNamedCurveTable.getParameterSpec("secp256r1");
		// decodePoint rebuilds the point on the secp256r1 curve from the 0x04 || X || Y bytes, and
		// the spec pairs that point with the same curve parameters.
		ECPoint w = params.getCurve().decodePoint(rawKey);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(w, params);
		ECPublicKey pubKey;
		try {
			pubKey = (ECPublicKey) keyFactory.generatePublic(pubKeySpec);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}
        
        return pubKey;

	}
	
	public static void main(String[] args) throws UnsupportedEncodingException {
		
		// Each pass generates a new key, so repeated runs cover r and s values that have a leading
		// 0x00 or fewer than 32 bytes. Both round trips (DER to raw to DER, and encoded key to raw
		// point to key) must still verify, and only failures are printed.
		for(int i = 0; i < 1000; i++) {
			
			KeyPair kp = SECP256R1.generateKey();
			byte[] sign = SECP256R1.sign("normal".getBytes("UTF-8"), kp.getPrivate());
			byte[] derSign = SECP256R1.getDEREncodedSignature(SECP256R1.getRawSignature(sign));
			byte[] rawKey = SECP256R1.getRawPublicKey(kp.getPublic().getEncoded());
			PublicKey pub = SECP256R1.getPublicKeyfromRaw(rawKey);
			boolean success = SECP256R1.verify("normal".getBytes("UTF-8"), derSign, pub);
			if(success == false) System.out.println("FALSE = " + sign.length + ":" + derSign.length );
		}
		System.out.println("DONE");
	}
}
