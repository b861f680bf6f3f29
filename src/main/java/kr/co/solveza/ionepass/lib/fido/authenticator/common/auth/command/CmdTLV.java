package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import java.util.ArrayList;
import java.util.List;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;

/**
 * TLV building and flat parsing shared by the command codecs of this package (little-endian u16
 * tag, u16 length, value).
 */
class CmdTLV {

	static class Field {
		final short tag;
		final byte[] value;

		Field(short tag, byte[] value) {
			this.tag = tag;
			this.value = value;
		}
	}

	/** tag + length + value; a null value gives no bytes at all (field left out). */
	static byte[] tlv(short tag, byte[] value) {
		if (value == null)
			return null;
		return ByteHelper.mergeMultipleByteArray(TLVHelper.convertBytes(tag), TLVHelper.convertBytes((short) value.length), value);
	}

	static byte[] tlv(short tag, byte[]... values) {
		return tlv(tag, ByteHelper.mergeMultipleByteArray(values));
	}

	static byte[] u8(byte b) {
		return new byte[] { b };
	}

	static byte[] u16(short s) {
		return TLVHelper.convertBytes(s);
	}

	/**
	 * Checks the outer tag and that its length covers the buffer exactly, then splits the value
	 * into its child TLVs.
	 */
	static List<Field> parse(byte[] msg, short expectedTag) {
		if (msg == null)
			throw new AuthException("디코딩할 TLV가 null임");
		if (msg.length < 4 || TLVHelper.getTag(msg, 0) != expectedTag)
			throw new AuthException("첫번째 태그가 잘못됨");
		if (TLVHelper.getLength(msg, 2) + 4 != msg.length)
			throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
		return children(msg, 4, msg.length);
	}

	static List<Field> children(byte[] msg, int offset, int end) {
		List<Field> fields = new ArrayList<>();
		while (offset < end) {
			short tag = TLVHelper.getTag(msg, offset);
			int len = TLVHelper.getLength(msg, offset + 2) & 0xffff;
			if (offset + 4 + len > end)
				throw new AuthException("디코딩 TLV 영역 밖의 데이타에 접근함");
			fields.add(new Field(tag, ByteHelper.copyByteArray(msg, offset + 4, len)));
			offset += 4 + len;
		}
		return fields;
	}
}
