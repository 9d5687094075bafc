/*
 * Connects Flutter to native Android features through the "starry_native" method channel: audio
 * playback, battery and headset animations, lock screen templates, floating Live2D pets, app
 * shortcuts, storage permission and login. It also registers platform view factories that Flutter
 * widgets can embed. Flutter attaches the plugin, which saves the application context, opens the
 * channel and starts the push plugin. Each later call goes through one dispatch method, which
 * works out the reply from the manager singletons. Most setters take a JSON string argument, build
 * an entity from it with Gson, and answer "success" even when the argument is not a string.
 */
package com.norrovex.starry_native

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.callback.OnHolderActivityResult
import com.google.gson.Gson
import com.telvifen.demo.AudioDecoder
import com.norrovex.starry_native.ad.NativeAdViewFactory
import com.norrovex.starry_native.battery.BatteryEffectManager
import com.norrovex.starry_native.battery.VapAnimEntity
import com.norrovex.starry_native.entity.Live2DPetInfo
import com.norrovex.starry_native.entity.LockscreenEntity
import com.norrovex.starry_native.flutter_emas_push.FlutterEmasPushPlugin
import com.norrovex.starry_native.flutter_emas_push.utils
import com.norrovex.starry_native.headset.HeadsetEffectManager
import com.norrovex.starry_native.headset.HeadsetEntity
import com.norrovex.starry_native.live2d.NativeLive2dViewFactory
import com.norrovex.starry_native.live2d.interact.Live2DInteractManager
import com.norrovex.starry_native.live2d.window.Live2DWindowManager
import com.norrovex.starry_native.lockscreen.LockscreenManager
import com.norrovex.starry_native.net.NetClientManager
import com.norrovex.starry_native.oauth.OauthManager
import com.norrovex.starry_native.shortcut.AppInfo
import com.norrovex.starry_native.shortcut.BottomAppInfoSheet
import com.norrovex.starry_native.shortcut.OnAppItemClickListener
import com.norrovex.starry_native.shortcut.ShortcutManager
import com.norrovex.starry_native.vap.NativeVapViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Each handler branch must answer its MethodChannel.Result exactly once. The dialog and login
 * branches answer later, from callbacks.
 */
class StarryNativePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    
    // 注册vapView
    fun registerWith(registrar: PluginRegistry.Registrar) {
        // This entry point sets up the channel and two view factories, but never assigns context
        // or emasPush. Branches that read context therefore depend on onAttachedToEngine having
        // run.
        channel = MethodChannel(registrar.messenger(), "starry_native")
        channel.setMethodCallHandler(this)
        registrar.platformViewRegistry()
            .registerViewFactory("vap_widget", NativeVapViewFactory(registrar.messenger())
            )
        registrar.platformViewRegistry().registerViewFactory(
            "ad_widget", NativeAdViewFactory(registrar.messenger())
        )
    }

    /**
     * These lateinit fields are assigned only in onAttachedToEngine. Detaching before attaching
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    private lateinit var context: Context;
    private lateinit var emasPush: FlutterEmasPushPlugin
    
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The application context outlives any Activity, so branches that start activities with it
        // must add FLAG_ACTIVITY_NEW_TASK.
        context = flutterPluginBinding.getApplicationContext()
        // 插件
        channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "starry_native")
        channel.setMethodCallHandler(this)
        // emas
        emasPush = FlutterEmasPushPlugin()
        // The push plugin shares this engine binding and is detached again in
        // onDetachedFromEngine.
        emasPush.onAttachedToEngine(flutterPluginBinding)
        // Vap
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory(
            "vap_widget", NativeVapViewFactory(flutterPluginBinding.getBinaryMessenger())
        )
        // 广告
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory(
            "ad_widget", NativeAdViewFactory(flutterPluginBinding.getBinaryMessenger())
        )
        // Live2D
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory(
            "live2d_widget", NativeLive2dViewFactory(flutterPluginBinding.getBinaryMessenger())
        )
    }

    /**
     * The decoder is created lazily by getAudioDecoder and reset to null by playVoice, so at most
     * one decoder is held at a time.
     */
    private var audioDecoder: AudioDecoder? = null;

    /**
     * Builds the decoder on first use, or after playVoice cleared it, and returns the cached
     * instance otherwise.
     */
    fun getAudioDecoder(): AudioDecoder {
        if (audioDecoder == null) {
            audioDecoder = AudioDecoder(context);
        }
        return audioDecoder!!;
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }
            "getBatteryLevel" -> {
                // battery
                result.success(utils.getBattery(context))
            }
            "isNetworkAvailable" -> {
                // 网络是否可用
                val connectMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // activeNetworkInfo is null when no network is active, and the safe call plus "==
                // true" turns that into false.
                val networkInfo = connectMgr.activeNetworkInfo
                result.success(networkInfo?.isAvailable == true)
            }
            "isLive2DWallpaperOpened" -> {
                //是否打开动态壁纸
                val wallpaperManager = WallpaperManager.getInstance(context)
                val wallpaperInfo = wallpaperManager.wallpaperInfo
                var isLive2dWallpaper = false
                if (wallpaperInfo != null) {
                    val packageName = wallpaperInfo.packageName
                    // Both checks must hold: the live wallpaper service belongs to this app's own
                    // package, and its service name is one of the two listed. Any other app's live
                    // wallpaper, or a static wallpaper (null info), yields false.
                    isLive2dWallpaper = (packageName == context.packageName) && (wallpaperInfo.serviceName == "com.nq.glwallpaperservice.GlWallPaperService"
                            || wallpaperInfo.serviceName == "com.nq.glwallpaperservice.GlWallPaperServiceWrapper")
                }
                result.success(isLive2dWallpaper)
                GameCore.LOGGER.debug("========alive=======>$isLive2dWallpaper")
            }
            "showInstalledAppsDialog" -> {
                // A missing or non-Int "index" makes the branch return without calling result at
                // all.
                val index = call.argument<Int>("index") ?: return
                // The sheet needs an AppCompatActivity, so a holder activity is launched and the
                // sheet is shown once that activity has started.
                GameCore.GLOBAL.obtainHolderActivity().launch(GameCore.GLOBAL.obtainActivity(), object : OnHolderActivityResult {
                    override fun onActivityStarted(activity: Activity) {
                        val dialogFragment = BottomAppInfoSheet()
                        // Marks that a reply was already sent from a click, so the destroy
                        // observer below does not answer the same Result a second time.
                        var picked = false
                        dialogFragment.show((activity as AppCompatActivity).supportFragmentManager, "app_info_sheet")
                        dialogFragment.setOnAppItemClickListener(object : OnAppItemClickListener {
                            override fun onClick(position: Int, info: AppInfo) {
                                picked = true
                                dialogFragment.dismiss()
                                GameCore.LOGGER.debug("设置快捷方式：index = $index , name = ${info.name}")
                                // The shortcut is stored in the slot given by index; getShortcuts
                                // later reads these slots back as JSON.
                                ShortcutManager.getInstance().setShortcut(index, info)
                                result.success("success")
                            }
                        })
                        // A sheet closed without a pick answers null.
                        dialogFragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                            if (event == Lifecycle.Event.ON_DESTROY && !picked) result.success(null)
                        })
                    }

                    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
                    }
                })
            }
            "getShortcuts" -> {
                val entities = ShortcutManager.getInstance().shortcut
                // Shortcut entities are sent as one JSON string, not as a channel map, so the Dart
                // side must decode it.
                val json = Gson().toJson(entities)

                GameCore.LOGGER.info("获取快捷方式：$json")

                result.success(json)
            }
            "playVoice" -> {
                val path = call.argument<String>("path")

                // Calling stop through getAudioDecoder creates a decoder if none exists, so stop
                // always has a target. Clearing the field then makes the next play use a fresh
                // instance.
                getAudioDecoder().stop();
                audioDecoder = null;

                // A null or empty path skips playback. For example, with path "" the count is 0,
                // nothing plays, and the duration read below comes from a newly created idle
                // decoder.
                if (path != null && path.count() > 0) {
                    getAudioDecoder().play(path);
                }

                val map = HashMap<String, Any>()
                map["stat"] = "success";
                // The duration is read right after play starts, from the same instance that play
                // used.
                map["duration"] = getAudioDecoder().duration;
                result.success(map);
            }
            "isPetOpened" -> {
                // A non-String argument becomes null, and the check then runs containsKey(null) on
                // the opened-pets map.
                val petId = call.arguments as? String
                val pets = Live2DWindowManager.getInstance().petsOpened
                // A null map, an empty map, or a missing id all answer false.
                if (pets == null || pets.isEmpty() || !pets.containsKey(petId)) {
                    result.success(false)
                } else {
                    result.success(true)
                }
            }
            "setChargeAnim" -> {
                val json = call.arguments as? String
                json?.let {
                    GameCore.LOGGER.info("设置充电动画：$it")

                    // Gson errors on malformed JSON are not caught here and propagate out of
                    // onMethodCall.
                    val entity = Gson().fromJson(json, VapAnimEntity::class.java)
                    BatteryEffectManager.getInstance().setEffect(entity)
                }
                // The reply is "success" even when the argument was not a String and nothing was
                // set.
                result.success("success")
            }
            "setHeadsetAnim" -> {
                val json = call.arguments as? String
                json?.let {
                    GameCore.LOGGER.info("设置耳机动画：$it")

                    val entity = Gson().fromJson(json, VapAnimEntity::class.java)
                    HeadsetEffectManager.getInstance().setEffect(entity)
                }
                result.success("success")
            }
            "getBluetoothHeadsetList" -> {
                // 获取蓝牙耳机列表
                val headsetEntities = HeadsetEffectManager.getInstance().getBluetoothHeadsetList()

                // The headset list is returned as a JSON string, like the shortcuts.
                result.success(Gson().toJson(headsetEntities))
            }
            "setHeadsetNickname" -> {
                val json = call.arguments as? String
                json?.let {
                    GameCore.LOGGER.info("设置耳机名称：$it")

                    val entity = Gson().fromJson(json, HeadsetEntity::class.java)
                    HeadsetEffectManager.getInstance().setHeadsetNickname(entity)
                }
                result.success("success")
            }
            "saveLockscreen" -> {
                val json = call.arguments as? String
                // The raw argument is logged before the null check, so a non-String argument logs
                // "null" and changes nothing.
                GameCore.LOGGER.info("设置锁屏模板：$json")
                json?.let {
                    val lockscreen = Gson().fromJson(json, LockscreenEntity::class.java)
                    LockscreenManager.getInstance().setLockscreen(lockscreen)
                }
                result.success("success")
            }
            "notifyLockRefresh" -> {
                // 手动刷新锁屏
                LockscreenManager.getInstance().notifyLockRefresh()
                result.success("success")
            }
            "clearLockscreen" -> {
                // 取消锁屏
                LockscreenManager.getInstance().clearLockscreen()
                result.success("success")
            }
            "openLive2DPet" -> {
                val json = call.arguments as? String
                json?.let {
                    GameCore.LOGGER.info("设置Live2D：$it")
                    val live2DPetInfo = Gson().fromJson(json, Live2DPetInfo::class.java)

                    // create is called before displayView on every open, so the window manager is
                    // prepared before the pet view is added.
                    Live2DWindowManager.getInstance().create()
                    Live2DWindowManager.getInstance().displayView(live2DPetInfo)
                }
                result.success("success")
            }
            "changeLive2DPet" -> {
                val json = call.arguments as? String
                json?.let {
                    GameCore.LOGGER.info("更换Live2D：$it")
                    val live2DPetInfo = Gson().fromJson(json, Live2DPetInfo::class.java)

                    // Unlike openLive2DPet, this branch does not call create first, so it relies
                    // on the window manager already being set up.
                    Live2DWindowManager.getInstance().changeLive2DView(live2DPetInfo)
                }
                result.success("success")
            }
            "closeLive2DPet" -> {
                val petId = call.arguments as? String
                petId?.let {
                    GameCore.LOGGER.info("关闭Live2D：$it")
                    // The second argument is passed as true on every close request from Flutter.
                    Live2DWindowManager.getInstance().dismissView(it, true)
                }
                result.success("success")
            }
            "setSpeakData" -> {
                val petId = call.arguments as? String
                // petId is passed on even when it is null, with no check here.
                Live2DWindowManager.getInstance().setSpeakData(petId)
                GameCore.LOGGER.info("设置宠物自定义互动：petId = $petId")
                result.success("success")
            }
            "updateLive2dInteract" -> {
                // 刷新Live2D配置
                GameCore.LOGGER.info("更新 Live2D 互动数据")
                Live2DInteractManager.getInstance().updateInteract()
                result.success("success")
            }
            "testClick" -> {}
            "applyManagerStoragePermission" -> {
                // 申请文件读取管理权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // All-files access can only be granted from this system settings screen. The
                    // intent needs a new task because it starts from the application context.
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
                // This answers "success" as soon as the screen is launched, before the user
                // decides. Below Android R nothing is launched. Callers use
                // checkManagerStoragePermission to read the outcome.
                result.success("success")
            }
            "checkManagerStoragePermission" -> {
                // 检查文件读取管理权限的状态
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    result.success(Environment.isExternalStorageManager())
                } else {
                    // Before Android R there is no all-files-access permission, so the check
                    // reports true.
                    result.success(true)
                }
            }
            "InitOauth" -> {
                var user = call.arguments as? String;
                // TextUtils.isEmpty treats both null and "" as empty. Such calls answer
                // notImplemented instead of an error.
                if (TextUtils.isEmpty(user)) {
                    result.notImplemented();
                    return;
                }
                // The init result is not reported back to Flutter
                OauthManager.getInstance().initOauthSDK(user) { _, _ -> };
                result.success("success")
            }
            "AliOauth" -> {
                // The reply is sent only when the login callback fires, as the JSON form of the
                // callback's value.
                OauthManager.getInstance().launchOauth {
                    val json = Gson().toJson(it)
                    GameCore.LOGGER.info("调用阿里一键登录回调结果")

                    result.success(json)
                }
            }
            "UpdateNetClient" -> {
                var netParams = call.arguments as? String;
                // A non-String argument is passed on as null.
                NetClientManager.getInstance().updateNetClient(netParams);
                result.success("success");
            }
            else -> {
                // Method names are matched case-sensitively, so for example "initOauth" falls
                // through to here.
                result.notImplemented()
            }
        }
    }

    /**
     * Only the call handler and the push plugin are released here. Calls that arrive after this
     * get no handler on the Dart side.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // 插件
        channel.setMethodCallHandler(null)
        // emas
        emasPush.onDetachedFromEngine()
    }
}
