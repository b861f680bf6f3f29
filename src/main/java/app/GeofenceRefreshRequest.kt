/*
 * Builds the geofence refresh request sent to urlBase plus geofence/request, adding the location
 * as a trigger-action event to the base JSON body.
 */
package app

import org.json.JSONException
import org.json.JSONObject
import support.SdkLogger.Priority.W
import support.SdkLogger.brazelog

class GeofenceRefreshRequest(
    urlBase: String,
    location: LocationUpdate
) : BaseRequest(RequestTarget("${urlBase}geofence/request")) {
    private var executed = false
    private val locationEvent: Event? = BaseEvent.TriggerActionFactory.create(location)

    override fun execute(externalPublisher: ExternalEventPublisher, authFlow: AuthFlow?) {
        // execute does no work beyond setting the flag that isExecuted returns.
        executed = true
        brazelog { "GeofenceRefreshRequest executed successfully." }
    }

    override fun isExecuted(): Boolean {
        return executed
    }

    override fun buildJson(): JSONObject? {
        val baseJson = super.buildJson() ?: return null

        return try {
            // When the factory yields no event, the base body is returned without location_event.
            if (locationEvent != null) {
                baseJson.put(GEOFENCE_REFRESH_LOCATION_KEY, locationEvent.forJsonPut())
            }
            baseJson
        } catch (e: JSONException) {
            brazelog(W, e) { "Experienced JSONException while creating geofence refresh request. Returning null." }
            null
        }
    }

    companion object {
        private const val GEOFENCE_REFRESH_LOCATION_KEY = "location_event"
    }
}
