/*
 * Backs a Flutter platform view with a FrameLayout that gets an opaque, randomly coloured
 * ImageView once at construction and again on each "update" call. Those calls arrive over a method
 * channel whose name includes the view id.
 */
package com.norrovex.starry_native

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import io.flutter.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.util.Random

class NativeAdView internal constructor(
        binaryMessenger: BinaryMessenger,
        private val mContext: Context,
        id: Int,
        creationParams: Map<String?, Any?>?
) : MethodChannel.MethodCallHandler, PlatformView {
    private var channel: MethodChannel? = null
    private var methodResult: MethodChannel.Result? = null
    /**
     * Created in init before UpdateAd runs, so the non-null assertions in getView and UpdateAd
     * hold once construction finishes.
     */
    private val adView: FrameLayout?
    override fun getView(): View {
        return adView!!
    }

    /**
     * Detaches this handler so the channel stops delivering calls; child views added so far are
     * left in the layout.
     */
    override fun dispose() {
        if (channel != null) {
            channel!!.setMethodCallHandler(null)
        }
    }

    fun UpdateAd() {
        val view = ImageView(mContext)
        colorrandom(view)
        // Children are stacked, not replaced: after two updates the layout holds three ImageViews,
        // and the newest is drawn on top.
        adView!!.addView(view)
    }

    fun colorrandom(imageView: ImageView) {
        val random = Random()
        // Alpha is fixed at 255 and each colour channel is drawn from 0..255, for example
        // argb(255, 12, 200, 7), so the colour is always fully opaque.
        imageView.setBackgroundColor(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256)))
    }

    init {
        adView = FrameLayout(mContext)
        Log.e("StarryNativePlugin:", "ad_widget_controller_" + id)
        // Callers must build the same name from the view id, so id 3 gives
        // "ad_widget_controller_3".
        channel = MethodChannel(binaryMessenger, "ad_widget_controller_" + id)
        channel!!.setMethodCallHandler(this)
        UpdateAd()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        methodResult = result
        if (call.method == "update") {
            UpdateAd()
            // Replies only after the new view has been added.
            result.success(null)
        } else {
            result.notImplemented()
        }
    }
}
