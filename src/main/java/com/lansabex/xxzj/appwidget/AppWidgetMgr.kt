/*
 * Keeps the app's home-screen widget bindings: a list of AppWidgetData records is read once from a
 * JSON binding file when the instance is built, edited in memory, and written back whole through
 * Utils.saveBindingFile after each change. Next to it, a shared map from bindId to an off-screen
 * ARGB_8888 bitmap holds pixel pointers obtained from ExternalImage, and an UpdateViewData event
 * goes out on EventBus whenever a bitmap is allocated. The size strings "小", "中" and "大" pick the
 * 2x2, 4x2 or 4x4 renderer component, layout and intent. ClearInvalidIds checks both the list and
 * the bitmaps against the ids AppWidgetManager still reports, and callers reach one shared
 * instance through the lazy companion property.
 */
package com.lansabex.xxzj.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.RemoteViews
import com.belrozo.game.core.GameCore
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.core.WidgetRenderer2x2
import com.lansabex.xxzj.appwidget.core.WidgetRenderer4x2
import com.lansabex.xxzj.appwidget.core.WidgetRenderer4x4
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import com.lansabex.xxzj.appwidget.entity.AppWidgetEntity
import com.lansabex.xxzj.appwidget.entity.AppWidgetViewData
import com.lansabex.xxzj.appwidget.entity.ShortcutEntity
import com.lansabex.xxzj.appwidget.entity.UpdateViewData
import com.lansabex.xxzj.utils.ExternalImage
import com.lansabex.xxzj.utils.Utils
import org.greenrobot.eventbus.EventBus

/**
 * The binding list and shortcut belong to the instance, while the bitmap map lives in the
 * companion object and is shared by every instance.
 */
class AppWidgetMgr {//管理多个小部件

    /**
     * Every bitmap stored in appWidgetViewDatas gets its pixel pointer from this object, and is
     * released through it when replaced or cleared.
     */
    var externalImage = ExternalImage()
    /**
     * Returns null until setViewData has run for this bindId, or after ClearInvalidIds has dropped
     * it.
     */
    fun getViewData(bindId: Int): AppWidgetViewData? {
        if (appWidgetViewDatas.containsKey(bindId)) {
            return appWidgetViewDatas[bindId]
        }
        return null
    }

    /**
     * The old bitmap's pixels are released before the new bitmap is made, so each bindId holds at
     * most one live pixel pointer; Bitmap.createBitmap throws if width or height is zero or less.
     */
    fun setViewData(bindId: Int,wid:String,uniqueId:Long, width: Int, height: Int) {
        if (appWidgetViewDatas.containsKey(bindId)) {
            if(appWidgetViewDatas[bindId]?.bitmap != null) {
                externalImage.releaseBitmapPixels(appWidgetViewDatas[bindId]!!.bitmap!!)
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val pixelsPtr = externalImage.getBitmapPixelsPtr(bitmap)
        // Byte length is four bytes per ARGB_8888 pixel, for example 200 by 100 gives 80,000
        // bytes.
        appWidgetViewDatas[bindId] = AppWidgetViewData(bindId, pixelsPtr, width*height*4, bitmap)
        // Posted only after the map holds the new buffer, so a subscriber that calls getViewData
        // sees the new bitmap; the last two fields are always -1 here.
        EventBus.getDefault().post(
            UpdateViewData(bindId,
            wid,
            uniqueId,
            -1,-1))
    }

    /**
     * Built during construction, so the binding file is read once per instance;
     * initApWidgetEntities makes appWidgets non-null, so the safe calls below do act.
     */
    val appWidgetEntity = initApWidgetEntities()
    /**
     * Keeps records that carry both a uniqueId other than -1 and a wid, and returns them in a new
     * list, so the caller can change it without touching the stored list.
     */
    fun getAllValidEntities(): List<AppWidgetData>? {
        val appWidgets = appWidgetEntity.appWidgets ?: return null
        val list = ArrayList<AppWidgetData>()
        for (appWidgetEntity in appWidgets) {
            if (appWidgetEntity.uniqueId != -1L && appWidgetEntity.wid != null) {
                list.add(appWidgetEntity)
            }
        }
        return list
    }

    //已存在相同bindId时覆盖，否则追加
    fun saveAppWidgetData(context: Context, data: AppWidgetData) {
        // Replacing the record at its existing index keeps the list order that the reverse scans
        // below depend on.
        var index = checkExistWidget(data.bindId)
        if (index == -1) {
            appWidgetEntity.appWidgets?.add(data)
        } else {
            appWidgetEntity.appWidgets?.set(index, data)
        }
        // The file always receives the full serialized entity, not just the changed record.
        val json = Gson().toJson(appWidgetEntity)
        Utils.saveBindingFile(context, json)
    }

    /**
     * Appends without checking bindId, so a duplicate can exist; checkExistWidget then finds the
     * earliest copy and findBindId the latest.
     */
    fun addNewAppWidgetData(context: Context, data: AppWidgetData) {
        appWidgetEntity.appWidgets?.add(data)
        val json = Gson().toJson(appWidgetEntity)
        Utils.saveBindingFile(context, json)
    }

    /**
     * A null context returns before any change, and an unknown bindId changes nothing and skips
     * the write.
     */
    fun deleteAppWidgetData(context: Context?, bindId: Int) {
        if (context == null) {
            return
        }
        val index = checkExistWidget(bindId)
        if (index != -1) {
            appWidgetEntity.appWidgets?.removeAt(index)
            val json = Gson().toJson(appWidgetEntity)
            Utils.saveBindingFile(context, json)
        }
    }

    /**
     * Removes the first element equal to data, and rewrites the file even when nothing matched.
     */
    fun deleteWidgetBindData(context: Context, data: AppWidgetData) {
        appWidgetEntity.appWidgets?.remove(data)
        val json = Gson().toJson(appWidgetEntity)
        Utils.saveBindingFile(context, json)
    }

    /**
     * Scans from the front and returns the first matching index, or -1 when there is none.
     */
    fun checkExistWidget(bindId: Int): Int {
        val appWidgets = appWidgetEntity.appWidgets ?: return -1
        for (i in appWidgets.indices) {
            if (appWidgets[i].bindId == bindId) {
                return i
            }
        }
        return -1
    }

    //逆向遍历
    fun findBindId(uuid: Long?): Int {
        val appWidgets = appWidgetEntity.appWidgets
        if (appWidgets != null) {
            for (i in appWidgets.indices.reversed()) {
                val appWidgetDataItem = appWidgets[i]
                val gid = appWidgetDataItem.uniqueId
                if (uuid != null) {
                    if (gid == uuid) {
                        return appWidgetDataItem.bindId
                    }
                }
            }
        }
        return -1
    }

    /**
     * Uses the same reverse scan, so the list holds the newest binding first, and it is empty for
     * a null uuid or no match.
     */
    fun findAllBindIds(uuid: Long?): List<Int> {
        val bindIds: MutableList<Int> = ArrayList()
        val appWidgets = appWidgetEntity.appWidgets
        if (appWidgets != null) {
            for (i in appWidgets.indices.reversed()) {
                val appWidgetDataItem = appWidgets[i]
                val gid = appWidgetDataItem.uniqueId
                if (uuid != null) {
                    if (gid == uuid) {
                        bindIds.add(appWidgetDataItem.bindId)
                    }
                }
            }
        }
        return bindIds
    }

    /**
     * Picks the most recently added record of this size whose uniqueId is still -1, and returns -1
     * when none exists.
     */
    fun findOneEmptyBindAppWidget(context: Context, size: String): Int {
        val appWidgets = appWidgetEntity.appWidgets ?: return -1
        //逆序
        for (i in appWidgets.indices.reversed()) {
            val appWidgetDataItem = appWidgets[i]
            //有绑定过的，但是没有uniqueId
            if (appWidgetDataItem.uniqueId == -1L && appWidgetDataItem.size == size) {
                return appWidgetDataItem.bindId
            }
        }
        return -1
    }

    /**
     * A missing or empty file gives an empty entity; Gson leaves appWidgets null when the JSON
     * lacks the field, which the check below replaces with an empty list.
     */
    private fun initApWidgetEntities(): AppWidgetEntity {
        val bindingFile = Utils.getBindingFile()
        val appWidgetEntities: AppWidgetEntity
        appWidgetEntities = if (TextUtils.isEmpty(bindingFile)) {
            AppWidgetEntity(null)
        } else {
            Gson().fromJson(bindingFile, AppWidgetEntity::class.java)
        }
        if (appWidgetEntities.appWidgets == null) {
            appWidgetEntities.appWidgets = ArrayList()
        }
        GameCore.LOGGER.info("当前桌面组件列表：" + Gson().toJson(appWidgetEntities))
        return appWidgetEntities
    }

    // 获取某个尺寸下所有的组件id
    private fun getAllBindsId(context: Context, size: String): Map<Int, Boolean> {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(getComponentNameBySize(context, size))
        return appWidgetIds.associateWith { true }
    }


    //清理无效的组件
    fun ClearInvalidIds(context: Context) {
        val mp = GetallIds(context)
        val entities = appWidgetEntity.appWidgets
        var changed = false
        // Remove invalid widgets
        if (entities != null) {
            // Walking backwards means removeAt never shifts an index that has not been visited
            // yet.
            var i = entities.size - 1
            while (i >= 0) {
                if (!mp.containsKey(entities[i].bindId)) {
                    entities.removeAt(i) // Remove the widget if it is not in the list of all widgets
                    changed = true
                }
                i--
            }
        }
        // Remove invalid views
        val viewIterator = appWidgetViewDatas.entries.iterator()
        while (viewIterator.hasNext()) {
            val entry = viewIterator.next()
            if (!mp.containsKey(entry.key)) {
                entry.value.bitmap?.let { externalImage.releaseBitmapPixels(it) }
                viewIterator.remove() // Remove the view if it is not in the list of all widgets
            }
        }
        if (changed) {
            val json = Gson().toJson(appWidgetEntity)
            Utils.saveBindingFile(context, json)
        }
    }

    /**
     * Queries each size's provider in turn and merges the results into one map from id to size
     * string; the map stays empty when no widgets are placed.
     */
    fun GetallIds(context: Context): Map<Int, String> {
        var mp: Map<Int, String> = HashMap()
        for (size in arrayOf("小", "中", "大")) {
            //将int数组转换为hashmap
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(getComponentNameBySize(context, size))
            val mpTemp = appWidgetIds.associateWith { size }
            if (mpTemp.size != 0) {
                mp = mp.plus(mpTemp)
            }
        }
        return mp
    }

    companion object {
        /**
         * Kept only in memory and never saved to the binding file, so it is empty again after the
         * process restarts.
         */
        var appWidgetViewDatas: HashMap<Int, AppWidgetViewData> = HashMap()

        /**
         * Renaming the generated getter keeps it from clashing on the JVM with the getInstance
         * function below.
         */
        @get:JvmName("lazyInstance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppWidgetMgr() }
        fun getInstance() = instance

    }

    /**
     * Held only in memory, and a new call replaces any earlier shortcut.
     */
    fun createShortcut(shortcutEntity: ShortcutEntity) {
        this.shortcutEntity = shortcutEntity
    }

    fun deleteShortcut() {
        this.shortcutEntity = null
    }

    private var shortcutEntity: ShortcutEntity? = null
    fun getShortcut(): ShortcutEntity? {
        return shortcutEntity
    }

    // 获取组件名称并根据大小设置不同的组件
    fun getComponentNameBySize(context: Context, size: String): ComponentName {
        // Any size string other than the three known ones falls back to 2x2, as do the layout and
        // intent helpers, so all three agree.
        return when(size){
            "小"-> ComponentName(context, WidgetRenderer2x2::class.java)
            "中"->ComponentName(context, WidgetRenderer4x2::class.java)
            "大"->ComponentName(context, WidgetRenderer4x4::class.java)
            else->ComponentName(context, WidgetRenderer2x2::class.java)
        }
    }
    // 根据大小获取布局ID
    private fun getLayoutIdBySize(size: String): Int {
        return when (size) {
            "小" -> R.layout.layout_widget_size_2x2
            "中" -> R.layout.layout_widget_size_4x2
            "大" -> R.layout.layout_widget_size_4x4
            else -> R.layout.layout_widget_size_2x2
        }
    }
    // 获取RemoteViews并根据大小设置不同的布局
    fun getRemoteViewBySize(context: Context, size: String): RemoteViews {
        // A new RemoteViews is built on every call, with the layout chosen by getLayoutIdBySize.
        return RemoteViews(context.packageName, getLayoutIdBySize(size))
    }
    fun getIntentBySize(context: Context, size: String): Intent {
        return when (size) {
            "小" -> Intent(context, WidgetRenderer2x2::class.java)
            "中" -> Intent(context, WidgetRenderer4x2::class.java)
            "大" -> Intent(context, WidgetRenderer4x4::class.java)
            else -> Intent(context, WidgetRenderer2x2::class.java)
        }
    }
}
