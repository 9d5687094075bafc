/*
 * Opens other apps or an in-app activity through intents, and stores one binding file in the
 * external files directory. Launches use a new task, as the context may not be an Activity, and
 * failures are logged, with a toast for external apps. saveBindingFile overwrites
 * AWAssets/Conf/app_widget_binding.json; getBindingFile reads it back, null until a save has
 * succeeded.
 */
package com.lansabex.xxzj.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.PointF
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.lansabex.xxzj.app.AliveApplication
import com.lansabex.xxzj.middleware.PIPActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader

object Utils {

    /**
    * 叉乘
    */
    private fun getCross(p: PointF, p1: PointF, p2: PointF): Float {
        // The sign says which side of the line p1→p2 point p lies on; p1=(0,0), p2=(1,0), p=(0,1)
        // gives 1·1 − 0·0 = 1, and zero means on the line.
        return (p2.x - p1.x) * (p.y - p1.y) - (p.x - p1.x) * (p2.y - p1.y)
    }

    /**
     * 判断点 p 是否位于 p1~p4 围成的四边形内
     *
     * @param p
     * @param p1
     * @param p2
     * @param p3
     * @param p4
     * @return 是否在四边形内
     */
    private fun isHit(p: PointF, p1: PointF, p2: PointF, p3: PointF, p4: PointF): Boolean {
        // Hit when p lies on the same side of opposite edges p1p2/p3p4 and p2p3/p4p1, corners
        // taken in order; zero products (on an edge line) count as hits. Unit square with
        // p=(0.5,0.5): each product is 0.5·0.5.
        return (getCross(p1, p2, p) * getCross(p3, p4, p) >= 0) && (getCross(p2, p3, p) * getCross(p4, p1, p) >= 0)
    }


    /**
     * 启动支付宝
     */
    fun startThirdApplication(context: Context, uri: String, app: String) {

        try {
            /*
			  直接跳转到其他 App 界面上
			 */
            val uri = Uri.parse(uri)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            // Throws, e.g. ActivityNotFoundException, when no installed app handles the uri; the
            // toast is skipped if AliveApplication.context is null.
            context.startActivity(intent)
        } catch ( e: Exception) {
            AliveApplication.context?.let { Toast.makeText(it, "未安装支付宝", Toast.LENGTH_SHORT).show() }
            Log.i("TAG", "startThirdApplication: ${e.message}")
        }

    }


    /**
     * 启动微信扫一扫
     */
    fun startWechatScanner(context: Context) {
        try{
            val intent = Intent()
            val cmp =
                ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            // Explicit component: if that package is absent the start throws and the catch shows
            // the toast.
            intent.component = cmp
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true)
            intent.action = Intent.ACTION_VIEW
            intent.flags = FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch ( e: Exception) {
            AliveApplication.context?.let { Toast.makeText(it, "未安装微信", Toast.LENGTH_SHORT).show() }
            Log.i("TAG", "跳转微信扫一扫失败: ${e.message}")
        }
    }

    /**
     * 播放画中画视频
     */
    fun playPIPActivity(context: Context) {
        try{
            val intent = Intent(context, PIPActivity::class.java)
            intent.flags = FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch ( e: Exception) {
            Log.i("TAG", "播放画中画视频失败: ${e.message}")
        }
    }

    /**
     * 保存绑定文件
     */
    fun saveBindingFile(context: Context, content: String) {
        var os: FileWriter? = null
        try{
            // Any failure in the steps below is caught and only printed, so callers cannot tell
            // whether the save happened.
            val destDir = context.getExternalFilesDir("AWAssets${File.separator}Conf")
            val targetFile = File(destDir, "app_widget_binding.json")
            if(!(targetFile.exists() && targetFile.isFile)){
                targetFile.createNewFile()
            }
            // Without the append flag FileWriter truncates, so this replaces any earlier content.
            os = FileWriter(targetFile)
            os.append(content)
            os.flush()
            os.close()
        } catch ( e: Exception){
            e.printStackTrace()
        } finally {
            try {
                os?.close()
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取绑定文件
     */
    fun getBindingFile(): String? {
        // The !! throws if AliveApplication.context is null; a missing file yields null.
        val destDir = AliveApplication.context!!.getExternalFilesDir("AWAssets${File.separator}Conf")
        val targetFile = File(destDir, "app_widget_binding.json")
        return readFileContent(targetFile)
    }

    /*
     * 以行为单位读取文件，各行直接拼接（不保留换行符）
     */
    fun readFileContent(file: File?): String? {
        val sb = StringBuilder()
        var line: String?
        var fis: FileInputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        try {
            // A null file throws here, so the method returns null; an empty file returns "".
            fis = FileInputStream(file)
            isr = InputStreamReader(fis)
            br = BufferedReader(isr)
            // 按行读取字符串
            while (br.readLine().also { line = it } != null) {
                // Line breaks are dropped, so the three lines {, "a":1 and } come back as {"a":1}.
                sb.append(line)
            }
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Closing br also closes isr and fis; the other closes matter only if a
                // constructor failed partway.
                br?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                isr?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

}
