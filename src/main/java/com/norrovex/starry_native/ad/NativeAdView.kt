/*
 * Hosts an inflated ad banner layout as a Flutter platform view and links it to Dart over a
 * MethodChannel named with the view id. On creation the layout is registered with
 * FlutterAdViewManager under "ad_view_<id>" and a draw listener is attached. The first draw with a
 * height of at least 32 sends the width and height to Dart through "setAdViewSize", and the
 * listener is then removed through the handler. Dart can also ask for the size with
 * "getAdViewSize", and dispose undoes each registration and drops the layout.
 */
package com.norrovex.starry_native.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.belrozo.game.ad.manager.FlutterAdViewManager
import com.norrovex.starry_native.R

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class NativeAdView(
    binaryMessenger: BinaryMessenger,
    context: Context,
    val id: Int
) : MethodChannel.MethodCallHandler, PlatformView, ViewTreeObserver.OnDrawListener {
    private var methodResult: MethodChannel.Result? = null
    private var adView: ViewGroup? = null;
    private var channel: MethodChannel? = null;
    private var onDrawListener: ViewTreeObserver.OnDrawListener? = null;
    /**
     * Bound to the looper of the thread that builds the view, which must have one or the !!
     * throws. Message 1 removes the draw listener on a later pass of the loop, because
     * ViewTreeObserver does not allow an OnDrawListener to be removed from inside onDraw.
     */
    private val handler: Handler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    adView?.viewTreeObserver?.removeOnDrawListener(onDrawListener)
                }
            }
        }
    }

    /**
     * 初始化BannerView
     */
    init {
        // Inflated without a parent, so the layout parameters of the root element are not applied
        // here.
        adView = LayoutInflater.from(context)
            .inflate(R.layout.layout_ad_banner_view, null) as ViewGroup;
        val channelName = "ad_view_controller_$id";
        channel = MethodChannel(binaryMessenger, channelName);
        channel?.setMethodCallHandler(this);
        FlutterAdViewManager.getInstance().addAdViewGroup("ad_view_$id", adView);
        onDrawListener = this;
        adView?.viewTreeObserver?.addOnDrawListener(onDrawListener)
    }


    override fun getView(): View {
        return adView!!;
    }

    /**
     * Reverses each registration made in init, using the same "ad_view_<id>" key, then empties and
     * releases the layout.
     */
    override fun dispose() {
        channel?.setMethodCallHandler(null);
        FlutterAdViewManager.getInstance().removeAdViewGroup("ad_view_$id");
        adView?.viewTreeObserver?.removeOnDrawListener(onDrawListener)
        adView?.removeAllViews();
        adView = null;
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        methodResult = result;
        Log.i("TAG", "============onMethodCall=================>${call.method}:")
        when (call.method) {
            "getAdViewSize" -> {
                adView?.let {
                    val map = HashMap<String, Any>();
                    map["width"] = it.width;
                    map["height"] = it.height;
                    result.success(map);
                    Log.i("TAG", "=============================>getAdViewSize: ${map}");
                } ?: kotlin.run {
                    Log.i("TAG", "=======================err======>getAdViewSize: ")
                    result.error("-1", "view is null", null);
                }
            }
        }
    }

    override fun onDraw() {
        Log.i("TAG", "============addOnPreDrawListener============height=====>${adView?.height}:")
        adView?.let { adView ->
            channel?.let { channel ->
                if (adView.height < 32) {
                    return
                }
                val params = HashMap<String, Any>();
                params["width"] = adView.width;
                params["height"] = adView.height;
                channel.invokeMethod("setAdViewSize", params);
                Log.i(
                    "TAG",
                    "============addOnPreDrawListener=====11111=======height=====>${adView.height}:"
                );
                handler.sendEmptyMessage(1);
            } ?: kotlin.run {
                handler.sendEmptyMessage(1);
            }
        } ?: kotlin.run {
            handler.sendEmptyMessage(1);
        }

    }
}
