/*
 * Converts a JSON array into Geofence objects, keeping each entry that parses and logging and
 * skipping the rest.
 */
package app

import models.Geofence
import org.json.JSONArray
import org.json.JSONException
import support.SdkLogger.Priority.E
import support.SdkLogger.Priority.W
import support.SdkLogger.brazelog

/**
 * Class responsible for parsing geofence Json into geofences.
 */
internal object GeofenceJsonParser {
    @JvmStatic
    fun parseGeofences(geofenceJson: JSONArray): MutableList<Geofence> {
        val geofences: MutableList<Geofence> = ArrayList()
        for (i in 0 until geofenceJson.length()) {
            // optJSONObject returns null for non-object entries, so those are skipped with a
            // warning instead of throwing.
            val currentGeofenceJson = geofenceJson.optJSONObject(i)
            try {
                if (currentGeofenceJson == null) {
                    brazelog(W) { "Received null or blank geofence Json. Not parsing." }
                } else {
                    // A failing entry drops only itself: an array of three with one bad entry
                    // yields two geofences.
                    geofences.add(Geofence(currentGeofenceJson))
                }
            } catch (e: JSONException) {
                brazelog(
                    W,
                    e
                ) { "Failed to deserialize geofence Json due to JSONException: $currentGeofenceJson" }
            } catch (e: Exception) {
                // Other exceptions are also caught here and logged at error level.
                brazelog(
                    E,
                    e
                ) { "Failed to deserialize geofence Json:$currentGeofenceJson" }
            }
        }
        return geofences
    }
}
