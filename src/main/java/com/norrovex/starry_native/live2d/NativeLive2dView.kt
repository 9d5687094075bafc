/*
 * Embeds a Live2dView in Flutter as a platform view and drives it through a method channel named
 * after the view id. Each call such as pause, resume, changeScene, translate, scale, custom data,
 * PlayVoice or captureView goes to the Live2dView or its JNI bridge, and each listed call gets a
 * success map back. Window-focus maps posted on the default EventBus also pause or resume the
 * view, and isPause keeps a Flutter pause in force. dispose must undo the bus registration and the
 * channel handler.
 */
package com.norrovex.starry_native.live2d

import android.content.Context
import android.view.View

import com.telvifen.demo.Live2dView

import io.flutter.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NativeLive2dView(binaryMessenger: BinaryMessenger, private val mContext: Context, id: Int, creationParams: Map<String?, Any?>?) : MethodChannel.MethodCallHandler,
    PlatformView {
    /**
     * Property initializers and init blocks run in declaration order, so this view exists before
     * init configures it.
     */
    private val live2d: Live2dView = Live2dView(mContext)
    private lateinit var channel: MethodChannel
    private var methodResult: MethodChannel.Result? = null
    private var configString = ""
    /**
     * Set by "pause" and cleared by "resume", so regaining focus cannot resume a view that Flutter
     * paused.
     */
    private var isPause = false

    init {
        Log.e("NativeLive2dView:", "live2d_widget_controller_$id")
        // For view id 3 the channel is "live2d_widget_controller_3", and Dart must open the same
        // name to reach this instance.
        channel =
            MethodChannel(
                binaryMessenger,
                "live2d_widget_controller_$id"
            )
        channel.setMethodCallHandler(this)
        // The EventBus keeps this object registered until dispose unregisters it.
        EventBus.getDefault().register(this)

        creationParams?.let {
            // Both keys must be present, but either value may still be null because the cast
            // allows null.
            if (creationParams.containsKey("dir") && creationParams.containsKey("config")) {
                live2d.setDefaultModel(creationParams["dir"] as String?, creationParams["config"] as String?)
            }
            if (creationParams.containsKey("data")) {
                // The cast needs a non-null String, so any other value makes the constructor
                // throw.
                live2d.setCustomData(creationParams["data"] as String)
            }
            if (creationParams.containsKey("duration")) {
                live2d.setFadeIn(creationParams["duration"] as Int)
            }
        }
    }

    /**
     * EventBus delivers by event type, so every posted Map reaches this method on the main thread,
     * and it acts only on the focus key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWindowFocusChanged(datas: Map<String, Boolean>) {
        if (datas.containsKey("onWindowFocusChanged")) {
            // Comparing with true treats a null value as focus loss.
            if (datas["onWindowFocusChanged"] == true) {
                // Stay paused if the Flutter side paused the view explicitly
                if (isPause)
                    return
                live2d.resume()
            } else {
                // Focus loss pauses even when Flutter has not asked for a pause.
                live2d.pause()
            }
        }
    }

    override fun getView(): View = live2d

    override fun dispose() {
        EventBus.getDefault().unregister(this)
        // No further Dart calls reach this view after this.
        channel.setMethodCallHandler(null)
        live2d.live2dAniView.jniBridgeJava.PlayVoice("")
        Log.e("NativeLive2dView:", "live2d_widget dispose")
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        methodResult = result
        // A method name not listed here gets no reply on result.
        when (call.method) {
            "pause" -> {
                live2d.pause()
                isPause = true
                result.success(mapOf("stat" to "success"))
            }
            "resume" -> {
                live2d.resume()
                isPause = false
                result.success(mapOf("stat" to "success"))
            }
            "changeScene" -> {
                val dir = call.argument<String>("dir")
                val config = call.argument<String>("config")
                // If either argument is missing the scene is left unchanged, but the call still
                // reports success.
                if (dir != null && config != null) {
                    live2d.ChangeScene(dir, config)
                }
                result.success(mapOf("stat" to "success"))
            }
            "setModelTranslate" -> {
                val x = call.argument<Double>("x")
                val y = call.argument<Double>("y")
                if (x != null && y != null) {
                    live2d.live2dAniView.jniBridgeJava.nativeSetTranslate(x.toFloat(), y.toFloat())
                }
                result.success(mapOf("stat" to "success"))
            }
            "setModelScale" -> {
                val scale = call.argument<Double>("scale")
                scale?.let {
                    live2d.setModelScale(it.toFloat())
                }
                result.success(mapOf("stat" to "success"))
            }
            "setCustomData" -> {
                val customData = call.argument<String>("data")
                if (customData != null) {
                    live2d.setCustomData(customData)
                }
                result.success(mapOf("stat" to "success"))
            }
            "PlayVoice" -> {
                val audioPath = call.argument<String>("audioPath")
                if (audioPath != null) {
                    live2d.live2dAniView.jniBridgeJava.PlayVoice(audioPath)
                }
                result.success(mapOf("stat" to "success"))
            }
            "captureView" -> {
                val targetPath = call.argument<String>("path")
                if (targetPath != null) {
                    live2d.captureView(targetPath, false)
                }
                result.success(mapOf("stat" to "success"))
            }
        }
        configString = ""
    }
}
