package app

import org.json.JSONException
import org.json.JSONObject
import support.SdkLogger.Priority.E
import support.SdkLogger.brazelog

/**
 * Represents a re-eligibility configuration.
 *
 * Re-eligibility uses the following JSON key:
 * "re_eligibility" (optional) - when re-eligibility is unset, the value defaults to -1.
 *                               A positive value is returned by [getReEligibility].
 *                               A value of 0 indicates ineligibility.
 */
class ReEligibilityConfig(
    /**
     * The re-eligibility value.
     * When re-eligibility is unset, the value defaults to -1.
     */
    private val reEligibility: Int
) : JsonObjectSource {
    /**
     * A missing or non-numeric key yields -1, the unset marker.
     */
    constructor(json: JSONObject) : this(json.optInt(RE_ELIGIBILITY_KEY, -1))

    override fun forJsonPut(): JSONObject? {
        try {
            return JSONObject().put(
                RE_ELIGIBILITY_KEY,
                reEligibility
            )
        } catch (e: JSONException) {
            brazelog(E, e) { "Could not convert ReEligibilityConfig to JSON" }
            return null
        }
    }

    /**
     * Only exactly 0 means ineligible. -1 means unset.
     */
    override fun isIneligible(): Boolean = reEligibility == 0

    /**
     * Only positive values are returned. For example, 3600 returns 3600, while 0 and -1 return
     * null.
     */
    override fun getReEligibility(): Int? = if (reEligibility > 0) reEligibility else null

    override fun isUnset(): Boolean = reEligibility == -1

    companion object {
        private const val RE_ELIGIBILITY_KEY = "re_eligibility"
    }
}
