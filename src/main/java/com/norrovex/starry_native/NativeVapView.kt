/*
 * Wraps an AnimView as a Flutter platform view and controls it through a method channel for each
 * view id. Incoming calls start playback from a bundled asset or a file, stop it, or ask whether
 * it is running. Playback events from the listener are sent back over the same channel, and each
 * one is posted to the main thread by a coroutine. The handler and the listener share
 * configString: the handler clears it after every call, and the next render or config-ready event
 * refills it with the config as JSON.
 */
package com.norrovex.starry_native

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import io.flutter.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NativeVapView internal constructor(
        binaryMessenger: BinaryMessenger,
        private val mContext: Context,
        id: Int,
        creationParams: Map<String?, Any?>?
) : MethodChannel.MethodCallHandler, PlatformView {
    var channel: MethodChannel? = null
    private val vapView: AnimView
    private var methodResult: MethodChannel.Result? = null
    override fun getView(): View {
        return vapView
    }

    // JSON of the current animation config, computed once per play request
    var configString = ""
    override fun dispose() {
        if (channel != null) {
            channel!!.setMethodCallHandler(null)
        }
    }

    init {
        Log.e("StarryNativePlugin:", "vap_widget_controller_" + id)
        channel = MethodChannel(binaryMessenger, "vap_widget_controller_" + id)
        channel!!.setMethodCallHandler(this)
        vapView = AnimView(mContext)
        // Each callback posts its work to Dispatchers.Main through GlobalScope before invoking the
        // channel, so these coroutines are not tied to this view's lifetime.
        vapView.setAnimListener(object : IAnimListener {
            override fun onFailed(errorType: Int, errorMsg: String?) {
                GlobalScope.launch(Dispatchers.Main) {
                    val map = HashMap<String, Any>()
                    map["type"] = errorType
                    // A null message is left out rather than stored, so in that case the receiver
                    // gets only "type".
                    if (errorMsg != null) {
                        map["msg"] = errorMsg
                    }
                    channel?.invokeMethod("onFailed", map)
                }
            }

            override fun onVideoStart() {
                GlobalScope.launch(Dispatchers.Main) { channel?.invokeMethod("onVideoStart", HashMap<String, Any>()) }
            }

            override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
                GlobalScope.launch(Dispatchers.Main) {
                    val map = HashMap<String, Any>()
                    // Serializes only while the cached string is empty, so later frames reuse the
                    // same JSON; frame 42 sends index 42 together with the cached config string.
                    if (configString.length == 0) {
                        val gson = Gson()
                        configString = gson.toJson(config)
                    }
                    map["index"] = frameIndex
                    map["config"] = configString
                    channel?.invokeMethod("onVideoRender", map)
                }
            }

            override fun onVideoComplete() {
                GlobalScope.launch(Dispatchers.Main) { channel?.invokeMethod("onVideoComplete", HashMap<String, Any>()) }
            }

            override fun onVideoConfigReady(config: AnimConfig): Boolean {
                GlobalScope.launch(Dispatchers.Main) {
                    val map = HashMap<String, Any>()
                    // Uses the same empty check as onVideoRender, so whichever of the two events
                    // comes first fills the cache.
                    if (configString.length == 0) {
                        val gson = Gson()
                        configString = gson.toJson(config)
                    }
                    map["config"] = configString
                    channel?.invokeMethod("onVideoConfigReady", map)
                }
                return true
            }

            override fun onVideoDestroy() {
                GlobalScope.launch(Dispatchers.Main) { channel?.invokeMethod("onVideoDestroy", HashMap<String, Any>()) }
            }
        })
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        methodResult = result
        when (call.method) {
            "playAsset" -> {
                val path = call.argument<String>("asset")
                if (path != null) {
                    val assets = mContext.assets
                    // Flutter bundles assets under flutter_assets in the APK, so the asset key
                    // "anim/a.mp4" is opened as "flutter_assets/anim/a.mp4".
                    vapView.startPlay(assets, "flutter_assets/$path")
                }
                // Loop is set after startPlay and only when supplied; a missing path still sets
                // loop and still replies success.
                val loop = call.argument<Int>("loop")
                if (loop != null) {
                    vapView.setLoop(loop)
                }
                result.success(mapOf("stat" to "success"))
            }
            "playPath" -> {
                val path = call.argument<String>("path")
                if (path != null) {
                    // The path is used as given, with no existence check before playing.
                    vapView.startPlay(File(path))
                }
                val loop = call.argument<Int>("loop")
                if (loop != null) {
                    vapView.setLoop(loop)
                }
                result.success(mapOf("stat" to "success"))
            }
            "stop" -> {
                vapView.stopPlay()
                result.success(mapOf("stat" to "success"))
            }
            "stat" -> result.success(mapOf("stat" to vapView.isRunning()))
            else -> result.notImplemented()
        }
        // Runs after every handled call, including stat and unknown methods, so the next config or
        // render event serializes the config again.
        configString = ""
    }
}
