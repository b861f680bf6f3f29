/*
 * Carries an attestation certificate chain as Base64URL strings. The constructor encodes each raw
 * byte array in order, toBytes decodes them back in that same order, and Gson maps the attCerts
 * field to and from JSON.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class AttestationCertificateChain {
	public String[] attCerts;

	public AttestationCertificateChain(byte[][] bytes) {
		this.attCerts = new String[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			this.attCerts[i] = Base64URLHelper.encodeToString(bytes[i]);
		}
	}

	/**
	 * Returns a newly parsed instance and leaves this one unchanged, so callers must use the
	 * return value.
	 */
	public AttestationCertificateChain fromJSON(String json) {
		return Util.gson.fromJson(json, AttestationCertificateChain.class);
	}

	public String[] getAttCerts() {
		return this.attCerts;
	}

	public byte[][] toBytes() {
		byte[][] byteArray = new byte[this.attCerts.length][];

		for (int i = 0; i < this.attCerts.length; i++) {
			byteArray[i] = Base64URLHelper.decode(this.attCerts[i]);
		}

		return byteArray;
	}

	public String toJSON() {
		return Util.gson.toJson(this);
	}
}
