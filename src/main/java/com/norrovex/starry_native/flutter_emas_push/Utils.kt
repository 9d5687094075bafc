/*
 * Provides the helpers behind the push popup. g_domain and env are top-level values set by
 * initPush, and g_domain is the base of every video URL. Assets live in the app's external files
 * directory under AWAssets, then a folder, then a per-name directory, and names that resolve
 * outside their folder are rejected. downloadVapFile streams a remote video.mp4 into that place,
 * and checkFile verifies a file by MD5. The remaining helpers build overlay window parameters,
 * read the battery level, and query the host activity's state through reflection.
 */
package com.norrovex.starry_native.flutter_emas_push

import android.content.Context
import android.graphics.PixelFormat
import android.os.BatteryManager
import android.os.Build
import android.view.WindowManager

import com.norrovex.starry_native.flutter_emas_push.services.PushEventData

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils

/**
 * Defaults to release until initPush replaces it, possibly with null.
 */
var env: String? = "release"
var g_domain = ""

class utils {

    companion object{
        /**
         * Returns true only for an existing regular file whose lowercase hex MD5 equals md5
         * exactly. A mismatched file is deleted, while a missing path or a directory returns false
         * and is left alone.
         */
        fun checkFile(context: Context, file: File, md5: String): Boolean {
            var result = false
            if(file.isFile) {
                val inputStream = FileInputStream(file)
                val md5hex: String =
                    String(Hex.encodeHex(DigestUtils.md5(inputStream)))
                if (md5hex == md5) {
                    result = true
                } else {
                    file.delete()
                }
            }
            return result
        }

        /**
         * Throws IOException when name resolves outside AWAssets/folder. For example, "../x"
         * canonicalizes to a sibling of folder and fails both checks, while the base itself or
         * anything beneath it passes. If external storage is unavailable, base is null and no
         * check is made.
         */
        private fun requireInsideAssets(context: Context, folder: String, name: String) {
            val base = context.getExternalFilesDir("AWAssets" + File.separator + folder) ?: return
            val basePath = base.canonicalPath
            val targetPath = File(base, name).canonicalPath
            if (targetPath != basePath && !targetPath.startsWith(basePath + File.separator)) {
                throw IOException("Invalid asset name: $name")
            }
        }

        fun getVapFile(context: Context, name: String): File {
            requireInsideAssets(context, "vapAssets", name)
            // Each name gets its own directory holding a single video.mp4, so a later download for
            // the same view_id overwrites the earlier file.
            val avatarFile = context.getExternalFilesDir("AWAssets" + File.separator + "vapAssets" + File.separator + name)
            return File(avatarFile, "video.mp4")
        }

        fun getAvatarFile(context: Context, name: String): File {
            requireInsideAssets(context, "userAvatar", name)
            val avatarFile = context.getExternalFilesDir("AWAssets" + File.separator + "userAvatar" + File.separator + name)
            return File(avatarFile, "avatar.png")
        }

        fun downloadVapFile(context: Context, data: PushEventData) {
            // Builds g_domain/vapList/view_id/video.mp4?md5. With g_domain D and view_id 7, the
            // result is D/vapList/7/video.mp4? followed by the md5. File.separator is a forward
            // slash on Android, which is the URL path separator.
            val fileUrl = g_domain + File.separator + "vapList" + File.separator + data.view_id + File.separator + "video.mp4?" + data.md5
            // Any IOException, including a name rejected by requireInsideAssets, ends the download
            // silently, and the caller receives no signal.
            try {
                BufferedInputStream(URL(fileUrl).openStream()).use { bufferedInputStream ->
                    FileOutputStream(getVapFile(context, data.view_id)).use { output ->
                        val buffer = ByteArray(1024)
                        var count: Int
                        // read returns -1 at end of stream. Each chunk of up to 1024 bytes is
                        // written using its actual count.
                        while (bufferedInputStream.read(buffer, 0, 1024).also { count = it } != -1) {
                            output.write(buffer, 0, count)
                        }
                    }
                }
            } catch (e: IOException) {
                // download failures are ignored
            }
        }

        /**
         * Performs the same download as downloadVapFile, but takes the id and md5 directly instead
         * of a PushEventData.
         */
        fun downloadVapFile2(context: Context, viewId: String, md5: String) {
            val fileUrl = g_domain + File.separator + "vapList" + File.separator + viewId + File.separator + "video.mp4?" + md5
            try {
                BufferedInputStream(URL(fileUrl).openStream()).use { bufferedInputStream ->
                    FileOutputStream(getVapFile(context, viewId)).use { output ->
                        val data = ByteArray(1024)
                        var count: Int
                        while (bufferedInputStream.read(data, 0, 1024).also { count = it } != -1) {
                            output.write(data, 0, count)
                        }
                    }
                }
            } catch (e: IOException) {
                // download failures are ignored
            }
        }

        fun getWindowLayoutParams(): WindowManager.LayoutParams {
            val param = WindowManager.LayoutParams()
            // MATCH_PARENT in both directions with a translucent format gives a full-screen
            // overlay.
            param.width = WindowManager.LayoutParams.MATCH_PARENT
            param.height = WindowManager.LayoutParams.MATCH_PARENT
            param.format = PixelFormat.TRANSLUCENT
            // API 26 and later require TYPE_APPLICATION_OVERLAY for overlay windows, and older
            // versions use TYPE_SYSTEM_ALERT.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            param.flags = 66344
            return param
        }

        fun getBattery(context: Context): Int {
            // Returns -1 below API 21 or when BatteryManager is unavailable. Otherwise it returns
            // the BATTERY_PROPERTY_CAPACITY percentage.
            var result = -1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
                if (bm != null) {
                    result = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                }
            }

            return result
        }

        fun isRunningForeground(context: Context) : Boolean {
            // Reflection means there is no compile-time dependency on that activity class. A
            // missing class or method throws instead of returning false.
            val activityClass = Class.forName("com.lansabex.flutter.android.MainActivity")
            val getActivityState = activityClass.getMethod("getActivityState")
            // The null receiver means getActivityState is called as a static method, and only the
            // exact string resume counts as foreground.
            val state = getActivityState.invoke(null) as String
            return state == "resume"
        }

    }

}
