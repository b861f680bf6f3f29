// Stand-in for the attribution SDK's tracking-link resolver (not served). With no attribution
// server, a tracking link resolves to itself when it carries a path (an app link on the tracking
// domain) and to nothing when it has none; click counting is only logged.
package co.ab180.airbridge.internal

import android.net.Uri
import co.ab180.airbridge.internal.model.request.DeeplinkRequest

class DeeplinkResolver {
    class Result(val deeplink: String?)

    suspend fun requestTrackingLink(link: String, advertisingId: String?, sdkToken: String?, event: String, resolve: Boolean): Result {
        AirbridgeLog.info("$event: $link (not sent)")
        if (!resolve) {
            return Result(null)
        }
        val path = Uri.parse(link).path
        return Result(if (path.isNullOrEmpty() || path == "/") null else link)
    }

    suspend fun resolveDeeplink(request: DeeplinkRequest): String =
        requestTrackingLink(request.link, null, null, "resolve", true).deeplink ?: ""
}
