package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.KeyChain;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import lombok.SneakyThrows;

public class AndroidKeyStore {
    public static String Algorithm;
    static {
        // Registered once when the class loads, so every later lookup by provider name in this
        // class finds it.
        Security.addProvider(new BouncyCastleProvider());
        Algorithm = "RSA";
    }



    /**
     * createCertificate: issuerDN 명의로 privateKey를 이용해 서명한 1년 유효기간의 X.509 인증서를 생성하는 함수
     *
     * @return: 생성된 인증서, 실패 시 null
     */
    public static X509Certificate createCertificate(PublicKey publicKey, PrivateKey privateKey, X500Name subjectDN, X500Name issuerDN, boolean IsCaCert) {

        SecureRandom rand = null;
        try {
            rand = SecureRandom.getInstance(CryptoConst.ALG_SHA1PRNG);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        // The serial comes from one random 32-bit value, made non-negative with abs, so it fits in
        // four bytes.
        BigInteger serial = java.math.BigInteger.valueOf(Math.abs(rand.nextInt()));

        Date notBefore = new Date(System.currentTimeMillis());
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(notBefore);
        // Validity runs one calendar year from now. GregorianCalendar clamps the day, so a
        // certificate made on 29 Feb 2024 ends on 28 Feb 2025.
        gc.add(GregorianCalendar.YEAR, 1);
        Date notAfter = gc.getTime();

        // publicKey.getEncoded() gives a DER SubjectPublicKeyInfo here, which is parsed as an
        // ASN.1 sequence.
        SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(ASN1Sequence.getInstance(publicKey.getEncoded()));

        X509v3CertificateBuilder v3CertGen =
                new X509v3CertificateBuilder(
                        issuerDN,
                        serial,
                        notBefore,
                        notAfter,
                        subjectDN,
                        subjectPublicKeyInfo);

        // Path length 0 marks a CA that may sign only end-entity certificates. The extension is
        // critical. If adding it fails, the certificate is still issued without it.
        if(IsCaCert){
            try {
                v3CertGen.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
            } catch (CertIOException e) {
                e.printStackTrace();
            }
        }

        try {
            // The signature is always SHA256withRSA, so privateKey must be an RSA key. Any other
            // key fails at build and the method returns null.
            ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").setProvider(CryptoConst.Provider_SC).build(privateKey);
            X509Certificate certificate = new JcaX509CertificateConverter().setProvider(CryptoConst.Provider_SC).getCertificate(v3CertGen.build(contentSigner));
            return certificate;
        } catch (OperatorCreationException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * encryptRawKey: AndroidKeyStore의 공개키를 이용하여 전달받은 Key Data를 암호화하기 위한 함수
     *
     * @param publicKey: 암호화에 사용되는 공개키
     * @param privateKeyRaw:  암호화 되어야 되는 Key Data의 Raw 데이터.
     * @return: 암호화된 데이터 배열.
     */
    @SneakyThrows
    public static byte[] encryptRawKey(RSAPublicKey publicKey, byte[] privateKeyRaw) {
        try {
            // PKCS#1 v1.5 padding caps the input at the modulus length minus 11 bytes. For a
            // 2048-bit key that is 256 - 11 = 245 bytes; longer input fails.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] testMsg = privateKeyRaw;
            byte[] encryptedData = cipher.doFinal(testMsg);


            return encryptedData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after the catch above, so the caller sees AuthException instead of the
        // original cause.
        throw new AuthException("전달된 Key Data를 암호화하는데 실패함");
    }

    /**
     * decryptEncryptedKey: 암호화된 Key Data를 AndroidKeyStore에서 복호화하는 함수
     *
     * @param keyPair:     AndroidKeyStore에서 생성된 Key Pair
     * @param encryptedKey: 암호화된 Key Data
     * @return: 복호화된 Key Data
     */
    @SneakyThrows
    public static byte[] decryptEncryptedKeyData(KeyPair keyPair, byte[] encryptedKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The private key must pair with the public key used in encryptRawKey. Otherwise the
            // padding check fails and AuthException is thrown.
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] decryptedData = cipher.doFinal(encryptedKey);


            return decryptedData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new AuthException("전달된 Key Data를 복호화하는데 실패함");
    }

    /**
     * isHWSupported: 현재 안드로이드 OS 버전에서 Android KeyStore 지원 여부를 반환하는 함수
     * @return: 현재 안드로이드 OS 버전에서 Android KeyStore 지원여부
     */
    @SuppressLint("WrongConstant")
    public static boolean isHWSupported() {
        // JELLY_BEAN_MR2 is API 18, the first level with the AndroidKeyStore provider.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;

        // True only if RSA is supported and its keys are bound to secure hardware.
        return KeyChain.isKeyAlgorithmSupported(Algorithm) && KeyChain.isBoundKeyAlgorithm(Algorithm);
    }

    /**
     * generateRSAKeyPair: RSA 비대칭키 쌍(Public Key/Private Key)을 생성하여 반환하는 함수
     *
     * @return: 생성된 Public Key / Private Key 쌍
     */
    public static KeyPair generateRSAKeyPair() {
        KeyPair newKeyPair = null;
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(CryptoConst.ALG_RSA, CryptoConst.Provider_SC);
            // The key is generated in software with the SC provider. On any failure it returns
            // null, where the KeyStore variant throws.
            keyGen.initialize(2048, SecureRandom.getInstance(CryptoConst.ALG_SHA1PRNG));
            newKeyPair = keyGen.generateKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newKeyPair;
    }

    /**
     * generateRSAKeyPairInKeyStore: AndroidKeyStore에서 RSA 비대칭키 쌍(Public Key/Private Key)을 생성하여 반환하는 함수
     *
     * @param context: 안드로이드 컨텍스트
     * @param alias:  생성된 Key 쌍을 AndroidKeyStore에서 관리하기 위해 사용되는 별칭(Alias)
     * @return: 생성된 Public Key / Private Key 쌍
     */
    @SneakyThrows
    public static KeyPair generateRSAKeyPairInKeyStore(Context context, String alias) {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(CryptoConst.ALG_RSA, "AndroidKeyStore");

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate is valid for 100 years. Subject and serial are fixed, so
        // every alias gets the same subject and serial number.
        end.add(Calendar.YEAR, 100);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("C=KR,O=solveza,CN=IOP_FIDO_Auth"))
                .setSerialNumber(BigInteger.valueOf(1337))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        keyGen.initialize(spec);

        KeyPair newKeyPair = keyGen.generateKeyPair();
        return newKeyPair;
    }

    /**
     * setHWAuthKeyPair: FIDO 인증에 사용되는 PrivateKey를 Android KeyStore에서 별도로 관리할 수 있도록 생성을 요청하는 함수
     *
     * @param context: 안드로이드 컨텍스트
     * @param alias:  Android KeyStore에서 PrivateKey를 조회 또는 설정시, 사용하는 Alias
     * @return: 생성된 Authentication PublicKey 값(공개키 전달을 위함)
     */
    @SneakyThrows
    public static RSAPublicKey setHWAuthKeyPair(Context context, String alias) {
        KeyPair ap;
        try {
            ap = AndroidKeyStore.generateRSAKeyPairInKeyStore(context, alias);
        } catch (Exception e) {
            // 키 생성 관련 예외만 생성 실패로 처리하고, 그 외의 예외는 그대로 전달
            if (!(e instanceof NoSuchAlgorithmException
                    || e instanceof NoSuchProviderException
                    || e instanceof InvalidAlgorithmParameterException)) {
                // Other exceptions are rethrown unchanged. SneakyThrows lets checked ones pass
                // without a throws clause.
                throw e;
            }
            e.printStackTrace();
            ap = null;
        }

        // ap is null only when the catch above swallowed a key generation error.
        if (ap == null) {
            throw new AuthException("AuthKeyPair 생성에 실패하였음");
        }

        RSAPublicKey pubkey = (RSAPublicKey) ap.getPublic();

        return pubkey;
    }

    /**
     * getHWAuthKeyPair: AndoridKeyStore에 저장된 사용자 인증용 Key쌍을 반환
     *
     * @param alias: Android KeyStore에서 PrivateKey를 조회시, 사용하는 Alias
     * @return: 지정된 alias에 해당하는 Key 쌍 (없으면 null)
     */
    @SneakyThrows
    public static KeyPair getHWAuthKeyPair(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded with null before any entry can be read.
            ks.load(null);

            // An absent alias gives null, which is returned rather than thrown. An entry that is
            // not a private key entry fails the cast and ends in AuthException.
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, null);

            return keyEntry == null ? null : new KeyPair(keyEntry.getCertificate().getPublicKey(), keyEntry.getPrivateKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        throw new AuthException("Android KeyStore에서 AuthPrivateKey를 조회하는데 실패함");
    }

    /**
     * deleteHWAuthKeyPair: FIDO용으로 생성된 Key Pair를 Android KeyStore에서 삭제하는 함수
     *
     * @param alias: Android KeyStore에서 PrivateKey를 삭제시, 사용하는 Alias
     */
    @SneakyThrows
    public static void deleteHWAuthKeyPair(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            ks.deleteEntry(alias);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException("Android KeyStore에서 AuthKeyPair를 삭제하는데 실패함");
        }
    }


}
