// Stand-in for the attribution SDK's tracker, sender, clock and attribution provider (not served).
// It does no attribution and sends nothing: tracked events and the push token are only logged.
package co.ab180.airbridge.internal

import co.ab180.airbridge.event.Event
import co.ab180.airbridge.internal.z.f.EventSource
import co.ab180.airbridge.internal.z.f.EventType

interface Tracker {
    fun startTracking()
    fun onEnable()
    fun onDisable()
    fun expireUser()
    fun registerPushToken(token: String)
    fun trackEvent(type: EventType, source: EventSource, event: Event)
}

class TrackerImpl : Tracker {
    override fun startTracking() = AirbridgeLog.info("tracking started (nothing is sent)")
    override fun onEnable() = AirbridgeLog.info("SDK enabled")
    override fun onDisable() = AirbridgeLog.info("SDK disabled")
    override fun expireUser() = AirbridgeLog.info("user expired")
    override fun registerPushToken(token: String) = AirbridgeLog.info("push token registered")
    override fun trackEvent(type: EventType, source: EventSource, event: Event) =
        AirbridgeLog.info("event ${event.category} ($type, $source) not sent")
}

interface Sender

class SenderImpl : Sender

interface Clock {
    fun now(): Long
}

class ClockImpl : Clock {
    override fun now() = System.currentTimeMillis()
}

class AttributionProvider {
    suspend fun getAttributionResult(): Map<String, String> = emptyMap()
}
