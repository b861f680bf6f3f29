/*
 * Connects the IOnePass library to the web page in the web view. Construction configures the
 * shared library instance once. Each request method (registration, authentication, deregistration)
 * then sets the user id and push token on that instance before sending. Outcomes come back
 * asynchronously through didSuccess and didError. These update the stored bioAuth, bioCustNo and
 * bioCustName preferences and post JavaScript callbacks to the page. regBioCustNo and
 * regBioCustName carry the customer from requestRegistration to the registration callbacks.
 */
package com.obtevia.mcapp.ui.factory

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.itweb.ItWebView
import com.obtevia.mcapp.util.Log
import com.google.firebase.FirebaseApp
import kr.co.solveza.ionepass.lib.core.IOnePassConfig
import kr.co.solveza.ionepass.lib.core.IOnePassLib
import kr.co.solveza.ionepass.lib.core.listener.IOnePassLibListener

/**
 * The instance passes itself as the listener to IOnePassLib.getInstance, so the library reports
 * operation outcomes to didError and didSuccess here; constructing it configures the library at
 * once through init.
 */
class IOnePassFactory(private val context: Context, private val itWebView: ItWebView) : IOnePassLibListener {

    // region_Init
    private val TAG = "IOnePassFactory"

    /**
     * Assigned in initIOnePass, which runs from init, so it is set before any public method can
     * run.
     */
    lateinit var lib: IOnePassLib

    /**
     * Stays empty until requestRegistration passes its checks, and is never cleared, so later
     * registration callbacks see the last values requested on this instance.
     */
    var regBioCustNo: String = ""
    var regBioCustName: String = ""

    /**
     * Declared after TAG and the fields, so they are already initialized when initIOnePass logs
     * and runs; moved above them, TAG would still be null in the log call.
     */
    init {
        this.initIOnePass()
    }

    // 아이원패스 초기화: start
    private fun initIOnePass() {

        Log.i(TAG, "initIOnePass:")

        lib = IOnePassLib.getInstance(context,this)
        lib.setServer(Global.IONEPASS_URL)

        IOnePassConfig.setIOneKeyType(context, 1)

        // Each request method sets the token again, so a token stored after construction still
        // reaches the library.
        lib.setFcmToken(PreferFactory(context).token)
    }
    // 아이원패스 초기화: end
    // endregion_Init

    // region_Bio
    // 인증서명 앱 사용유무 체크: start
    fun isAuthenticated() {

        Log.i(TAG, "isAuthenticated:")

        FirebaseApp.initializeApp(context)

        // The result is only logged: this method returns nothing and posts no page callback.
        if (IOnePassLib.initAuthenticator(context)) {
            Log.i(TAG, "isAuthenticated: 인증장치 설치 성공")
        } else {
            Log.i(TAG, "isAuthenticated: 인증장치 설치 실패")
        }

        return
    }
    // 인증서명 앱 사용유무 체크: end

    // 생체 인증사용 가능 여부 체크: start
    fun isBioAvailable() {

        Log.i(TAG, "isBioAvailable:")

        // The page gets two flags, authenticator ready and device biometrics usable; for example,
        // a ready authenticator on a device without enrolled biometrics gives ('Y', 'N'), and a
        // failed init gives ('N', 'N').
        if (IOnePassLib.initAuthenticator(context)) {
            Log.i(TAG, "isAuthenticated: 인증장치 설치 성공")

            // 기기 생체 인증사용 가능 여부: start
            val isAvailableYn = if (BioMetricsFactory(context).isCanAuthentication()) "Y" else "N"
            // 기기 생체 인증사용 가능 여부: end

            Handler(Looper.getMainLooper()).post {
                // Posted to the main looper because WebView JavaScript evaluation must run on the
                // UI thread.
                itWebView.callEvaluateJavascript("javascript:isAvailableBioAuth('%s', '%s')", "Y", isAvailableYn)
            }
        } else {
            Log.i(TAG, "isAuthenticated: 인증장치 설치 실패")
            Handler(Looper.getMainLooper()).post {
                itWebView.callEvaluateJavascript("javascript:isAvailableBioAuth('%s', '%s')", "N", "N")
            }
        }
    }
    // 생체 인증사용 가능 여부 체크: end

    // 모바일앱쪽에 저장된 생체 등록유무 및 사용기 회원번호/성명 체크: start
    fun isBioYn() {

        Log.i(TAG, "isBioYn:")

        var bioAuth = PreferFactory(context).bioAuth
        val bioCustNo = PreferFactory(context).bioCustNo
        val bioCustName = PreferFactory(context).bioCustName

        // Maps an unset flag to "N" so the page always receives Y or N here; the number and name
        // are passed as stored, empty after deregistration.
        if (bioAuth.isEmpty()) {
            bioAuth = "N"
        }

        Handler(Looper.getMainLooper()).post {
            itWebView.callEvaluateJavascript("javascript:isBioYn('%s', '%s', '%s')", bioAuth, bioCustNo, bioCustName)
        }
    }
    // 모바일앱쪽에 저장된 생체 등록유무 및 사용기 회원번호/성명 체크: end
    // endregion_Bio

    // region_Auth
    // 생체 인증 요청: start
    fun requestAuthentication() {

        Log.i(TAG, "requestAuthentication:")

        // Uses the customer number saved when registration succeeded, not regBioCustNo.
        lib.setUserId(PreferFactory(context).bioCustNo)
        lib.setFcmToken(PreferFactory(context).token)
        lib.reqAuthentication()
    }
    // 생체 인증 요청: end
    // endregion_Auth

    // region_ReGit
    // 생체 해제 요청: start
    fun requestDeRegistration() {

        Log.i(TAG, "requestDeRegistration:")

        lib.setUserId(PreferFactory(context).bioCustNo)
        lib.setFcmToken(PreferFactory(context).token)
        lib.reqDeregistration()

        // Local library data is deleted right after the request is sent, without waiting for its
        // result; the preferences are cleared only in didSuccess opType 2.
        this.requestDeleteLocalUserData(PreferFactory(context).bioCustNo)

    }
    // 생체 해제 요청: end
    // endregion_ReGit

    // region_Reg
    // 생체 등록 요청: start
    fun requestRegistration(issueCode: String, custNo: String, custName: String) {

        Log.i(TAG, "requestRegistration: issueCode: $issueCode, custNo: $custNo, custName: $custName")

        // Any empty argument shows a dialog and returns before the fields or the library are
        // touched.
        if (issueCode.isEmpty() || custNo.isEmpty() || custName.isEmpty()) {

            DialogFactory(context).dialogCommonConfirm("등록 오류:\nissueCode:$issueCode, custNo:$custNo, custName:$custName")

            return
        }

        // 본인인증으로 넘겨받은 사용자 변수에 저장
        regBioCustNo = custNo
        // Kept in memory only until didSuccess with opType 0 persists it. Error code 1003 also
        // uses this value, so it is empty unless a registration was requested on this
        // instance.
        regBioCustName = custName

        lib.setUserId(regBioCustNo)
        lib.setFcmToken(PreferFactory(context).token)
        lib.reqRegistration(issueCode, 2)
    }
    // 생체 등록 요청: end
    // endregion_Reg

    // region_DeRegitByCustNo
    // 생체 해제 요청: start
    private fun requestDeRegistration(userId: String?) {

        Log.i(TAG, "requestDeRegistration: userId: $userId")

        // Used by the error handlers, which name the customer to deregister explicitly.
        lib.setUserId(userId)
        lib.setFcmToken(PreferFactory(context).token)
        lib.reqDeregistration()

        this.requestDeleteLocalUserData(userId)
    }
    // 생체 해제 요청: end
    // endregion_DeRegitByCustNo

    // region_RemoveDB
    // 아이원패스 로컬 데이타 삭제
    private fun requestDeleteLocalUserData(userId: String?) {

        Log.i(TAG, "requestLocalUserData: userId: $userId")

        // The library keeps one current user id shared by all requests, so it is set again before
        // deleting that user's local data.
        lib.setUserId(userId)
        lib.forceUserDelete()
    }
    // endregion_RemoveDB

    // region_OPEvent
    override fun didError(opType: Int, code: String?, message: String?) {

        Log.e(TAG, "didError: opType: $opType\ncode: $code\nmessage: $message")

        // Only opTypes 0 to 6 are handled; any other value is only logged.
        when (opType) {

            0 -> { // OPTYPE_REG

                // iOneKey 설정에서 최소 1개 이상 설정해야 함. (보안 알림 메시지 확인)
                if (code == "3205") {

                    DialogFactory(context).dialogSendToSecuritySettings()
                    return
                }

                // Code 1003 deregisters the customer being registered, clears the stored values,
                // reports them through isBioYn, and then still falls through to send
                // appBioRegResult with N.
                if (code == "1003") {
                    // 이미 등록 되어있는 사용자 id의 경우(오류코드 1003): 서버에 등록되어 있는 정보를 해제하고 저장된 생체 인증 정보를 삭제

                    requestDeRegistration(regBioCustNo)
                    PreferFactory(context).bioAuth = "N"
                    PreferFactory(context).bioCustNo = ""
                    PreferFactory(context).bioCustName = ""

                    this.isBioYn()
                }

                Handler(Looper.getMainLooper()).post {
                    // A null code is sent as the text "null", since toString on a null String?
                    // yields that.
                    itWebView.callEvaluateJavascript("javascript:appBioRegResult('%s', '%s')", "N", code.toString())
                }
            }

            1 -> { // OPTYPE_AUTH

                if (code == "1001") {

                    // The no-argument overload reads bioCustNo from preferences, so it must run
                    // before the next lines clear it.
                    requestDeRegistration()
                    PreferFactory(context).bioAuth = "N"
                    PreferFactory(context).bioCustNo = ""
                    PreferFactory(context).bioCustName = ""

                    this.isBioYn()
                }

                Handler(Looper.getMainLooper()).post {
                    itWebView.callEvaluateJavascript("javascript:appBioAuthResult('%s', '%s')", "N", code.toString())
                }
            }

            2 -> { // OPTYPE_DEREG

                Handler(Looper.getMainLooper()).post {
                    itWebView.callEvaluateJavascript("javascript:appBioDeRegResult('%s', '%s')", "N", code.toString())
                }
            }

            // Operation types 3, 5 and 6 only forward the error code to appBioCommResult.
            3 -> {
                Handler(Looper.getMainLooper()).post {
                    itWebView.callEvaluateJavascript("javascript:appBioCommResult('%s', '%s')", "N", code.toString())
                }
            }

            4 -> {

                // Code 3104 applies the same cleanup as 1003 but uses the stored customer number
                // instead of regBioCustNo.
                if (code == "3104") {

                    requestDeRegistration(PreferFactory(context).bioCustNo)
                    PreferFactory(context).bioAuth = "N"
                    PreferFactory(context).bioCustNo = ""
                    PreferFactory(context).bioCustName = ""

                    this.isBioYn()
                }

                Handler(Looper.getMainLooper()).post {
                    itWebView.callEvaluateJavascript("javascript:appBioCommResult('%s', '%s')", "N", code.toString())
                }
            }

            5 -> {
                Handler(Looper.getMainLooper()).post {
                    itWebView.callEvaluateJavascript("javascript:appBioCommResult('%s', '%s')", "N", code.toString())
                }
            }
            6 -> {
                Handler(Looper.getMainLooper()).post {
                    itWebView.callEvaluateJavascript("javascript:appBioCommResult('%s', '%s')", "N", code.toString())
                }
            }
        }
    }

    override fun didSuccess(opType: Int) {

        Log.i(TAG, "didSuccess: opType: $opType")

        when (opType) {

            0 -> { // OPTYPE_REG

                // If no registration was requested on this instance, empty number and name are
                // stored alongside "Y".
                PreferFactory(context).bioAuth = "Y"
                PreferFactory(context).bioCustNo = regBioCustNo
                PreferFactory(context).bioCustName = regBioCustName

                Handler(Looper.getMainLooper()).post {
                    // Success callbacks pass one argument, while the error path passes the flag
                    // and the code.
                    itWebView.callEvaluateJavascript("javascript:appBioRegResult('%s')", "Y")
                }

                Log.e(TAG, "OPTYPE_REG: lib.isRegUser: ${lib.isRegUser}\nlib.userId: ${lib.userId}")
            }
            1 -> { // OPTYPE_AUTH
                Handler(Looper.getMainLooper()).post {
                    itWebView.callEvaluateJavascript("javascript:appBioAuthResult('%s')", "Y")
                }
                Log.e(TAG, "OPTYPE_AUTH: lib.isRegUser: ${lib.isRegUser}\nlib.userId: ${lib.userId}")
            }
            2 -> { // OPTYPE_DEREG

                // Clearing these makes isBioYn report "N" with an empty number and name
                // afterwards.
                PreferFactory(context).bioAuth = "N"
                PreferFactory(context).bioCustNo = ""
                PreferFactory(context).bioCustName = ""

                Handler(Looper.getMainLooper()).post {
                    itWebView.callEvaluateJavascript("javascript:appBioDeRegResult('%s')", "Y")
                }

                Log.e(TAG, "OPTYPE_DEREG: lib.isRegUser: ${lib.isRegUser}\nlib.userId: ${lib.userId}")
            }
        }
    }
    // endregion_OPEvent
}
