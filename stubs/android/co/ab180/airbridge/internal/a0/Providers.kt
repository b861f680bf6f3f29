// Stand-in for the attribution SDK's device providers (io.airbridge:sdk-android, not served):
// advertising ids, install referrers and the referrer. The device has no ad-id service and no
// store referrer here, so those are absent; the UUID is made once and kept on the device.
package co.ab180.airbridge.internal.a0

import android.content.Context
import co.ab180.airbridge.AdvertisingIdInfo
import co.ab180.airbridge.ReferrerDetails
import org.koin.java.KoinJavaComponent.inject
import java.util.UUID

interface AdvertisingIdProvider {
    suspend fun fetchAdvertisingId(): String?
    suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo?
    suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo?
    suspend fun getUUID(): String
}

class AdvertisingIdProviderImpl : AdvertisingIdProvider {
    private val context: Context by inject(Context::class.java)

    override suspend fun fetchAdvertisingId(): String? = getGoogleAdvertisingIdInfo()?.id
    override suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo? = null
    override suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo? = null

    override suspend fun getUUID(): String {
        val prefs = context.getSharedPreferences("airbridge-internal", Context.MODE_PRIVATE)
        return prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uuid", it).apply()
        }
    }
}

interface InstallReferrerProvider {
    suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails?
    suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails?
    suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails?
    suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails?
}

class InstallReferrerProviderImpl : InstallReferrerProvider {
    override suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? = null
    override suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? = null
    override suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? = null
    override suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? = null
}

interface ReferrerProvider

class ReferrerProviderImpl : ReferrerProvider
