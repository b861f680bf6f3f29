/*
 * Holds a nullable ResponseError message together with its originating request.
 */
package app

internal data class BasicResponseError (
    override val errorMessage: String?,
    val originalRequest: SdkRequest
) : ResponseError
