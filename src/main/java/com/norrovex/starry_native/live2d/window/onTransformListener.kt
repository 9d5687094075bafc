/*
 * Callback that passes a Live2DEntity to whoever implements onTransform.
 */
package com.norrovex.starry_native.live2d.window

import com.norrovex.starry_native.live2d.entity.Live2DEntity

interface onTransformListener {
    
    fun onTransform(entity: Live2DEntity)

}
