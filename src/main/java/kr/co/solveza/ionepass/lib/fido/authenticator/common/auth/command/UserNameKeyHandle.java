package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;

/**
 * TAG_USERNAME_AND_KEYHANDLE (0x3802) { USERNAME 0x2806, KEYHANDLE 0x2801 }
 */
public class UserNameKeyHandle {
	private byte[] userName;
	private byte[] keyHandle;

	public UserNameKeyHandle(byte[] userName, byte[] keyHandle) {
		this.userName = userName;
		this.keyHandle = keyHandle;
	}

	public byte[] getUserName() { return userName; }
	public byte[] getKeyHandle() { return keyHandle; }

	/** Size of the whole encoded TLV, header included. */
	public short calcTLVSize() {
		return (short) (4 + 4 + userName.length + 4 + keyHandle.length);
	}

	public byte[] encode() throws AuthException {
		if (userName == null || keyHandle == null)
			throw new AuthException("UserName 또는 KeyHandle이 없음");
		return CmdTLV.tlv(Tags.Tag_UserName_and_KeyHandle, CmdTLV.tlv(Tags.Tag_UserName, userName), CmdTLV.tlv(Tags.Tag_KeyHandle, keyHandle));
	}

	public static UserNameKeyHandle decode(byte[] msg) throws AuthException {
		byte[] name = null, handle = null;
		for (CmdTLV.Field f : CmdTLV.parse(msg, Tags.Tag_UserName_and_KeyHandle)) {
			if (f.tag == Tags.Tag_UserName) name = f.value;
			else if (f.tag == Tags.Tag_KeyHandle) handle = f.value;
			else throw new AuthException("정의되지 않은 태그가 있음");
		}
		if (name == null || handle == null)
			throw new AuthException("UserName 또는 KeyHandle이 없음");
		return new UserNameKeyHandle(name, handle);
	}
}
