// Stand-in for Aliyun push's com.alibaba.sdk.android.push.AliyunMessageIntentService (not served):
// an IntentService that hands each incoming push intent (action ACTION_*, extras EXTRA_*) to the
// matching callback on its worker thread. Map extras travel as a Bundle of strings.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {

    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_NO_ACTION = "com.alibaba.sdk.android.push.NOTIFICATION_NO_ACTION";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.NOTIFICATION_REMOVED";
    public static final String ACTION_NOTIFICATION_IN_APP = "com.alibaba.sdk.android.push.NOTIFICATION_IN_APP";

    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    /** Bundle of strings for the Map callbacks, a string for the opened/no-action callbacks. */
    public static final String EXTRA_MAP = "extraMap";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        switch (intent.getAction()) {
            case ACTION_NOTIFICATION:
                onNotification(this, title, summary, mapOf(intent.getBundleExtra(EXTRA_MAP)));
                break;
            case ACTION_MESSAGE:
                onMessage(this, new CPushMessage());
                break;
            case ACTION_NOTIFICATION_OPENED:
                onNotificationOpened(this, title, summary, intent.getStringExtra(EXTRA_MAP));
                break;
            case ACTION_NOTIFICATION_NO_ACTION:
                onNotificationClickedWithNoAction(this, title, summary, intent.getStringExtra(EXTRA_MAP));
                break;
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(this, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            case ACTION_NOTIFICATION_IN_APP:
                onNotificationReceivedInApp(this, title, summary, mapOf(intent.getBundleExtra(EXTRA_MAP)),
                        intent.getIntExtra(EXTRA_OPEN_TYPE, 0), intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                        intent.getStringExtra(EXTRA_OPEN_URL));
                break;
            default:
                break;
        }
    }

    private static Map<String, String> mapOf(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                map.put(key, value == null ? null : String.valueOf(value));
            }
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);
}
