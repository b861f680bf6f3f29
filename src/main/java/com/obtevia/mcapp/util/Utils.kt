/*
 * Collects stateless helpers: a rooting check, dot-separated version comparison, package signature
 * hashing, version and device name lookup, file checks under external storage, and network state.
 * It also holds the push consent expiry, where setAgreePushDate and isExpiredAgreePushDate share a
 * timestamp through PreferFactory. Several methods catch their own exceptions and return false, 0
 * or an empty string instead.
 */
package com.obtevia.mcapp.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Base64
import com.obtevia.mcapp.ui.factory.PreferFactory
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar

class Utils {
    private val TAG = "Utils"
    /**
     * Uppercases only the first character and turns null or empty input into an empty string; e.g.
     * "pixel 7" becomes "Pixel 7".
     */
    private fun capitalize(str: String?): String {
        if (str.isNullOrEmpty()) {
            return ""
        }
        val first = str[0]
        return if (Character.isUpperCase(first)) {
            str
        } else {
            Character.toUpperCase(first) + str.substring(1)
        }
    }

    /**
     * Runs three checks in order. A build tagged test-keys returns true at once. Otherwise, any
     * listed path that exists as a regular file sets the result, and a successful launch of su
     * sets it too. When su cannot be started, exec throws; the exception is logged and the earlier
     * result is kept.
     */
    fun checkRootPermission(): Boolean {
        var isRooted = false
        val rootPath = arrayOf(
            "/system/sbin/su",
            "/system/xbin/mu",
            "/system/bin/.ext/",
            "/system/xbin/.ext/",
            "/data/local/xbin/su/",
            "/data/local/bin/su/",
            "/data/local/su/",
            "/system/bin/failsafe/su",
            "/system/sd/xbin/su",
            "/su/bin/su",
            "/data/su",
            "/cache/su",
            "/dev/su",
            "/data/app/eu.chainfire.supersu",
            "/system/xbin/damonsu",
            "/system/xbin/sepolicy",
            "/system/etc/init.d/99SuperSUDaemon",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/su",
            "/sbin/su",
            "/system/bin/.ext/.su",
            "/system/usr/su-backp",
            "/system/xbin/mu",
            "/system/app/SuperUser.apk",
            "/system/app/su.apk",
            "/system/app/Spapasu.apk",
            "/data/data/com.noshufou.android.su"
        )

        //1.테스트 빌드 여부로 판단
        val tags = Build.TAGS
        if (tags != null && tags.contains("test-keys")) {
            return true
        }

        //2.백도어 파일이 존재하는지
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val `in` = BufferedReader(InputStreamReader(process.inputStream))
            `in`.readLine()
        } catch (t: Throwable) {
            // the result of this lookup is not used; failures are ignored
        } finally{
            process?.destroy()
        }

        // Every path is an absolute location from the filesystem root. The loop stops at the first
        // entry that exists as a regular file. Entries ending in "/" match only when a regular
        // file sits at that path.
        var checkCount = 0
        do {
            val file = File(rootPath[checkCount])
            if (file.exists() && file.isFile) {
                isRooted = true
                break
            }
            checkCount++
        } while (checkCount < rootPath.size)

        //3.최종적으로 루팅권한 판단
        try {
            // The process is destroyed right away, because only whether exec could start su
            // matters, not its output.
            Runtime.getRuntime().exec("su").destroy()
            isRooted = true
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
        return isRooted
    }

    fun compareFileName(folderName: String) {
        try {
            val sdcard_path = Environment.getExternalStorageDirectory().absolutePath + folderName
            val localFiles = File(sdcard_path).list()
            val files = ArrayList<String>()

            for (i in localFiles.indices) {
                files.add(localFiles[i])
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    fun compareVersion(localVersion: String, serverVersion: String): Boolean {
        // Dot-separated fields are compared numerically in order, e.g. "1.2.3" against "1.2.4"
        // returns true. Any non-digit or empty field throws NumberFormatException.
        val currentVersion = localVersion.split(".").map { it.toInt() }
        val latestVersion = serverVersion.split(".").map { it.toInt() }
        // Missing trailing fields count as 0, so "1.2" against "1.2.0" is equal and yields false.
        // The first differing field decides, so "1.10" counts as newer than "1.9".
        for (i in 0 until maxOf(currentVersion.size, latestVersion.size)) {
            val current = currentVersion.getOrElse(i) { 0 }
            val latest = latestVersion.getOrElse(i) { 0 }
            if (latest != current) return latest > current
        }
        return false
    }

    fun deleteFile(filePath: String) {
        try {
            val uri = Uri.parse(filePath)
            // The directory is the text before the last occurrence of the final path segment, e.g.
            // "/sdcard/app/a.apk" gives "/sdcard/app/". A path with no segment throws on !! and is
            // caught below, as is a directory that cannot be listed.
            val directoryPath = filePath.substringBeforeLast(uri.lastPathSegment!!)
            val directoryFiles: Array<out File> = File(directoryPath).listFiles()

            for (i in directoryFiles.indices) {
                // 파일 이름이 같으면
                if (directoryFiles[i].name.equals(uri.lastPathSegment)) {
                    directoryFiles[i].delete()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    fun getAppHash(context: Context): String {
        Log.i(TAG, "getAppHash:")
        try {
            // Only the first signing certificate is hashed.
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val sig = info.signatures[0]
            val md = MessageDigest.getInstance("SHA1")
            md.update(sig.toByteArray())

            // Flag 0 is Base64.DEFAULT, which ends the output with a newline. A 20-byte SHA-1
            // digest encodes to 28 characters plus that newline, and the next line cuts it back to
            // 28.
            var returned = Base64.encodeToString(md.digest(), 0)
            // remove the line break added for some reason
            returned = returned.substring(0, returned.length - 1)
            return returned
        } catch (e: PackageManager.NameNotFoundException) {
            Log.i(TAG, "NameNotFoundException: " + e.message)
        } catch (e: NoSuchAlgorithmException) {
            Log.i(TAG, "NoSuchAlgorithmException: " + e.message)
        }
        // Reached only when the package lookup or the SHA1 algorithm lookup fails.
        return ""
    }


    fun getDeviceName(): String {
        var manufacturer = Build.MANUFACTURER
        var model = Build.MODEL
        // Avoids repeating the brand when the model already carries it; e.g. manufacturer
        // "samsung" with model "SM-X" gives "Samsung SM-X". The prefix test is case-sensitive.
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    fun getVersionCode(context: Context?): Int {
        Log.i(TAG, "getVersionInfo:")
        // Stays 0 when context is null or the package is not found.
        var version = 0
        context?.let {
            try{
                version = context.applicationContext.packageManager.getPackageInfo(context.applicationContext.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, "NameNotFoundException: " + e.message)
            }
        }

        Log.i(TAG, "getVersionInfo version:" + version)
        return version
    }


    fun getVersionName(context: Context?): String {
        Log.i(TAG, "getVersionInfo:")
        // Stays empty when context is null or the package lookup fails.
        var version = ""
        context?.let {
            try{
                version = context.applicationContext.packageManager.getPackageInfo(context.applicationContext.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, "NameNotFoundException: " + e.message)
            }
        }

        Log.i(TAG, "getVersionInfo version:" + version)
        return version
    }

    fun isExistFile(folderName: String): Boolean {
        try {
            // folderName is appended as is, so it needs its own leading separator: "/Download"
            // points inside the storage root, while "Download" would fuse with the root's last
            // path name.
            val sdcard_path = Environment.getExternalStorageDirectory().absolutePath + folderName
            val file = File(sdcard_path)

            // True for either a file or a directory at that path.
            if (file.exists()) {
                return true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }

        return false
    }

    fun isExpiredAgreePushDate(context: Context): Boolean {
        Log.i(TAG, "isExpiredAgreePushDate:")
        var pushOn = PreferFactory(context).pushOn
        Log.i(TAG, "isExpiredAgreePushDate: pushOn: " + pushOn)

        // Consent expires two calendar years after the stored time. The result is true only when
        // push is on, a time was stored (0 means none) and now is at or past that mark.
        if(pushOn) {
            var savedCalendar = Calendar.getInstance()
            val saveTime = PreferFactory(context).pushAgreeDate
            if (saveTime != 0L) {
                savedCalendar.timeInMillis = saveTime
                savedCalendar.add(Calendar.YEAR, 2)
                Log.i(TAG, "isExpiredAgreePushDate: savedCalendar.time: " + savedCalendar.time)
                val currentCalendar = Calendar.getInstance()
                Log.i(TAG, "isExpiredAgreePushDate: currentCalendar.time: " + currentCalendar.time)

                if(currentCalendar.time >= savedCalendar.time) {
                    return true
                }
            }
        }

        return false
    }

    fun isNetworkConnected(context: Context): Boolean {
        // True only when an active network exists and reports itself connected; with no active
        // network the result is false rather than an exception.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    @Throws(IOException::class)
    fun saveFile(inputStream: InputStream, filePath: String) {
        val file = File(filePath)
        // use closes the output even if copying fails. An existing file is overwritten, and the
        // input stream is left open for the caller.
        FileOutputStream(file).use { output ->
            inputStream.copyTo(output)
        }
    }

    fun setAgreePushDate(context: Context) {
        Log.i(TAG, "setAgreePushDate:")

        var currentCalendar = Calendar.getInstance()
        // Stores the current time as epoch milliseconds, the value to which isExpiredAgreePushDate
        // adds two years.
        PreferFactory(context).pushAgreeDate = currentCalendar.time.time
    }
}
