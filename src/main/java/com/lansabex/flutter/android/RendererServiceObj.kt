/*
 * Holds the context last passed to RendererService, for use by its EventBus handler.
 */
package com.lansabex.flutter.android

import android.content.Context

object RendererServiceObj {
    var context: Context? = null
}
