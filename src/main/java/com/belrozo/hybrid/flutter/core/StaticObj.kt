/*
 * Holds process-wide constants and singletons shared by the Flutter hybrid layer. These are the
 * channel names, the bridge method names that BackgroundEngine answers itself, a lazily created
 * engine group with a cached base engine, and the renderer service registered for keep-alive.
 */
package com.belrozo.hybrid.flutter.core

import android.annotation.SuppressLint
import android.content.Context

import com.lansabex.flutter.android.RendererService
import com.lansabex.xxzj.alive.Cactus
import com.lansabex.xxzj.alive.service.LocalService
import com.lansabex.xxzj.utils.ExternalImage

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.FlutterEngineGroup

object StaticObj {
    const val BRIDGE_MESSAGE_CHANNEL = "BRIDGE_MESSAGE_CHANNEL"
    const val BRIDGE_METHOD_CHANNEL = "BRIDGE_METHOD_CHANNEL"
    @SuppressLint("StaticFieldLeak")
    var engineBase: FlutterEngine? = null

    var ENGINE_GROUP: FlutterEngineGroup? = null

    /**
     * The first call creates the group and a base engine run from the default entry point, and
     * caches it under "base_engine" in FlutterEngineCache. Later calls return the same group.
     */
    fun getEngineGroup(context: Context): FlutterEngineGroup? {
        if (ENGINE_GROUP == null) {
            ENGINE_GROUP = FlutterEngineGroup(context)
            if (engineBase == null) {
                engineBase = ENGINE_GROUP!!.createAndRunEngine(context, null, null)
                FlutterEngineCache.getInstance().put("base_engine", engineBase)
            }
        }
        return ENGINE_GROUP
    }

    const val WIDGET_RENDERER_CHANNEL = "WIDGET_RENDERER_CHANNEL"
    /**
     * BackgroundEngine intercepts bridge calls whose callNativeMethod appears in this list, so
     * they never reach EngineBridge.
     */
    val BRIDGE_MESSAGE: MutableList<String> = ArrayList()

    init {
        BRIDGE_MESSAGE.add("getIntentParams")
        BRIDGE_MESSAGE.add("getAppWidgetBindingData")
        BRIDGE_MESSAGE.add("playPIPVideo")
        BRIDGE_MESSAGE.add("getUrlSchemeParams");
    }

    val RENDERER_SERVICE = RendererService()

    @JvmStatic
    fun registerAliveService(context: Context) {
        checkAliveService(context)
    }

    /**
     * Each call registers the same RENDERER_SERVICE instance again.
     */
    fun checkAliveService(context: Context) {
        LocalService.registerAliveService(RENDERER_SERVICE)
        Cactus.getInstance().register(context)
    }


    val JNI_IMAGE = ExternalImage()
}
