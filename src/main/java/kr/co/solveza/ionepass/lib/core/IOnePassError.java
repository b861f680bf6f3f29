package kr.co.solveza.ionepass.lib.core;

import app.auth.util.AuthUtils;

import java.util.HashMap;

/**
 * 성공, 실패 코드
 */
public class IOnePassError {

    /**
     * 성공
     */
    public static final String SUCCESS = "0000";

    /**
     * 필수 파라미터가 누락된 경우
     */
    public static final String ERROR_CODE_INPUT_PARAM = "0001";

    /**
     * 알수 없는 오류
     */
    public static final String ERROR_CODE_FAIL = "0401";

    /**
     * 환경설정 객체가 빈 값인 경우
     */
    public static final String ERROR_CODE_CONFIG_BLINK = "2001";

    /**
     * 사용자 ID가 셋팅되어 있지 않은 경우
     */
    public static final String ERROR_CODE_NOT_USER_ID = "2002";

    /**
     * 기본 SDK 화면이 설정되지 않은 경우
     */
    public static final String ERROR_CODE_NOT_FIND_ACTIVITY = "2003";

    /**
     * TID 요청 중 오류가 발생 한 경우
     */
    public static final String ERROR_CODE_TID = "2004";

    /**
     * 위임 메소드가 구현되지 않은 경우
     */
    public static final String ERROR_CODE_DELEGATE_IOS = "2005";

    /**
     * 패키지가 셋팅되어 있지 않은 경우
     */
    public static final String ERROR_CODE_NOT_PACKAGE = "2006";

    /**
     * FCM토큰이 설정되지 않은 경우
     */
    public static final String ERROR_CODE_NOT_FCMTOKEN = "2007";

    /**
     * 인증장치가 설정되지 않은 경우
     */
    public static final String ERROR_CODE_NOT_AUTHENTICATOR = "2008";

    /**
     * FIDO서버 URL이 설정되지 않은 경우
     */
    public static final String ERROR_CODE_NOT_SERVER_URL = "2009";

    /**
     * 인증장치 삭제 오류
     */
    public static final String ERROR_CODE_DELETE_AUTHENTICATOR = "3001";

    /**
     * 마지막 인증장치 삭제 오류
     */
    public static final String ERROR_CODE_LAST_DELETE_AUTHENTICATOR = "3002";

    /**
     * 등록되지 않은 인증장치는 삭제할 수 없습니다.
     */
    public static final String ERROR_CODE_LAST_NO_REG_DELETE_AUTHENTICATOR = "3003";

    /**
     * 등록실패
     */
    public static final String ERROR_CODE_REG_FAIL = "3101";

    /**
     * 이미 사용자 등록된 계정
     */
    public static final String ERROR_CODE_REG_ALREADY_USER = "3102";

    /**
     * 등록되지 않은 사용자
     */
    public static final String ERROR_CODE_REG_NOT_USER = "3103";

    /**
     * 이미 등록된 인증
     */
    public static final String ERROR_CODE_AUTH_ALREADY_DEVICE = "3104";

    /**
     * 인증 실패
     */
    public static final String ERROR_CODE_AUTH_FAIL = "3201";

    /**
     * 인증 취소
     */
    public static final String ERROR_CODE_AUTH_CANCEL = "3202";

    /**
     * 인증 오류
     */
    public static final String ERROR_CODE_AUTH_ERROR = "3203";

    /**
     * 등록되지 않은 인증
     */
    public static final String ERROR_CODE_AUTH_NOT_REG = "3204";

    /**
     * 지문이 등록되지 않은 경우
     */
    public static final String ERROR_CODE_AUTH_NON_EXISTENT_FINGER = "3205";

    /**
     * 안전하지 않은 요청
     */
    public static final String ERROR_CODE_INSECURE_TRANSPORT = "4302";

    /**
     * 지원되지 않은 버전
     */
    public static final String ERROR_CODE_UNSUPPORTED_VERSION = "4304";

    /**
     * 인증장치가 존재하지 않는 경우
     */
    public static final String ERROR_CODE_NO_SUITABLE_AUTHENTICATOR = "4305";

    /**
     * UAF 프로토콜 오류
     */
    public static final String ERROR_CODE_PROTOCOL_ERROR = "4306";

    /**
     * 신뢰할 수 없는 FACET ID
     */
    public static final String ERROR_CODE_UNTRUSTED_FACET_ID = "4307";

    /**
     * 지문인식 실패
     */
    public static final String ERROR_CODE_FINGER_AUTH_FAILED = "4308";

    //--------------------------------------------------------------------------//
    // 한글 메시지
    //--------------------------------------------------------------------------//

    /**
     * 에러 여부
     * @param errorCode 에러 코드
     * @return 등록된 코드이면 true
     */
    public static boolean isError(String errorCode) {
        // Builds a fresh table on every call. SUCCESS "0000" is in the table, so it also returns
        // true. A null or unlisted code, such as 3001 or 3104, returns false.
        String message = initData().get(errorCode);
        if(message == null) {
            return false;
        }
        return true;
    }

    /**
     * 오류메시지 가져오기
     * @param errorCode 에러 코드
     * @param errorDetail 상세 내용
     * @return 오류 메시지
     */
    public static String getMessage(String errorCode,String errorDetail) {
        // A null code gives an empty string, not null.
        if(errorCode == null) {
            return "";
        }
        String message = initData().get(errorCode);
        if(message != null && !message.equals("")) {
            // Example: code 3201 with detail "E1" gives 인증실패[E1]. With a null detail the brackets
            // are left out.
            message = message + (errorDetail != null ? ("[" + errorDetail + "]") : "");
            return message;
        }
        // Codes missing from the table fall back to AuthUtils, with the same detail suffix.
        message = AuthUtils.getErrorDetail(errorCode,AuthUtils.getErrorMessage(errorCode));
        if(message != null && !message.equals("")) {
            message = message + (errorDetail != null ? ("[" + errorDetail + "]") : "");
            return message;
        }
        // When neither source has a message, only the detail is returned, which may be null.
        return errorDetail;
    }

    /**
     * 데이터 초기화
     * @return 코드별 메시지
     */
    public static HashMap<String,String> initData() {
        // A new map each call, so callers may change the returned map without affecting later
        // lookups.
        HashMap<String,String> map = new HashMap<String,String>();
        //SDK사용자 에러
        map.put("0000","성공");
        map.put("0001","필수파라미터가 누락되었습니다.");

        map.put("0401","요청 중 오류가 발생하였습니다.");

        map.put("3101","등록에 실패하였습니다.");
        map.put("3102","이미 등록된 사용자입니다.");
        map.put("2006","패키지가 등록되어 있지 않습니다.");
        map.put("3103","등록되지 않은 사용자입니다.");

        map.put("3201","인증실패");
        map.put("3202","인증취소");
        map.put("3203","인증오류");
        map.put("3204","등록되지 않은 인증");
        map.put("3205","지문이 등록되지 않았습니다.");
        map.put("3104","이미 등록된 인증");

        //Fido 에러
        map.put("4302","안전하지 않은 요청입니다.");
        map.put("4304","지원되지 않은 버전");
        map.put("4305","인증장치가 존재하지 않습니다.");
        map.put("4306","UAF 프로토콜 오류입니다.");
        map.put("4307","신뢰할수 없는 FACT ID입니다.");
        map.put("4308","지문인식실패");

        //설정 에러
        map.put("2001","환경설정 객체는 빈값이 허용되지 않습니다.");
        map.put("2002","사용자 ID가 설정되어 있지 않습니다.");
        map.put("2003","기본화면이 설정되지 않았습니다.");
        map.put("2004","TID요청 중 오류가 발생 하였습니다.");
        map.put("2005","Delegate 메소드 구현이 누락되었습니다.");
        // This second put for 2006 replaces the earlier 2006 message, so 2006 always resolves to
        // this text.
        map.put("2006","패키지명이 설정되지 않았습니다.");
        map.put("2007","FCM토큰을 설정해주세요");
        map.put("2008","인증수단을 설정해주세요");
        map.put("2009","FIDO서버 URL을 설정해주세요");

        //SDK에러
        map.put("3002","마지막 인증수단은 삭제할 수 없습니다.");
        map.put("3003","등록되지 않은 인증장치는 삭제할수 없습니다.");

        return map;
    }

    /**
     * UAF 에러 코드 변환
     * @param uafCode UAF 에러 코드
     * @return IOnePass 에러 코드
     */
    public static String getUafCode(String uafCode) {
        // Codes not matched below, including null, are returned unchanged. Both UAF_ERR_0 and
        // UAF_ERR_16 map to 3201, so the mapping cannot be reversed one to one.
        String iOnePassCode = uafCode;
        if(ERROR_UEF_CODE_AUTH_ERROR.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_AUTH_FAIL;
        } else if(ERROR_UEF_CODE_REG_FAIL.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_REG_FAIL;
        } else if(ERROR_UEF_CODE_INSECURE_TRANSPORT.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_INSECURE_TRANSPORT;
        } else if(ERROR_UEF_CODE_CANCEL.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_AUTH_CANCEL;
        } else if(ERROR_UEF_CODE_UNSUPPORTED_VERSION.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_UNSUPPORTED_VERSION;
        } else if(ERROR_UEF_CODE_NO_SUITABLE_AUTHENTICATOR.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_NO_SUITABLE_AUTHENTICATOR;
        } else if(ERROR_UEF_CODE_PROTOCOL_ERROR.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_PROTOCOL_ERROR;
        } else if(ERROR_UEF_CODE_UNTRUSTED_FACET_ID.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_UNTRUSTED_FACET_ID;
        } else if(ERROR_UEF_CODE_FINGER_AUTH_FAILED.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_FINGER_AUTH_FAILED;
        } else if(ERROR_UEF_CODE_USER_AUTH_ALRADY_REG.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_REG_ALREADY_USER;
        } else if(ERROR_UEF_CODE_FAIL.equals(uafCode)) {
            iOnePassCode = ERROR_CODE_AUTH_FAIL;
        }
        return iOnePassCode;
    }

    /**
     * The trailing number on each line is the IOnePass code that getUafCode maps this UAF code to.
     */
    public static final String ERROR_UEF_CODE_AUTH_ERROR = "UAF_ERR_0"; //3201
    public static final String ERROR_UEF_CODE_REG_FAIL = "UAF_ERR_1"; //3101
    public static final String ERROR_UEF_CODE_INSECURE_TRANSPORT = "UAF_ERR_2"; //4302
    public static final String ERROR_UEF_CODE_CANCEL = "UAF_ERR_3"; //3202
    public static final String ERROR_UEF_CODE_UNSUPPORTED_VERSION = "UAF_ERR_4"; //4304
    public static final String ERROR_UEF_CODE_NO_SUITABLE_AUTHENTICATOR = "UAF_ERR_5"; //4305
    public static final String ERROR_UEF_CODE_PROTOCOL_ERROR = "UAF_ERR_6"; //4306
    public static final String ERROR_UEF_CODE_UNTRUSTED_FACET_ID = "UAF_ERR_7"; //4307
    public static final String ERROR_UEF_CODE_FINGER_AUTH_FAILED = "UAF_ERR_8"; //4308
    public static final String ERROR_UEF_CODE_USER_AUTH_ALRADY_REG = "UAF_ERR_9"; //3102
    public static final String ERROR_UEF_CODE_FAIL = "UAF_ERR_16"; //3201
}
