/*
 * Collects two numbering schemes of error codes and turns them into English text. Short codes from
 * 0x00 up are the FIDO client's results, read from the errorCode extra of its reply intents.
 * Negative int codes from -1 to -14 belong to the relying-party side. getErrorMessage maps both
 * ranges through one switch, so a value with no case comes back as "Invalid Error Code".
 */
package kr.co.solveza.ionepass.lib.core.fido.message;

public class ErrorCode {

    // fido client
    public static final short NO_ERROR = (short) 0x00;
    public static final short WAIT_USER_ACTION = (short) 0x01;
    public static final short INSECURE_TRANSPORT = (short) 0x02;
    public static final short USER_CANCELLED = (short) 0x03;
    public static final short UNSUPPORTED_VERSION = (short) 0x04;
    public static final short NO_SUITABLE_AUTHENTICATOR = (short) 0x05;
    public static final short PROTOCOL_ERROR = (short) 0x06;
    public static final short UNTRUSTED_FACET_ID = (short) 0x07;


    /**
     * As an int this is 255, which RPUAFTypeOperation also returns as the error code when a
     * checked exception escapes while it sends an intent.
     */
    public static final short UNKNOWN = (short) 0xFF;

    public static final short FINGER_AUTH_FAILED = (short) 0x08;
    /**
     * Neither 0x09 nor 0x10 has a case in getErrorMessage, so both map to "Invalid Error Code".
     * Note that 0x10 is sixteen, not ten.
     */
    public static final short USER_AUTH_ALRADY_REG = (short) 0x09;//passwod이 이미 신규등록 되었음
    public static final short USER_AUTH_FAIL = (short) 0x10;


    //rp client
    public static final int INVALID_OPERATION = -1;
    public static final int NO_SUCH_VERSION = -2;
    public static final int ERROR_MANDANTORY = -3;
    public static final int NO_SUCH_ALGORITHM = -4;
    public static final int NO_MANDATORY_FIELD = -5;
    public static final int NOT_IMPLEMENTED = -6;
    public static final int VERIFICATION_FAILED = -7;
    public static final int EMPTY_VALUE = -8;
    public static final int NULL_VALUE = -9;
    /**
     * RPClientHelper stores -10 in uafRequestCode to mean that no launched request is waiting for
     * its activity result.
     */
    public static final int MISSING_VALUE = -10;
    public static final int BUFFER_SIZE_OUT = -11;
    public static final int INVALID_VALUE = -12;
    public static final int INVALID_JSON = -13;
    public static final int INVALID_FACETID = -14;

    /**
     * Each is bound to another constant here, so START_VALUE resolves to -1 and INTERVAL_VALUE to
     * 1.
     */
    public static final int START_VALUE = INVALID_OPERATION;
    public static final int INTERVAL_VALUE = WAIT_USER_ACTION;


    /**
     * Takes an int so the short client codes, widened unchanged, and the negative relying-party
     * codes share one lookup. For example, (short) 0x03 becomes 3 and yields "User Cancelled",
     * while -13 yields "Invaild Json Format".
     */
    public static String getErrorMessage(int errCode) {
        String errorMessage = "";
        switch (errCode) {
            case 0x01:
                errorMessage = "Wait User Action";// action 있을 때까지 대기
                break;
            case 0x02:
                errorMessage = "Insecure Transport";//핸드셰이크에 tls 오류, Tls 지원하지 않음(일반적으로 tls 수준 문제 해결)
                break;
            case 0x03:
                errorMessage = "User Cancelled";//인증 사용자 취소했을 때
                break;
            case 0x04:
                errorMessage = "Unsupported Version"; //지원하지 않는 버전
                break;
            case 0x05:
                errorMessage = "No Suitable Authenticator";
                break;
            case 0x06:
                errorMessage = "Protocol Error";
                break;
            case 0x07:
                errorMessage = "Untrusted Facet ID";
                break;
            case 0x08:
                errorMessage = "Finger Auth Failed";//지문등록 시 오류가 발생하였습니다.
                break;
            case 0xFF:
                errorMessage = "Unknown Error";
                break;
            //rp client
            case -1:
                errorMessage = "Invalid Operation";
                break;
            case -2:
                errorMessage = "No Such Version";//지원하지 않는 UAF 버전
                break;
            case -3:
                errorMessage = "Error Mandantory";
                break;
            case -4:
                errorMessage = "No Such Algorithm"; //지원알고리즘
                break;
            case -5:
                errorMessage = "No Mandatory field";
                break;
            case -6:
                errorMessage = "Not Implemented";
                break;
            case -7:
                errorMessage = "Verification Failed";// server response 검증 실패
                break;
            case -8:
                errorMessage = "Empty Value";
                break;
            case -9:
                errorMessage = "Null Value";
                break;
            case -10:
                errorMessage = "Missing Value";
                break;
            case -11:
                errorMessage = "Buffer Size Error";
                break;
            case -12:
                errorMessage = "Invaild Error";
                break;
            case -13:
                errorMessage = "Invaild Json Format";
                break;
            case -14:
                errorMessage = "Invaild Facet ID";
                break;


            // Also reached by 0x00, since NO_ERROR has no case.
            default:
                errorMessage = "Invalid Error Code";
        }
        return errorMessage;
    }
}
