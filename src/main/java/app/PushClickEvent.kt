package app

import events.EventKeys
import org.json.JSONException
import org.json.JSONObject

/**
 * A subclass of [BaseEvent] that records a push click.
 *
 * Push clicks are associated with a campaign id.
 */
class PushClickEvent private constructor(
  eventType: EventType,
  messageJsonObject: JSONObject,
) : BaseEvent(eventType, messageJsonObject) {
  override fun eventKey() = EventKeys.keyFor(this)

  companion object {
    /**
     * Returns a push click event from a campaign id
     *
     * @param campaignId the id of the campaign.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun fromCampaignId(campaignId: String): PushClickEvent =
      PushClickEvent(
        EventType.PUSH_CLICKED,
        JSONObject().put("cid", campaignId),
      )

    // Reads the "cid" key written by fromCampaignId. getString throws JSONException when the event
    // has no such key.
    fun getCampaignId(event: SdkEvent): String = event.data.getString("cid")
  }
}
