/*
 * Decides whether a link belongs to Airbridge, and turns a launch intent into the deeplink the app
 * should open. parse runs getActualDeeplink on the main dispatcher. That call marks the intent,
 * returns non-Airbridge URLs unchanged, and sends Airbridge URLs to the injected DeeplinkResolver
 * for the final deeplink. The domain checks accept only http or https URLs whose host is
 * airbridge.io, deeplink.page, a subdomain of either, or a custom domain. Koin resolves each
 * dependency lazily, on first use.
 */
package co.ab180.airbridge.internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.AirbridgeCallback
import co.ab180.airbridge.AirbridgeConfig
import com.obtevia.mcapp.R
import co.ab180.airbridge.internal.model.request.DeeplinkRequest
import co.ab180.airbridge.internal.a0.AdvertisingIdProvider
import co.ab180.airbridge.internal.provider.SdkInfo
import co.ab180.airbridge.internal.utils.isAlreadyProcessed
import co.ab180.airbridge.internal.utils.setProcessComplete
import org.koin.java.KoinJavaComponent.inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class Deeplinker {
    companion object {
        private const val SCHEME_HTTP = "http"
        private const val SCHEME_HTTPS = "https"

        private const val AIRBRIDGE_HOST = "airbridge.io"
        private const val DEEPLINK_PAGE_HOST = "deeplink.page"

        private const val QUERY_PARAM_AIRBRIDGE = "airbridge"
        private const val QUERY_PARAM_REFERRER = "airbridge_referrer"
    }

    private val context: Context by inject(Context::class.java)
    private val config: AirbridgeConfig by inject(AirbridgeConfig::class.java)
    private val sdkInfo: SdkInfo by inject(SdkInfo::class.java)
    private val referrerProvider: AdvertisingIdProvider by inject(AdvertisingIdProvider::class.java)
    private val deeplinkResolver: DeeplinkResolver by inject(DeeplinkResolver::class.java)

    /**
     * Merges the config domains with the string-array resource, and the set drops duplicates.
     * Nothing is cached, so both sources are read again on every domain check.
     */
    private fun getCustomDomains(): List<String> {
        val customDomains = mutableSetOf<String>()

        // Add from config
        customDomains.addAll(config.customDomains)

        // Add from resource
        customDomains.addAll(context.resources.getStringArray(R.array.co_ab180_airbridge_custom_domains))

        return customDomains.toList()
    }

    private fun isAirbridgeUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }

        if (isAirbridgeDomain(url)) {
            return true
        }

        if (isDeeplinkDomain(url)) {
            return true
        }

        return false
    }

    /**
     * Extract actual deeplink from intent
     *
     * @return Uri or null if has no URL to extract
     * @throws Exception when the resolved link does not have any path.
     */
    suspend fun getActualDeeplink(intent: Intent): Uri? {
        if (isAlreadyProcessed(intent)) {
            // Already processed intent
            return null
        }
        // The intent is marked before the resolver call, so the mark is already set even if
        // resolution later throws.
        setProcessComplete(intent)

        // An intent with no data URI yields null, so parse calls only onComplete.
        val deeplink = intent.dataString ?: return null
        if (!isAirbridgeUrl(deeplink)) {
            return Uri.parse(deeplink)
        }

        val sdkToken = sdkInfo.sdkToken
        // This passes a null advertising id and true as the last argument, while
        // increaseTrackingLinkClickEvent passes the fetched id and false.
        val result = deeplinkResolver.requestTrackingLink(deeplink, null, sdkToken, "server_to_server_click", true)
        // A null or empty resolved deeplink is turned into an exception, which parse reports
        // through onFailure.
        if (result.deeplink.isNullOrEmpty()) {
            throw Exception("'$deeplink' link seems not having any path")
        }
        return Uri.parse(result.deeplink)
    }

    /**
     * Make request to fetch deeplink.
     */
    @Suppress("unused")
    suspend fun resolveDeeplink(request: DeeplinkRequest): String {
        return deeplinkResolver.resolveDeeplink(request)
    }

    /**
     * The main dispatcher keeps the callbacks on the UI thread. onComplete follows onSuccess, or
     * stands alone when there is no Uri, but it is skipped when an exception goes to onFailure.
     * The GlobalScope job is bound to no lifecycle; only the returned Job can cancel it.
     */
    fun parse(intent: Intent, callback: AirbridgeCallback<Uri>): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                getActualDeeplink(intent)?.let { callback.onSuccess(it) }
                callback.onComplete()
            } catch (e: Throwable) {
                callback.onFailure(e)
            }
        }
    }

    /**
     * runCatching swallows any failure from the id fetch or the request, so the caller gets no
     * error beyond the returned Job.
     */
    fun increaseTrackingLinkClickEvent(link: String): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            runCatching {
                val airbridgeAdvertisingId = referrerProvider.fetchAdvertisingId()
                deeplinkResolver.requestTrackingLink(
                    link,
                    airbridgeAdvertisingId,
                    sdkInfo.sdkToken,
                    "server_to_server_click",
                    false
                )
            }
        }
    }

    fun isAirbridgeDomain(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val uri = Uri.parse(url)

        if (uri.scheme.isNullOrEmpty() || uri.host.isNullOrEmpty()) {
            return false
        }

        if (uri.scheme != SCHEME_HTTP && uri.scheme != SCHEME_HTTPS) {
            return false
        }

        // The host must be airbridge.io itself or one of its subdomains,
        // such as "abc.airbridge.io".
        return uri.host.toString().let { it == AIRBRIDGE_HOST || it.endsWith(".$AIRBRIDGE_HOST") }
    }

    /**
     * This is broader than isAirbridgeUrl, because a URL on any host counts when it carries one of
     * the two query names.
     */
    fun isAirbridgeLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }

        // If it matches DEEPLINK or Airbridge domain,
        // it's definitely airbridge link.
        if (isAirbridgeDomain(url) || isDeeplinkDomain(url)) {
            return true
        }

        // Any referrer-like query it has,
        // it would be an Airbridge link.
        Uri.parse(url).queryParameterNames.let {
            if (it.contains(QUERY_PARAM_AIRBRIDGE)) {
                return true
            }

            if (it.contains(QUERY_PARAM_REFERRER)) {
                return true
            }
        }
        return false
    }

    fun isDeeplinkDomain(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val uri = Uri.parse(url)

        if (uri.scheme.isNullOrEmpty() || uri.host.isNullOrEmpty()) {
            return false
        }

        if (uri.scheme != SCHEME_HTTP && uri.scheme != SCHEME_HTTPS) {
            return false
        }

        if (uri.host.toString().let { it == DEEPLINK_PAGE_HOST || it.endsWith(".$DEEPLINK_PAGE_HOST") }) {
            return true
        }

        for (deeplinkDomain in getCustomDomains()) {
            val host = Uri.parse(deeplinkDomain).host
            if (host == uri.host || uri.host == deeplinkDomain) {
                return true
            }
        }
        return false
    }
}
