/*
 * Airbridge is the SDK's single static entry point. It wires services through a Koin container and
 * gates each public call on initialization and on the enabled flag. init starts the container with
 * the application, the config and a shared SdkState, then loads a second module of singletons
 * (stores, providers, sender, tracker) when the SDK is enabled. Enabling and disabling load or
 * unload that second module and toggle lifecycle registration. startTracking flips the tracking
 * flag: trackEvent requires it, and click and impression use it to mark calls deferred. All public
 * calls except init check initialization, either directly or through a method they delegate to.
 */
package co.ab180.airbridge

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import co.ab180.airbridge.event.Event
import co.ab180.airbridge.event.StandardEventCategory
import co.ab180.airbridge.internal.AirbridgeLog
import co.ab180.airbridge.internal.AttributionProvider
import co.ab180.airbridge.internal.Clock
import co.ab180.airbridge.internal.ClockImpl
import co.ab180.airbridge.internal.Deeplinker
import co.ab180.airbridge.internal.DeeplinkResolver
import co.ab180.airbridge.internal.LifecycleTracker
import co.ab180.airbridge.internal.LogSink
import co.ab180.airbridge.internal.Sender
import co.ab180.airbridge.internal.SenderImpl
import co.ab180.airbridge.internal.SdkState
import co.ab180.airbridge.internal.Tracker
import co.ab180.airbridge.internal.TrackerImpl
import co.ab180.airbridge.internal.a0.AdvertisingIdProvider
import co.ab180.airbridge.internal.a0.AdvertisingIdProviderImpl
import co.ab180.airbridge.internal.a0.InstallReferrerProvider
import co.ab180.airbridge.internal.a0.InstallReferrerProviderImpl
import co.ab180.airbridge.internal.a0.ReferrerProvider
import co.ab180.airbridge.internal.a0.ReferrerProviderImpl
import co.ab180.airbridge.internal.b0.a.AirbridgeDatabase
import co.ab180.airbridge.internal.b0.a.EventStore
import co.ab180.airbridge.internal.b0.b.DeviceAliasStore
import co.ab180.airbridge.internal.b0.b.DeviceAliasStoreImpl
import co.ab180.airbridge.internal.d0.DeviceAliasCleaner
import co.ab180.airbridge.internal.hybrid.AirbridgeJavascriptInterface
import co.ab180.airbridge.internal.provider.SdkInfo
import co.ab180.airbridge.internal.z.AppInfo
import co.ab180.airbridge.internal.z.EventFactory
import co.ab180.airbridge.internal.z.EventFactoryImpl
import co.ab180.airbridge.internal.z.f.EventSource
import co.ab180.airbridge.internal.z.f.EventType
import co.ab180.airbridge.throwable.AirbridgeSDKNotInitializedException
import org.koin.core.Koin
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.module
import java.util.concurrent.atomic.AtomicBoolean

object Airbridge {
    /**
     * Set once by init and never cleared, so a second init is ignored and other calls throw until
     * init has run.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * One tracker instance for the object's lifetime, so register and setEnabled act on the same
     * instance across enable and disable cycles.
     */
    private val lifecycleTracker = LifecycleTracker(true)

    /**
     * Assigned only in init; reading it earlier throws, which is why every public method checks
     * initialized before touching sdkState or koin.
     */
    private lateinit var koin: Koin
    /**
     * Holds the module built by loadKoinModules so unloadKoinModules can remove exactly that
     * module; null while the SDK is disabled.
     */
    private var koinModule: Module? = null

    /**
     * Resolved on each access from the config module, which is never unloaded, so the same
     * SdkState survives disable and enable cycles.
     */
    private val sdkState: SdkState get() = koin.get()

    private fun setLifecycleTracking(isTrackLifecycle: Boolean) {
        val application = koin.get<Application>()

        lifecycleTracker.register(application, isTrackLifecycle)
    }

    /**
     * Koin single definitions are created lazily on first get, so building the module is cheap;
     * config values are captured when the module is built. After loading, it runs the one-time
     * buffer reset and attaches the LogSink, both of which need the new singletons.
     */
    private fun loadKoinModules() {
        val config = koin.get<AirbridgeConfig>()
        koinModule = module {
            single<DeviceAliasStore> { DeviceAliasStoreImpl() }
            single<AirbridgeDatabase> { AirbridgeDatabase(get()) }
            single<EventStore> { EventStore() }

            single<EventFactory> { EventFactoryImpl() }
            single<AppInfo> { AppInfo(config.name, config.token, get()) }
            single<InstallReferrerProvider> { InstallReferrerProviderImpl() }
            single<ReferrerProvider> { ReferrerProviderImpl() }
            single<AdvertisingIdProvider> { AdvertisingIdProviderImpl() }
            single<Clock> { ClockImpl() }
            single<LogSink> { LogSink() }
            single<Deeplinker> { Deeplinker() }
            single<SdkInfo> { SdkInfo(config.token) }
            single<DeeplinkResolver> { DeeplinkResolver() }

            single<AttributionProvider> { AttributionProvider() }

            single<Sender> { SenderImpl() }
            single<Tracker> { TrackerImpl() }
        }
        loadKoinModules(koinModule!!)

        resetEventBuffer()
        AirbridgeLog.addSink(koin.get<LogSink>())
    }

    /**
     * getAndSet(true) returns the previous value, so the body runs only on the first load per
     * SdkState. For example, init while enabled runs it; a later disable followed by enable finds
     * true and returns.
     */
    private fun resetEventBuffer() {
        if (sdkState.resetEventBuffer.getAndSet(true)) {
            return
        }

        // When the config asks for it, every row of the "event" table is deleted before any sender
        // or tracker has used the database.
        if (koin.get<AirbridgeConfig>().isResetEventBufferEnabled) {
            koin.get<AirbridgeDatabase>()
                .writableDatabase
                .apply {
                    delete("event", null, null)
                    close()
                }
        }

        // Device alias cleaning runs on that first load whether or not the buffer reset was
        // enabled.
        val context = koin.get<Application>()
        val deviceAliasStore = koin.get<DeviceAliasStore>()
        DeviceAliasCleaner.clean(context, deviceAliasStore)
    }

    @JvmStatic
    fun clearDeviceAlias() {
        getDeviceInfo().clearDeviceAlias()
    }

    @JvmStatic
    fun click(deeplinkFormat: String) {
        click(deeplinkFormat, null)
    }

    @JvmStatic
    fun click(deeplinkFormat: String, deeplinkCallback: AirbridgeCallback<Boolean>?) {
        // Throws before initialization; while disabled it returns silently and the callback is
        // never invoked.
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return
        }

        // Each call builds a fresh placement from six container singletons, which Koin resolves by
        // the constructor's parameter types.
        val placement = AirbridgePlacement(
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get()
        )

        // Before tracking starts the click is passed as deferred; for example, with auto start off
        // and no startTracking call, isDeferred is true.
        val isDeferred = sdkState.tracking.get().not()
        placement.click(deeplinkFormat, isDeferred, deeplinkCallback)
    }

    /**
     * Stops tracking and session state on the surviving SdkState, then detaches the sink and
     * removes the singleton module; until it is loaded again, resolving Tracker and the other
     * module types fails.
     */
    private fun unloadKoinModules() {
        sdkState.tracking.stop()
        sdkState.session.stop()

        AirbridgeLog.removeSink(koin.get<LogSink>())
        koinModule?.also { unloadKoinModules(it) }
        koinModule = null
    }

    @JvmStatic
    fun disableSDK() {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        // getAndSet(false) makes a repeated disable a no-op. Tracker.onDisable must run before
        // unloading, because Tracker lives in the module being removed.
        if (!sdkState.enabled.getAndSet(false)) {
            return
        }

        setLifecycleTracking(false)
        koin.get<Tracker>().onDisable()
        unloadKoinModules()
    }

    @JvmStatic
    fun enableSDK() {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        // A repeated enable is a no-op. The module must be loaded before startTracking and
        // onEnable, since both resolve Tracker from it.
        if (sdkState.enabled.getAndSet(true)) {
            return
        }

        setLifecycleTracking(true)
        loadKoinModules()
        if (koin.get<AirbridgeConfig>().isAutoStartTrackingEnabled) {
            startTracking()
        }

        koin.get<Tracker>().onEnable()
    }

    @JvmStatic
    fun expireUser() {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return
        }

        koin.get<Tracker>().expireUser()
    }

    @JvmStatic
    fun getCurrentUser(): AirbridgeUser {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return AirbridgeUserNullImpl()
        }

        return AirbridgeUserImpl(koin.get())
    }

    @JvmStatic
    fun getDeeplink(intent: Intent, deeplinkCallback: AirbridgeCallback<Uri>) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return
        }

        koin.get<Deeplinker>().parse(intent, deeplinkCallback)
    }

    @JvmStatic
    fun getDeviceInfo(): AirbridgeDeviceInfo {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return AirbridgeDeviceInfoNullImpl()
        }

        return AirbridgeDeviceInfoImpl(
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get()
        )
    }

    @JvmStatic
    fun impression(deeplinkFormat: String) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return
        }

        val placement = AirbridgePlacement(
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get(),
            koin.get()
        )

        // Deferred under the same rule as click: true until startTracking has set the tracking
        // flag.
        placement.impression(deeplinkFormat, sdkState.tracking.get().not())
    }

    @JvmStatic
    fun init(application: Application, config: AirbridgeConfig) {
        // The first call wins; later calls return without effect, even with a different config,
        // and startKoin is never run twice.
        if (initialized.getAndSet(true)) {
            return
        }

        // These two modules stay loaded for the whole process, unlike the singleton module that
        // disable unloads.
        val appKoinModule = module {
            single<Application> { application }
            single<Context> { application }
        }
        val configKoinModule = module {
            single<AirbridgeConfig> { config }
            single<SdkState> { SdkState() }
        }
        koin = startKoin {
            modules(appKoinModule, configKoinModule)
        }.koin

        AirbridgeLog.setLevel(config.logLevel)
        // The flag is set before loading so that anything resolving SdkState during the load sees
        // the configured value.
        sdkState.enabled.set(config.isSdkEnabled)
        // When disabled at start, only the lifecycle tracker is told; services are loaded later if
        // enableSDK is called.
        if (config.isSdkEnabled) {
            loadKoinModules()
            lifecycleTracker.setEnabled(application, config.isSdkEnabled)
            if (config.isAutoStartTrackingEnabled) {
                startTracking()
            }
        } else {
            lifecycleTracker.setEnabled(application, config.isSdkEnabled)
        }
    }

    @JvmStatic
    fun isSDKEnabled(): Boolean {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }

        // No disabled check here, since the flag itself is the answer.
        return sdkState.enabled.get()
    }

    @JvmStatic
    fun registerPushToken(token: String) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return
        }

        koin.get<Tracker>().registerPushToken(token)
    }

    @JvmStatic
    fun removeDeviceAlias(key: String) {
        getDeviceInfo().removeDeviceAlias(key)
    }

    @JvmStatic
    fun setDeviceAlias(key: String, value: String) {
        getDeviceInfo().setDeviceAlias(key, value)
    }

    /**
     * The bridge object is exposed to page scripts under the name "AirbridgeNative" and uses two
     * container singletons; nothing is injected while disabled.
     */
    @SuppressLint("AddJavascriptInterface")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @JvmStatic
    fun setJavascriptInterface(webView: WebView, appName: String) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return
        }

        val airbridgeJavascriptInterface = AirbridgeJavascriptInterface(
            appName,
            koin.get(),
            koin.get()
        )
        webView.addJavascriptInterface(airbridgeJavascriptInterface, "AirbridgeNative")
        AirbridgeLog.info("Javascript interface has been injected ($appName)")
    }

    @JvmStatic
    fun setSDKEnabled(value: Boolean) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }

        // Delegates to enableSDK or disableSDK, each of which ignores a call that would not change
        // the state.
        if (value) {
            enableSDK()
        } else {
            disableSDK()
        }
    }

    @JvmStatic
    fun startTracking() {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return
        }

        // getAndSet(true) ensures Tracker.startTracking runs once; a second call only logs.
        if (sdkState.tracking.getAndSet(true)) {
            AirbridgeLog.info("Airbridge SDK already started tracking")
            return
        }

        koin.get<Tracker>().startTracking()
    }

    @JvmStatic
    fun trackEvent(event: Event) {
        if (!initialized.get()) {
            throw AirbridgeSDKNotInitializedException()
        }
        if (sdkState.enabled.get().not()) {
            return
        }
        // Events sent before tracking starts are dropped and logged, not queued.
        if (sdkState.tracking.get().not()) {
            AirbridgeLog.info("The Event will be ignored because tracking is not started")
            return
        }

        val tracker = koin.get<Tracker>()
        // Events arriving through this API are tagged with an UNDEFINED type and a USER source.
        tracker.trackEvent(EventType.UNDEFINED, EventSource.USER, event)
    }

    @JvmStatic
    fun trackEvent(category: StandardEventCategory) {
        trackEvent(category, null)
    }

    @JvmStatic
    fun trackEvent(category: StandardEventCategory, action: String?) {
        trackEvent(category, action, null)
    }

    @JvmStatic
    fun trackEvent(category: StandardEventCategory, action: String?, label: String?) {
        trackEvent(category, action, label, null)
    }

    @JvmStatic
    fun trackEvent(category: StandardEventCategory, action: String?, label: String?, value: Number?) {
        trackEvent(category, action, label, value, null)
    }

    /**
     * Each shorter overload passes null for the next trailing argument until the full six-argument
     * form is reached.
     */
    @JvmStatic
    fun trackEvent(category: StandardEventCategory, action: String?, label: String?, value: Number?, semanticAttributes: Map<String?, Any?>?) {
        trackEvent(category, action, label, value, semanticAttributes, null)
    }

    /**
     * The Event is built before trackEvent(Event) checks initialization, so construction happens
     * even when the SDK is not initialized or is disabled.
     */
    @JvmStatic
    fun trackEvent(category: StandardEventCategory, action: String?, label: String?, value: Number?, semanticAttributes: Map<String?, Any?>?, customAttributes: Map<String?, Any?>?) {
        val event = Event(category, action, label, value, semanticAttributes, customAttributes)
        trackEvent(event)
    }

    @JvmStatic
    fun trackEvent(category: String) {
        trackEvent(category, null)
    }

    @JvmStatic
    fun trackEvent(category: String, action: String?) {
        trackEvent(category, action, null)
    }

    @JvmStatic
    fun trackEvent(category: String, action: String?, label: String?) {
        trackEvent(category, action, label, null)
    }

    @JvmStatic
    fun trackEvent(category: String, action: String?, label: String?, value: Number?) {
        trackEvent(category, action, label, value, null)
    }

    @JvmStatic
    fun trackEvent(category: String, action: String?, label: String?, value: Number?, semanticAttributes: Map<String?, Any?>?) {
        trackEvent(category, action, label, value, semanticAttributes, null)
    }

    /**
     * Same as the category-enum form, but with a free-form category string.
     */
    @JvmStatic
    fun trackEvent(category: String, action: String?, label: String?, value: Number?, semanticAttributes: Map<String?, Any?>?, customAttributes: Map<String?, Any?>?) {
        val event = Event(category, action, label, value, semanticAttributes, customAttributes)
        trackEvent(event)
    }
}
