/*
 * Keeps one shared manager that applies a lock screen template as the lock wallpaper, saves it as
 * JSON in SPUtils and restores it when asked. setLockscreen picks the wallpaper call from the ROM
 * type and a device-model list read from an asset, then stores the entity and turns refreshing on;
 * clearLockscreen removes the wallpaper and turns refreshing off. notifyLockRefresh marks a
 * refresh as pending, and notifyRefreshBitmap, gated by the stored enable flag and an hourly
 * timer, posts an UpdateLockTemplateView event for the current template.
 */
package com.norrovex.starry_native.lockscreen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.enums.RomType
import com.belrozo.game.core.utils.SPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrovex.starry_native.entity.LockscreenEntity
import com.norrovex.starry_native.test.TestActivity
import com.norrovex.starry_native.uitls.StaticWallpaperUtils
import com.norrovex.starry_native.uitls.SysUtils
import org.greenrobot.eventbus.EventBus

class LockscreenManager {

    companion object {
        /**
         * The JvmName keeps the property getter from clashing on the JVM with the explicit
         * getInstance below, since both would otherwise be getInstance().
         */
        @get:JvmName("lazyInstance")
        val instance: LockscreenManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LockscreenManager() }
        fun getInstance() = instance
    }

    /**
     * In-memory copy of the last set or restored template; getLockscreen reads the stored JSON
     * only while this is null.
     */
    private var curLockscreen: LockscreenEntity? = null
    /**
     * Held only in memory, so a new process starts with false and depends on the hourly timer to
     * force a refresh.
     */
    private var needRefresh = false
    private var phoneConfig: HashMap<String, List<String>>? = null
    /**
     * Last wallpaper built by flushBitmap; each successful flush replaces it, and it is never
     * recycled here.
     */
    var bitmap: Bitmap? = null


    /**
     * A null entity is ignored. The device config only chooses the Xiaomi variant; without it the
     * plain lock wallpaper is set.
     */
    fun setLockscreen(entity: LockscreenEntity?) {
        if (null == entity) {
            return
        }
        val application = GameCore.GLOBAL.obtainApplication()
        this.curLockscreen = entity

        val map = this.lockscreenPhoneConfig
        if (null != map) {
            val phone: String = Build.MODEL
            // Only the xiaomi key of the config is read; every other ROM type uses the plain call.
            when (GameCore.GLOBAL.romType) {
                RomType.XIAOMI -> {
                    // 机型在配置列表中时使用兼容方式设置锁屏
                    val supportPhones: List<String>? = map["xiaomi"]
                    if (null != supportPhones && supportPhones.contains(phone)) {
                        StaticWallpaperUtils.setLockWallpaperCompat(application, entity.path)
                    } else {
                        StaticWallpaperUtils.setLockWallpaper(application, entity.path)
                    }
                }

                else -> {
                    StaticWallpaperUtils.setLockWallpaper(application, entity.path)
                }
            }
        } else {
            StaticWallpaperUtils.setLockWallpaper(application, entity.path)
        }
        // Saving the entity lets getLockscreen rebuild it in a new process, and setting the flag
        // to true undoes clearLockscreen.
        val gson = Gson()
        val json = gson.toJson(entity)
        SPUtils.getInstance().putString("lockscreen_template_config", json)
        SPUtils.getInstance().putBoolean("lockscreen_refresh_enable", true)
        needRefresh = false
    }

    /**
     * Only the wallpaper and the enable flag change; the cached entity and stored JSON stay, so
     * getLockscreen still returns the old template.
     */
    fun clearLockscreen() {
        StaticWallpaperUtils.clearLockscreen(GameCore.GLOBAL.obtainApplication())
        SPUtils.getInstance().putBoolean("lockscreen_refresh_enable", false)
    }

    fun getLockscreen(): LockscreenEntity? {
        val lockscreen = this.curLockscreen
        if (null != lockscreen) {
            return lockscreen
        }
        val result = SPUtils.getInstance().getString("lockscreen_template_config")
        if (TextUtils.isEmpty(result)) {
            return null
        }
        val gson = Gson()
        // The parsed entity is cached, so later calls skip SPUtils and Gson.
        return gson.fromJson(result, LockscreenEntity::class.java).apply {
            this@LockscreenManager.curLockscreen = this
        }
    }

    fun startTest() {
        val application = GameCore.GLOBAL.obtainApplication()
        val intent = Intent(application, TestActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        application.startActivity(intent)
    }

    /**
     * Both paths must decode, or nothing happens. The output takes the widget image's size and
     * config. The background is scaled into that rectangle, and the widget image is drawn on top
     * without scaling. So a 1080x2400 widget layer over a 720x1280 photo gives a 1080x2400
     * wallpaper, with the photo stretched to fill it.
     */
    fun flushBitmap(widgetsSrc: String?, bgSrc: String?) {
        if (widgetsSrc == null || bgSrc == null) {
            return
        }
        val wBitmap = BitmapFactory.decodeFile(widgetsSrc)
        val phoneBitmap = BitmapFactory.decodeFile(bgSrc)
        if (wBitmap == null || phoneBitmap == null) {
            return
        }
        val width: Int = wBitmap.width
        val height: Int = wBitmap.height
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, wBitmap.config)
        val canvas: Canvas = Canvas(bitmap)
        val rect: Rect = Rect(0, 0, width, height)
        val paint: Paint = Paint()
        paint.isFilterBitmap = true // 缩放绘制时进行过滤，使图像更加清晰
        canvas.drawBitmap(phoneBitmap, null, rect, paint) // 以rect的大小绘制背景图
        canvas.drawBitmap(wBitmap, 0F, 0F, null)  // 将需要突出显示的bitmap显示到画布上面,不需要缩放
        StaticWallpaperUtils.setLockWallpaper(GameCore.GLOBAL.obtainApplication(), bitmap)
        this.bitmap = bitmap
        phoneBitmap.recycle()
        wBitmap.recycle()
        GameCore.LOGGER.debug("从本地路径刷入锁屏模板图片：widgetsSrc = $widgetsSrc , bgSrc = $bgSrc")
    }

    /**
     * The asset is read only while no map is cached; a null parse result leaves the cache empty,
     * so the next call reads the asset again.
     */
    private val lockscreenPhoneConfig: HashMap<String, List<String>>?
        get() {
            val config = this.phoneConfig
            if (null != config) {
                return config
            }
            val json = SysUtils.readAssetsString(
                GameCore.GLOBAL.obtainApplication(), "lockscreen.json"
            )
            val gson = Gson()
            this.phoneConfig = gson.fromJson(
                json, object : TypeToken<HashMap<String, List<String>>>() {}.type
            )
            return this.phoneConfig
        }

     fun notifyRefreshBitmap() {
        // Defaults to enabled; clearLockscreen turns it off until a lock screen is set again.
        if (!SPUtils.getInstance().getBoolean("lockscreen_refresh_enable", true)) {
            GameCore.LOGGER.debug("已关闭锁屏模板刷新")
            return
        }
        // A missing time reads as 0, so the first call after install is always more than an hour
        // past it.
        val lastRefreshTime = SPUtils.getInstance().getLong("lockscreen_refresh_time", 0)
        if (System.currentTimeMillis() - lastRefreshTime > (60 * 60 * 1000)) {
            this.needRefresh = true
            GameCore.LOGGER.debug("模板刷新时间已超过 1 小时，强制进行刷新模板")
        }
        if (!this.needRefresh) {
            GameCore.LOGGER.debug("已刷新过锁屏模板，不需要刷新")
            return
        }
        // With no template nothing is posted, yet the flag is cleared and the time is stamped, so
        // the next refresh waits for another notify or another hour.
        getLockscreen()?.also {
            EventBus.getDefault()
                .post(UpdateLockTemplateView(uniqueId = it.uniqueId, point = -1, length = -1))
        }
        this.needRefresh = false
        SPUtils.getInstance().putLong("lockscreen_refresh_time", System.currentTimeMillis())
    }

     /**
      * This only sets the flag; the event goes out on the next notifyRefreshBitmap that passes the
      * enable check.
      */
     fun notifyLockRefresh() {
        this.needRefresh = true
        GameCore.LOGGER.debug("通知锁屏模板刷新")
    }

}
