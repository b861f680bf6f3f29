// Stand-in for AirbridgeConfig of the attribution SDK (io.airbridge:sdk-android, not served):
// the settings the project's Airbridge object and MainApplication read, with the SDK's builder.
package co.ab180.airbridge

class AirbridgeConfig private constructor(builder: Builder) {
    val name: String = builder.name
    val token: String = builder.token
    val logLevel: Int = builder.logLevel
    val onDeferredDeeplinkReceiveListener: OnDeferredDeeplinkReceiveListener? = builder.deferredDeeplinkListener
    val isSdkEnabled: Boolean = true
    val isAutoStartTrackingEnabled: Boolean = true
    val isResetEventBufferEnabled: Boolean = false
    val customDomains: List<String> = emptyList()

    class Builder(internal val name: String, internal val token: String) {
        internal var logLevel = android.util.Log.INFO
        internal var userInfoHashEnabled = true
        internal var deferredDeeplinkListener: OnDeferredDeeplinkReceiveListener? = null

        fun setOnDeferredDeeplinkReceiveListener(listener: OnDeferredDeeplinkReceiveListener?) = apply { deferredDeeplinkListener = listener }

        fun setLogLevel(level: Int) = apply { logLevel = level }

        fun setUserInfoHashEnabled(enabled: Boolean) = apply { userInfoHashEnabled = enabled }

        fun build() = AirbridgeConfig(this)
    }
}
