package com.obtevia.mcapp

import android.os.Looper
import device.keystore.SoftAndroidKeyStore
import org.robolectric.Shadows.shadowOf

/** What a device gives the app and Robolectric doesn't by itself. */
object AppEnv {
    /**
     * Retrofit answers on the main thread on a device; it tells a device by java.vm.name. A device also
     * has its "AndroidKeyStore" provider (here the software stand-in).
     */
    fun asDevice() {
        SoftAndroidKeyStore.install()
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

    /**
     * The push library answers on the main thread from its own threads: run the main looper until
     * it has stayed empty for 300 ms (at most 5 s), so what a test started ends in that test.
     */
    fun settle() {
        val until = System.currentTimeMillis() + 5000
        var quiet = 0
        while (quiet < 6 && System.currentTimeMillis() < until) {
            Thread.sleep(50)
            quiet = if (shadowOf(Looper.getMainLooper()).isIdle) quiet + 1 else 0
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
