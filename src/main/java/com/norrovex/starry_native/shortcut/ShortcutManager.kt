/*
 * Keeps a list of shortcut slots, loaded lazily from a JSON file in the app's external files
 * directory and written back after each change. The shortcut getter and setShortcut both call
 * initShortcut first. initShortcut reads the file, or seeds four unset slots and saves them if the
 * read yields no list. setShortcut rejects an app that is already in any slot, then overwrites the
 * slot whose index matches. getOurAppFeature builds the AppInfo for an in-app feature name, and
 * callers can pass that to setShortcut.
 */
package com.norrovex.starry_native.shortcut

import android.content.Context
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.belrozo.game.core.GameCore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrovex.core.utils.ToastUtils
import com.norrovex.starry_native.R

import java.io.File
import java.io.FileReader
import java.io.FileWriter

class ShortcutManager {

    /**
     * Null until initShortcut succeeds. After that it is the single in-memory copy: reads replace
     * it and writes serialize it whole.
     */
    private var shortcutList: MutableList<ShortcutEntity>? = null

    companion object {
        /**
         * The property's generated getter would have the same JVM signature as getInstance(), so
         * it is renamed to avoid the clash.
         */
        @get:JvmName("lazyInstance")
        val instance: ShortcutManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ShortcutManager()
        }
        fun getInstance() = instance
    }

    /**
     * Does work only while the list is null. A missing, unreadable, unparsable or empty file
     * leaves the list null and falls through to the defaults.
     */
    private fun initShortcut() {
        if (shortcutList == null) {
            val shortcutFile = getShortcutFile()
            readShortcutFile(shortcutFile)
            if (shortcutList == null) {
                shortcutList = mutableListOf()
                shortcutList!!.apply {
                    // Default slots use indexes 1 to 4. setShortcut finds slots by this value, not
                    // by list position.
                    add(ShortcutEntity("点击设置", "empty", 1))
                    add(ShortcutEntity("点击设置", "empty", 2))
                    add(ShortcutEntity("点击设置", "empty", 3))
                    add(ShortcutEntity("点击设置", "empty", 4))
                }
                // Saving the defaults right away means later loads read them from the file.
                writeShortcutFile(shortcutFile)
            }
        }
    }

    /**
     * Returns the live list, so any edits a caller makes are included in what setShortcut later
     * writes.
     */
    val shortcut: MutableList<ShortcutEntity> get() {
        initShortcut()
        return shortcutList!!
    }

    fun setShortcut(index: Int, appInfo: AppInfo) {
        val shortcutFile = getShortcutFile()
        initShortcut()
        // First pass looks for duplicates and skips unset slots. An in-app slot is compared by
        // name, since all of them share pkg "our"; for example, a "倒数日" slot blocks adding 倒数日
        // again. Any other slot is compared by package name.
        var isRepeat = false
        val it = shortcutList!!.iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next.isEmpty) {
                continue
            }
            if (next.isOurApp) {
                if (TextUtils.equals(next.app, appInfo.name)) {
                    isRepeat = true
                    break
                }
                continue
            }
            if (TextUtils.equals(next.pkg, appInfo.pkgName)) {
                isRepeat = true
                break
            }
        }
        // A duplicate stops here with nothing written, even when it already sits in the target
        // slot.
        if (isRepeat) {
            ToastUtils.showToast("重复添加，请选择其它应用")
            return
        }

        // Second pass overwrites only the first slot whose index equals the argument. If no slot
        // has that index, the file is not rewritten.
        var isChanged = false
        val iterator = shortcutList!!.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.index != index) {
                continue
            }
            next.app = appInfo.name
            next.pkg = appInfo.pkgName
            isChanged = true
            break
        }
        if (isChanged) {
            writeShortcutFile(shortcutFile)
        }
        ToastUtils.showToast("设置快捷功能成功")
    }

    /**
     * Read and parse errors are swallowed and leave shortcutList unchanged, which is null on the
     * first load.
     */
    private fun readShortcutFile(file: File?) {
        file?.apply {
            if (!exists() || !isFile) {
                return
            }
            try {
                FileReader(this).use { reader ->
                    val content = reader.readText()
                    // The TypeToken keeps the generic element type, so Gson builds ShortcutEntity
                    // items instead of generic maps.
                    shortcutList = Gson().fromJson(
                        content,
                        object : TypeToken<MutableList<ShortcutEntity>>() {}.type
                    )
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Overwrites the whole file with the current list. Errors are ignored, so the file can lag
     * behind memory.
     */
    private fun writeShortcutFile(file: File?) {
        file ?: return
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
            val content = Gson().toJson(shortcutList)
            FileWriter(file).use { writer ->
                writer.write(content)
                writer.flush()
            }
        } catch (_: Exception) {

        }
    }

    private fun getShortcutFile(): File? {
        // getExternalFilesDir returns null when storage is unavailable, and that turns both the
        // read and the write into no-ops.
        val filesDir = GameCore.GLOBAL.obtainApplication().getExternalFilesDir("AWAssets${File.separator}Conf") ?: return null
        return File(filesDir, "shortcut_list.json")
    }

    /**
     * 获取我们应用内功能
     */
    fun getOurAppFeature(context: Context, feature: String): AppInfo {
        // A known feature name maps to its icon with pkg "our". Any other name gets the empty icon
        // and pkg "empty", so passing that result to setShortcut stores an unset slot.
        return when (feature) {
            "倒数日" -> {
                AppInfo(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_app_feature_countdown
                    ), "倒数日", "our"
                )
            }

            "充电动画" -> {
                AppInfo(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_app_feature_charge
                    ), "充电动画", "our"
                )
            }

            "密友弹屏" -> {
                AppInfo(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_app_feature_magic
                    ), "密友弹屏", "our"
                )
            }

            "待办事项" -> {
                AppInfo(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_app_feature_todo
                    ), "待办事项", "our"
                )
            }

            "祝福贺卡" -> {
                AppInfo(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_app_feature_card
                    ), "祝福贺卡", "our"
                )
            }

            "耳机弹窗" -> {
                AppInfo(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_app_feature_headset
                    ), "耳机弹窗", "our"
                )
            }

            else -> {
                AppInfo(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_shortcut_empty
                    ), feature, "empty"
                )
            }
        }
    }
}
