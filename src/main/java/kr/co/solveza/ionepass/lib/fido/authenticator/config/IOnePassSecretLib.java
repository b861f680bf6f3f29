/*
 * Loads the native ionepass library and exposes its string getters. getKey's UTF-8 bytes serve as
 * the AES key for AES/CBC/PKCS5Padding, with ivBytes as the IV. encryptString and decryptString
 * add UTF-8 and Base64 steps around the cipher, while encrypt works on raw bytes. Cipher failures
 * are rethrown unchecked; sha256 and getPrivkeyBytes return null on failure instead.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.config;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.solveza.ionepass.lib.core.fido.utils.HexUtils;

public class IOnePassSecretLib {
    /**
     * Public and mutable. Every cipher call builds its IvParameterSpec from this array, so
     * encryption and decryption only match while it holds the same bytes.
     */
    public static byte[] ivBytes = {0, 0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0};
    static {
        // Runs on first use of the class. If the library cannot be loaded, class initialization
        // fails and none of these methods can be used.
        System.loadLibrary("ionepass");
    }

    /**
     * Native Function
     */
    public static native String getCloudApiKey();
    public static native String getIv();
    public static native String getKey();
    public static native String getPrivkey();
    public static native String[] getMetadata();

    /**
     * Encryption
     * @param String m : Source String to be encrypted
     * @return String : Return Encrypted String
     */
    public static String encryptString(String m) {
        String s = null;
        try {
            // A null input returns "" instead of ciphertext. decryptString does the same, so null
            // does not survive a round trip.
            if (m == null)
                return "";
            byte[] b=m.getBytes("UTF-8");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            // The key string's UTF-8 bytes must be 16, 24 or 32 bytes long for AES. Any other
            // length makes init throw, and the throwable is rethrown unchecked.
            SecretKeySpec ks = new SecretKeySpec(getKey().getBytes("UTF-8"),"AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, ks, iv);
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so the
            // result can contain \n. The DEFAULT decode in decryptString accepts that.
            s = Base64.encodeToString(c.doFinal(b), Base64.DEFAULT);
            return s;
        }catch (Throwable e){
            throw IOnePassSecretLib.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Uses the same key, IV and mode as encryptString but takes and returns raw bytes with no
     * Base64. PKCS5 padding rounds the length up to the next multiple of 16, e.g. 20 bytes give 32
     * and 16 bytes also give 32.
     */
    public static byte[] encrypt(byte[] b) {
        byte[] res = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec ks = new SecretKeySpec(getKey().getBytes("UTF-8"),"AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, ks, iv);
            res = c.doFinal(b);
            return res;
        }catch(Throwable e){
            throw IOnePassSecretLib.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Decryption
     * @param String m : Encrypted String
     * @return String : Original String before Encryption
     */
    public static String decryptString(String m) {
        String s = null;
        try {
            if (m == null)
                return "";
            byte[] b=Base64.decode( m, Base64.DEFAULT );
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec ks = new SecretKeySpec(getKey().getBytes("UTF-8"),"AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, ks, iv);
            // A wrong key or altered ciphertext usually fails the padding check with
            // BadPaddingException, which the caller receives unchecked.
            s = new String(c.doFinal(b), "UTF-8");
            return s;
        } catch(Throwable e){
            throw IOnePassSecretLib.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Returns the 32-byte digest, or null when the platform has no SHA-256 provider.
     */
    public static byte[] sha256(byte[] b) {
        MessageDigest md = null;
        byte[] res = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(b);
            res = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Key Converter
     * @return  byte[] : Private Key in byte array
     */
    public static byte[] getPrivkeyBytes() {
        try {
            // Any exception from the native getter or from the hex conversion is swallowed and
            // yields null.
            return HexUtils.fromHexString(getPrivkey());
        }catch(Exception e){
            return null;
        }
    }

    // Rethrows a throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
