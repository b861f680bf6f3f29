// Stand-in for the attribution SDK's device-alias store (not served): aliases the app sets, kept
// in memory for the process.
package co.ab180.airbridge.internal.b0.b

interface DeviceAliasStore {
    fun setDeviceAlias(key: String, value: String)
    fun removeDeviceAlias(key: String)
    fun clearDeviceAlias()
}

class DeviceAliasStoreImpl : DeviceAliasStore {
    private val aliases = java.util.concurrent.ConcurrentHashMap<String, String>()

    override fun setDeviceAlias(key: String, value: String) {
        aliases[key] = value
    }

    override fun removeDeviceAlias(key: String) {
        aliases.remove(key)
    }

    override fun clearDeviceAlias() = aliases.clear()
}
