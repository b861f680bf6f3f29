// Stand-in for OAuthToken of the Kakao sign-in SDK (com.kakao.sdk:v2-auth, not served).
package com.kakao.sdk.auth.model

import java.util.Date

data class OAuthToken(val accessToken: String, val accessTokenExpiresAt: Date)
