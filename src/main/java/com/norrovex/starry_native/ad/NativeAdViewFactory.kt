/*
 * Builds one NativeAdView for each Flutter platform view request and passes it the shared
 * messenger and the view id; creation arguments are ignored and a null context throws.
 */
package com.norrovex.starry_native.ad

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class NativeAdViewFactory(binaryMessenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    val mBinaryMessenger = binaryMessenger
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView? {
        return NativeAdView(mBinaryMessenger, context!!, viewId);
    }
}
