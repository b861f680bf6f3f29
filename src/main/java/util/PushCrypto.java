package util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the push storage values, keyed per device (package name and ANDROID_ID).
 */
public class PushCrypto {
	private static PushCrypto instance;
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	private PushCrypto(Context context) throws Exception {
		String seed = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		key = new SecretKeySpec(digest, 0, 16, "AES");
		iv = new IvParameterSpec(digest, 16, 16);
	}

	public static synchronized PushCrypto getInstance(Context context) throws Exception {
		if (instance == null) {
			instance = new PushCrypto(context.getApplicationContext());
		}
		return instance;
	}

	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public String decrypt(String encoded) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		return new String(cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}
}
