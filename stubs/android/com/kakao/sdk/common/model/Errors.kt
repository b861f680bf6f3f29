// Stand-in for the error types of the Kakao sign-in SDK (com.kakao.sdk:v2-common, not served).
package com.kakao.sdk.common.model

enum class AuthErrorCause {
    AccessDenied, InvalidClient, InvalidGrant, InvalidRequest, InvalidScope, Misconfigured, ServerError, Unauthorized
}

enum class ClientErrorCause {
    Cancelled, NotSupported, TokenNotFound
}

class ClientError(val reason: ClientErrorCause, val msg: String = reason.name) : Exception(msg)

class AuthError(val statusCode: Int, val reason: AuthErrorCause, val msg: String = reason.name) : Exception(msg)
