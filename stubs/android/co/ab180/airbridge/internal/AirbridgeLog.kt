// Stand-in for the attribution SDK's internal logger and its sink (io.airbridge:sdk-android, not
// served): lines at or above the configured level go to every added sink; LogSink writes them to
// the Android log.
package co.ab180.airbridge.internal

import java.util.concurrent.CopyOnWriteArrayList

object AirbridgeLog {
    private val sinks = CopyOnWriteArrayList<LogSink>()
    private var level = android.util.Log.INFO

    fun setLevel(level: Int) {
        this.level = level
    }

    fun addSink(sink: LogSink) {
        sinks.addIfAbsent(sink)
    }

    fun removeSink(sink: LogSink) {
        sinks.remove(sink)
    }

    fun info(message: String) = log(android.util.Log.INFO, message)

    fun error(message: String) = log(android.util.Log.ERROR, message)

    private fun log(priority: Int, message: String) {
        if (priority >= level) {
            sinks.forEach { it.write(priority, message) }
        }
    }
}

class LogSink {
    fun write(priority: Int, message: String) {
        android.util.Log.println(priority, "Airbridge", message)
    }
}

/** Reports failures of the SDK's own coroutines and parsers to the log. */
object SessionCallback {
    fun logError(throwable: Throwable, message: String) {
        AirbridgeLog.error("$message: $throwable")
    }
}
