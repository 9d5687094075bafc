/*
 * Builds one NativeLive2dView for each Flutter platform view, decoding the creation arguments with
 * StandardMessageCodec and giving the context to JniBridgeJava before the view is built.
 */
package com.norrovex.starry_native.live2d

import android.content.Context

import com.telvifen.demo.JniBridgeJava

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class NativeLive2dViewFactory(val mBinaryMessenger: BinaryMessenger) : PlatformViewFactory(
    StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Null args give a null map, and the view then skips its initial setup.
        val creationParams = args as Map<String?, Any?>?
        JniBridgeJava.SetContext(context)
        return NativeLive2dView(mBinaryMessenger, context, viewId, creationParams)
    }
}
