/*
 * Creates one CoroutineScope lazily and runs every launch in it. Cancel discards the scope, and
 * the next launch builds a fresh one. Exceptions not caught inside its coroutines go to a handler
 * that logs them with the launcher's name.
 */
package co.ab180.airbridge.internal.coroutine

import co.ab180.airbridge.internal.SessionCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class ScopedLauncher(private val name: String) {
    private var scope: CoroutineScope? = null

    open fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return getOrCreateScope().launch(block = block)
    }

    open fun cancel() {
        scope?.cancel()
        scope = null
    }

    protected fun getOrCreateScope(): CoroutineScope {
        // No Job is passed, so CoroutineScope adds one and cancel() reaches every child. No
        // dispatcher is given either, so launches run on Dispatchers.Default.
        return scope ?: CoroutineScope(ScopeExceptionHandler(this)).also {
            scope = it
        }
    }

    private class ScopeExceptionHandler(
        private val launcher: ScopedLauncher
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            SessionCallback.logError(exception, "Unexpected exception emitted in ${launcher.name}")
        }
    }
}
