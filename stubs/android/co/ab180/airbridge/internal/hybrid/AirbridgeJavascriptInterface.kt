// Stand-in for the attribution SDK's JavaScript bridge (not served): pages can send an event as
// JSON, which HybridEventParser reads and the tracker takes (the stand-in tracker only logs it).
package co.ab180.airbridge.internal.hybrid

import android.webkit.JavascriptInterface
import co.ab180.airbridge.internal.Tracker
import co.ab180.airbridge.internal.hybrid.parser.HybridEventParser
import co.ab180.airbridge.internal.z.EventFactory
import co.ab180.airbridge.internal.z.f.EventSource
import co.ab180.airbridge.internal.z.f.EventType

class AirbridgeJavascriptInterface(
    private val appName: String,
    private val tracker: Tracker,
    private val eventFactory: EventFactory
) {
    @JavascriptInterface
    fun trackEvent(eventString: String) {
        HybridEventParser(eventString).toEvent()?.let { tracker.trackEvent(EventType.UNDEFINED, EventSource.USER, it) }
    }
}
