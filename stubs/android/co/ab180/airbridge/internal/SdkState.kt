// Stand-in for the attribution SDK's internal state flags (not served).
package co.ab180.airbridge.internal

import java.util.concurrent.atomic.AtomicBoolean

class SdkState {
    val enabled = AtomicBoolean(false)
    val resetEventBuffer = AtomicBoolean(false)
    val tracking = Switch()
    val session = Switch()

    class Switch : AtomicBoolean(false) {
        fun stop() = set(false)
    }
}
