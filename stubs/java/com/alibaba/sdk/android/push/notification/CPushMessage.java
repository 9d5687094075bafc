// Stand-in for Aliyun push's com.alibaba.sdk.android.push.notification.CPushMessage (not served):
// a data (pass-through) message; the project drops these unread.
package com.alibaba.sdk.android.push.notification;

/**
 * Empty in this stub, unlike Aliyun push's CPushMessage, which carries the message's id, title and
 * content.
 */
public class CPushMessage {
}
