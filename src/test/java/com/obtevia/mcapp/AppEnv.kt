package com.obtevia.mcapp

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** What a device gives the app and Robolectric doesn't by itself. */
object AppEnv {
    /** Retrofit answers on the main thread on a device; it tells a device by java.vm.name. */
    fun asDevice() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform")
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }

    /** Runs the main looper until [done] holds (network answers arrive on it). */
    fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
