// Stand-in for the attribution SDK's app info and event factory (not served).
package co.ab180.airbridge.internal.z

import android.content.Context

class AppInfo(val name: String, val token: String, val context: Context)

interface EventFactory

class EventFactoryImpl : EventFactory
