/*
 * Defines fixed string names in a companion object, read as Constants.NAME without an instance.
 * They cover intent extra keys for notification clicks, broadcast action names, and user and view
 * keys.
 */
package com.norrovex.starry_native.flutter_emas_push

class Constants {
    companion object {
        /**
         * 在通知栏点击事件中用intent传参的key
         * **/
        val INTENT_EXTRA_PARAMS_Title = "intent_params_title"
        /**
         * Pairs with the title key, so both extras travel together in the same intent.
         */
        val INTENT_EXTRA_PARAMS_Content = "intent_params_content"

        /**
         * 广播通知栏Action名
         * **/
        val INTENT_EXTRA_ACTION = "intent_action"

        /**
         * 广播通知栏新消息的action名
         * **/
        val NEW_MAGIC_ACTION = "new_magic"

        /**
         * 广播关闭窗口的Action名
         * **/
        val CLOSE_WINDOW_ACTION = "close_window"


        /**
         * 广播下载中的Action名
         * **/
        val DOWNLOADING_ACTION = "downloading"

        /**
         * These three user keys are defined next to each other as one group.
         */
        val USER_NICK = "user_nick"
        val USER_ID = "user_id"
        val USER_AVATAR = "user_avatar"

        val VIEW_ID = "view_id"

    }
}
