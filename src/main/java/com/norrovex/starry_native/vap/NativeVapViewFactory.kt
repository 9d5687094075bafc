/*
 * Builds one NativeVapView for each Flutter platform view, passing the shared messenger and the
 * view id that names its channel.
 */
package com.norrovex.starry_native.vap

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class NativeVapViewFactory(val mBinaryMessenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Null args pass through, and args that are not a map throw ClassCastException.
        val creationParams = args as Map<String?, Any?>?
        return NativeVapView(mBinaryMessenger,context, viewId, creationParams)
    }
}
