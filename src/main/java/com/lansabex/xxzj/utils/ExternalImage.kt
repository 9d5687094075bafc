/*
 * Native calls get and release a bitmap's pixel pointer from the app_widget library, loaded with
 * the class.
 */
package com.lansabex.xxzj.utils

import android.graphics.Bitmap

class ExternalImage {
    external fun getBitmapPixelsPtr(bitmap: Bitmap?): Long
    external fun releaseBitmapPixels(bitmap: Bitmap?)
    companion object {
        init {
            System.loadLibrary("app_widget")
        }
    }
}
