/*
 * Encodes and decodes a sign-command response as nested tag-length-value bytes. The layout is an
 * outer tag and length, then a two-byte status code; only when the status is zero does a body
 * follow, holding either one or more username/keyhandle TLVs or one wrapped assertion TLV, then
 * optional extension TLVs. encode sizes its buffer with calcTLVSize, which runs checkFieldsValid
 * first, then writes the fields in the same order and compares the final offset with that size.
 * decode walks the bytes with a running offset, rejects unexpected tags or lengths, and fills the
 * public fields through the setters.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.Extension;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.AuthAssertion;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.assertion.AuthAssertionDecoder;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

public class SignCmdResp {
    public final static String TAG = "SignCmdResp";
    /**
     * Boxed so that null can mean unset, which checkFieldsValid rejects; zero is the only value
     * after which body fields are encoded or decoded.
     */
    public Short               statusCode;
    public UserNameKeyHandle[] userNameKeyHandles;
    public AuthAssertion       authAssertion;
    /**
     * Holds only the value bytes of the assertion TLV, without its 4-byte header, as set by
     * decode; encode ignores it and re-encodes authAssertion instead.
     */
    public byte[]              authAssertionTLV;
    public ExtensionCmd[]      extCmds;            // optional

    // Size of the whole encoded TLV
    private short calcTLVSize() throws AuthException {
        // Validation comes first so that exactly one body field is set when the status is zero;
        // otherwise authAssertion.calcTLVSize could run on null.
        checkFieldsValid();
        // The 4 bytes are the outer tag and length.
        short tlvSize = 4;
        // status code tag + length + value
        short tagValueSize = (short) (2 + 2 + 2);

        // With a non-zero status the total stops here: 4 + 6 = 10 bytes, and encode writes an
        // outer length of 6.
        tlvSize += tagValueSize;

        if (statusCode == 0) {
            if (userNameKeyHandles != null) {
                tagValueSize = 0;
                for (int i = 0; i < userNameKeyHandles.length; i++) {
                    // Each handle's size already includes its own tag and length, because encode
                    // copies each handle's encode output unchanged.
                    short size = userNameKeyHandles[i].calcTLVSize();
                    tagValueSize += size;
                }
            } else {
                tagValueSize = authAssertion.calcTLVSize();
                // encode wraps the assertion in one more tag and length, which accounts for the
                // extra 4 bytes.
                tagValueSize += 2 + 2;
            }

            tlvSize += tagValueSize;

            if (extCmds != null) {
                tagValueSize = 0;
                for (int i = 0; i < extCmds.length; i++) {
                    // Each extension is counted as its own header plus an ID TLV and a data TLV;
                    // if this differs from ExtensionCmd.encode output, encode throws. Sizes are
                    // shorts, so totals must stay within 32767.
                    tagValueSize += 2 + 2;
                    tagValueSize += (2 + 2 + extCmds[i].getIDCmd().length);
                    tagValueSize += (2 + 2 + extCmds[i].getDataCmd().length);
                }
                tlvSize += tagValueSize;
            }
        }

        return tlvSize;
    }

    public static SignCmdResp decode(byte[] encodedMsg) throws AuthException {
        SignCmdResp signCmdResp = new SignCmdResp();

        try {
            // Null input is rejected before any offset arithmetic is done.
            if (encodedMsg == null) {
                if (FIDODebug.Debug) Log.e(TAG,"디코딩할 TLV가 null임");
                throw new AuthException();
            }

            int offset = 0;

            // 2. Tag_UAFV1_SIGN_CMD_RESP fix
            if (TLVHelper.getTag(encodedMsg, offset) != (short) 13827) {
                if (FIDODebug.Debug) Log.e(TAG,"첫번째 태그가 Tag_UAFV1_Sign_Cmd_Response가 아님");
                throw new AuthException("첫번째 태그가 Tag_UAFV1_Sign_Cmd_Response가 아님");
            }
            // 3. length 4(tag,length) + length 값
            offset += 2;
            // The outer length counts everything after the first 4 bytes, so a 10-byte message
            // with a non-zero status must carry a length of 6.
            short tlvSize = TLVHelper.getLength(encodedMsg, offset);
            if (4 + tlvSize != encodedMsg.length) {
                if (FIDODebug.Debug) Log.e(TAG,"TLV의 길이 필드 값이 잘 못됨");
                throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
            }

            // 4. statusCOde Tag_UAFV1_STATUS_CODE fix
            offset += 2;
            if (TLVHelper.getTag(encodedMsg, offset) != (short) 10248) {
                if (FIDODebug.Debug) Log.e(TAG,"TLV에 상태코드가 없음");
                throw new AuthException("TLV에 상태코드가 없음");
            }
            // 5. length 2 fix
            offset += 2;
            short statusCodeLength = TLVHelper.getLength(encodedMsg, offset);
            // The status value is a fixed two-byte short, so any other length is rejected.
            if (statusCodeLength != 2) {
                if (FIDODebug.Debug) Log.e(TAG,"TLV에 상태코드 길이가 2가 아님");
                throw new AuthException("TLV에 상태코드 길이가 2가 아님");
            }
            // 6. statusCode 값 읽기
            offset += 2;
            short statusCode = TLVHelper.getShortValue(encodedMsg, offset);
            signCmdResp.setStatusCode(statusCode);
            // 7. statusCode 가 0이 아니면 종료
            if (statusCode != 0) {
                // With a non-zero status only statusCode is set; any bytes after it are not
                // examined.
                return signCmdResp;
            }
            // 8. statusCode 가 0이면 4(1~3), 2(4~5) 이후가 무슨 tag인지 체크
            offset += statusCodeLength;

            // offset is now 10, just past the status TLV, and the tag found here selects the body
            // form.
            short tag_UserNamekeyHandle = TLVHelper.getTag(encodedMsg, offset);
            if (tag_UserNamekeyHandle == (short) 14338) {
                // one or more consecutive username/keyhandle TLVs
                List<UserNameKeyHandle> list = new ArrayList<>();
                do {
                    // Adding 4 to the inner length makes the copied slice include the tag and
                    // length, which UserNameKeyHandle.decode receives whole.
                    int tagValueLength = TLVHelper.getLength(encodedMsg, offset + 2) + 4;
                    UserNameKeyHandle userNamekeyHandle = UserNameKeyHandle.decode(ByteHelper.copyByteArray(encodedMsg, offset, tagValueLength));
                    list.add(userNamekeyHandle);

                    offset += tagValueLength;

                    // Reaching the exact end here returns at once, so no extensions are parsed.
                    if (offset == encodedMsg.length) {
                        signCmdResp.setUserNameKeyHandles(list.toArray(new UserNameKeyHandle[]{}));
                        return signCmdResp;
                    }
                } while (TLVHelper.getTag(encodedMsg, offset) == (short) 14338);

                // The loop ended on a different tag, so the collected handles are stored and
                // parsing continues with extensions.
                signCmdResp.setUserNameKeyHandles(list.toArray(new UserNameKeyHandle[]{}));

            } else if (tag_UserNamekeyHandle == (short) 10255) {
                // single authentication assertion
                int authAssertionTLV_ValueLength = TLVHelper.getLength(encodedMsg, offset + 2);
                // Only the value is copied after the 4-byte header is skipped; the same slice is
                // both decoded and kept as authAssertionTLV.
                offset += 4;
                byte[] authAssertionTLV = ByteHelper.copyByteArray(encodedMsg, offset, authAssertionTLV_ValueLength);

                signCmdResp.setAuthAssertion(new AuthAssertionDecoder().decode(authAssertionTLV));
                signCmdResp.setAuthAssertionTLV(authAssertionTLV);
                offset += authAssertionTLV_ValueLength;

            } else {
                // Any body tag other than the handle or assertion tag fails the whole decode.
                if (FIDODebug.Debug) Log.e(TAG,"정의되지 않은 태그가 있음");
                throw new AuthException("정의되지 않은 태그가 있음");
            }

            // 14. 나머지 확장
            if (offset < encodedMsg.length) {
                List<ExtensionCmd> list = new ArrayList<>();
                short extensionTag = TLVHelper.getTag(encodedMsg, offset);
                // Only these two extension tags are consumed; any other tag stops the loop with
                // bytes left over, which the final length check then rejects.
                while (extensionTag == (short) 15889 || extensionTag == (short) 15890) {
                    ExtensionCmd extensionCmd = ExtensionCmd.decode(encodedMsg, offset);
                    list.add(extensionCmd);
                    // The offset advances by the size the decoded extension reports, so that size
                    // must equal the bytes it occupied.
                    offset += extensionCmd.calcTLVSize();

                    if (offset >= encodedMsg.length) {
                        break;
                    }
                    extensionTag = TLVHelper.getTag(encodedMsg, offset);
                }
                // extCmds stays null when no extension was decoded.
                if (list.size() > 0) {
                    signCmdResp.extCmds = new ExtensionCmd[list.size()];
                    list.toArray(signCmdResp.extCmds);
                }
            }
            // 디코딩 후 길이 체크
            if (offset != encodedMsg.length) {
                // This catches trailing or unread bytes that no branch consumed.
                if (FIDODebug.Debug) Log.e(TAG,"디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
                throw new AuthException("디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
            }
        } catch (IndexOutOfBoundsException e) {
            // Reads past the end of the buffer, such as a truncated header, are turned into
            // AuthException so callers see a single failure type.
            if (FIDODebug.Debug) Log.e(TAG,"디코딩 TLV 영역 밖의 데이타에 접근함");
            throw new AuthException("디코딩 TLV 영역 밖의 데이타에 접근함");
        }
        return signCmdResp;
    }

    public byte[] encode() throws AuthException {
        byte[] encodedMsg;
        try {
            // This call validates the fields and fixes the buffer size that every write below must
            // fill exactly.
            short tlvSize = this.calcTLVSize();
            encodedMsg = new byte[tlvSize];

            int offset = 0;
            TLVHelper.setTag((short) 13827, encodedMsg, offset);
            offset += 2;
            // The outer length excludes its own 4-byte tag and length.
            TLVHelper.setLength((short) (tlvSize - 4), encodedMsg, offset);
            offset += 2;
            TLVHelper.setTag((short) 10248, encodedMsg, offset);
            offset += 2;
            TLVHelper.setLength((short) 2, encodedMsg, offset);
            offset += 2;
            // Unboxing is safe here because calcTLVSize has already rejected a null statusCode.
            TLVHelper.setShortValue(this.statusCode, encodedMsg, offset);
            offset += 2;

            if (statusCode == 0) {
                if (userNameKeyHandles != null) {
                    for (int i = 0; i < userNameKeyHandles.length; i++) {
                        byte[] usernameKeyHandleTLV = userNameKeyHandles[i].encode();
                        // Handle TLVs are copied whole; unlike the assertion, they get no wrapper
                        // header.
                        TLVHelper.setValue(usernameKeyHandleTLV, encodedMsg, offset);
                        offset += usernameKeyHandleTLV.length;
                    }
                } else {
                    byte[] authenticatorAssertionTLV = authAssertion.encode();
                    // The assertion encoding is wrapped in a tag and length, matching the extra 4
                    // bytes counted in calcTLVSize.
                    TLVHelper.setTag((short) 10255, encodedMsg, offset);
                    offset += 2;
                    TLVHelper.setLength((short) authenticatorAssertionTLV.length, encodedMsg, offset);
                    offset += 2;
                    TLVHelper.setValue(authenticatorAssertionTLV, encodedMsg, offset);
                    offset += authenticatorAssertionTLV.length;
                }

                if (extCmds != null) {
                    for (int i = 0; i < extCmds.length; i++) {
                        byte[] extCmdTlv = extCmds[i].encode();
                        TLVHelper.setValue(extCmdTlv, encodedMsg, offset);
                        offset += extCmdTlv.length;
                    }
                }
            }

            // 인코딩 후 길이 체크
            if (offset != tlvSize) {
                // A mismatch means calcTLVSize and the writers above disagree on some element's
                // size.
                if (FIDODebug.Debug) Log.e(TAG,"인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
                throw new AuthException("인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
            }
        } catch (IndexOutOfBoundsException e) {
            // A write past the end of the buffer means an element encoded longer than calcTLVSize
            // counted.
            if (FIDODebug.Debug) Log.e(TAG,"인코딩 버퍼 밖의 영역에 값을 설정하려함");
            throw new AuthException("인코딩 버퍼 밖의 영역에 값을 설정하려함");
        }

        return encodedMsg;
    }

    /**
     * With a non-zero status any body fields are allowed, because encode never writes them.
     */
    public boolean checkFieldsValid() throws AuthException {
        if (statusCode == null) {
            if (FIDODebug.Debug) Log.e(TAG,"statusCode가 null임");
            throw new AuthException("statusCode가 null임");
        }

        if (statusCode == 0) {
            // A zero status needs exactly one body form; both set or neither set is rejected.
            if (userNameKeyHandles != null && authAssertion != null) {
                if (FIDODebug.Debug) Log.e(TAG,"userNameKeyHandles과 authAssertion이 둘 다 설정되어 있음");
                throw new AuthException("userNameKeyHandles과 authAssertion이 둘 다 설정되어 있음");
            }
            if (userNameKeyHandles == null && authAssertion == null) {
                if (FIDODebug.Debug) Log.e(TAG,"userNameKeyHandles과 authAssertion이 둘 다 설정되어 있지 않음");
                throw new AuthException("userNameKeyHandles과 authAssertion이 둘 다 설정되어 있지 않음");
            }
        }
        return true;
    }

    /**
     * Compares the status and only the body field this object has set; extensions and
     * authAssertionTLV are not compared, and if both body fields are null only the status counts.
     */
    public boolean equal(SignCmdResp that) {
        if(that == null) return false;
        if (!FIDODebug.equal(this.statusCode, Short.valueOf(that.getStatusCode()))) {
            return false;
        }
        if (this.userNameKeyHandles != null) {
            if (!FIDODebug.equal(this.userNameKeyHandles, that.getUserNameKeyHandles())) {
                return false;
            }
        } else if (this.authAssertion != null) {
            if (!this.authAssertion.equal(that.getAuthAssertion())) {
                return false;
            }
        }
        return true;
    }

    public AuthAssertion getAuthAssertion() {
        return this.authAssertion;
    }

    public byte[] getAuthAssertionTLV() {
        return this.authAssertionTLV;
    }

    /**
     * Returns null when there are no extension commands, otherwise one Extension per command in
     * the same order.
     */
    public Extension[] getExtension() {
        List<Extension> list = new ArrayList<>();
        if (this.extCmds != null) {
            for (int i = 0; i < extCmds.length; i++) {
                Extension extension = extCmds[i].getExtension();
                list.add(extension);
            }
            Extension[] extensions = new Extension[list.size()];
            list.toArray(extensions);
            return extensions;
        }
        return null;
    }

    /**
     * Unboxes the field, so it throws NullPointerException when statusCode was never set.
     */
    public short getStatusCode() {
        return this.statusCode;
    }

    /**
     * Computed on its own, not through calcTLVSize: start at 2, or 6 with handles, and add each
     * name and key-handle length plus 2 apiece. A 5-byte name with a 10-byte key handle gives 6 +
     * 7 + 12 = 25. The assertion adds its encoded length plus 4, and a failed encoding returns 0.
     */
    public short getTagValue_Length() {
        short tagValueSize = 2;
        if (this.userNameKeyHandles != null) {
            tagValueSize = 6;
            for (int i = 0; i < this.userNameKeyHandles.length; i++) {
                tagValueSize += (this.userNameKeyHandles[i].getUserName().length + 2)
                        + (this.userNameKeyHandles[i].getKeyHandle().length + 2);
            }
        }

        if (this.authAssertion != null) {
            try {
                tagValueSize += this.authAssertion.encode().length + 4;
            } catch (AuthException e) {
                return 0;
            }
        }

        return tagValueSize;
    }

    public UserNameKeyHandle[] getUserNameKeyHandles() {
        return this.userNameKeyHandles;
    }

    public void setAuthAssertion(AuthAssertion assertion) {
        this.authAssertion = assertion;
    }

    /**
     * encode does not read this field, so setting it alone changes no encoded output.
     */
    public void setAuthAssertionTLV(byte[] assertionTLV) {
        this.authAssertionTLV = assertionTLV;
    }

    public void setExtensionCmd(ExtensionCmd[] a_ExtCmds) {
        this.extCmds = a_ExtCmds;
    }

    public void setStatusCode(short statusCode) {
        this.statusCode = statusCode;
    }

    public void setUserNameKeyHandles(UserNameKeyHandle[] userNameKeyHandles) {
        this.userNameKeyHandles = userNameKeyHandles;
    }

    @Override
    public String toString() {
        // Arrays.toString handles null arrays, so unset fields print as null here.
        return "SignCmdResp [statusCode=" + statusCode + ", userNameKeyHandles=" + Arrays.toString(userNameKeyHandles)
                + ", authAssertion=" + authAssertion + ", authAssertionTLV=" + Arrays.toString(authAssertionTLV)
                + ", extCmds=" + Arrays.toString(extCmds) + "]";
    }

}
