package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.RSASSA_PSS_SHA256;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.SECP256R1;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.config.IOnePassSecretLib;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/**
 * @description 이지원패스 보안 유틸리티 클래스
 *
 * 서명 알고리즘 값: 1/2 SECP256R1 ECDSA SHA256 (RAW/DER), 3/4 RSASSA-PSS SHA256 (RAW/DER),
 * 5/6 SECP256K1 ECDSA SHA256 (RAW/DER)
 * 공개키 포맷 값: 256 EC RAW, 257 EC DER, 258 RSA RAW, 259 RSA DER
 */
public class CryptoHelper {
    public static byte[] decryptwithWrapKey(byte[] Wrapkey, byte[] encMsg) {
        return decryptwithWrapKey(Wrapkey,IOnePassSecretLib.getIv().getBytes(), encMsg);
    }
    public static byte[] decryptwithWrapKey(byte[] Wrapkey, byte[] IV, byte[] encMsg) {
        SecretKeySpec sks = new SecretKeySpec(Wrapkey, 0, Wrapkey.length, "AES");
        IvParameterSpec ivParam = new IvParameterSpec(IV);
        try{
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sks, ivParam);
            return cipher.doFinal(encMsg);
        }
        catch (Exception e){
            return null;
        }
    }

    public static byte[] encryptwithWrapKey(byte[] Wrapkey, byte[] data) {
        SecretKeySpec sks = new SecretKeySpec(Wrapkey, 0, Wrapkey.length, "AES");
        IvParameterSpec ivParam = new IvParameterSpec(IOnePassSecretLib.getIv().getBytes());
        try{
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks, ivParam);
            return cipher.doFinal(data);
        }
        catch (Exception e){
            e.printStackTrace();
            throw new AuthException("WrapKey로 데이타를 암호화하는데 실패함");
        }
    }

    /**
     * @param pvkAlg FIDO에서 정의한 서명 알고리즘
     * @return 생성한 키페어
     * @description 서명 알고리즘에 맞게 키페어 생성
     */
    public static KeyPair generateKeyPair(short pvkAlg) {
        KeyPair kp = null;
        switch (pvkAlg) {
            case 1:
            case 2:
                kp = SECP256R1.generateKey();
                break;
            case 3:
            case 4:
                kp = RSASSA_PSS_SHA256.generateKey();
                break;
            case 5:
            case 6:
                kp = SECP256K1.generateKey();
                break;
            default:
                throw new AuthException();
        }
        return kp;
    }

    /**
     * @param rndBytes 랜덤값 생성할 배열
     * @description SecureRandom을 이용하여 Random 값 생성
     */
    public static void generateRandom(byte[] rndBytes) {
        SecureRandom randGenerate = new SecureRandom();
        randGenerate.nextBytes(rndBytes);
    }

    /**
     * @return 사용자 검증 토큰
     * @description 사용자 검증 토큰 생성
     */
    public static byte[] generateUserVerificationToken() {
        try {
            SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
            byte[] tb = new byte[32];
            rand.nextBytes(tb);
            return tb;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new AuthException("사용자 검증 토큰 생성에 실패함");
        }
    }

    /**
     * @return WrapKey
     * @description WrapKey 생성
     */
    public static byte[] generateWrapKey() {
        byte[] tb=new byte[32];
        generateRandom(tb);
        SecretKeySpec secretKeySpec = new SecretKeySpec(tb, "AES");
        return secretKeySpec.getEncoded();
    }

    /**
     * @param input 키를 만들 때 사용한 값
     * @description 입력값의 SHA256 해시 16진 문자열 앞 16자리로 IV 값 생성
     */
    public static byte[] getOldIV(byte[] input){
        try {
            byte[] byteData = hashWithSHA256(input);
            byte[] oldIv = (String.format("%064x", new BigInteger(1, byteData))).substring(0, 16).getBytes();
            return oldIv;
        }catch (Exception e ){
            return "".getBytes();
        }

    }
    /**
     * @param publicKey PEM 포맷으로 바꾸고자 하는 공개키
     * @return PEM 포맷 문자열
     * @description 공개키를 PEM 포맷 문자열로 변환
     */
    public static String getPEMString(PublicKey publicKey) {
        StringWriter sw = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(sw);
        String pemStr = null;
        try {
            pemWriter.writeObject(publicKey);
        } catch (IOException e) {
            e.printStackTrace();
            throw new AuthException("PEM 포맷 문자열 변환에 실패함");
        } finally {
            try {
                pemWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        pemStr = sw.getBuffer().toString();

        return pemStr;
    }

    /**
     * @param priKey  개인키로 변환할 바이트 배열
     * @param pvkAlgo FIDO에서 정의하는 서명 알고리즘
     * @return 바이트 배열로부터 변환된 개인키
     * @description 바이트 배열 타입의 개인키를 Java 환경의 PrivateKey 타입의 개인키로 변환
     */
    public static PrivateKey getPrivateKeyfromBytes(byte[] priKey, short pvkAlgo) {
        PrivateKey pk;
        switch (pvkAlgo) {
            case 1:
            case 2:
                pk = SECP256R1.getPrivateKey(priKey);
                break;
            case 3:
            case 4:
                pk = RSASSA_PSS_SHA256.getPrivateKey(priKey);
                break;
            case 5:
            case 6:
                pk = SECP256K1.getPrivateKey(priKey);
                break;
            default:
                throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
        }
        return pk;
    }

    /**
     * @param pubKey  바이트 배열로 변환할 공개키
     * @param format  FIDO에서 정의하는 공개키 포맷
     * @param pvkAlgo FIDO에서 정의하는 서명 알고리즘
     * @return 바이트로 변환된 공개키
     * @description Java 환경의 PublicKey 타입의 공개키를 지정된 포맷의 바이트 배열로 변환
     */
    public static byte[] getPublicKeyBytesfromPublicKey(PublicKey pubKey, short format, short pvkAlgo) {
        byte[] b;
        switch (pvkAlgo) {
            case 1:
            case 2:
                if (format == 256) {
                    b = SECP256R1.getRawPublicKey(pubKey.getEncoded());
                } else if (format == 257) {
                    b = pubKey.getEncoded();
                } else {
                    throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
                }
                break;
            case 3:
            case 4:
                if (format == 258) {
                    b = RSASSA_PSS_SHA256.getRawPublicKey(pubKey.getEncoded());
                } else if (format == 259) {
                    b = RSASSA_PSS_SHA256.getDerPublicKey(pubKey.getEncoded());
                } else {
                    throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
                }
                break;
            case 5:
            case 6:
                if (format == 256) {
                    b = SECP256K1.getRawPublicKey(pubKey.getEncoded());
                } else if (format == 257) {
                    b = pubKey.getEncoded();
                } else {
                    throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
                }
                break;
            default:
                throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
        }
        return b;
    }

    /**
     * @param pubKey  공개키로 변환할 바이트 배열
     * @param format  FIDO에서 정의하는 공개키 포맷
     * @param pvkAlgo FIDO에서 정의하는 키 알고리즘
     * @return 키로 변환된 바이트 배열
     * @description Java 환경의 바이트 배열 타입의 공개키를 Java의 PublicKey 타입의 공개키로 변환
     */
    public static PublicKey getPublicKeyfromBytes(byte[] pubKey, short format, short pvkAlgo) {
        PublicKey pk;
        switch (pvkAlgo) {
            case 1:
            case 2:
                if (format == 256) {
                    pk = SECP256R1.getPublicKeyfromRaw(pubKey);
                } else if (format == 257) {
                    pk = SECP256R1.getPublicKeyfromRaw(SECP256R1.getRawPublicKey(pubKey));
                } else {
                    throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
                }
                break;
            case 3:
            case 4:
                if (format == 258) {
                    pk = RSASSA_PSS_SHA256.getPublicKeyfromRaw(pubKey);
                } else if (format == 259) {
                    pk = RSASSA_PSS_SHA256.getPublicKeyfromDer(pubKey);
                } else {
                    throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
                }
                break;
            case 5:
            case 6:
                if (format == 256) {
                    pk = SECP256K1.getPublicKeyfromRaw(pubKey);
                } else if (format == 257) {
                    pk = SECP256K1.getPublicKeyfromRaw(SECP256K1.getRawPublicKey(pubKey));
                } else {
                    throw new AuthException("공개키 포맷이 FIDO에서 정의되지 않은 것임");
                }
                break;
            default:
                throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
        }

        return pk;
    }

    /**
     * @param cert 인증서를 생성할 바이트 배열
     * @return 바이트 배열로부터 생성된 X.509 인증서
     * @description 인증서 바이트 배열로부터 X.509 인증서 생성
     */
    public static X509Certificate getX509Certificate(byte[] cert) {
        CertificateFactory certificateFactory = null;
        X509Certificate x509 = null;

        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
            x509 = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
        } catch (CertificateException e) {
            e.printStackTrace();
            throw new AuthException("인증서 바이트 배열로부터 X.509 인증서 생성에 실패함");
        }
        return x509;
    }

    /**
     * @param origin byte[]로 표현된 해시 대상
     * @return 해싱된 결과 값
     * @description SHA256 알고리즘을 이용하여 해시를 생성
     */
    public static byte[] hashWithSHA256(byte[] origin) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(origin);
            byte[] hashed = md.digest();
            return hashed;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new AuthException("SHA256 알고리즘이 존재하지 않아 해시 생성에 실패함");
        }
    }

    /**
     * @param message String 어카운트네임
     * @param key     String 발급된 key
     * @return Base64 URL 인코딩
     * @description SHA256과 HMAC 알고리즘을 이용하여 동일한 message와 key로 해시를 생성
     */
    public static String hmacWithSHA256(String message, String key) {
        String digest = null;
        try {
            SecretKeySpec key_spec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key_spec);
            byte[] mac_data = mac.doFinal(message.getBytes());
            digest = Base64URLHelper.encodeToString(mac_data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException("SHA256으로 HMAC을 구하는데 실패함");
        }
        return digest;
    }

    /**
     * @param privateKey 서명 생성에 사용할 개인키
     * @param realChl    실제 챌린지와 관련된 정보
     * @param pvkAlg     FIDO에서 정의한 서명 알고리즘
     * @return 해당 알고리즘으로 서명된 서명값
     * @description 비공개키, 실제 챌린지에 해당하는 데이터, 공개키 인증 알고리즘을 이용하여 서명 생성
     */
    public static byte[] sign(PrivateKey privateKey, byte[] realChl, short pvkAlg) {
        byte[] signedData = null;
        switch (pvkAlg) {
            case 1:
                signedData = CryptoCommon.sign_SECP256R1_ECDSA_SHA256_RAW_Signature(realChl, privateKey);
                break;
            case 2:
                signedData = CryptoCommon.sign_SECP256R1_ECDSA_SHA256_DER_Signature(realChl, privateKey);
                break;
            case 3:
                signedData = CryptoCommon.sign_RSASSA_PSS_SHA256_RAW_Signature(realChl, privateKey);
                break;
            case 4:
                signedData = CryptoCommon.sign_RSASSA_PSS_SHA256_DER_Signature(realChl, privateKey);
                break;
            case 5:
                signedData = CryptoCommon.sign_SECP256K1_ECDSA_SHA256_RAW_Signature(realChl, privateKey);
                break;
            case 6:
                signedData = CryptoCommon.sign_SECP256K1_ECDSA_SHA256_DER_Signature(realChl, privateKey);
                break;
            default:
                throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
        }
        return signedData;
    }

    /**
     * @param message   FIDO 포맷의 메세지
     * @param signature 메세지의 서명값
     * @param publicKey 공개키
     * @param pvkAlg    FIDO에서 정의한 서명 알고리즘
     * @return 검증 결과(true : 검증 성공)
     * @description 해당 메세지의 서명이 유효한지 검증
     */
    public static boolean verify(byte[] message, byte[] signature, PublicKey publicKey, short pvkAlg) {
        boolean s = false;
        switch (pvkAlg) {
            case 1:
                s = CryptoCommon.verify_SECP256R1_ECDSA_SHA256_RAW_Signature(message, signature, publicKey);
                break;
            case 2:
                s = CryptoCommon.verify_SECP256R1_ECDSA_SHA256_DER_Signature(message, signature, publicKey);
                break;
            case 3:
                s = CryptoCommon.verify_RSASSA_PSS_SHA256_RAW_Signature(message, signature, publicKey);
                break;
            case 4:
                s = CryptoCommon.verify_RSASSA_PSS_SHA256_DER_Signature(message, signature, publicKey);
                break;
            case 5:
                s = CryptoCommon.verify_SECP256K1_ECDSA_SHA256_RAW_Signature(message, signature, publicKey);
                break;
            case 6:
                s = CryptoCommon.verify_SECP256K1_ECDSA_SHA256_DER_Signature(message, signature, publicKey);
                break;
            default:
                throw new AuthException("서명 알고리즘이 FIDO에서 정의되지 않은 것임");
        }
        return s;
    }

    /**
     * @param cert 인증서
     * @return PEM 포맷 문자열
     * @description 인증서를 PEM 포맷 문자열로 변환
     */
    public static String getPEMString(X509Certificate cert) {

        StringWriter sw = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(sw);
        String pemStr = null;
        try {
            pemWriter.writeObject(cert);
        } catch (IOException e) {
            e.printStackTrace();
            throw new AuthException("PEM 포맷 문자열 변환에 실패함");
        } finally {
            try {
                pemWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        pemStr = sw.toString();

        return pemStr;
    }
}
