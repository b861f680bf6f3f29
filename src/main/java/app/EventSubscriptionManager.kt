/*
 * Routes events from an ExternalEventPublisher to the caches, trigger, geofence and session
 * collaborators this class holds. subscribeToEvents registers one subscriber per event type, and
 * most subscribers just forward to a private handler. Two flags coordinate trigger updates.
 * sessionStartPending is set when a session is opened and consumed by requestTriggerRefresh.
 * triggerRefreshPending and pendingTriggerRefresh hold a push-click refresh until a session-start
 * event or a new trigger list arrives. Both flags are cleared with compareAndSet, so each one
 * fires at most once per time it is set.
 */
package app

import android.content.Context
import com.appboy.BrazeInternal
import com.appboy.events.IEventSubscriber
import config.ConfigurationProvider
import core.ExternalEventDispatcher
import events.TriggerPublishedEvent
import triggers.TriggerEventType
import util.BrazeLogger.Priority
import util.BrazeLogger.brazelog
import util.TimeUtils
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

class EventSubscriptionManager(
    private val applicationContext: Context,
    private val locationManager: LocationManager,
    private val dispatchManager: DispatchManager,
    @JvmField val brazeManager: BrazeManager,
    private val userCache: UserCache,
    private val deviceCache: DeviceCache,
    private val triggerManager: TriggerManager,
    private val triggerReEligibilityManager: TriggerReEligibilityManager,
    private val eventStorageManager: EventStorageManager,
    private val geofenceManager: GeofenceManager,
    private val testUserDeviceLoggingManager: TestUserDeviceLoggingManager,
    private val externalEventPublisher: ExternalEventPublisher,
    private val configurationProvider: ConfigurationProvider,
    private val contentCardsStorageProvider: ContentCardsStorageProvider,
    private val sdkMetadataCache: SdkMetadataCache,
) {
    /**
     * Set by openSession and cleared by requestTriggerRefresh. One opened session therefore yields
     * at most one SessionStartTriggerRequest, even though both the session-state subscriber and
     * onTriggerListReceived call requestTriggerRefresh.
     */
    @JvmField
    val sessionStartPending = AtomicBoolean(false)
    /**
     * True only between onTriggerRefreshMessage storing a message and sendPendingTriggerRefresh
     * taking it.
     */
    private val triggerRefreshPending = AtomicBoolean(false)
    /**
     * Holds the latest push-click refresh. A newer message overwrites an older unsent one, so only
     * the last is forwarded.
     */
    private var pendingTriggerRefresh: TriggerRefreshMessage? = null

    fun getRemoteSyncSubscriber(): IEventSubscriber<RemoteSyncEvent> {
        // Applies synced device and user data with true as the second argument, where the
        // session-state subscriber passes false. Content card events are stored here rather than
        // dispatched.
        return IEventSubscriber { event: RemoteSyncEvent ->
            val trackingEndpointData = event.brazeRequest
            trackingEndpointData.deviceData?.let { deviceCache.setCachedDevice(it, true) }
            trackingEndpointData.userData?.let { userCache.setUserData(it, true) }

            trackingEndpointData.contentCardsData?.let { eventStorageManager.addEvents(it.events) }
            trackingEndpointData.sessionEvent?.let {
                // A session start seen in synced data marks the session as not started, the
                // opposite of what the session-state subscriber does with the same event.
                if (it.isSessionStart) {
                    brazeManager.setSessionStarted(false)
                }
            }
            trackingEndpointData.featureFlags?.let {
                sdkMetadataCache.featureFlags = it
            }
        }
    }

    /**
     * Each getter below builds a new IEventSubscriber lambda per call that forwards to the
     * matching handler.
     */
    private fun getSessionRefreshSubscriber(): IEventSubscriber<SessionRefreshEvent> {
        return IEventSubscriber { onSessionRefreshRequested(it) }
    }

    private fun getGeofenceSubscriber(): IEventSubscriber<GeofenceEvent> {
        return IEventSubscriber { onGeofenceEventReceived(it) }
    }

    private fun getMessageSubscriber(): IEventSubscriber<InAppMessageEvent> {
        return IEventSubscriber { onInAppMessageReceived(it) }
    }

    private fun getStorageErrorSubscriber(): IEventSubscriber<StorageExceptionEvent> {
        return IEventSubscriber { onStorageException(it) }
    }

    private fun getTriggerSubscriber(): IEventSubscriber<TriggerEvent> {
        return IEventSubscriber { onTriggerReceived(it) }
    }

    private fun getTriggerEligibilitySubscriber(): IEventSubscriber<TriggerEligibilityEvent> {
        return IEventSubscriber { onTriggerEligibilityChanged(it) }
    }

    fun getGeofenceListSubscriber(): IEventSubscriber<GeofenceListEvent> {
        return IEventSubscriber { onGeofenceListReceived(it) }
    }

    fun getTriggeredMessageSubscriber(): IEventSubscriber<TriggeredMessageEvent> {
        return IEventSubscriber { onTriggeredMessageReady(it) }
    }

    fun getSessionCreatedSubscriber(): IEventSubscriber<SessionCreatedEvent> {
        return IEventSubscriber { onSessionCreated(it) }
    }

    fun getTriggerRefreshSubscriber(): IEventSubscriber<TriggerRefreshMessage> {
        return IEventSubscriber { onTriggerRefreshMessage(it) }
    }

    fun getTriggerListSubscriber(): IEventSubscriber<TriggerListEvent> {
        return IEventSubscriber { onTriggerListReceived(it) }
    }

    fun getUserCache(): UserCache {
        return userCache
    }

    fun sendPendingTriggerRefresh() {
        // compareAndSet lets only one caller act on a pending refresh. Concurrent callers see
        // false and return without sending.
        if (triggerRefreshPending.compareAndSet(true, false)) {
            // The field is read outside the lock. If it is null while the flag was true, the flag
            // is still cleared and nothing is sent.
            pendingTriggerRefresh?.let { pendingTriggerRefresh ->
                triggerManager.handleTriggerUpdateRequest(
                    TriggerUpdateRequest(
                        pendingTriggerRefresh.campaignId,
                        pendingTriggerRefresh.actionId,
                    ),
                )
                synchronized(this) {
                    // Clears the field only if it still holds the message just sent. If
                    // onTriggerRefreshMessage stored a newer one meanwhile, that message and its
                    // re-set flag survive for the next call.
                    if (this.pendingTriggerRefresh === pendingTriggerRefresh) {
                        this.pendingTriggerRefresh = null
                    }
                }
            }
        }
    }

    /**
     * Update triggers if a session start event has come in since this was last called.
     */
    fun requestTriggerRefresh() {
        // Consumes the flag set by openSession. If no session was opened since the last call,
        // nothing is requested.
        if (sessionStartPending.compareAndSet(true, false)) {
            triggerManager.handleTriggerUpdateRequest(SessionStartTriggerRequest())
        }
    }

    fun openSession() {
        // Only when brazeManager says a session should open does this mark a refresh as pending,
        // log a session event and mark the session not started. The refresh request itself waits
        // for requestTriggerRefresh.
        if (brazeManager.shouldOpenSession()) {
            sessionStartPending.set(true)
            brazelog {
                "Requesting trigger refresh."
            }
            brazeManager.logSessionEvent(SessionEvent.SessionEventBuilder().build())
            brazeManager.setSessionStarted(false)
        }
    }

    fun getSessionStateSubscriber(): IEventSubscriber<SessionStateEvent> {
        return IEventSubscriber { sessionStateEvent: SessionStateEvent ->
            val trackingEndpointData = sessionStateEvent.brazeRequest

            trackingEndpointData.sessionEvent?.let {
                // Order matters here. First the session-start request is taken from openSession's
                // flag, then any held push-click refresh is sent, and only then is the session
                // marked started.
                if (it.isSessionStart) {
                    // Request a trigger update
                    requestTriggerRefresh()
                    sendPendingTriggerRefresh()
                    brazeManager.setSessionStarted(true)
                }
            }
            trackingEndpointData.deviceData?.let { deviceCache.setCachedDevice(it, false) }
            trackingEndpointData.userData?.let {
                userCache.setUserData(it, false)
                // A user payload carrying a push token also marks the user as changed, after the
                // cache update.
                if (it.json.has(PUSH_TOKEN_JSON_KEY)) {
                    userCache.markUserChanged()
                }
            }
            trackingEndpointData.contentCardsData?.let {
                // Content card events are dispatched one by one here, unlike the remote-sync path,
                // which stores them.
                for (event in it.events) {
                    dispatchManager.dispatchEvent(event)
                }
            }
        }
    }

    private fun onSessionCreated(sessionCreatedEvent: SessionCreatedEvent) {
        brazelog { "Session start event for new session received." }
        // createTriggerAction may return null. The safe calls then skip setting the payload and
        // logging, but the rest of session setup still runs.
        val event =
            BaseEvent.TriggerActionFactory.createTriggerAction(sessionCreatedEvent.session.data)
        event?.payload = sessionCreatedEvent.session.data
        event?.let(brazeManager::logEvent)
        locationManager.requestLocationInitialization()

        // setSessionStarted(true) is followed by openSession, which sets the flag back to false
        // whenever shouldOpenSession returns true.
        brazeManager.setSessionStarted(true)

        userCache.markUserChanged()
        deviceCache.clearCache()
        openSession()

        // The geofence refresh depends on configuration and is requested with false as its flag.
        // The content card refresh below always runs, using the stored last update time and etag.
        if (configurationProvider.isAutomaticGeofenceRequestsEnabled) {
            BrazeInternal.requestGeofenceRefresh(applicationContext, false)
        } else {
            brazelog {
                "Not automatically requesting Braze Geofence refresh on session created event due to configuration."
            }
        }

        // Automatically request content cards
        brazeManager.requestContentCardsRefresh(
            contentCardsStorageProvider.getLastUpdateTime(),
            contentCardsStorageProvider.getLastUpdateEtag()
        )
    }

    private fun onSessionRefreshRequested(sessionRefreshEvent: SessionRefreshEvent) {
        // Same start-then-open sequence as onSessionCreated, but without logging a trigger action,
        // clearing caches or requesting refreshes.
        brazeManager.setSessionStarted(true)
        openSession()
    }

    private fun onInAppMessageReceived(inAppMessageEvent: InAppMessageEvent) {
        // Logs the message's trigger action first, then asks for an immediate flush of queued
        // data.
        dispatchInAppMessage(inAppMessageEvent)
        ExternalEventDispatcher.getInstance(applicationContext).requestImmediateDataFlush()
    }

    private fun onGeofenceEventReceived(geofenceEvent: GeofenceEvent) {
        val geofenceInfo = geofenceEvent.geofenceInfo
        // The geofence is handled before it is logged for test user devices.
        geofenceManager.handleGeofenceEvent(geofenceInfo)
        testUserDeviceLoggingManager.logGeofenceInfo(geofenceInfo)
    }

    private fun onGeofenceListReceived(geofenceListEvent: GeofenceListEvent) {
        val geofences = geofenceListEvent.geofences
        geofenceManager.handleGeofences(geofences)
    }

    private fun onTriggerRefreshMessage(triggerRefreshMessage: TriggerRefreshMessage) {
        // Storing the message and setting the flag share the lock that sendPendingTriggerRefresh
        // uses when clearing the field. The refresh is sent later, from the session-state
        // subscriber on a session start or from onTriggerListReceived.
        synchronized(this) {
            pendingTriggerRefresh = triggerRefreshMessage
            triggerRefreshPending.set(true)
        }
        brazelog(Priority.I) {
            "Requesting trigger update due to trigger-eligible push click event"
        }
        brazeManager.logSessionEvent(SessionEvent.SessionEventBuilder().build())
    }

    private fun onTriggerListReceived(triggerListEvent: TriggerListEvent) {
        val triggers = triggerListEvent.triggers
        // Triggers are replaced before the pending requests go out, so both requests reach a
        // triggerManager already holding the new list.
        triggerManager.triggers = triggers
        requestTriggerRefresh()
        sendPendingTriggerRefresh()
    }

    private fun onTriggerReceived(triggerEvent: TriggerEvent) {
        val eventToMatch = triggerEvent.payload
        triggerManager.handleTriggerEvent(eventToMatch)
    }

    private fun onTriggeredMessageReady(triggeredMessageEvent: TriggeredMessageEvent) {
        val inAppMessage = triggeredMessageEvent.payload
        val trigger: Trigger = triggeredMessageEvent.trigger
        val triggerEventType: TriggerEventType = triggeredMessageEvent.triggerEventType
        val triggerEventId: String = triggeredMessageEvent.eventId
        // Within this class, the eligibility check, the publish and the recording happen under one
        // lock. Two ready messages for the same trigger therefore can't both pass isEligible
        // before either is recorded.
        synchronized(triggerReEligibilityManager) {
            if (triggerReEligibilityManager.isEligible(trigger)) {
                externalEventPublisher.publish(
                    TriggerPublishedEvent(
                        inAppMessage,
                        trigger,
                        triggerEventType,
                        triggerEventId,
                    ),
                    TriggerPublishedEvent::class.java,
                )
                triggerReEligibilityManager.recordEligibility(
                    trigger,
                    TimeUtils.nowInSeconds(),
                )
                // nowInSeconds is read twice, so this time and the recorded eligibility time can
                // differ by one second across a boundary.
                triggerManager.updateLastTriggerTime(TimeUtils.nowInSeconds())
            } else {
                brazelog {
                    "Could not publish in-app message with trigger action id: ${trigger.id}"
                }
            }
        }
    }

    private fun onTriggerEligibilityChanged(triggerEligibilityEvent: TriggerEligibilityEvent) {
        val eventToMatch = triggerEligibilityEvent.payload
        val trigger = triggerEligibilityEvent.trigger
        triggerManager.handleTriggerEligibility(eventToMatch, trigger)
    }

    private fun onStorageException(storageException: StorageExceptionEvent) {
        // Any Exception from logging is caught and logged, so reporting a storage failure can't
        // throw out of the subscriber.
        try {
            brazeManager.logStorageException(storageException)
        } catch (e: Exception) {
            brazelog(Priority.E, e) { "Failed to log the storage exception." }
        }
    }

    fun subscribeToEvents(eventMessenger: ExternalEventPublisher) {
        // Registers fourteen subscribers. The error subscriber gets a null semaphore, so nothing
        // is released after errors delivered here.
        eventMessenger.subscribe(getSessionStateSubscriber(), SessionStateEvent::class.java)
        eventMessenger.subscribe(getRemoteSyncSubscriber(), RemoteSyncEvent::class.java)
        eventMessenger.subscribe(getSessionCreatedSubscriber(), SessionCreatedEvent::class.java)
        eventMessenger.subscribe(getMessageSubscriber(), InAppMessageEvent::class.java)
        eventMessenger.subscribe(getTriggerRefreshSubscriber(), TriggerRefreshMessage::class.java)
        eventMessenger.subscribe(getGeofenceSubscriber(), GeofenceEvent::class.java)
        eventMessenger.subscribe(getErrorSubscriber(null), Throwable::class.java)
        eventMessenger.subscribe(getStorageErrorSubscriber(), StorageExceptionEvent::class.java)
        eventMessenger.subscribe(getTriggerListSubscriber(), TriggerListEvent::class.java)
        eventMessenger.subscribe(getSessionRefreshSubscriber(), SessionRefreshEvent::class.java)
        eventMessenger.subscribe(getGeofenceListSubscriber(), GeofenceListEvent::class.java)
        eventMessenger.subscribe(getTriggerSubscriber(), TriggerEvent::class.java)
        eventMessenger.subscribe(getTriggeredMessageSubscriber(), TriggeredMessageEvent::class.java)
        eventMessenger.subscribe(getTriggerEligibilitySubscriber(), TriggerEligibilityEvent::class.java)
    }

    /**
     * When a non-null semaphore is given, it is released once per delivery, so a caller blocked in
     * acquire resumes after each error is handled.
     */
    fun getErrorSubscriber(semaphore: Semaphore?): IEventSubscriber<Throwable> {
        return IEventSubscriber { onErrorReceived(semaphore, it) }
    }

    private fun onErrorReceived(semaphore: Semaphore?, throwable: Throwable?) {
        try {
            // A null throwable skips logging but still reaches the release in finally.
            throwable?.let {
                try {
                    brazeManager.logError(it)
                } catch (intError: Exception) {
                    brazelog(Priority.E, intError) { "Failed to log error." }
                }
            }
        } finally {
            // finally runs the release even if logError throws a Throwable that the inner catch of
            // Exception does not handle.
            semaphore?.release()
        }
    }

    private fun dispatchInAppMessage(message: InAppMessageEvent) {
        val inAppMessageData = message.messageData
        val event =
            BaseEvent.TriggerActionFactory.createTriggerAction(inAppMessageData.triggerActionId)
        // Nothing is logged when the trigger action id yields no event.
        if (event != null) {
            event.payload = inAppMessageData.data
            brazeManager.logEvent(event)
        }
    }

    companion object {
        /**
         * Key looked up in user JSON to decide whether an update marks the user changed.
         */
        private const val PUSH_TOKEN_JSON_KEY = "push_token"
    }
}
