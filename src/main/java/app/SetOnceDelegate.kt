package app

import logger.SdkLogger.brazelog
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate implementing [ReadWriteProperty] and allowing
 * for an object to be set only once. All attempts to set the object thereafter
 * will result in a no-op.
 *
 * Assigning a different value afterwards produces a [brazelog] statement.
 */
class SetOnceDelegate<T>: ReadWriteProperty<Any, T?> {

    private var value: T? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T? = value

    override fun setValue(thisRef: Any, property: KProperty<*>, newValue: T?) {
        // Null means unset, so the first non-null assignment wins. Writing null before that
        // changes nothing, and re-assigning an equal value is silently ignored.
        when (value) {
            null -> value = newValue
            newValue -> {}
            else -> {
                brazelog {
                    "Cannot assign $newValue to only-set-once property ${property.name}"
                }
            }
        }
    }
}
