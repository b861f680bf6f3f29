// Stand-in for StandardEventCategory of the attribution SDK (not served). The app tracks no
// standard event, so the stand-in names none.
package co.ab180.airbridge.event

enum class StandardEventCategory
