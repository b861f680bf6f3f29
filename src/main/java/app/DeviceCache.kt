package app

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import configuration.ConfigurationProvider
import org.json.JSONException
import org.json.JSONObject
import support.JsonUtils
import support.SdkLogger.Priority.E
import support.SdkLogger.Priority.V
import support.SdkLogger.brazelog
import support.StorageUtils
import java.security.NoSuchAlgorithmException

/**
 * The device cache object manages the two stages of device storage:
 * 1. Keeping the in-memory device object
 * 2. Persisting the updated in memory object in the cache.
 */
class DeviceCache @Throws(NoSuchAlgorithmException::class) constructor(
    context: Context,
    userId: String? = null,
    apiKey: String? = null
) : BaseCache<DeviceData>() {
    // Persistence related members
    private val storageProvider: ConfigurationProvider = ConfigurationProvider(context)
    /**
     * The file name carries a suffix derived from the user id and API key, so each combination
     * gets its own device store.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(
        DEVICE_CACHE_KEY + StorageUtils.getCacheFileSuffix(context, userId, apiKey),
        Context.MODE_PRIVATE
    )

    // In memory device object.
    private var cachedDevice: DeviceData? = null

    // In memory cached device state should be sync'd with persisted cache
    fun setCachedDevice(deviceData: DeviceData?) {
        // Only replaces the in-memory copy. Nothing is written to preferences until persistDevice
        // is called.
        cachedDevice = deviceData
    }

    fun clearCache() {
        brazelog(V) { "Device object cache cleared." }
        // Clears only the persisted store, and apply writes asynchronously. The in-memory device
        // stays as it was.
        prefs.edit().clear().apply()
    }

    /**
     * Returns only the fields whose values differ from the persisted cache. For example, cached
     * {"os":"14"} and in-memory {"os":"14","model":"X"} give {"model":"X"}. Any JSON error falls
     * back to the whole in-memory device.
     */
    override fun getDirtyDevice(): DeviceData? {
        val enrichedDeviceJsonObject = cachedDevice?.forJsonPut()
        var unlockedCacheJsonObject = JSONObject()
        try {
            // A missing key reads as "{}". If parsing fails, the comparison base stays empty, so
            // every non-null field counts as dirty.
            val cacheJson = JSONObject(prefs.getString(CACHED_DEVICE_KEY, "{}") ?: "{}")
            unlockedCacheJsonObject = cacheJson
        } catch (e: JSONException) {
            brazelog(
                E,
                e
            ) { "Caught exception confirming and unlocking Json objects." }
        }

        // Iterate the keys of the device and update the outbound value
        val dirtyOutboundObject = JSONObject()
        val deviceKeysIterator: Iterator<String>? = enrichedDeviceJsonObject?.keys()
        while (deviceKeysIterator?.hasNext() == true) {
            val deviceKey = deviceKeysIterator.next()
            val updatedValue = enrichedDeviceJsonObject?.opt(deviceKey)
            val cachedValue = unlockedCacheJsonObject.opt(deviceKey)

            if (updatedValue == null) {
                // Don't put null values in outbound
                continue
            }

            // Nested objects are compared by content, so an equal object rebuilt in memory is not
            // resent.
            if (updatedValue is JSONObject) {
                try {
                    // If object out didn't try to mutate any values, treat as not dirty
                    if (cachedValue == null ||
                        !JsonUtils.areJsonObjectsEqual(updatedValue, cachedValue as JSONObject)
                    ) {
                        dirtyOutboundObject.put(deviceKey, updatedValue)
                    }
                } catch (e: JSONException) {
                    brazelog(E, e) { "Caught json exception creating dirty outbound device on a jsonObject value. Returning the whole device." }

                    // Return the whole in-memory device as a fallback
                    return cachedDevice
                }
            } else if (updatedValue != cachedValue) {
                // Scalar values are compared with equals against the cached value. A key absent
                // from the cache compares against null and is always sent.
                try {
                    dirtyOutboundObject.put(deviceKey, updatedValue)
                } catch (e: JSONException) {
                    brazelog(E, e) { "Caught json exception creating dirty outbound device. Returning the whole device." }

                    // Return the whole in-memory device as a fallback
                    return cachedDevice
                }
            }
        }
        // When nothing changed, the device is built from an empty object.
        return DeviceData.create(storageProvider, dirtyOutboundObject)
    }

    /**
     * With merge false, nothing is written.
     */
    override fun persistDevice(outboundObject: DeviceData, merge: Boolean) {
        if (merge) {
            try {
                // Unlock the cache and merge in the new changes
                val cacheJson = JSONObject(prefs.getString(CACHED_DEVICE_KEY, "{}") ?: "{}")

                // Add outbound object to cache and update the prefs object
                val outboundDeviceJsonObject = outboundObject.forJsonPut()
                // The stored JSON and the outbound fields are combined and written back as one
                // string under the same key.
                val updatedCache = JsonUtils.mergeJsonObjects(cacheJson, outboundDeviceJsonObject)
                prefs.edit { putString(CACHED_DEVICE_KEY, updatedCache.toString()) }
            } catch (e: JSONException) {
                brazelog(
                    E,
                    e
                ) { "Caught exception confirming and unlocking device cache." }
            }
        }
    }

    companion object {
        private const val DEVICE_CACHE_KEY = "com.appboy.storage.device_cache.v3"
        private const val CACHED_DEVICE_KEY = "cached_device"
    }
}
