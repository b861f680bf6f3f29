// Stand-in for the attribution SDK's event type and source (not served).
package co.ab180.airbridge.internal.z.f

enum class EventType { UNDEFINED }

enum class EventSource { USER }
