// Stand-in for the attribution SDK's intent helpers (not served): an intent whose deeplink was
// handled carries a flag, so it is not handled twice.
package co.ab180.airbridge.internal.utils

import android.content.Intent

private const val EXTRA_PROCESSED = "co.ab180.airbridge.processed"

fun isAlreadyProcessed(intent: Intent): Boolean = intent.getBooleanExtra(EXTRA_PROCESSED, false)

fun setProcessComplete(intent: Intent) {
    intent.putExtra(EXTRA_PROCESSED, true)
}
