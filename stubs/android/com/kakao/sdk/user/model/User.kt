// Stand-in for the user model of the Kakao sign-in SDK (com.kakao.sdk:v2-user, not served).
package com.kakao.sdk.user.model

data class User(val id: Long?, val kakaoAccount: Account?)

data class Account(val email: String?, val gender: Gender?, val profile: Profile?)

data class Profile(val nickname: String?)

enum class Gender { MALE, FEMALE }

data class AccessTokenInfo(val id: Long?, val expiresIn: Long)
