package com.obtevia.mcapp.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The tests run with PATH=target/device-bin (pom.xml): a device without su, unless a test puts one there. */
@RunWith(RobolectricTestRunner::class)
class RootCheckTest {
    @Test
    fun deviceWithoutSuIsNotRooted() {
        assertFalse(Utils().checkRootPermission())
    }

    @Test
    fun deviceWithSuIsRooted() {
        val dir = File(System.getenv("PATH")!!.split(":")[0])
        val su = File(dir, "su")
        dir.mkdirs()
        su.writeText("#!/bin/sh\nexit 0\n")
        su.setExecutable(true)
        try {
            assertTrue(Utils().checkRootPermission())
        } finally {
            su.delete()
        }
    }
}
