// Stand-in for the attribution SDK's device-alias cleaner (not served). The stand-in store keeps
// aliases only in memory, so no alias of an earlier run is left to clean.
package co.ab180.airbridge.internal.d0

import android.content.Context
import co.ab180.airbridge.internal.b0.b.DeviceAliasStore

object DeviceAliasCleaner {
    fun clean(context: Context, store: DeviceAliasStore) {}
}
