// Stand-in for the public models of the attribution SDK (io.airbridge:sdk-android, not served):
// the user, device-info and placement types the project's Airbridge object hands out. They keep
// what the app gives them on the device and send nothing.
package co.ab180.airbridge

import android.content.Context
import co.ab180.airbridge.internal.Deeplinker
import co.ab180.airbridge.internal.Tracker

data class AdvertisingIdInfo(val id: String, val isLimitAdTrackingEnabled: Boolean)

data class ReferrerDetails(val referrer: String?, val referrerClickTimestamp: Long, val installBeginTimestamp: Long)

interface AirbridgeUser

internal class AirbridgeUserImpl(private val tracker: Tracker) : AirbridgeUser

internal class AirbridgeUserNullImpl : AirbridgeUser

/** The bodies here are the disabled SDK's answers: no ids, no referrers, no attribution. */
interface AirbridgeDeviceInfo {
    suspend fun getGoogleAdvertisingIdInfo() = AdvertisingIdInfo("", false)
    fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) = callback.onComplete()
    suspend fun getHuaweiAdvertisingIdInfo() = AdvertisingIdInfo("", false)
    fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) = callback.onComplete()
    suspend fun getUUID() = ""
    fun getUUID(callback: AirbridgeCallback<String>) = callback.onComplete()
    suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? = null
    fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) = callback.onComplete()
    suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? = null
    fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) = callback.onComplete()
    suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? = null
    fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) = callback.onComplete()
    suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? = null
    fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) = callback.onComplete()
    suspend fun getAttributionResult(): Map<String, String> = emptyMap()
    fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>) = callback.onComplete()
    fun setDeviceAlias(key: String, value: String) {}
    fun removeDeviceAlias(key: String) {}
    fun clearDeviceAlias() {}
}

internal class AirbridgeDeviceInfoNullImpl : AirbridgeDeviceInfo

/** Clicks and impressions of in-app placements: a click is answered with whether it is an Airbridge link. */
internal class AirbridgePlacement(
    private val context: Context,
    private val config: AirbridgeConfig,
    private val deeplinker: Deeplinker,
    private val tracker: Tracker,
    private val eventFactory: co.ab180.airbridge.internal.z.EventFactory,
    private val clock: co.ab180.airbridge.internal.Clock
) {
    fun click(deeplinkFormat: String, isDeferred: Boolean, callback: AirbridgeCallback<Boolean>?) {
        callback?.onSuccess(deeplinker.isAirbridgeLink(deeplinkFormat))
        callback?.onComplete()
    }

    fun impression(deeplinkFormat: String, isDeferred: Boolean) {
        co.ab180.airbridge.internal.AirbridgeLog.info("impression $deeplinkFormat (deferred: $isDeferred) at ${clock.now()}")
    }
}
