/*
 * Exposes device identifiers, store install-referrer details and attribution results to app code,
 * and forwards device-alias edits to a store. Each query comes in two forms: a suspending method
 * that asks an injected provider and maps its answer into a public type, and a callback overload.
 * The callback overload launches a coroutine that calls the matching suspending method. No state
 * is held beyond the four injected collaborators.
 */
package co.ab180.airbridge

import co.ab180.airbridge.internal.AttributionProvider
import co.ab180.airbridge.internal.a0.AdvertisingIdProvider
import co.ab180.airbridge.internal.a0.InstallReferrerProvider
import co.ab180.airbridge.internal.b0.b.DeviceAliasStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class AirbridgeDeviceInfoImpl(
    private val advertisingIdProvider: AdvertisingIdProvider,
    private val installReferrerProvider: InstallReferrerProvider,
    private val attributionProvider: AttributionProvider,
    private val deviceAliasStore: DeviceAliasStore
) : AirbridgeDeviceInfo {
    override suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo {
        val data = advertisingIdProvider.getGoogleAdvertisingIdInfo()
        // If the provider returns null, the result is an empty id with limit-ad-tracking false, so
        // callers always get an object, for example AdvertisingIdInfo("", false) when no Google ad
        // ID is available.
        return AdvertisingIdInfo(data?.id ?: "", data?.isLimitAdTrackingEnabled ?: false)
    }

    override fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        // The coroutine runs on the main dispatcher, so the callback is invoked on the main
        // thread. onComplete is called only after onSuccess returns, and every callback overload
        // below keeps this order.
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getGoogleAdvertisingIdInfo())
            callback.onComplete()
        }
    }

    override suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo {
        val data = advertisingIdProvider.getHuaweiAdvertisingIdInfo()
        // Same null defaulting as the Google variant: a missing Huawei result becomes an empty id
        // with limit-ad-tracking false.
        return AdvertisingIdInfo(data?.id ?: "", data?.isLimitAdTrackingEnabled ?: false)
    }

    override fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getHuaweiAdvertisingIdInfo())
            callback.onComplete()
        }
    }

    override suspend fun getUUID(): String {
        // The provider's value is returned unchanged, with no defaulting here.
        return advertisingIdProvider.getUUID()
    }

    override fun getUUID(callback: AirbridgeCallback<String>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getUUID())
            callback.onComplete()
        }
    }

    override suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? {
        val details = installReferrerProvider.getGoogleInstallReferrerDetails()
        // A null from the provider passes through as null rather than as an empty object.
        // Otherwise the referrer string and both timestamps are copied field for field into the
        // public type.
        return details?.let {
            ReferrerDetails(
                it.referrer,
                it.referrerClickTimestamp,
                it.installBeginTimestamp
            )
        }
    }

    override fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getGoogleInstallReferrerDetails())
            callback.onComplete()
        }
    }

    override suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? {
        val details = installReferrerProvider.getHuaweiInstallReferrerDetails()
        // Same mapping as the Google variant, applied to the Huawei provider call.
        return details?.let {
            ReferrerDetails(
                it.referrer,
                it.referrerClickTimestamp,
                it.installBeginTimestamp
            )
        }
    }

    override fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getHuaweiInstallReferrerDetails())
            callback.onComplete()
        }
    }

    override suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? {
        val details = installReferrerProvider.getGalaxyStoreInstallReferrerDetails()
        // Same mapping applied to the Galaxy Store provider call.
        return details?.let {
            ReferrerDetails(
                it.referrer,
                it.referrerClickTimestamp,
                it.installBeginTimestamp
            )
        }
    }

    override fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getGalaxyStoreInstallReferrerDetails())
            callback.onComplete()
        }
    }

    override suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? {
        val details = installReferrerProvider.getOneStoreInstallReferrerDetails()
        // Same mapping applied to the One Store provider call.
        return details?.let {
            ReferrerDetails(
                it.referrer,
                it.referrerClickTimestamp,
                it.installBeginTimestamp
            )
        }
    }

    override fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getOneStoreInstallReferrerDetails())
            callback.onComplete()
        }
    }

    override suspend fun getAttributionResult(): Map<String, String> {
        // The map comes straight from the attribution provider without filtering or copying here.
        return attributionProvider.getAttributionResult()
    }

    override fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getAttributionResult())
            callback.onComplete()
        }
    }

    override fun setDeviceAlias(key: String, value: String) {
        // Alias edits are delegated synchronously on the caller's thread, with no coroutine and no
        // callback, unlike the queries above.
        deviceAliasStore.setDeviceAlias(key, value)
    }

    override fun removeDeviceAlias(key: String) {
        deviceAliasStore.removeDeviceAlias(key)
    }

    override fun clearDeviceAlias() {
        // Drops every alias in one call, whereas removeDeviceAlias targets a single key.
        deviceAliasStore.clearDeviceAlias()
    }
}
