// Stand-in for the attribution SDK's deeplink request model (not served).
package co.ab180.airbridge.internal.model.request

class DeeplinkRequest(val link: String)
