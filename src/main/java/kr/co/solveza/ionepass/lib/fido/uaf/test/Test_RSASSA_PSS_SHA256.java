/*
 * Generates 2048-bit RSA key pairs with the Bouncy Castle provider, signs and verifies with
 * RSASSA-PSS over SHA-256, and converts keys and signatures between DER and raw byte forms. The
 * raw public key is a 256-byte modulus followed by the minimal exponent bytes, and a raw signature
 * is the bare 256-byte PSS output, which can be wrapped in and unwrapped from a DER OCTET STRING.
 * main runs these conversions ten times and checks that each round trip reproduces its input and
 * that the signature still verifies. Each method that needs the provider registers it itself, so
 * the methods can be called in any order. Failures print a stack trace and return null or false
 * instead of throwing.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.test;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64Helper;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

import lombok.SneakyThrows;

public class Test_RSASSA_PSS_SHA256 {

    public static final String RSA_OID = "1.2.840.113549.1.1.1";

	public static KeyPair generateKey() {
		// addProvider does nothing and returns -1 when a provider of the same name is already
		// installed, so calling it on every use does not stack duplicates.
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator keyGen;
		try {
			keyGen = KeyPairGenerator.getInstance("RSA", "BC");
			keyGen.initialize(2048, SecureRandom.getInstance("SHA1PRNG"));
			
			KeyPair keyPair = keyGen.generateKeyPair();
			return keyPair;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}

		// Reached only after a caught exception, so callers must handle a null key pair.
		return null;
	}
	
	/*
	 * 256 bytes raw signature를 DER 값으로 ASN1 Encoding한다.
	 * - BC는 Octet String 타입으로 ASN1 Encoding함.
	 */
    public static byte[] getDEREncodedSignature(byte[] signature) {
        // Only 256-byte inputs are accepted, which is the signature size for a 2048-bit modulus.
        if (signature == null || signature.length != 256) {
            return null;
        }
        
        // For 256 content bytes DER writes tag 0x04, long-form length 0x82 0x01 0x00, then the
        // data, giving 260 bytes.
        ASN1OctetString signDER = new DEROctetString(signature);
        try {
			return signDER.getEncoded();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return null;
    }

	
	public static PrivateKey getPrivateKey(byte[] pkcs8) {
		Security.addProvider(new BouncyCastleProvider());
		KeyFactory kf;
		try {
			kf = KeyFactory.getInstance("RSA", "BC");
			return kf.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} 
		
		return null;
	}
	
    /*
     * RSA DER Public Key Format으로부터 raw public key 추출.
	 * RSAPublicKey := SEQUENCE { // ASN.1 definition
	 *     modulus         INTEGER,  -- n
	 *     publicExponent  INTEGER } -- e
     */
    public static byte[] getRawPublicKey(byte[] pubKeyDER) {
		Security.addProvider(new BouncyCastleProvider());
		ASN1Sequence pubInfoSeq;
		try {
			// Expects the outer SubjectPublicKeyInfo SEQUENCE of an AlgorithmIdentifier SEQUENCE
			// and a BIT STRING, which are checked next.
			pubInfoSeq = (ASN1Sequence)ASN1Primitive.fromByteArray(pubKeyDER);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		/* Check SubjectPublicKeyInfo structure */
        if (pubInfoSeq.getObjectAt(0) instanceof ASN1Sequence == false ||
        	pubInfoSeq.getObjectAt(1) instanceof DERBitString == false ) {
        	return null;
        }
        
        /* Check OID, must be RSA */
		ASN1Sequence algIdSeq = (ASN1Sequence)pubInfoSeq.getObjectAt(0);
        if (algIdSeq.getObjectAt(0) instanceof ASN1ObjectIdentifier == false) {
        	return null;
        }
        
    	ASN1ObjectIdentifier algId = (ASN1ObjectIdentifier)algIdSeq.getObjectAt(0);
        if (!algId.toString().equals(RSA_OID)) {
        	return null;
        }
        
        
        ASN1InputStream ais = null;
    	ASN1Primitive obj = null;
    	try {
    		// The BIT STRING content is itself a DER RSAPublicKey SEQUENCE, so it is parsed again
    		// as a second ASN.1 object.
    		DERBitString bit = (DERBitString)pubInfoSeq.getObjectAt(1);
			ais = new ASN1InputStream(bit.getBytes());
			obj = ais.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (ais != null) {
				try { ais.close(); } catch (IOException e){} 
			}
		}
    	
        if (obj instanceof ASN1Sequence == false) {
        	return null;
        }
        
        ASN1Sequence seq = (ASN1Sequence)obj;   
        if (seq.size() != 2){ 
        	return null;
        }

        if (seq.getObjectAt(0) instanceof ASN1Integer == false 
        	|| seq.getObjectAt(1) instanceof ASN1Integer == false) {
        	return null;
        }
        
        ASN1Integer modulus = (ASN1Integer)seq.getObjectAt(0);
        ASN1Integer exponent = (ASN1Integer)seq.getObjectAt(1);
        
        // getPositiveValue reads the INTEGER as unsigned, so a modulus with its top bit set is not
        // treated as negative.
        BigInteger mod = modulus.getPositiveValue();
        BigInteger exp = exponent.getPositiveValue();
        
        byte[] mB = mod.toByteArray();
        byte[] eB = exp.toByteArray();
        
        // For the common exponent 65537, toByteArray gives 3 bytes (0x01 0x00 0x01), so the result
        // is 259 bytes.
        byte[] rawPubKey = new byte[256+eB.length];

        // 257 bytes, MSB is 0x00
        if((mB.length == 257) && (mB[0] == 0x00)){ 
			// A 2048-bit modulus with its top bit set yields 257 bytes from toByteArray, the first
			// being a 0x00 sign byte, which is dropped to keep exactly 256 bytes.
			System.arraycopy(mB, 1, rawPubKey, 0, 256);
        } else {
			System.arraycopy(mB, 0, rawPubKey, 0, 256);
        }
    	System.arraycopy(eB, 0, rawPubKey, 256, eB.length);
        
    	return rawPubKey;
    } 

    
    /* Extract raw signature from DER encoded signature. */
    public static byte[] getRawSignature(byte[] sign) {
        ASN1Primitive signDER;
		try {
			signDER = ASN1Primitive.fromByteArray(sign);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
        // The input must be a DER OCTET STRING such as getDEREncodedSignature produces; its
        // content octets are the raw signature.
        ASN1OctetString signVal = (DEROctetString)signDER;
        
        return signVal.getOctets();
    }
    	
	
	
	public static void main(String[] args) {
		
		// 0. restore a known public key from its DER encoding
		PublicKey pubKey1 = getPublicKeyfromRaw(getRawPublicKey(Base64Helper.decode("MIIBITANBgkqhkiG9w0BAQEFAAOCAQ4AMIIBCQKCAQAmkw+OMeQvgo8FEugiEUvzEArQyPx+6ex3Cyq2jn72TMGKSvFWTWOqU2cyvkQT72+D8FENlyW2BxTOM+sR1C/INhuFjM2eP0xKwzazbW9JOoQKn4a70TYItlXRbxTT2nakJDvi2404RBZ0cTzGAuPYpod8BhvQVL/k2BrMt1luJuvgA6hSazc7BjbcbV0JwT6GhkL0kuNGcLZqQLzBIu1Mcb0FoqZotElfNPS64RE11dpbkuay6bI7LBqMR85JHvtnRGsFMo13/5YKlh1d+NhLeYrg6gJGnE3Pu2GEAuJVjDa9cKMYuUjsz4yJepV3r2Cqe4j0QQNiuy7wc+0jwN/TAgMBAAE=")));
		System.out.println("pubKey1 algorithm : "+pubKey1.getAlgorithm());
		
		// 1. get Kp, Kv
		for(int i=0; i < 10; i++) {

			// Each pass uses a fresh key pair, so the ten iterations test ten different keys.
			KeyPair keyPair = generateKey();
					
			// 2. Signing
			byte[] message = "normal".getBytes(Charset.forName("UTF-8"));
			byte[] sign = sign(message, keyPair.getPrivate());

			
			// 3. DER-encode the raw signature, then extract the raw signature again
			byte[] rawSign = getDEREncodedSignature(sign);
			// Wrapping and unwrapping should give back the original 256 bytes, which the following
			// comparison checks.
			rawSign = getRawSignature(rawSign);

			if(Arrays.equals(sign, rawSign)){
				System.out.println("rawSign equal !!!");
			}
			
			// 4. get raw kVs
			byte[] pubKey = keyPair.getPublic().getEncoded();
			byte[] rawKv = getRawPublicKey(pubKey);
			// Rebuilding from the raw modulus and exponent should produce the same X.509 encoding
			// as the generated key, checked below.
			PublicKey pKv = Test_RSASSA_PSS_SHA256.getPublicKeyfromRaw(rawKv);
			
			if(Arrays.equals(pKv.getEncoded(), keyPair.getPublic().getEncoded())){
				System.out.println("pubKey equal !!!");
			}
			
			
			// 5. Verify
			boolean result = verify(message, rawSign, pKv);
			if(!result) {
				System.out.println("FALSE");
			} else {
				System.out.println("TRUE");
			}
		}

		System.out.println("DONE");
		
	}
	
	public static byte[] sign(byte[] data, PrivateKey key) {

		
		Security.addProvider(new BouncyCastleProvider());
		Signature rsaPss;
		try {
			rsaPss = Signature.getInstance("SHA256withRSA/PSS", "BC");
			// The salt length 32 matches the SHA-256 output size and trailer field 1 is the
			// standard 0xBC trailer; verify sets identical parameters, and any mismatch makes
			// verification fail.
			rsaPss.setParameter(
		               new PSSParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), 32, 1));
			
			rsaPss.initSign(key);
			
			rsaPss.update(data);
			return rsaPss.sign();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * SneakyThrows lets the checked IOException from the PEM writer propagate without being
	 * declared.
	 */
	@SneakyThrows
	public static String toPEM(PublicKey key) {
		StringWriter sw = new StringWriter();
	    
	    JcaPEMWriter pw = new JcaPEMWriter(sw);
	    pw.writeObject(key);
	    // Closing flushes the buffered PEM text into the StringWriter, so it must happen before
	    // reading the string.
	    pw.close();
	    
	    return sw.toString();
	}
	

	public static boolean verify(byte[] data, byte[] sign, PublicKey key) {

		Security.addProvider(new BouncyCastleProvider());
		Signature rsaPss;
		try {
			rsaPss = Signature.getInstance("SHA256withRSA/PSS", "BC");
			rsaPss.setParameter(
		               new PSSParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), 32, 1));
			
			// The PSS parameters above must equal those used in sign for a signature to check out.
			rsaPss.initVerify(key);
			rsaPss.update(data);
			
			System.out.println("?????");
			return rsaPss.verify(sign);

			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		
		// false is returned for setup errors as well as for a bad signature, so a caller cannot
		// tell the two apart.
		return false;
	}
	

    
    /* raw public key format : 256 bytes modulus followed by the exponent bytes */
	public static PublicKey getPublicKeyfromRaw(byte[] rawPubKey) {
		
		// raw modulus, exponent로부터 public key를 생성한다.
		Security.addProvider(new BouncyCastleProvider());
		
		RSAPublicKeySpec publicKeySpec = null;
		PublicKey publicKey = null;
		
		// Extract modulus, e
		if (rawPubKey == null || rawPubKey.length < 257) {
			return null;
		}
		byte[] mB = new byte[256];           // 2048 bits
		// Everything after the first 256 bytes is taken as the exponent, e.g. 259 input bytes
		// leave a 3-byte exponent.
		byte[] eB = new byte[rawPubKey.length - 256]; // expdata length bytes
		
		System.arraycopy(rawPubKey,0,mB,0,256);
		System.arraycopy(rawPubKey,256,eB,0,rawPubKey.length - 256);
		
		// Signum 1 reads the bytes as unsigned, so the raw form needs no leading 0x00 sign byte.
		BigInteger m = new BigInteger(1,mB); 
		BigInteger e = new BigInteger(1,eB); 
		
		publicKeySpec =  new RSAPublicKeySpec(m,e);
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
			publicKey = kf.generatePublic(publicKeySpec);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchProviderException e1) {
			e1.printStackTrace();
		} catch (InvalidKeySpecException e1) {
			e1.printStackTrace();
		}
		
		// Remains null if the key factory fails.
		return publicKey;
	}
	




}
