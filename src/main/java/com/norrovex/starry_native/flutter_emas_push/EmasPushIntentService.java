package com.norrovex.starry_native.flutter_emas_push;

import android.content.Context;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.belrozo.game.core.GameCore;

import java.util.Map;

/**
 * Receives push callbacks from the Aliyun SDK. Only onNotification does any work; every other
 * callback is a no-op.
 */
public class EmasPushIntentService extends AliyunMessageIntentService {

    /**
     * 通知推送回调方法
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Only title and summary reach the Flutter plugin. extraMap is not forwarded, so extra
        // fields never reach the Flutter side from here.
        FlutterEmasPushPlugin.onNotification(title, summary);
        GameCore.LOGGER.info("\u63A5\u6536\u5230\u63A8\u9001\uFF1Atitle = " + title + " , summary = " + summary);
    }

    /**
     * Data messages (CPushMessage) are dropped entirely.
     */
    @Override
    protected void onMessage(Context context, CPushMessage message) {
    }

    /**
     * 通知推送点击响应事件回调方法
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {

    }

    /**
     * 无动作的通知点击回调。当在后台或阿里云控制台指定的通知动作为无逻辑跳转（开发者自定义处理点击行为）时触发
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    /**
     * 通知刪除回调
     *
     * @param context
     * @param messageId
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    /**
     * 应用内消息接收回调
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     * @param openType
     * @param openActivity
     * @param openUrl
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }
}
