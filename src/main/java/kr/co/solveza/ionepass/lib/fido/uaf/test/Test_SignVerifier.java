/*
 * Defines provider, curve and signature algorithm name constants and maps short algorithm codes to
 * names; both verify overloads are stubs that return true without checking anything.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.test;

import java.security.PublicKey;

public class Test_SignVerifier {

    public static final String BC_Provider = "BC";
    public static final String ALG_ECDSA = "ECDSA";
    public static final String ALG_ECDSA_SECP256R1 = "secp256r1";
    public static final String ALG_ECDSA_SECP256K1 = "secp256k1";
    public static final String SIG_SHA256withECDSA = "SHA256withECDSA";

    public static final String ALG_RSA = "RSA";
    public static final String SIG_RSASSA_PSS = "SHA256withRSA/PSS";
    public static final String ALG_SHA1PRNG = "SHA1PRNG"; 
    
    // Test stub: always reports a valid signature.
    public static boolean verify(byte[] data, byte[] rawSign, byte[] key, short algorithm) {
    	return true;
    }
    
    

    // Test stub: always reports a valid signature.
    public static boolean verify(byte[] data, byte[] rawSign, PublicKey key, short algorithm) {
		return true;
    }


   
	/**
	 * Codes 1 and 2 map to a curve name, 3 and 4 to the PSS signature algorithm name, 5 and 6 to
	 * another curve name, and any other code yields an empty string, so callers must handle both
	 * curve and signature names as well as the empty case.
	 */
	public static String getSignAlgorithm(short algorithm) {
		String algName = "";
		if(algorithm == 0x01 || algorithm == 0x02) {
			algName = ALG_ECDSA_SECP256R1;
		} else if (algorithm == 0x03 || algorithm == 0x04) {
			algName = SIG_RSASSA_PSS;
		} else if (algorithm == 0x05 || algorithm == 0x06) {
			algName = ALG_ECDSA_SECP256K1;
		} else {
			algName = "";
		}
		 
		return algName;
	}
    
}
