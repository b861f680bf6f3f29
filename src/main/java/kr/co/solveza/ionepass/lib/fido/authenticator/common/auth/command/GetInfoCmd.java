package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import android.util.Log;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;
import lombok.SneakyThrows;

/**
 * 클라이언트의 GetInfo 명령을 생성/파싱하여서 Authenticator 객체가 자신의 정보 를 전달할 수 있도록 한다.
 *
 */
public class GetInfoCmd {

    public static final String TAG = "GetInfoCmd";

    /**
     * encode : GetInfo 명령을 직렬화(serialize)/enocde하여서 TLV를 만든다. RESULT - 직렬화된 TLV
     **/
    public static byte[] encode() {
        // GetInfo 명령은 파라미터가 없으며, 명령 태그만 붙는다
        int TLV_SIZE = 2 + 2;
        int offset = 0;
        // The whole command is 4 bytes: the GetInfo_Cmd tag followed by a zero length, with no
        // value bytes.
        byte[] result = new byte[TLV_SIZE];

        // 명령 태그 : 태그 값 설정 (GetInfo_Cmd)
        TLVHelper.setTag((short) 13313, result, offset);
        offset += 2;
        // 데이타 크기 값 설정
        TLVHelper.setLength((short) 0, result, offset);

        // offset is not advanced after the length, since nothing follows it.
        return result;
    }

    /**
     * isGetInfoCmdTLV : 주어진 TLV가 GetInfo 명령임을 검증한다. PARAMS - tlv : 검증될 TLV RESULT -
     * 유효한 GetInfo 명령 TLV인가에 대한 여부
     */
    @SneakyThrows
    public static boolean isGetInfoCmdTLV(byte[] tlv) {
        // 길이가 4
        if (tlv.length != (2 + 2)) {
            if (FIDODebug.Debug)
                Log.e(TAG, "TLV 길이가 4가 아님");
            throw new AuthException("TLV 길이가 4가 아님");
        }

        // 처음 두 바이트가 GetInfo_Cmd 태그
        try {
            // The size check above runs first, so the fixed reads at offsets 0 and 2 stay inside
            // the array. A null tlv throws NullPointerException at that check.
            if (TLVHelper.getTag(tlv, 0) != 13313) {
                if (FIDODebug.Debug)
                    Log.e(TAG, "첫번째 태그가 GetInfo_Cmd가 아님");
                throw new AuthException("첫번째 태그가 GetInfo_Cmd가 아님");
            }
            // 길이가 0
            if (TLVHelper.getLength(tlv, 2) != 0) {
                if (FIDODebug.Debug)
                    Log.e(TAG, "TLV 길이 필드 값이 0이 아님");
                throw new AuthException("TLV 길이 필드 값이 0이 아님");
            }
        } catch (AuthException ae) {
            // The same AuthException is logged and rethrown. The method never returns false, so
            // callers get either true or an exception.
            if (FIDODebug.Debug)
                Log.e(TAG, "GetInfo_Cmd TLV 검증 시 에러가 발생함");
            throw ae;
        }
        return true;
    }


}
