/*
 * Builds one NativeAdView per platform-view request, handing on the shared messenger and the view
 * id so each view gets its own channel.
 */
package com.norrovex.starry_native

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class NativeAdViewFactory internal constructor(val mBinaryMessenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Arguments decoded by StandardMessageCodec are cast to a nullable map, so null args pass
        // through.
        val creationParams = args as Map<String?, Any?>?
        return NativeAdView(mBinaryMessenger, context, viewId, creationParams)
    }
}
