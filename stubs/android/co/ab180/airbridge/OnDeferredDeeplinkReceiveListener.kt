// Stand-in for OnDeferredDeeplinkReceiveListener of the attribution SDK (not served).
package co.ab180.airbridge

import android.net.Uri

interface OnDeferredDeeplinkReceiveListener {
    fun shouldLaunchReceivedDeferredDeeplink(uri: Uri): Boolean
}
