/*
 * Shows short or long toasts, routing every overload to the context-and-string pair and using
 * GameCore.GLOBAL's application when no context is given. One shared mToast is cancelled and
 * replaced on each call, so a long toast also cuts off a short one. Null contexts and null, empty
 * or blank messages show nothing.
 */
package com.norrovex.core.utils

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.belrozo.game.core.GameCore

/**
 * toast util
 * 每次显示前取消上一个 toast，避免重复堆积显示
*/


object ToastUtils {
        /**
         * The only toast reference; it is held statically, so it is built on the application
         * context below.
         */
        private var mToast: Toast? = null

    // throwable
    fun showToast(error:Throwable?){
        // A null throwable, or one with a null message, shows nothing.
        if (error!=null){
            showToast(error.message)
        }
    }
        fun showToast(msg:String?) {
            showToast(GameCore.GLOBAL.obtainApplication(), msg)
        }

        fun showToast(msgResId:Int) {
            showToast(GameCore.GLOBAL.obtainApplication(), GameCore.GLOBAL.obtainApplication().getString(msgResId))
        }

        fun showToast(context: Context, msgResId:Int) {
            showToast(context, context.resources.getString(msgResId))
        }

        fun showToast(context:Context?, msg:String?) {
            if (context != null) {
                // Trimmed before the check, so "  " is skipped and " hi " shows as "hi".
                if (!TextUtils.isEmpty(msg?.trim())) {
                    if (mToast != null) {
                        mToast?.cancel()
                        mToast = null
                    }
                    // Created empty and then set, so the shown text is the trimmed message.
                    mToast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_SHORT)
                    mToast?.setText(msg?.trim())
                    mToast?.show()
                }
            }
        }

        fun showLongToast(msg:String?) {
            showLongToast(GameCore.GLOBAL.obtainApplication(), msg)
        }

        fun showLongToast(msgResId:Int) {
            showLongToast(GameCore.GLOBAL.obtainApplication(), GameCore.GLOBAL.obtainApplication().getString(msgResId))
        }

        fun showLongToast(context:Context, msgResId:Int) {
            showLongToast(context, context.resources.getString(msgResId))
        }

        fun showLongToast(context:Context?, msg:String?) {
            if (context != null) {
                if (!TextUtils.isEmpty(msg?.trim())) {
                    if (mToast != null) {
                        mToast?.cancel()
                        mToast = null
                    }
                    mToast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_LONG)
                    mToast?.setText(msg?.trim())
                    mToast?.show()
                }
            }
        }

}
