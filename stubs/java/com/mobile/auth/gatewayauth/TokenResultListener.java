// Stand-in for Aliyun one-tap login's com.mobile.auth.gatewayauth.TokenResultListener (not served).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    /** @param message a TokenRet JSON string */
    void onTokenSuccess(String message);

    /** @param message a TokenRet JSON string */
    void onTokenFailed(String message);
}
