package app

import config.ConfigurationProvider
import coroutine.SdkCoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logger.SdkLogger
import logger.SdkLogger.brazelog
import logger.SdkLogger.getBrazeLogTag
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The [AutomaticDispatchDecorator] is responsible for kicking off dispatching requests automatically
 * when a given [DispatchManager2] has a request available.
 *
 * The dispatcher will dispatch as long as more requests are returned.
 */
internal class AutomaticDispatchDecorator(
    private val appConfigurationProvider: ConfigurationProvider,
    internalIEventMessenger: IEventMessenger,
    private val requestExecutor: RequestExecutor,
    private val dispatchManager: DispatchManager2,
    private val useLocalDispatch: Boolean
): DispatchManager {

    /** Whether [startDispatchJob] has already started the dispatch job. */
    @Volatile
    private var dispatchJobStarted: Boolean = false

    /** Underlying job managing our dispatch includes cancel capabilities */
    @Volatile
    private var dispatchJob: Job? = null

    private val lock = ReentrantLock()

    private val pendingEventStorage = PendingEventStorage(internalIEventMessenger, useLocalDispatch)

    companion object {
        /** This TAG should be used as the initial TAG for all Log statements. */
        private val TAG = AutomaticDispatchDecorator::class.java.getBrazeLogTag()
    }

    init {
        // Subscribing at construction routes events into the dispatch manager even before
        // startDispatchJob runs.
        internalIEventMessenger.subscribe(
            { event ->
                val eventType = event.eventType()
                val sdkEvent = event.event()
                val cid = event.sessionId()
                val request = event.request()
                when (eventType) {
                    InternalEvent.Type.ADD_PENDING_BRAZE_EVENT -> {
                        // Events lacking the payload their type needs are dropped without logging.
                        sdkEvent ?: return@subscribe
                        addPendingEvent(sdkEvent)
                    }
                    InternalEvent.Type.ADD_BRAZE_EVENT -> {
                        sdkEvent ?: return@subscribe
                        addEvent(sdkEvent)
                    }
                    InternalEvent.Type.FLUSH_PENDING_BRAZE_EVENTS -> {
                        cid ?: return@subscribe
                        flushEvents(cid)
                    }
                    InternalEvent.Type.ADD_REQUEST -> {
                        request ?: return@subscribe
                        queueRequest(internalIEventMessenger, request)
                    }
                    else -> {}
                }
            },
            InternalEvent::class.java,
        )
    }

    private fun createRequestConfig(): RequestConfig =
        RequestConfig(appConfigurationProvider.baseUrlForRequests)

    /**
     * An exception from one request is logged and the loop carries on. Cancellation also arrives
     * as an Exception here, but isActive is then false, so the loop exits.
     */
    private fun kickoffDispatchJob(): Job = SdkCoroutineScope.launch {
        while (isActive) {
            try {
                val request = dispatchManager.nextRequest()
                sendRequest(request)
            } catch (e: Exception) {
                brazelog(
                    TAG,
                    SdkLogger.Priority.V,
                    e,
                ) { "Automatic thread interrupted! This is usually the result of calling changeUser(). [$e]" }
            }
        }
    }

    /**
     * Starts the dispatch job that will consume messages off the queue if the current dispatch has
     * not been started yet.
     */
    fun startDispatchJob() {
        // The lock orders start against the cancel in stopAndFlush, so a job is never launched
        // while another call is clearing it.
        lock.withLock {
            // The flag is never cleared, even by stopAndFlush, so one instance launches at most
            // one dispatch job.
            if (dispatchJobStarted) {
                // Log the decline
                brazelog(TAG) {
                    "Automatic request execution start was previously requested, continuing without action."
                }

                return
            }

            // Perform the job kickoff
            dispatchJob = kickoffDispatchJob()
            dispatchJobStarted = true
        }
    }

    /**
     * Add an event to be logged to the server
     *
     * @param event The event to be added
     */
    override fun addEvent(event: SdkEvent) {
        dispatchManager.addEvent(event)
    }

    /**
     * Add an event to be logged to the server
     *
     * @param event The event to be added
     */
    fun addPendingEvent(event: SdkEvent) {
        dispatchManager.addPendingEvent(event)
    }

    /**
     * Add request to dispatch.
     */
    fun queueRequest(internalEventPublisher: IEventMessenger, request: SdkRequest) {
        dispatchManager.queueRequest(internalEventPublisher, request)
    }

    /**
     * Flushes the pending events stored for this [SessionId].
     */
    fun flushEvents(sessionId: SessionId) {
        dispatchManager.flushEvents(sessionId)
    }

    /**
     * Stops the requests dispatcher from consuming and posting to the server.
     */
    fun stopAndFlush(eventMessenger: IEventMessenger) {
        // Cancelling first keeps the job from taking requests while the caller drains what remains
        // below.
        lock.withLock {
            dispatchJob?.cancel()
            dispatchJob = null
        }

        // Pending events get one last dispatch, using the current base URL from configuration.
        if (!dispatchManager.isEmpty()) {
            dispatchManager.dispatchPending(eventMessenger, createRequestConfig())
        }
        // Only a single queued request is polled and dispatched here. Any others stay queued.
        dispatchManager.pollRequest()?.let(this::dispatchRequest)
        eventMessenger.flush()
    }

    /**
     * Sends this request through the request executor, or through the pending event storage
     * for local requests or local dispatch.
     */
    private fun sendRequest(request: SdkRequest) {
        // Local requests, or every request when local dispatch is on, go to pending event storage
        // instead of the executor.
        if (request.isLocal() || useLocalDispatch) {
            pendingEventStorage.send(request)
        } else {
            requestExecutor.send(request)
        }
    }

    /**
     * Dispatch the given request.
     */
    private fun dispatchRequest(request: SdkRequest) {
        if (request.isLocal() || useLocalDispatch) {
            pendingEventStorage.dispatch(request)
        } else {
            requestExecutor.dispatch(request)
        }
    }
}
