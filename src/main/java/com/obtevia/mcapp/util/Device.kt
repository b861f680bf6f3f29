/*
 * Supplies three independent identifiers: a random UUID persisted through PreferFactory, a random
 * UUID persisted in a file on external storage, and the platform ANDROID_ID cached per instance.
 */
package com.obtevia.mcapp.util

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.provider.Settings
import com.obtevia.mcapp.R
import com.obtevia.mcapp.ui.factory.PreferFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID

class Device {
    private val TAG = "Device"
    private var sID: String? = null

    /**
     * On first use, creates the file under the external storage root, named by app_name, then
     * returns its text; any failure surfaces as a RuntimeException.
     */
    private fun getFileUUID(context: Context): String {
        val installation = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name))
        try {
            if (!installation.exists()) writeInstallationFile(installation)
            return readInstallationFile(installation)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

    @Throws(IOException::class)
    private fun readInstallationFile(installation: File): String {
        val f = RandomAccessFile(installation, "r")
        // Reads the whole file into one buffer and decodes it with the default charset.
        val bytes = ByteArray(f.length().toInt())
        f.readFully(bytes)
        f.close()
        return String(bytes)
    }

    @Throws(IOException::class)
    private fun writeInstallationFile(installation: File) {
        val out = FileOutputStream(installation)
        val id = UUID.randomUUID().toString()
        out.write(id.toByteArray())
        out.close()
    }

    fun getUUID(context: Context): String {
        Log.i(TAG, "getUUID:")
        var installID = PreferFactory(context).uuid
        // An empty stored value means no ID exists yet, so a new UUID is generated and saved, and
        // later calls then return that same value.
        if(installID.isEmpty()){
            installID = UUID.randomUUID().toString()
            PreferFactory(context).uuid = installID
        }

        Log.i(TAG, "getUUID: UUID:" + installID)
        return installID
    }

    @Synchronized
    fun id(context: Activity): String? {
        if (sID == null) {
            sID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
        return sID
    }
}
