/*
 * Shared algorithm, provider and curve names passed to JCA lookups by the crypto classes.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto;

public class CryptoConst {
    public static final String Provider_BC = "BC";
    /**
     * Both provider names resolve to "BC", so code using either gets the BouncyCastle provider
     * that AndroidKeyStore registers in its static initializer.
     */
    public static final String Provider_SC = "BC";

    public static final String CERT_X509 = "X.509";
    public static final String ALG_RSA = "RSA";
    /**
     * A full cipher transformation with mode and padding, suited to Cipher.getInstance rather than
     * to a bare algorithm name lookup.
     */
    public static final String ALG_AES = "AES/GCM/NoPadding";
    public static final String ALG_SHA1PRNG = "SHA1PRNG";
    public static final String ALG_SHA_1 = "SHA-1";
    public static final String ALG_SHA_256 = "SHA-256";
    public static final String ALG_HmacSHA256 = "HmacSHA256";
    public static final String ALG_ECDSA = "ECDSA";
    public static final String NAMED_CURVES_ECDSA_SECP256R1 = "secp256r1";
    public static final String NAMED_CURVES_ECDSA_SECP256K1 = "secp256k1";

    public static final String SIG_ALG_SHA256withECDSA = "SHA256withECDSA";
    public static final String SIG_ALG_RSASSA_PSS = "SHA256withRSA/PSS";
}
