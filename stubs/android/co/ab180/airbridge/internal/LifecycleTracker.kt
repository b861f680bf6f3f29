// Stand-in for the attribution SDK's activity lifecycle tracker (not served): it registers its
// callbacks with the application while tracking is enabled and logs the activities it sees.
package co.ab180.airbridge.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle

class LifecycleTracker(private var trackLifecycle: Boolean) : Application.ActivityLifecycleCallbacks {
    private var registered = false

    fun register(application: Application, isTrackLifecycle: Boolean) {
        trackLifecycle = isTrackLifecycle
        setEnabled(application, isTrackLifecycle)
    }

    fun setEnabled(application: Application, enabled: Boolean) {
        if (enabled && trackLifecycle && !registered) {
            application.registerActivityLifecycleCallbacks(this)
            registered = true
        } else if (!enabled && registered) {
            application.unregisterActivityLifecycleCallbacks(this)
            registered = false
        }
    }

    override fun onActivityResumed(activity: Activity) = AirbridgeLog.info("foreground: ${activity.javaClass.simpleName}")
    override fun onActivityPaused(activity: Activity) = AirbridgeLog.info("background: ${activity.javaClass.simpleName}")
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
