/*
 * Shows a floating overlay when a headset connects: a user-chosen video or image effect, plus the
 * headset's name, battery and volume. The overlay closes after ten seconds or from its close
 * button. displayView checks state and permission, inflates the layout, adds it through
 * WindowManager and hands off to setAnimView, which starts the media and schedules dismissView.
 * dismissView tears the overlay down and clears the view fields so the next call can run. Effect
 * settings live in animEntity, saved as JSON in SPUtils; nicknames live in a TreeSet keyed by
 * address, loaded from and rewritten to a JSON file.
 */
package com.norrovex.starry_native.headset

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.SPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.makeramen.roundedimageview.RoundedImageView
import com.norrovex.starry_native.R
import com.norrovex.starry_native.battery.VapAnimEntity
import com.norrovex.starry_native.flutter_emas_push.floating.FloatingPermissionUtils
import com.norrovex.starry_native.flutter_emas_push.utils
import com.norrovex.starry_native.uitls.HeadsetUtils
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.ScaleType
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.TreeSet

class HeadsetEffectManager {

    /**
     * Null until initHeadsetMapper first runs. Its comparator orders entries by address and treats
     * two entries with the same address as equal, so add ignores a second entity for a known
     * address.
     */
    private var headsetTreeSet: TreeSet<HeadsetEntity>? = null

    private var headsetView: View? = null

    private var vapView: AnimView? = null

    private var wm: WindowManager? = null

    /**
     * Bound to the looper of the thread that first touches instance; that thread must have a
     * looper or the !! throws. Both delayed posts and the cleanup in dismissView go through this
     * handler.
     */
    private val handler: Handler = Handler(Looper.myLooper()!!)

    /**
     * Current effect settings, set by setEffect or loaded lazily from SPUtils; setAnimView reads
     * it with !!, so it must be non-null there.
     */
    var animEntity: VapAnimEntity? = null
        private set

    private var ivCover: RoundedImageView? = null

    /**
     * True from the moment displayView passes its checks until dismissView finishes, so a second
     * connect event while the overlay is up is ignored.
     */
    var isPlaying: Boolean = false
        private set

    private fun showEnterAnimation() {
    }

    companion object {
        /**
         * Renames the property getter on the JVM so it does not clash with the getInstance
         * function below; both return the same lazily created instance.
         */
        @get:JvmName("lazyInstance")
        val instance: HeadsetEffectManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HeadsetEffectManager() }
        fun getInstance() = instance
    }

    /**
     * Builds and shows the overlay; intent carries the BluetoothDevice extra used for the name
     * and, for Bluetooth, the battery reading. Returns silently when already playing, without
     * overlay permission, or with no enabled effect.
     */
    fun displayView(
        context: Context,
        type: HeadsetType,
        intent: Intent?
    ) {
        if (isPlaying) {
            return
        }
        if (!FloatingPermissionUtils.checkPermission(context)) {
            return
        }
        // 判断是否已经启用个性化特效动画
        if (!checkAnimEnabled()) {
            return
        }
        isPlaying = true
        wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        headsetView = LayoutInflater.from(context).inflate(R.layout.layout_headset, null)
        headsetView?.let { headsetView ->
            val tvHeadsetName = headsetView.findViewById<TextView>(R.id.tv_headset_name)
            val rvHeadsetInfo = headsetView.findViewById<ViewGroup>(R.id.rl_headset_info)
            val llBattery = headsetView.findViewById<ViewGroup>(R.id.llBattery)
            val tvBattery = headsetView.findViewById<TextView>(R.id.tv_battery)
            val ivBattery = headsetView.findViewById<ImageView>(R.id.iv_battery)
            val tvVolume = headsetView.findViewById<TextView>(R.id.tv_volume)
            val ivVolume = headsetView.findViewById<ImageView>(R.id.iv_volume)
            val rivBg = headsetView.findViewById<RoundedImageView>(R.id.riv_bg)
            vapView = headsetView.findViewById<AnimView>(R.id.vap_view)
            ivCover = headsetView.findViewById<RoundedImageView>(R.id.iv_cover)
            vapView?.apply {
                setScaleType(ScaleType.CENTER_CROP)
            }
            rivBg.cornerRadius = 30f
            val btnClose = headsetView.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener {
                dismissView()
            }
            // Kept hidden until the delayed slide-in starts; with a null intent no post is made
            // and the panel stays hidden for the whole display.
            rvHeadsetInfo.visibility = View.INVISIBLE
            intent?.let {
                val device =
                    it.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                device?.let {
                    val originalName = device.name ?: ""
                    val address = device.address
                    tvHeadsetName.text = findHeadsetName(originalName, address)
                }
                // Runs one second after the overlay is added; dismissView cancels it if the
                // overlay closes first.
                handler.postDelayed({
                    // LINE reads the phone battery instead of the headset's.
                    val batteryLevel = if (type == HeadsetType.LINE) {
                        // 有线耳机，获取手机电量
                        utils.getBattery(context)
                    } else {
                        // 蓝牙耳机，获取耳机电量
                        HeadsetUtils.getHeadsetBatteryLevel(device)
                    }
                    setBattery(context, batteryLevel, ivBattery, tvBattery)
                    val volume = HeadsetUtils.getMusicVolume(context)
                    setVolume(context, volume, ivVolume, tvVolume)

                    // Starts 180px below its place and slides up by the same amount, so it ends at
                    // its layout position after 800 ms.
                    rvHeadsetInfo.translationY = 180.0f
                    rvHeadsetInfo.animate()
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                rvHeadsetInfo.visibility = View.VISIBLE
                            }
                        })
                        .setUpdateListener { animation ->
                            val currentFloat = animation.animatedValue as? Float
                            // The animator's value runs from 0 to 1, so the panel fades in as it
                            // rises; the range check keeps any other value out of alpha.
                            if (currentFloat != null && currentFloat >= 0 && currentFloat <= 1) {
                                rvHeadsetInfo.alpha = currentFloat
                            }
                        }
                        .translationYBy(-180.0f)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setDuration(800)
                        .start()
                }, 1000)
            }
        }
        // The overlay is attached only after the inner views are wired; setAnimView then relies on
        // animEntity being non-null, which checkAnimEnabled ensured.
        wm?.addView(headsetView, utils.getWindowLayoutParams())
        setAnimView()

    }

    private fun setAnimView() {
        // type chooses the media: "video" plays the file at path in the AnimView, "img" decodes it
        // into the cover image; any other value shows neither but still schedules the auto close.
        when (animEntity!!.type) {
            "video" -> {
                vapView?.apply {
                    startPlay(File(animEntity!!.path))
                    setMute(animEntity!!.mute)
                    setLoop(5)
                    setAnimListener(object : IAnimListener {
                        override fun onFailed(errorType: Int, errorMsg: String?) {
                        }

                        override fun onVideoComplete() {
                        }

                        override fun onVideoConfigReady(config: AnimConfig): Boolean {
                            return super.onVideoConfigReady(config)
                        }

                        override fun onVideoDestroy() {
                        }

                        override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
                        }

                        override fun onVideoStart() {
                            // The rounded clip of radius 30 matches the 30f corners of the
                            // background and cover; it is applied once playback starts and only on
                            // API 21 and later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)

                                vapView?.let {
                                    it.setRadius(
                                        RoundedClipProvider(
                                            30,
                                            RoundedClipProvider.ClipType.ALL
                                        )
                                    )
                                }
                        }
                    })
                }
            }
            "img" -> {
                ivCover?.apply {
                    setImageBitmap(BitmapFactory.decodeFile(animEntity!!.path))
                    cornerRadius = 30f
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }
        // Auto-closes ten seconds after the overlay appears, whatever the media length.
        handler.postDelayed({
            dismissView()
        }, 10000)
    }

    /**
     * Stops playback, removes the overlay and resets isPlaying and the view references so
     * displayView can run again. Does nothing while animEntity is null, and any exception is
     * swallowed.
     */
    fun dismissView() {
        if (animEntity == null) return
        try {
            vapView?.stopPlay()
            wm?.let {
                headsetView?.let { view ->
                    it.removeView(view)
                }
            }
            isPlaying = false
            headsetView = null
            vapView = null
            ivCover = null
            wm = null
            // Clears both pending posts, the info slide-in and the ten-second close, so a manual
            // close leaves no later callback touching dropped views.
            handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the saved nickname whose address equals address, or originalName when none matches;
     * originalName is empty when the device has no name. The set holds at most one entry per
     * address.
     */
    private fun findHeadsetName(
        originalName: String,
        address: String
    ): String {
        var name = originalName
        initHeadsetMapper()
        headsetTreeSet?.let {
            if (it.isNotEmpty()) {
                run forEach@ {
                    it.forEach { entity ->
                        if (entity.address == address) {
                            name = entity.nickname
                            return@forEach
                        }
                    }
                }
            }
        }
        return name
    }

    /**
     * Maps a percentage to one of five icons by upper bound: 10, 25, 50, 75, else full. For
     * example, 30 shows headset_battery_50 and 76 shows headset_battery_100. -1 means unknown: the
     * text says so and the icon is left unchanged.
     */
    private fun setBattery(
        context: Context,
        battery: Int,
        ivBattery: ImageView,
        tvBattery: TextView
    ) {
        if (battery == -1) {
            tvBattery.text = "未知"
            return
        }
        tvBattery.text = "$battery%"
        when {
            battery <= 10 -> {
                ivBattery.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.headset_battery_10))
            }
            battery <= 25 -> {
                ivBattery.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.headset_battery_25
                    )
                )
            }
            battery <= 50 -> {
                ivBattery.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.headset_battery_50
                    )
                )
            }
            battery <= 75 -> {
                ivBattery.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.headset_battery_75
                    )
                )
            }
            else -> {
                ivBattery.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.headset_battery_100
                    )
                )
            }
        }
    }

    /**
     * Same banding as setBattery, but the lowest band ends at 5: 5 shows headset_volume_0 and 6
     * shows headset_volume_25. There is no unknown case; the value is shown as given.
     */
    private fun setVolume(
        context: Context,
        volume: Int,
        ivVolume: ImageView,
        tvVolume: TextView
    ) {
        tvVolume.text = "$volume%"
        when {
            volume <= 5 -> {
                ivVolume.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.headset_volume_0))
            }
            volume <= 25 -> {
                ivVolume.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.headset_volume_25))
            }
            volume <= 50 -> {
                ivVolume.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.headset_volume_50))
            }
            volume <= 75 -> {
                ivVolume.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.headset_volume_75))
            }
            else -> {
                ivVolume.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.headset_volume_100))
            }
        }
    }

    /**
     * Replaces the in-memory effect and saves it as JSON under use_headset_anim. A null argument
     * changes nothing, so it cannot clear a stored effect.
     */
    fun setEffect(animEntity: VapAnimEntity?) {
        if (animEntity == null) return
        this.animEntity = animEntity
        SPUtils.getInstance().putString("use_headset_anim", Gson().toJson(animEntity))
    }

    /**
     * True only when an effect exists and its enable flag is true.
     */
    private fun checkAnimEnabled(): Boolean {
        initAnimData()
        return this.animEntity?.enable == true
    }

    /**
     * Loads from SPUtils only while nothing is in memory, so a value set through setEffect wins
     * over the stored one. A missing or empty string leaves animEntity null.
     */
    private fun initAnimData() {
        if (animEntity != null) return
        val vapAnimEntityStr = SPUtils.getInstance().getString("use_headset_anim")
        if (TextUtils.isEmpty(vapAnimEntityStr)) return
        animEntity = Gson().fromJson(vapAnimEntityStr, VapAnimEntity::class.java)
    }

    /**
     * 读取已保存的耳机昵称，按地址排序
     */
    private fun initHeadsetMapper() {
        // Runs once per instance; later calls reuse the set without rereading the file.
        if (headsetTreeSet == null) {
            headsetTreeSet = TreeSet<HeadsetEntity> { o1, o2 ->
                return@TreeSet o1.address.compareTo(o2.address)
            }
            readHeadsetMapperFile(getHeadsetFile())
        }
    }

    /**
     * Returns the list from HeadsetUtils with each item's nickname replaced by the saved one for
     * the same address. Items with no saved entry keep their own nickname, and null or empty lists
     * come back unchanged.
     */
    fun getBluetoothHeadsetList(): List<HeadsetEntity>? {
        val list = HeadsetUtils.getBluetoothHeadsetList()
        list?.let {
            if (it.isNotEmpty()) {
                initHeadsetMapper()
                list.forEach { item ->
                    headsetTreeSet!!.forEach { mappedHeadset ->
                        if (mappedHeadset.address == item.address) {
                            item.nickname = mappedHeadset.nickname
                            return@forEach
                        }
                    }
                }
            }
        }
        return list
    }

    /**
     * Stores or updates the nickname for entity's address, then rewrites the whole file. An
     * existing entry is edited in place, because the address comparator would make add ignore the
     * new entity; an unknown address is added. If getHeadsetFile returns null, the change stays in
     * memory only.
     */
    fun setHeadsetNickname(entity: HeadsetEntity?) {
        if (entity == null) return
        val file = getHeadsetFile()
        initHeadsetMapper()
        val tree = headsetTreeSet!!
        if (tree.isEmpty()) {
            tree.add(entity)
            writeHeadsetMapperFile(file)
            return
        }
        var isModified = false
        run forEach@ {
            tree.forEach {
                if (it.address == entity.address) {
                    it.nickname = entity.nickname
                    isModified = true
                    return@forEach
                }
            }
        }
        if (isModified) {
            writeHeadsetMapperFile(file)
        } else {
            headsetTreeSet!!.add(entity)
            writeHeadsetMapperFile(file)
        }
    }

    /**
     * Adds every entry of the JSON array in file to the set. A missing file is skipped, and read
     * or parse errors are swallowed, leaving the set as it was.
     */
    private fun readHeadsetMapperFile(file: File?) {
        if (file == null) return
        if (!file.exists() || !file.isFile) return
        try {
            FileReader(file).use {
                val content = it.readText()
                val typeToken = object : TypeToken<List<HeadsetEntity>>(){}
                val data = Gson().fromJson<List<HeadsetEntity>>(
                    content,
                    typeToken.type
                )
                headsetTreeSet!!.addAll(data)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Writes the whole set as a JSON array in address order, replacing the previous content;
     * errors are swallowed.
     */
    private fun writeHeadsetMapperFile(file: File?) {
        if (file == null) return
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
            val content = Gson().toJson(headsetTreeSet)
            FileWriter(file).use {
                it.write(content)
                it.flush()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Points to headset_list.json under AWAssets/Conf in the app's external files directory.
     * getExternalFilesDir returns null when that storage is unavailable, and callers then skip
     * file access.
     */
    private fun getHeadsetFile(): File? {
        val directory = GameCore.GLOBAL.obtainApplication().getExternalFilesDir(
            "AWAssets" + File.separator + "Conf"
        ) ?: return null
        return File(directory, "headset_list.json")
    }

}
