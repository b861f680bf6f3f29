/*
 * Holds test helpers: two verify overloads that return true whatever they receive, constant names
 * for the provider, signature schemes, key algorithms and curves, and a lookup from a short
 * algorithm ID to one of those names.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.test;

import java.security.PublicKey;

public class Test_SignVerifier
{
    static public boolean verify(byte[] msg, byte[] signature, PublicKey pubKey, short algorithim)
    {
        return true;
    }
    static public boolean verify(byte[] msg, byte[] signature, byte[] publicKey, short algorithim)
    {
        return true;
    }

    public static final String BC_Provider = "BC";
    public static final String SIG_RSASSA_PSS = "SHA256withRSA/PSS";
    public static final String SIG_SHA256withECDSA = "SHA256withECDSA";
    public static final String ALG_SHA1PRNG = "SHA1PRNG";
    public static final String ALG_RSA = "RSA";
    public static final String ALG_ECDSA = "ECDSA";
    public static final String ALG_ECDSA_SECP256R1 = "secp256r1";
    public static final String ALG_ECDSA_SECP256K1 = "secp256k1";

    public static String getSignAlgorithm(short algorithmID) {
        String algorithm = "";
        // IDs 1 and 2 give curve secp256r1, 3 and 4 the RSASSA-PSS signature name, 5 and 6 curve
        // secp256k1; any other ID leaves the empty string.
        if (1 == algorithmID || 2 == algorithmID)
            algorithm = ALG_ECDSA_SECP256R1;
        else if (3 == algorithmID || 4 == algorithmID)
            algorithm = SIG_RSASSA_PSS;
        else if (5 == algorithmID || 6 == algorithmID)
            algorithm = ALG_ECDSA_SECP256K1;
        return algorithm;
    }
}
