/*
 * Carries a transaction's content type, its content kept as a base64url string, and optional PNG
 * display characteristics, and converts it to and from JSON through the shared Gson instance. The
 * text and image setters encode bytes into content, and the matching getters decode it back. The
 * two hash methods give SHA-256 of different inputs for the same content, one of the encoded
 * string and one of the decoded bytes.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

public class Transaction implements UAFObject {
	public static final String text = "text/plain";
	public static final String image = "image/png";

	public String contentType;
	public String content;
	public DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;

	/**
	 * {@inheritDoc} - UAFObject
	 */
	@Override
	public String toJSON() {
		return Util.gson.toJson(this);
	}

	/**
	 * {@inheritDoc} - UAFObject
	 */
	@Override
	public void fromJSON(String jso) {

		// Parses into a temporary instance and copies its three fields, so this object is updated
		// in place; fields absent from the JSON become null.
		Transaction trans = Util.gson.fromJson(jso, Transaction.class);
		this.contentType = trans.getContentType();
		this.content = trans.getContent();
		this.tcDisplayPNGCharacteristics = trans
				.getTcDisplayPNGCharacteristics();
	}

	/**
	 * {@inheritDoc} - UAFObject
	 */
	@Override
	public void validate() {
	}

	public String getContent() {
		return content;
	}

	public byte[] getContentHash() {
		byte[] hash = null;
		try {
			// Hashes the bytes of the encoded content string itself, in the platform default
			// charset. content must be non-null. If hashing fails, the trace is printed and null
			// is returned.
			hash = CryptoHelper.hashWithSHA256(content.getBytes());
		} catch (AuthException e) {
			e.printStackTrace();
		}
		return hash;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getDecodedContentHash() {
		byte[] hash = null;
		try {
			// Unlike getContentHash, this hashes the decoded bytes, so for content set by
			// setTextContent it is the hash of the original text's bytes.
			hash = CryptoHelper.hashWithSHA256(Base64URLHelper.decode(content));
		} catch (AuthException e) {
			e.printStackTrace();
		}
		return hash;
	}

	public byte[] getImageContent() {
		return Base64URLHelper.decode(content);
	}

	public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	/**
	 * @return return the decoded textual content of the transaction
	 */
	public String getTextContent() {
		// Decodes content and builds a String with the platform default charset, which reverses
		// setTextContent when both run under the same default.
		return new String(Base64URLHelper.decode(content));
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Replaces any existing content with the base64url form. contentType is left unchanged, so
	 * callers set it separately, for example to image.
	 */
	public void setImageContent(byte[] content) {
		this.content = Base64URLHelper.encodeToString(content);
	}

	public void setTcDisplayPNGCharacteristics(
			DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	/**
	 * @param textContent
	 *            sets the transaction textual content; this overwrites any
	 *            content that may already be set
	 */
	public void setTextContent(String textContent) {
		this.content = Base64URLHelper.encodeToString(textContent.getBytes());
	}

}
