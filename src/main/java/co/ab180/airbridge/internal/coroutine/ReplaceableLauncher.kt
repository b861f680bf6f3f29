/*
 * Starts a new coroutine only when the job it launched last is no longer active, and cancel stops
 * that job before tearing down the scope.
 */
package co.ab180.airbridge.internal.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ReplaceableLauncher(name: String): ScopedLauncher(name) {
    private var job: Job? = null

    override fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        // While the job is still active, the new block is dropped rather than queued, and the
        // running job is returned.
        if (isJobActive()) {
            return job!!
        }

        job = super.launch(block)
        return job!!
    }

    override fun cancel() {
        cancelJob()
        super.cancel()
    }

    fun cancelJob() {
        job?.cancel()
        job = null
    }

    fun isJobActive() = job?.isActive == true
}
