/*
 * Hosts a VAP AnimView as a Flutter platform view and links it to Dart over a MethodChannel for
 * each view. Dart commands arrive in onMethodCall and drive the player. The player's listener
 * callbacks go back to Dart as channel invocations on the main thread. configString is shared by
 * both directions: the listener fills it once with the Gson-serialized AnimConfig, and
 * onMethodCall empties it when it finishes. An EventBus subscription pauses and resumes playback
 * with window focus, and uses isPause to respect a pause asked for from Dart. The EventBus
 * registration made in init is released in dispose.
 */
package com.norrovex.starry_native.vap

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.ScaleType
import io.flutter.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NativeVapView internal constructor(
    binaryMessenger: BinaryMessenger,
    private val mContext: Context,
    id: Int,
    creationParams: Map<String?, Any?>?
) :
    MethodChannel.MethodCallHandler, PlatformView {

    private val vapView: AnimView = AnimView(mContext)
    // JSON of the animation config, computed once and cleared after every method call
    var configString: String = ""
    var channel: MethodChannel? = null;

    /**
     * The channel name carries the view id, so each view instance talks on its own channel, and
     * the Dart side must use the same vap_widget_controller_<id> name.
     */
    init {
        Log.e("StarryNativePlugin:", "vap_widget_controller_$id")
        channel = MethodChannel(binaryMessenger, "vap_widget_controller_$id")
        channel?.setMethodCallHandler(this)
        vapView.setScaleType(ScaleType.CENTER_CROP)
        EventBus.getDefault().register(this);
        vapView.setAnimListener(object : IAnimListener {
            override fun onFailed(errorType: Int, errorMsg: String?) {
                // invokeMethod must run on the platform main thread, so each callback hops there
                // through a coroutine, whatever thread the player calls from.
                GlobalScope.launch(Dispatchers.Main) {
                    val mResult: HashMap<String, Any> = HashMap()
                    mResult["type"] = errorType
                    // The map only holds non-null values, so msg is left out when the player gives
                    // none.
                    if (errorMsg != null)
                        mResult["msg"] = errorMsg
                    channel?.invokeMethod("onFailed", mResult)
                }
            }

            override fun onVideoComplete() {
                GlobalScope.launch(Dispatchers.Main) {
                    val mResult: HashMap<String, Any> = HashMap()
                    channel?.invokeMethod("onVideoComplete", mResult)
                }
            }

            override fun onVideoDestroy() {
                GlobalScope.launch(Dispatchers.Main) {
                    val mResult: HashMap<String, Any> = HashMap()
                    channel?.invokeMethod("onVideoDestroy", mResult)
                }
            }

            override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
                GlobalScope.launch(Dispatchers.Main) {
                    val mResult: HashMap<String, Any> = HashMap()
                    // Serialized at most once until the next method call empties it; for example,
                    // with 100 frames after one play call, Gson runs once and all 100
                    // onVideoRender calls send the same string.
                    if (configString == "")
                        configString = Gson().toJson(config);
                    mResult["index"] = frameIndex
                    mResult["config"] = configString;
                    channel?.invokeMethod("onVideoRender", mResult)
                }
            }

            override fun onVideoStart() {
                GlobalScope.launch(Dispatchers.Main) {
                    val mResult: HashMap<String, Any> = HashMap()
                    channel?.invokeMethod("onVideoStart", mResult)
                }
            }

            override fun onVideoConfigReady(config: AnimConfig): Boolean {
                GlobalScope.launch(Dispatchers.Main) {
                    val mResult: HashMap<String, Any> = HashMap()
                    if (configString == "")
                        configString = Gson().toJson(config);
                    mResult["config"] = configString;
                    channel?.invokeMethod("onVideoConfigReady", mResult)
                }
                // Returns true at once, while the Dart notification above runs later, once the
                // coroutine is dispatched.
                return true;
            }
        });
    }


    private var methodResult: MethodChannel.Result? = null
    /**
     * Set only by the Dart pause and resume commands, not by focus changes, so
     * onWindowFocusChanged can tell a pause from Dart apart from a focus pause.
     */
    private var isPause = false;

    override fun getView(): View {
        return vapView
    }

    override fun dispose() {
        EventBus.getDefault().unregister(this);
        channel?.setMethodCallHandler(null)
        Log.e("StarryNativePlugin:", "vap_widget dispose")
    }

    /**
     * Every branch replies through result exactly once.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        this.methodResult = result
        when (call.method) {
            "playAsset" -> {
                // Flutter packs bundled assets under flutter_assets in the APK, so the Dart asset
                // key gets that prefix. A missing asset argument starts nothing but still reports
                // success.
                call.argument<String>("asset")?.let { vapView.startPlay(mContext.assets, "flutter_assets/$it") }
                val loop = call.argument<Int>("loop")
                if (loop != null) {
                    // A negative or absent loop leaves the player's current loop setting
                    // unchanged.
                    if (loop >= 0) {
                        vapView.setLoop(loop)
                    }
                }
                result.success(mapOf("stat" to "success"))
            }
            "playPath" -> {
                val path = call.argument<String>("path")
                var audioPath = call.argument<String>("audio_path")
                if (path != null) {
                    val file = File(path)
                    // If the video file is absent, nothing plays, the loop, audio and mute options
                    // below are not applied and Dart gets an error.
                    if (!file.exists()) {
                        return result.error("-1", "file not found", path)
                    }
                    // Without a separate audio file, the video file itself is used as the audio
                    // source.
                    if (audioPath.isNullOrEmpty()) {
                        audioPath = path;
                    }
                    val audioFile = File(audioPath)
                    if (!audioFile.exists()) {
                        return result.error("-1", "file not found", audioPath)
                    }
                    vapView.startPlay(file, audioFile)
                }
                // Also reached when path is null: nothing starts, yet these options are applied
                // and success is returned.
                val loop = call.argument<Int>("loop")
                if (loop != null) {
                    if (loop >= 0) {
                        vapView.setLoop(loop)
                    }
                }
                val audioLoop = call.argument<Int>("audio_loop")
                if (audioLoop != null) {
                    if (audioLoop >= 0) {
                        vapView.setAudioLoop(audioLoop)
                    }
                }
                val mute = call.argument<Boolean>("mute")
                if (mute != null) {
                    vapView.setMute(mute);
                }
                result.success(mapOf("stat" to "success"))
            }

            "resume" -> {
                vapView.resumePlay()
                isPause = false;
                result.success(mapOf("stat" to "success"))
            }

            "pause" -> {
                vapView.pausePlay()
                isPause = true;
                result.success(mapOf("stat" to "success"))
            }

            "stop" -> {
                vapView.stopPlay()
                result.success(mapOf("stat" to "success"))
            }

            "stat" -> {
                // Unlike the other replies, stat carries a Boolean that says whether the player is
                // running.
                result.success(mapOf("stat" to vapView.isRunning()))
            }

            "mute" -> {
                call.argument<Boolean>("state")?.let { vapView.setMute(it) }
                result.success(mapOf("stat" to "success"))
            }
            else -> result.notImplemented()
        }
        // Runs after every branch except the two file-not-found returns in playPath, which leave
        // configString as it was.
        configString = "";
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWindowFocusChanged(datas: Map<String, Boolean>) {
        if (datas.containsKey("onWindowFocusChanged")) {
            if (datas["onWindowFocusChanged"] == true) {
                if (isPause)
                    return;
                vapView.resumePlay()
            } else {
                // Losing focus pauses without setting isPause, so regaining focus resumes
                // playback.
                vapView.pausePlay()
            }
        }
    }
}
