// Stand-in for Aliyun push's com.alibaba.sdk.android.push.AliyunMessageIntentService (not served):
// an IntentService that hands each incoming notification intent (action ACTION_NOTIFICATION,
// extras title and summary) to onNotification on its worker thread. The other callbacks are the
// SDK's, which a subclass implements; nothing here delivers them.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Collections;
import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {

    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_NOTIFICATION.equals(intent.getAction())) return;
        onNotification(this, intent.getStringExtra("title"), intent.getStringExtra("summary"), Collections.emptyMap());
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
