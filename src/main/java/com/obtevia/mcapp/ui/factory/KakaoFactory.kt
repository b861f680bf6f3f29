/*
 * Signs the user in through the Kakao SDK and hands the resulting profile to a web page.
 * kakaoLogin tries KakaoTalk login when it is available and otherwise uses Kakao account login.
 * The KakaoTalk path also falls back to account login on most errors. Either success path calls
 * kakaoUserInfo, which fetches the profile, escapes its fields with jsString and passes them
 * through itWebView to onKakaoLoginByApp. Logout, unlink and token inspection are separate calls
 * whose results are only logged, and no public method returns an outcome to its caller.
 */
package com.obtevia.mcapp.ui.factory

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.AuthError
import com.kakao.sdk.common.model.AuthErrorCause
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.UserApiClient
import com.obtevia.mcapp.itweb.ItWebView
import com.obtevia.mcapp.util.Log

/**
 * Keeps the Context for SDK login calls and the web view that receives the profile; no token or
 * login state is held in fields.
 */
class KakaoFactory(
    private val context: Context,
    private val itWebView: ItWebView
) {
    private val TAG = "KakaotalkFactory"

    fun kakaoLogin() {
        Log.i(TAG, "kakaotalkLogin:")

        // 이메일 로그인 콜백
        val callbackEmail: (OAuthToken?, Throwable?) -> Unit = { token, error ->
            if (error != null) {
                // Only an AuthError contributes its reason; any other Throwable is compared by its
                // own toString. For example, an AuthError with reason InvalidGrant gives
                // "InvalidGrant" and selects the third branch.
                val errorStr = (error as? AuthError)?.reason?.toString() ?: error.toString()
                var errorMessage = if (errorStr == AuthErrorCause.AccessDenied.toString()) {
                    "접근이 거부 됨(동의 취소)"
                } else if (errorStr == AuthErrorCause.InvalidClient.toString()) {
                    "유효하지 않은 앱"
                } else if (errorStr == AuthErrorCause.InvalidGrant.toString()) {
                    "인증 수단이 유효하지 않아 인증할 수 없는 상태"
                } else if (errorStr == AuthErrorCause.InvalidRequest.toString()) {
                    "요청 파라미터 오류"
                } else if (errorStr == AuthErrorCause.InvalidScope.toString()) {
                    "유효하지 않은 scope ID"
                } else if (errorStr == AuthErrorCause.Misconfigured.toString()) {
                    "설정이 올바르지 않음(android key hash)"
                } else if (errorStr == AuthErrorCause.ServerError.toString()) {
                    "서버 내부 에러"
                } else if (errorStr == AuthErrorCause.Unauthorized.toString()) {
                    "앱이 요청 권한이 없음"
                } else {
                    "알 수 없는 에러"
                }
                // A failure ends here: the mapped message is logged and nothing is reported to the
                // web page.
                Log.e(
                    TAG,
                    "kakaotalk login fail: ${errorMessage}"
                )
            } else if (token != null) {
                Log.i(TAG, "kakaotalk login success")
                // The token is not stored; it only triggers the profile fetch that forwards user
                // data to the page.
                kakaoUserInfo()
            }
        }

        // 카카오톡이 설치되어 있으면 카카오톡으로 로그인, 아니면 카카오 계정으로 로그인
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
            // 카카오톡으로 로그인
            val callbackTalk: (OAuthToken?, Throwable?) -> Unit = callbackTalk@{ token, error ->
                if (error != null) {
                    Log.e(
                        TAG,
                        "kakaotalk login fail: ${error}"
                    )
                    // 사용자가 카카오톡 설치 후 디바이스 권한 요청 화면에서 로그인을 취소한 경우,
                    // 의도적인 로그인 취소로 보고 카카오계정으로 로그인 시도 없이 로그인 취소로 처리
                    if (error is ClientError && error.reason == ClientErrorCause.Cancelled) {
                        return@callbackTalk
                    }
                    // 카카오톡에 연결된 카카오계정이 없는 경우, 카카오계정으로 로그인 시도
                    UserApiClient.instance.loginWithKakaoAccount(context, callback = callbackEmail)
                } else if (token != null) {
                    Log.i(TAG, "kakaotalk login success")
                    kakaoUserInfo()
                }
            }
            // callbackTalk may itself start account login, so one kakaoLogin call can issue two
            // SDK login requests in sequence.
            UserApiClient.instance.loginWithKakaoTalk(context, callback = callbackTalk)
        } else {
            // 카카오 계정으로 로그인
            UserApiClient.instance.loginWithKakaoAccount(context, callback = callbackEmail)
        }
    }

    fun kakaoLogout() {
        Log.i(TAG, "kakaotalkLogout:")
        // The result is only logged; callers are not told whether logout succeeded.
        UserApiClient.instance.logout(callback = { error ->
            if (error != null) {
                Log.e(
                    TAG,
                    "kakaotalk logout fail: ${error}"
                )
            } else {
                Log.i(TAG, "kakaotalk logout success:")
            }
        })
    }

    fun kakaoUnlink() {
        Log.i(TAG, "kakaotalkUnlike:")
        // As with logout, success or failure of unlinking is only logged.
        UserApiClient.instance.unlink(callback = { error ->
            if (error != null) {
                Log.e(
                    TAG,
                    "kakaotalk unlike fail: ${error}"
                )
            } else {
                Log.i(TAG, "kakaotalk unlike success:")
            }
        })
    }

    fun getTokenInfo() {
        Log.i(TAG, "getTokenInfo:")
        // Reads the current access token's info; the member id and the remaining lifetime in
        // seconds are only logged.
        UserApiClient.instance.accessTokenInfo { tokenInfo, error ->
            if (error != null) {
                Log.e(TAG, "fail:$error")
            } else if (tokenInfo != null) {
                Log.i(TAG, "success:\n회원번호:${tokenInfo.id}\n만료시간:${tokenInfo.expiresIn}초")
            }
        }
    }

    private fun jsString(value: String?): String? {
        if (value == null) return null
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<' -> sb.append("\\u003C")
                '>' -> sb.append("\\u003E")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> if (c < ' ') sb.append(String.format("\\u%04X", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

    private fun kakaoUserInfo() {
        Log.i(TAG, "kakaotalkUserInfo:")
        fun error(message: String, error: Throwable) {
            Log.e(TAG, "${message}:$error")
        }

        fun success(
            id: String,
            nickname: String?,
            email: String?,
            gender: String
        ) {
            Log.i(
                TAG,
                "info: id:${id}, nickname:${nickname}, email:${email}, gender:${gender}"
            )
            // Each value is escaped before being passed with a template that has four quoted '%s'
            // slots, in the order id, nickname, email, gender.
            itWebView.callEvaluateJavascript(
                "javascript:onKakaoLoginByApp('%s', '%s', '%s', '%s')",
                jsString(id), jsString(nickname), jsString(email), jsString(gender)
            )
        }

        // 사용자 정보 요청 (기본)
        UserApiClient.instance.me { user, e ->
            if (e != null) {
                error("fail", e)
            } else if (user != null) {
                val id = user.id.toString()
                val email = user.kakaoAccount?.email
                val nickname = user.kakaoAccount?.profile?.nickname
                // Kotlin's nullable toString turns a missing account or gender into the text
                // "null", whereas email and nickname stay null and go to jsString as null.
                val gender = user.kakaoAccount?.gender.toString()
                success(id, nickname, email, gender)
            }
        }
    }
}
