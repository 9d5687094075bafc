/*
 * Declares lifecycle callbacks mirroring a service's create, start and destroy steps, plus a
 * helper that reflectively calls a static registration method with a Context.
 */
package com.lansabex.xxzj.alivex

import android.content.Context
import android.content.Intent

abstract class AbsAliveService {

    companion object {
        fun bindService(context: Context) {
            try {
                val declaredMethod = Class.forName("com.belrozo.hybrid.flutter.core.StaticObj")
                    .getDeclaredMethod("registerAliveService", Context::class.java)
                declaredMethod.isAccessible = true
                // Null receiver because the method is static; a missing class or method is
                // swallowed.
                declaredMethod.invoke(null, context)
            } catch (ignored: Exception) {
                //Class or Method Miss
            }
        }
    }

    abstract fun onCreate(context: Context)
    abstract fun onStartCommand(context: Context, intent: Intent?, flags: Int, startId: Int)
    abstract fun onDestroy(context: Context)
}
