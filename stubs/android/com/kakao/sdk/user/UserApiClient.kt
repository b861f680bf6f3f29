// Stand-in for UserApiClient of the Kakao sign-in SDK (com.kakao.sdk:v2-user, not served).
// It talks to no server. The account comes from a setting of the device, as a signed-in KakaoTalk
// would hold it: Settings.Global "kakao_account" = JSON {"id", "email", "nickname", "gender"}.
// Without that setting the device has no KakaoTalk: login fails with ClientErrorCause.NotSupported.
// A login keeps a token for 12 hours; logout and unlink drop it; me and accessTokenInfo need it.
package com.kakao.sdk.user

import android.content.Context
import android.provider.Settings
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.model.AccessTokenInfo
import com.kakao.sdk.user.model.Account
import com.kakao.sdk.user.model.Gender
import com.kakao.sdk.user.model.Profile
import com.kakao.sdk.user.model.User
import org.json.JSONObject
import java.util.Date
import java.util.UUID

class UserApiClient private constructor() {
    companion object {
        const val ACCOUNT_SETTING = "kakao_account"
        private const val TOKEN_LIFETIME_MS = 12 * 60 * 60 * 1000L

        val instance: UserApiClient by lazy { UserApiClient() }
    }

    private var token: OAuthToken? = null
    private var user: User? = null

    private fun deviceAccount(context: Context): JSONObject? =
        Settings.Global.getString(context.contentResolver, ACCOUNT_SETTING)?.let { JSONObject(it) }

    fun isKakaoTalkLoginAvailable(context: Context): Boolean = deviceAccount(context) != null

    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        val account = deviceAccount(context)
            ?: return callback(null, ClientError(ClientErrorCause.NotSupported, "KakaoTalk is not installed"))
        user = User(
            account.optLong("id"),
            Account(
                account.optString("email").ifEmpty { null },
                account.optString("gender").ifEmpty { null }?.let { Gender.valueOf(it.uppercase()) },
                Profile(account.optString("nickname").ifEmpty { null })
            )
        )
        val issued = OAuthToken(UUID.randomUUID().toString(), Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS))
        token = issued
        callback(issued, null)
    }

    fun loginWithKakaoAccount(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) =
        loginWithKakaoTalk(context, callback)

    fun logout(callback: (error: Throwable?) -> Unit) {
        val had = token != null
        token = null
        user = null
        callback(if (had) null else ClientError(ClientErrorCause.TokenNotFound))
    }

    fun unlink(callback: (error: Throwable?) -> Unit) = logout(callback)

    fun accessTokenInfo(callback: (tokenInfo: AccessTokenInfo?, error: Throwable?) -> Unit) {
        val current = token ?: return callback(null, ClientError(ClientErrorCause.TokenNotFound))
        callback(AccessTokenInfo(user?.id, (current.accessTokenExpiresAt.time - System.currentTimeMillis()) / 1000), null)
    }

    fun me(callback: (user: User?, error: Throwable?) -> Unit) {
        if (token == null) {
            callback(null, ClientError(ClientErrorCause.TokenNotFound))
        } else {
            callback(user, null)
        }
    }
}
