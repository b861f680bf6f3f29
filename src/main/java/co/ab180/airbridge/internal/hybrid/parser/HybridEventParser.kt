/*
 * Turns a JSON event string from a hybrid app into an Event. The constructor parses the string
 * into a map with string keys. toEvent builds the Event from the category entry and copies the
 * other known entries onto it. Invalid JSON is logged and leaves the map empty, so toEvent then
 * returns null.
 */
package co.ab180.airbridge.internal.hybrid.parser

import co.ab180.airbridge.event.Event
import co.ab180.airbridge.internal.SessionCallback
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

internal class HybridEventParser(eventString: String) {
    companion object {
        private const val CATEGORY_KEY = "category"
        private const val ACTION_KEY = "action"
        private const val LABEL_KEY = "label"
        private const val VALUE_KEY = "value"
        private const val CUSTOM_ATTRIBUTES_KEY = "custom_attributes"
        private const val SEMANTIC_ATTRIBUTES_KEY = "semantic_attributes"
    }

    private var attributes: Map<String, Any?> = emptyMap()

    init {
        try {
            val map: Map<*, *> = Gson().fromJson(
                eventString,
                object : TypeToken<Map<String, Any?>>() {}.type
            )
            attributes = buildMap {
                for ((key, value) in map) {
                    // Non-string keys are skipped. Gson's default number handling yields Double,
                    // so a JSON 3 arrives as 3.0.
                    if (key !is String) continue
                    put(key, value)
                }
            }
        } catch (e: JsonSyntaxException) {
            // This exception is thrown when the event string is not a valid json.
            SessionCallback.logError(e, "Unexpected exception emitted in hybrid app event parser")
        } catch (e: Exception) {
            attributes = emptyMap()
        }
    }

    private fun applyAttributes(event: Event) {
        // Presence is checked by key, so an explicit null or a value of the wrong type sets the
        // field to null.
        if (attributes.contains(ACTION_KEY)) {
            event.action = attributes[ACTION_KEY] as? String
        }

        if (attributes.contains(LABEL_KEY)) {
            event.label = attributes[LABEL_KEY] as? String
        }

        if (attributes.contains(VALUE_KEY)) {
            event.value = attributes[VALUE_KEY] as? Number
        }

        if (attributes.contains(CUSTOM_ATTRIBUTES_KEY)) {
            @Suppress("UNCHECKED_CAST")
            event.customAttributes = (attributes[CUSTOM_ATTRIBUTES_KEY] as Map<*, *>?)?.let {
                buildMap<String, Any> {
                    for ((key, value) in it) {
                        if (key is String && value != null) {
                            put(key, value)
                        }
                    }
                }.toMutableMap()
            }
        }

        if (attributes.contains(SEMANTIC_ATTRIBUTES_KEY)) {
            @Suppress("UNCHECKED_CAST")
            event.semanticAttributes = (attributes[SEMANTIC_ATTRIBUTES_KEY] as Map<*, *>?)?.let {
                buildMap<String, Any> {
                    for ((key, value) in it) {
                        if (key is String && value != null) {
                            put(key, value)
                        }
                    }
                }.toMutableMap()
            }
        }
    }

    fun toEvent(): Event? {
        // A missing or null category returns null before any other key is applied.
        val category = attributes[CATEGORY_KEY] as String? ?: return null
        val event = Event(category)

        applyAttributes(event)

        return event
    }
}
