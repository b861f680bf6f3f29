package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import android.util.Log;

import java.util.Arrays;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command.Extension;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;
import lombok.SneakyThrows;

/**
 * ASM_Message 내에 Extension 명령와 id 및 data 를 생성한다.
 * 생성자 ExtensionCmd : Extension 명령 필드 <Tag, ID, Data>를 생성한다.
 *
 */
public class ExtensionCmd {

    public static final String TAG = "ExtensionCmd";

    /*********************
     * Attribute
     *********************/
    /**
     * tagCmd : 2 바이트 Extension 명령 태그를 저장
     */
    public short tagCmd;

    /**
     * idCmd : 확장 ID (extensionId)를 저장
     */
    public byte[] idCmd;

    /**
     * dataCmd : 확장 데이터 (extensionData)를 저장
     */
    public byte[] dataCmd;

    /**
     * decode : TLV 부호화된 명령을 Extension 명령 객체로 복원한다. 생성자 매개 변수 tlv : 부호화된 Extension 명령 PARAMS -
     * offset : tlv 배열 내에 인코딩 된 Extension 명령의 시작위치 RESULT - 복원된 Extension 객체의
     * 참조값
     */
    @SneakyThrows
    public static ExtensionCmd decode(byte[] tlv, int offset) {
        // Fields are filled in as each TLV is read; the object is returned only if every check
        // passes, and any failure throws an AuthException.
        ExtensionCmd ecmd = new ExtensionCmd();
        try {
            // 디코딩할 배열이 null임
            if (tlv == null) {
                if (FIDODebug.Debug)
                    Log.e(TAG, "디코딩할 TLV가 null임");
                throw new AuthException();
            }

            // 명령 태그를 조사한다. (Tag_Extension 또는 fail_if_unknown이 아닌 Tag_Extension)
            short tagExtensionCmd = TLVHelper.getTag(tlv, offset);
            // Both tag values are accepted. The one read is kept in tagCmd so that getExtension
            // sets fail_if_unknown only for 15889.
            if (tagExtensionCmd != 15889
                    && tagExtensionCmd != 15890) {
                if (FIDODebug.Debug)
                    Log.e(TAG, "태그가 Tag_Extension이 아님");
                throw new AuthException("태그가 Tag_Extension이 아님");
            }
            ecmd.setTagCmd(tagExtensionCmd);

            // TLV의 길이를 조사한다.
            int length = TLVHelper.getLength(tlv, offset + 2);
            if (2 + 2 + length > tlv.length) {
                if (FIDODebug.Debug)
                    Log.e(TAG, "TLV의 길이 필드 값이 잘 못됨");
                throw new AuthException("TLV의 길이 필드 값이 잘 못됨");
            }

            // 내부의 정보를 조사한다.
            offset += (2 + 2);
            // 확장 ID (extensionId)를 저장한다.
            short tagExtensionID = TLVHelper.getTag(tlv, offset);
            // offset now points past the outer tag and length, at the inner ID TLV, which must
            // come first.
            if (tagExtensionID != 11795) {
                if (FIDODebug.Debug)
                    Log.e(TAG, "태그가 Tag_Extension_Id가 아님");
                throw new AuthException("태그가 Tag_Extension_Id가 아님");
            }
            short dataLength = TLVHelper.getShortValue(tlv, offset + 2);
            ecmd.setIDCmd(TLVHelper.getValue(tlv, offset + 2 + 2, dataLength));
            // 확장 데이터 (extensionData)를 저장한다.
            offset += (2 + 2 + dataLength);
            // The data TLV must follow the ID TLV directly, because offset has already skipped the
            // ID's tag, length and value bytes.
            short tagExtensionData = TLVHelper.getTag(tlv, offset);
            if (tagExtensionData != 11796) {
                if (FIDODebug.Debug)
                    Log.e(TAG, "태그가 Tag_Extension_Data가 아님");
                throw new AuthException("태그가 Tag_Extension_Data가 아님");
            }
            dataLength = TLVHelper.getShortValue(tlv, offset + 2);
            ecmd.setDataCmd(TLVHelper.getValue(tlv, offset + 2 + 2, dataLength));
            // 디코딩 TLV의 길이를 체크한다.
            // 확장 태그 및 길이(Tag_Ext + Length_Ext)
            // 확장 ID(Tag_Ext_Id + Length_Id + extensionId)
            // 확장 데이터 (Tag_Ext_Data + Length_Ext_Data + extensionData)
            if (offset + 2 + 2 + dataLength > tlv.length) {
                if (FIDODebug.Debug)
                    Log.e(TAG, "디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
                throw new AuthException("디코딩 버퍼의 크기와 디코딩된 요소의 크기 합이 서로 틀림");
            }
        } catch (IndexOutOfBoundsException e) {
            // Any index error from reading past the array while decoding ends here and is reported
            // as an AuthException.
            if (FIDODebug.Debug)
                Log.e(TAG, "디코딩 TLV 영역 밖의 데이타에 접근함");
            throw new AuthException("디코딩 TLV 영역 밖의 데이타에 접근함");
        }
        return ecmd;
    }

    /**
     * calcTLVSize : 인코딩될 TLV 명령의 크기를 계산한다. RESULT - 인코딩될 TLV 명령의 크기
     */
    @SneakyThrows
    public short calcTLVSize() {
        // This throws if idCmd or dataCmd is null, before their lengths are read below.
        checkFieldsValid();

        // Worked example: a 3-byte ID and 5-byte data give 4 + (4 + 3) + (4 + 5) = 20 bytes.
        int size = 2 + 2; // 태그(Tag_Ext),길이(Len_Ext)

        // 확장 ID(Tag_Ext_Id) : 태그(2 바이트) + 길이(2 바이트)
        size += 2 + 2;
        size += idCmd.length;

        // 확장 데이터 (Tag_Ext_Data) : 태그(2 바이트) + 길이(2 바이트)
        size += 2 + 2;
        size += dataCmd.length;
        // The total must stay within short range, or the cast changes the value.
        return (short) size;
    }

    /**
     * checkFieldsValid : 명령의 필드값들이 정확한지 검사한다. RESULT
     * - TRUE/FALSE (유효/비유효)
     */
    @SneakyThrows
    public boolean checkFieldsValid() {
        /**
         * checkFieldsValid : 명령 필드들을 검사한다.
         */
        if (idCmd == null) {
            if (FIDODebug.Debug)
                Log.e(TAG, "extensionID가 null임");
            throw new AuthException("extensionID가 null임");
        }
        if (dataCmd == null) {
            if (FIDODebug.Debug)
                Log.e(TAG, "extensionData가 null임");
            throw new AuthException("extensionData가 null임");
        }
        // This never returns false, because an invalid field throws instead.
        return true;
    }

    /**
     * encode : 생성/설정된 Extension 명령을 인코딩/직렬화하여 TLV를 만든다. RESULT - 직렬화된 TLV
     **/
    @SneakyThrows
    public byte[] encode() {
        byte[] result;
        try {
            // Validation runs inside calcTLVSize, so null fields throw before the buffer is
            // allocated.
            int TLV_SIZE = calcTLVSize();
            int offset = 0;

            result = new byte[TLV_SIZE];

            /**
             * TagExtensionCmd Length : 태그/길이/값 형식으로 인코딩되어 넣어진다.
             */
            TLVHelper.setTag(tagCmd, result, offset);
            // The length written next excludes the outer 4-byte tag and length, so the 20-byte
            // example writes 16.
            offset += 2;

            // 태그를 제외한 데이터 길이
            TLVHelper.setLength((short) (TLV_SIZE - (2 + 2)), result, offset);
            offset += 2;

            /**
             * ID Value : 태그/길이/값 형식으로 인코딩되어 넣어진다.
             */
            TLVHelper.setTag((short) 11795, result, offset);
            offset += 2;

            // 확장 ID의 길이를 설정한다.
            TLVHelper.setLength((short) idCmd.length, result, offset);
            offset += 2;

            // 확장 ID 값을 설정한다.
            TLVHelper.setValue(idCmd, result, offset);
            offset += idCmd.length;


            /**
             * ExtensionData Value : 태그/길이/값 형식으로 인코딩되어 넣어진다.
             */
            TLVHelper.setTag((short) 11796, result, offset);
            offset += 2;

            // 확장 데이터의 길이를 설정한다.
            TLVHelper.setLength((short) dataCmd.length, result, offset);
            offset += 2;

            // 확장 데이터 값을 설정한다.
            TLVHelper.setValue(dataCmd, result, offset);
            offset += dataCmd.length;

            // The running offset is checked against calcTLVSize, so changing one layout without
            // the other throws here.
            if (offset != TLV_SIZE) {
                // 인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림
                if (FIDODebug.Debug)
                    Log.e(TAG, "인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
                throw new AuthException("인코딩된 TLV 크기와 인코딩된 요소들의 크기 합이 서로 틀림");
            }
        } catch (IndexOutOfBoundsException e) {
            if (FIDODebug.Debug)
                Log.e(TAG, "인코딩 버퍼 밖의 영역에 값을 설정하려함");
            throw new AuthException("인코딩 버퍼 밖의 영역에 값을 설정하려함");
        }
        return result;
    }

    /**
     * getDataCmd : 확장 데이터 (extensionData)의 값을 getter한다. RESULT - 값 참조
     */
    public byte[] getDataCmd() {
        return dataCmd;
    }

    /**
     * getExtension : 확장명령 필드 값들로 Extension 객체를 만들어 리턴한다.
     */
    public Extension getExtension() {
        Extension extension = new Extension();
        // Any other tag, including 15890 or an unset 0, gives fail_if_unknown false.
        if (this.tagCmd == 15889) {
            extension.setFail_if_unknown(true);
        } else {
            extension.setFail_if_unknown(false);
        }
        // The ID bytes become a String using the platform default charset, while the data is
        // Base64URL-encoded instead of being converted to text.
        extension.setId(new String(this.idCmd));
        extension.setData(Base64URLHelper.encodeToString(this.dataCmd));

        return extension;
    }

    /**
     * getIDCmd : 확장 ID (extensionId)의 값을 getter한다. RESULT - 값 참조
     */
    public byte[] getIDCmd() {
        return idCmd;
    }

    /**
     * getTagCmd : 확장 TAG의 값을 getter한다. RESULT - 값 참조
     */
    public short getTagCmd() {
        return tagCmd;
    }

    /**
     * setDataCmd : 확장 데이터 (extensionData)의 값을 설정한다. PARAMS - dataCmd : 데이타 값 설정. RESULT -
     */
    public void setDataCmd(byte[] dataCmd) {
        this.dataCmd = dataCmd;
    }

    /**
     * setExtension : Extension 객체의 값들을 확장명령 필드에 복사(setter)한다. RESULT - 성공/실패
     */
    @SneakyThrows
    public boolean setExtension(Extension extension) {
        if (extension.isFail_if_unknown()) {
            // tagCmd is set before the check below, so it changes even when the call throws.
            this.tagCmd = 15889;
        } else {
            this.tagCmd = 15890;
        }
        // Every extension marked fail_if_unknown is rejected with an AuthException naming its id.
        // Only extensions without the flag have their id and data stored.
        if (tagCmd == 15889) {
            if (FIDODebug.Debug)
                Log.e(TAG, "알 수 없는 id(" + extension.getId() + ")임");
            throw new AuthException("알 수 없는 id(" + extension.getId() + ")임");
        } else {
            // The id is stored as its getBytes result in the platform default charset, and the
            // data string is Base64URL-decoded. A null id or data throws NullPointerException
            // here.
            this.dataCmd = Base64URLHelper.decode(extension.getData());
            this.idCmd = (extension.getId()).getBytes();
        }

        return true;
    }

    /**
     * setIDCmd : 확장 ID (extensionId)의 값을 설정한다. PARAMS - idCmd : 데이타 값 설정. RESULT -
     */
    public void setIDCmd(byte[] idCmd) {
        this.idCmd = idCmd;
    }

    /**
     * setTagCmd : 확장 TAG의 값을 설정한다. PARAMS - tagCmd : Tag 값 설정. RESULT -
     */
    public void setTagCmd(short tagCmd) {
        this.tagCmd = tagCmd;
    }

    /**
     * toString : 자신의 값을 문자열로 리턴(사람이 읽는다 가정)한다. RESULT - 문자열
     */
    public String toString() {
        return ("ExtensionCmd [Tag=" + tagCmd + ", ID=" + Arrays.toString(idCmd) + ", Data=" + Arrays.toString(dataCmd) + "]");
    }
}
