package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.fido.authenticator.config.IOnePassSecretLib;

/**
 * Reads what the installer needs: the built-in authenticator's metadata statement (kept by the
 * native library, first entry of getMetadata()) and files from the app's assets.
 */
public class AssetReader {

	/** null when the native library holds no metadata or it does not parse. */
	public static MetadataStatement readMetadata() {
		try {
			String[] metadata = IOnePassSecretLib.getMetadata();
			if (metadata == null || metadata.length == 0)
				return null;
			return MetadataStatement.fromJSON(metadata[0]);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The asset's bytes, or null when it cannot be read. */
	public static byte[] inputAsset(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
