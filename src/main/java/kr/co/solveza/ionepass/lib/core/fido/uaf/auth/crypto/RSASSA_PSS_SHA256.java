/*
 * Creates 2048-bit RSA key pairs and signs and verifies with RSASSA-PSS over SHA-256 through the
 * Bouncy Castle provider. It also converts keys and signatures between DER and a raw byte layout.
 * A raw public key is the 256-byte unsigned modulus followed by the exponent bytes:
 * getRawPublicKey builds it from a DER SubjectPublicKeyInfo, and getPublicKeyfromRaw rebuilds a
 * key from it. A raw signature is the 256-byte PSS output, which getDEREncodedSignature wraps in a
 * DER OCTET STRING and getRawSignature unwraps. Most failures are printed and reported as null or
 * false, while toPEM rethrows and casts in the parsers can throw.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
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
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64Helper;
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

public class RSASSA_PSS_SHA256
{

    /**
     * rsaEncryption object identifier; getRawPublicKey rejects any SubjectPublicKeyInfo whose
     * AlgorithmIdentifier carries a different OID.
     */
    public static final String RSA_OID = "1.2.840.113549.1.1.1";

    /**
     * Adds the provider itself before asking for it by name "BC", so it can be called before any
     * other method here; adding an already installed provider does not install it twice.
     */
    public static KeyPair generateKey()
    {
        //BouncyCastleProvider 반드시 추가
        Security.addProvider(new BouncyCastleProvider());
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // 2048 bits yields the 256-byte modulus and 256-byte signatures that the raw formats
            // below require, and a missing SHA1PRNG falls into the NoSuchAlgorithmException
            // branch.
            generator.initialize(2048, random);

            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (NoSuchProviderException e)
        {
            e.printStackTrace();
        }
        // Reached only when the provider or an algorithm is unavailable, so callers must check for
        // null.
        return null;
    }

    /**
     * Accepts only exactly 256 bytes, the signature size of a 2048-bit key; null or any other
     * length returns null without encoding.
     */
    public static byte[] getDEREncodedSignature(byte[] rawsign)
    {
        if(rawsign == null || rawsign.length != 256)
        {
            return null;
        }
        byte[] tmp = rawsign;
        DEROctetString D = new DEROctetString(tmp);
        byte[] b = null;

        try
        {
            // For 256 bytes DER needs the long length form, so the output is tag 0x04, then 0x82
            // 0x01 0x00, then the signature: 260 bytes in all.
            b =  D.getEncoded();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Expects a PKCS#8 DER private key; a malformed spec or missing provider is printed and yields
     * null.
     */
    public static PrivateKey getPrivateKey(byte[] derprvkey)
    {
        //BouncyCastleProvider 반드시 추가
        Security.addProvider(new BouncyCastleProvider());

        PrivateKey prv_key = null;

        KeyFactory kf = null;
        try
        {
            kf = KeyFactory.getInstance("RSA","BC");
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(derprvkey);
            prv_key = kf.generatePrivate(spec);
        }
        catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (NoSuchProviderException e)
        {
            e.printStackTrace();
        }

        return prv_key;
    }

    /**
     * Inverse of getRawPublicKey: the first 256 bytes are the modulus and all remaining bytes are
     * the public exponent.
     */
    public static PublicKey getPublicKeyfromRaw(byte[] rawpubkey)
    {
        //BouncyCastleProvider 반드시 추가
        Security.addProvider(new BouncyCastleProvider());
        PublicKey publicKey = null;

        //rawpubkey 길이가 modulus 256 byte 보다 작으면 오류
        if (rawpubkey == null || rawpubkey.length < 257)
        {
            return null;
        }


        byte[] modulebit = new byte[256];
        // The exponent takes whatever follows the modulus, e.g. a 259-byte input gives a 3-byte
        // exponent 01 00 01, which is 65537.
        byte[] exponentbit = new byte[rawpubkey.length-256];

        System.arraycopy(rawpubkey,0,modulebit,0,256);
        System.arraycopy(rawpubkey,256,exponentbit,0,rawpubkey.length-256);
        // Signum 1 reads the bytes as unsigned, so a modulus whose top bit is set stays positive
        // instead of turning negative.
        BigInteger exponent = new BigInteger(1,exponentbit); //exponent
        BigInteger module = new BigInteger(1,modulebit); //modulus

        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(module,exponent);

        KeyFactory keyFactory = null;
        try
        {
            keyFactory = KeyFactory.getInstance("RSA", "BC");
            publicKey = keyFactory.generatePublic(publicKeySpec);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (NoSuchProviderException e)
        {
            e.printStackTrace();
        } catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        }

        return publicKey;
    }

    /**
     * Parses a DER X.509 SubjectPublicKeyInfo RSA key and returns null when it is rejected.
     */
    public static PublicKey getPublicKeyfromDer(byte[] derpubkey)
    {
        Security.addProvider(new BouncyCastleProvider());
        try
        {
            // Every exception from building the spec or parsing the key is caught here and turned
            // into a null result.
            return KeyFactory.getInstance("RSA", "BC").generatePublic(new X509EncodedKeySpec(derpubkey));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the DER X.509 SubjectPublicKeyInfo form (key format 259) of an encoded RSA key, or
     * null when the bytes are not one.
     */
    public static byte[] getDerPublicKey(byte[] derpubkey)
    {
        PublicKey publicKey = getPublicKeyfromDer(derpubkey);
        // Returns the parsed key's own encoding rather than the input array, so anything the
        // provider does not accept as an RSA key gives null.
        return publicKey == null ? null : publicKey.getEncoded();
    }

    /**
     * Unwraps SubjectPublicKeyInfo, checks the algorithm OID, reads the inner RSAPublicKey
     * sequence of modulus and exponent, and lays them out as 256 modulus bytes followed by the
     * exponent's minimal big-endian bytes.
     */
    public static byte[] getRawPublicKey(byte[] derpubkey)
    {
        Security.addProvider(new BouncyCastleProvider());
        //publicKey sequence //public key(bitstring) 만 사용.
        ASN1Sequence SeqpublicKey = null;

        try {
            // The top level must parse as the SEQUENCE of AlgorithmIdentifier and BIT STRING; a
            // parse error returns null.
            SeqpublicKey = (ASN1Sequence) ASN1Sequence.fromByteArray(derpubkey);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Element 0 must be the AlgorithmIdentifier sequence and element 1 the BIT STRING holding
        // the key; otherwise null.
        if (false == (SeqpublicKey.getObjectAt(0) instanceof ASN1Sequence) ||
                false == (SeqpublicKey.getObjectAt(1) instanceof DERBitString)) {
            return null;
        }

        //algorithm sequence

        ASN1Sequence Seqalgorithm= (ASN1Sequence) SeqpublicKey.getObjectAt(0);
        // The first element of the AlgorithmIdentifier must be an OID equal to RSA_OID; a non-OID
        // or another algorithm returns null.
        if (Seqalgorithm.getObjectAt(0) instanceof ASN1ObjectIdentifier) {
            //algorithm이 header에 있는거랑 같은지 체크
            String tmp2 = ((ASN1ObjectIdentifier)Seqalgorithm.getObjectAt(0)).toString();
            if (false == tmp2.equals(RSA_OID)) {
                return null;
            }
        }
        else {
            return null;
        }

        //publicKey bit string.(raw key)
        DERBitString rawkey = (DERBitString) SeqpublicKey.getObjectAt(1);

        //asn1sequence 형태를 요청.
        ASN1InputStream DerIs = new ASN1InputStream(rawkey.getBytes());


        ASN1Primitive raw = null;

        try {
            // The BIT STRING contents are themselves DER; a read failure leaves raw null, which
            // the instanceof check below rejects.
            raw = DerIs.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                DerIs.close();
            } catch (IOException e) {
                // a failure on close is ignored
            }
        }

        if (false == (raw instanceof ASN1Sequence)) {
            return null;
        }
        ASN1Sequence RawSeq = (ASN1Sequence)raw;
        // RSAPublicKey must have exactly two INTEGERs, modulus then public exponent.
        if (RawSeq.size() != 2 || false == RawSeq.getObjectAt(0) instanceof ASN1Integer ||
                false == RawSeq.getObjectAt(1) instanceof ASN1Integer) {
            return null;
        }


        // toByteArray adds a leading zero byte whenever the top bit is set, which the copy below
        // has to handle.
        BigInteger modulus = ((ASN1Integer)RawSeq.getObjectAt(0)).getPositiveValue();
        BigInteger exponent =  ((ASN1Integer)RawSeq.getObjectAt(1)).getPositiveValue();
        byte[] moduleBit = modulus.toByteArray();
        byte[] exponentBit = exponent.toByteArray();


        // 256-byte modulus followed by the exponent
        byte[] rawpublickey = new byte[exponentBit.length+256];

        // A 2048-bit modulus always has its top bit set, so toByteArray gives 257 bytes starting
        // with 0x00; skipping it leaves the 256 value bytes.
        if (moduleBit.length == 257 && moduleBit[0] == 0x0) { //MSB의 byte가 0 인 경우
            System.arraycopy(moduleBit, 1, rawpublickey, 0, 256);
            System.arraycopy(exponentBit, 0, rawpublickey, 256, exponentBit.length);
        } else {
            // A 256-byte array is copied unchanged into the first 256 positions.
            System.arraycopy(moduleBit, 0, rawpublickey, 0, 256);
            System.arraycopy(exponentBit, 0, rawpublickey, 256, exponentBit.length);
        }

        return rawpublickey;
    }

    /**
     * Reverses getDEREncodedSignature: parses the DER and returns the OCTET STRING contents.
     */
    public static byte[] getRawSignature(byte[] dersign)
    {
        ASN1OctetString rawsign = null;

        //unwrapping 해서 쌩 서명값으로 반환
        try {
            // A DER parse error returns null; the input must decode to an OCTET STRING for the
            // cast to succeed.
            rawsign = (DEROctetString)ASN1Primitive.fromByteArray(dersign);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return rawsign.getOctets();
    }

    /**
     * Runs the round trips: converts a base64 SubjectPublicKeyInfo to raw and back, then repeats
     * key generation, signing, signature and key conversion, and verification ten times.
     */
    public static void main(String[] args)
    {

        String str = "MIIBITANBgkqhkiG9w0BAQEFAAOCAQ4AMIIBCQKCAQAmkw+OMeQvgo8FEugiEUvzEArQyPx+6ex3Cyq2jn72TMGKSvFWTWOqU2cyvkQT72+D8FENlyW2BxTOM+sR1C/INhuFjM2eP0xKwzazbW9JOoQKn4a70TYItlXRbxTT2nakJDvi2404RBZ0cTzGAuPYpod8BhvQVL/k2BrMt1luJuvgA6hSazc7BjbcbV0JwT6GhkL0kuNGcLZqQLzBIu1Mcb0FoqZotElfNPS64RE11dpbkuay6bI7LBqMR85JHvtnRGsFMo13/5YKlh1d+NhLeYrg6gJGnE3Pu2GEAuJVjDa9cKMYuUjsz4yJepV3r2Cqe4j0QQNiuy7wc+0jwN/TAgMBAAE=";
        // Decodes the DER key, strips it to the raw layout and rebuilds a PublicKey from it.
        PublicKey pubKey1 = getPublicKeyfromRaw(getRawPublicKey(Base64Helper.decode(str)));

        System.out.println("pubKey1 algorithm : " + pubKey1.getAlgorithm());


        for( int i=0; i<10; ++i)
        {
            //1. 키생성
            KeyPair kp = generateKey();

            //2. 메시지 서명
            byte[] rawsign = null;
            //가공 안된값
            rawsign = sign("normal".getBytes(StandardCharsets.UTF_8), kp.getPrivate());
            byte[] tmp = null;
            //가공된 값 recover
            tmp = getRawSignature(getDEREncodedSignature(rawsign));

            //검증
            if (true == Arrays.equals(rawsign, tmp))
            {
                System.out.println("rawSign equal !!!");
            }

            //3. 공개키 recover
            PublicKey recoverpub = getPublicKeyfromRaw(getRawPublicKey(kp.getPublic().getEncoded()));

            if (Arrays.equals(recoverpub.getEncoded(), kp.getPublic().getEncoded()))
            {
                System.out.println("pubKey equal !!!");
            }

            // Verifies with the unwrapped signature and the rebuilt key, so it only passes if both
            // conversions held.
            boolean b = verify("normal".getBytes(StandardCharsets.UTF_8), tmp, recoverpub);
            if (b == false)
            {
                System.out.println("FALSE");
            }else
            {
                System.out.println("TRUE");
            }

        }

        System.out.println("DONE");

    }

    /**
     * Signs with a fresh Signature instance per call, so no state is kept between calls; returns
     * null on any caught failure.
     */
    public static byte[] sign(byte[] message, PrivateKey pKey)
    {
        //BouncyCastleProvider 반드시 추가
        Security.addProvider(new BouncyCastleProvider());

        try {
            Signature sig = Signature.getInstance("SHA256withRSA/PSS", "BC");
            MGF1ParameterSpec mgf1ParameterSpec =  new MGF1ParameterSpec("SHA-256");
            // Digest SHA-256, MGF1 over SHA-256, 32-byte salt and trailer field 1; verify uses the
            // same values, and a signature made with others would not verify.
            PSSParameterSpec pssParameterSpec = new PSSParameterSpec("SHA-256", "MGF1", mgf1ParameterSpec,  32 ,1);
            sig.setParameter(pssParameterSpec);

            // Parameters are set first, then the key, then the message, and sign() produces the
            // 256-byte PSS signature for a 2048-bit key.
            sig.initSign(pKey);
            sig.update(message);
            return sig.sign();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (NoSuchProviderException e)
        {
            e.printStackTrace();
        } catch (InvalidKeyException e)
        {
            e.printStackTrace();
        } catch (SignatureException e)
        {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the key as PEM text and rethrows any failure unchanged instead of returning null.
     */
    public static String toPEM(PublicKey pubKey)
    {
        StringWriter myWriter = new StringWriter();
        JcaPEMWriter pubWriter = new JcaPEMWriter(myWriter);
        try
        {
            pubWriter.writeObject(pubKey);
            // The PEM writer buffers, so it must be closed before the StringWriter is read or the
            // text may be incomplete.
            pubWriter.close();
        }
        catch (Throwable t)
        {
            // rethrowUnchecked never returns; the throw keyword only satisfies the compiler's flow
            // analysis.
            throw rethrowUnchecked(t);
        }
        String out = myWriter.toString();
        return out;
    }

    /**
     * Mirrors sign with identical PSS parameters and a fresh Signature instance.
     */
    public static boolean verify(byte[] message, byte[] sign, PublicKey pubKey)
    {
        //BouncyCastleProvider 반드시 추가
        Security.addProvider(new BouncyCastleProvider());

        try {
            Signature sig = Signature.getInstance("SHA256withRSA/PSS", "BC");
            MGF1ParameterSpec mgf1ParameterSpec =  new MGF1ParameterSpec("SHA-256");
            PSSParameterSpec pssParameterSpec = new PSSParameterSpec("SHA-256", "MGF1", mgf1ParameterSpec,  32 ,1);
            sig.setParameter(pssParameterSpec);

            sig.initVerify(pubKey);
            sig.update(message);
            System.out.println("?????");

            // False comes both from a signature that does not match and from any caught exception,
            // so the result does not tell them apart.
            return sig.verify(sign);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (NoSuchProviderException e)
        {
            e.printStackTrace();
        } catch (InvalidKeyException e)
        {
            e.printStackTrace();
        } catch (SignatureException e)
        {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    // rethrows the given throwable as is, without wrapping a checked exception
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so a checked throwable passes out
        // without being declared or wrapped.
        throw (T) thrown;
    }
}
