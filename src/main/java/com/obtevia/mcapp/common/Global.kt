/*
 * Holds process-wide configuration in one object. It keeps a debug flag, production URLs derived
 * from one domain constant, notification channel strings and mutable flags shared between screens.
 * It also holds JavaScript URL templates whose %s placeholders callers fill with String.format and
 * load into the WebView to call page functions.
 */
package com.obtevia.mcapp.common

import com.pririra.launcher.PririraConstants

/**
 * Constants
 */
object Global
{
    /**************************************************************************
     * DEBUG 모드, 운영 모드 설정 true.false
     **************************************************************************/
    val DEBUG = false
    /**************************************************************************/

    const val envMode = "prod"
    const val PRIRIRA_USER_ID = "acmestore"

    /** PRODUCTION 모드시 URL
     */
    private const val PRD_DOMAIN_ADDRESS = "m.acmestore.example"
    // These are built by string templates at compile time, so a change to PRD_DOMAIN_ADDRESS flows
    // into every derived production URL.
    private const val PRD_DOMAIN_URL = "https://$PRD_DOMAIN_ADDRESS"
    private const val PRD_IMAGE_URL = "https://img.acmestore.example"
    private const val PRD_IONEPASS_URL = "$PRD_DOMAIN_URL/iopIf"
    private const val PRD_PLAYER_URL = "$PRD_DOMAIN_URL/moassets/netplay/netplayer.html"
    /**************************************************************************/

    var DOMAIN_ADDRESS = PRD_DOMAIN_ADDRESS
    // Each mutable copy starts from its production constant and is copied separately, so
    // reassigning DOMAIN_URL at runtime leaves IONEPASS_URL and PLAYER_URL pointing at the old
    // domain.
    var DOMAIN_URL = PRD_DOMAIN_URL
    var IMAGE_URL = PRD_IMAGE_URL
    var IONEPASS_URL = PRD_IONEPASS_URL
    var PLAYER_URL = PRD_PLAYER_URL
    // Unlike the URLs this is a val, so the server choice cannot be changed at runtime.
    val PRIRIRA_ACCESS_SERVER = PririraConstants.PRIRIRA_PRODUCTION_SERVER
    var CAMPAIN_ID = ""

    // Android identifies a notification channel by this ID, and the user's settings for the
    // channel stay attached to it.
    const val PUSH_CHANNEL_ID = "shopnt_push"
    const val PUSH_CHANNEL_NAME = "기본알림"
    const val PUSH_CHANNEL_DESC = "애크미스토어"
    /**************************************************************************/


    var firstMainLoadingFlag = true     //메인화면 최초 로딩 여부
    // latest app version the server reported (MainActivity's version check); SettingActivity shows it
    var LATEST_APPLICATION_VERSION = ""

    // Ends with appVersion= so a caller appends the version; appending 2.1.0 gives a suffix ending
    // in appVersion=2.1.0.
    const val UserAgent = ";acmestoreappaos;appVersion="
    var isLastPage: Boolean = false

    //javascript functions
    const val SCRIPT_ON_KAKAO_LOGIN_BY_APP = "javascript:onKakaoLoginByApp('%s', '%s', '%s', '%s')"

    // 모바일 앱 PUSH 확인
    const val SCRIPT_IS_APP_EVENT_PUSH_YN = "javascript:isAppEventPushYn('%s')"

    // 생체인증 결과
    const val SCRIPT_APP_BIO_AUTH_RESULT_ERROR = "javascript:appBioAuthResult('%s', '%s')"  //생체 인증 실패시
    const val SCRIPT_APP_BIO_AUTH_RESULT = "javascript:appBioAuthResult('%s')" //생체인증 성공시


    const val SCRIPT_APP_PUSH_SEND_FAIL = "javascript:appPushSendfail()"

    // The argument here is the function name itself, unquoted, so the value back becomes
    // javascript:back().
    const val SCRIPT_BACK_OR_CLOSE_POP= "javascript:%s()"
    //(param1 -> functionName)

    const val SCRIPT_APP_BIO_COMM_RESULT_ERROR = "javascript:appBioCommResult('%s', '%s')"


    const val SCRIPT_OPEN_APP_CLOSE_POPUP= "javascript:openAppClosePopup()"

    const val SCRIPT_TAKE_SET_UP_VIDEO = "javascript:setupVideo('view', '', '')"

    // 앱로그인
    const val SCRIPT_APP_CALL_AUTO_LOGIN = "javascript:appCallAutoLogin('%s')"

    const val SCRIPT_APP_CALL_AUTO_LOGIN_EMPTY = "javascript:appCallAutoLogin()"

    // Push전송 - 성공
    const val SCRIPT_APP_PUSH_SEND_OK = "javascript:appPushSendOk('%s', '%s')"

    // 디바이스 정보 결과
    const val SCRIPT_APP_DEVICE_INFO_RESULT = "javascript:appDeviceInfoResult('%s')"

    // 디바이스 토큰 결과
    const val SCRIPT_APP_GET_DEVICE_TOKEN_RESULT = "javascript:appGetDeviceTokenResult('%s')"

    // 생체인증 가능 여부
    const val SCRIPT_IS_AVAILABLE_BIO_AUTH = "javascript:isAvailableBioAuth('%s', '%s')"

    // 생체인증 여부
    const val SCRIPT_IS_BIO_YN = "javascript:isBioYn('%s', '%s', '%s')"

    // 생체인증 등록 결과
    const val SCRIPT_APP_BIO_REG_RESULT_ERROR = "javascript:appBioRegResult('%s', '%s')"
    const val SCRIPT_APP_BIO_REG_RESULT = "javascript:appBioRegResult('%s')"

    // 생체인증 DeReg 결과
    const val SCRIPT_APP_BIO_DEREG_RESULT_ERROR = "javascript:appBioDeRegResult('%s', '%s')"
    const val SCRIPT_APP_BIO_DEREG_RESULT = "javascript:appBioDeRegResult('%s')"


}
