package com.obtevia.mcapp.ui.factory

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.network.NetworkUtil
import com.obtevia.mcapp.network.remote.RetrofitModel
import com.obtevia.mcapp.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Random

/**
 * Keeps the app-private "splash" directory in step with the server's image list and picks one
 * image to show from it.
 */
class SplashImageFactory(private val activity: Activity) {

    private val TAG = "SplashImageFactory"
    private val fileType = "splash"
    /**
     * 開啟 App 時，下載 splash 圖片的流程
     *
     * 1. 取得「伺服器儲存的」SplashImage *List*
     * 2. 取得「內部儲存的」SplashImage *List*
     *
     * 3. 比對「伺服器」和「內部」儲存圖片清單，篩選出「需要新增」的名單
     *
     * 4. 比對「內部」和「伺服器」儲存圖片清單，篩選出「需要刪除」的名單
     * 5. 刪除多餘的圖片
     *
     * 6. 從所有圖片中擇一圖片顯示
     */
    fun getSplashImage (callback: (uri: Uri?) -> Unit) {
        Log.i(TAG, "getSplashImage:")

        // Local files are reduced to bare file names. A null result means the directory is empty,
        // and it is treated as an empty list.
        val localDirList = getFileNameFromUriList(getUriListFromDir() ?: ArrayList<Uri>())

        // This callback runs only if the server answers. If the result is null, the caller's
        // callback is never invoked, not even with null.
        getUriListFromServer { uriListFromServer ->

            val uriList = getFileNameFromUriList(uriListFromServer)

            //put the same one in server & local both to new "dirList"
            val dirList = ArrayList<Uri>()
            // Only images present both locally and on the server are shown. A file downloaded in
            // this call is not shown until a later launch.
            for (e in uriList)
                if (localDirList.contains(e)) dirList.add(e)

            // local images that are no longer on the server
            val finalDirList = ArrayList<Uri>()
            for (e in localDirList)
                if (!uriList.contains(e)) finalDirList.add(e)

            // server images that are not stored locally yet
            val finalUriList = ArrayList<Uri>()

            for (e in uriList)
                if (!localDirList.contains(e)) finalUriList.add(e)

            // Random call index.
            if (dirList.isNotEmpty()) {
                // randomly show one image from the list
                val dir = activity.getDir(fileType, 0)

                // With 3 shared images, nextInt(3) gives 0, 1 or 2, so each image is equally
                // likely.
                val file = File(dir.toString() + "/" + dirList[Random().nextInt(dirList.size)])
                callback(Uri.fromFile(file))
            } else {
                // No overlap yet, for example on first launch, so no image is shown.
                callback(null)
            }

            // delete image in internal storage that is no longer used
            for (i in 0..finalDirList.size - 1) {
                // The entry is a bare name, so it resolves inside the splash directory.
                deleteImageFromInternalStorage(finalDirList[i].toString()) {
                    Log.i(TAG, "Runnable callSplashImage:")
                }
            }

            // save new persistence image
            for (i in 0..uriListFromServer.size - 1) {

                var isDownload : Boolean = false

                // find who need to download
                for (j in 0..finalUriList.size - 1) {
                    // This is a substring match. Server path "img/a.png" contains the missing name
                    // "a.png".
                    if (uriListFromServer[i].toString().contains(finalUriList[j].toString())) {
                        isDownload = true
                    }
                }

                if (isDownload== true) {
                    var filename = getFileNameFromUri(uriListFromServer[i])
                    // Server paths are relative and are appended to Global.IMAGE_URL.
                    var imagePath = Global.IMAGE_URL + uriListFromServer[i]
                    callSplashImage(filename, imagePath) {
                        Log.i(TAG, "Runnable callSplashImage:")
                    }
                }

            }

        }

    }

    /**
     * If the body is null, nothing is saved and the callback does not run.
     */
    private fun callSplashImage(fileName: String, url: String, callback: Runnable) {
        NetworkUtil().callSplashImage(url) { responseBody ->
            if (responseBody != null) {
                saveImageToInternalStorage(responseBody.bytes(), fileName) {
                    callback.run()
                }
            }
        }
    }

    private fun getUriListFromDir() : ArrayList<Uri>? {
        val directory = activity.getDir(fileType, 0)
        var uriList = ArrayList<Uri>()

        val fileList = directory.listFiles()
        if (fileList != null) {
            if (fileList.isNotEmpty()) {
                for (e in fileList) {
                    var uri: Uri = Uri.fromFile(e)
                    uriList.add(uri)
                }
            }
        }

        // Returns null instead of an empty list when there are no files or listing fails.
        return if (uriList.size == 0) null else uriList
    }

    private fun getUriListFromServer (callback: (uriList: ArrayList<Uri>) -> Unit) {
        var uriList = ArrayList<Uri>()

        NetworkUtil().callSplashImagePath { result ->
            if (result != null) {
                // Entries whose status is not 200 are left out of the list.
                for (i in 0..result!!.resultData.size - 1) {
                    if ((result.resultData[i] as RetrofitModel.ResultSplashImage).status == 200) {
                        var imagePath = (result.resultData[i] as RetrofitModel.ResultSplashImage).imgPath
                        var uri = Uri.parse(imagePath)
                        uriList.add(uri)
                    }
                }

                callback(uriList)
            }
        }

    }

    private fun getFileNameFromUri (uri: Uri) : String {
        val text = uri.toString()
        val texts = text.split("/")
        // Keeps the text after the last "/", so "a/b/c.png" gives "c.png". Text with no "/" is
        // returned whole.
        return texts[texts.size - 1]
    }

    private fun getFileNameFromUriList (uriList: ArrayList<Uri>) : ArrayList<Uri> {
        var fileNameList : ArrayList<Uri> = ArrayList<Uri>()
        for (e in uriList) {
            val text = e.toString()
            val texts = text.split("/")
            val lastText = texts[texts.size - 1]
            // Names are wrapped back into Uri so the lists can be compared with contains().
            var uri = Uri.parse(lastText)
            fileNameList.add(uri)
        }
        return fileNameList
    }

    private fun saveImageToInternalStorage(imageContent: ByteArray?, filename: String?, callback: Runnable?): Uri {
        Log.i(TAG, "saveImageToInternalStorage:")
        // Get the context wrapper instance
        val wrapper = ContextWrapper(activity.applicationContext)

        // Initializing a new file
        // The bellow line return a directory in internal storage
        var file = wrapper.getDir(fileType, Context.MODE_PRIVATE)

        // Create a file to save the image
        file = File(file, filename?: "")

        // Get the file output stream
        var stream: OutputStream? = null

        try {

            // write content to outputStream
            if (imageContent != null) {
                // FileOutputStream replaces any existing file with the same name.
                stream = BufferedOutputStream(FileOutputStream(file))

                stream?.write(imageContent)

                // Flush the stream
                stream.flush()

                // Close stream
                stream.close()

                // The callback runs only after a write. With null content nothing is written, but
                // the path is still returned.
                if (callback != null) {
                    callback.run()
                }
            }

        } catch (e: IOException){ // Catch the exception
            Log.e(TAG, "IOException: " +  e.message)
            try {
                stream?.close()
            } catch (ignored: IOException) {
            }
            file.delete()
        }

        // Parse the saved file path to uri
        return Uri.parse(file.absolutePath)
    }

    // [START] functions related to saved image
    private fun deleteImageFromInternalStorage(filename: String?, callback: Runnable?) {
        // Get the context wrapper instance
        val wrapper = ContextWrapper(activity.applicationContext)
        // Initializing a new file
        // The bellow line return a directory in internal storage
        var file = wrapper.getDir(fileType, Context.MODE_PRIVATE)

        // select the folder that contain the file that need to be deleted
        file = File(file, filename ?: "")

        try {
            // delete() reports failure by returning false, so the callback runs whether or not the
            // file was removed.
            file.delete()

            if (callback != null) {
                callback.run()
            }
        } catch (e: IOException){ // Catch the exception
            Log.e(TAG, "IOException: " +  e.message)
        }

    }

}
