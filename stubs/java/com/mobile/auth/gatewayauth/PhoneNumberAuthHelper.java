// Stand-in for Aliyun one-tap login's com.mobile.auth.gatewayauth.PhoneNumberAuthHelper (not
// served). One-tap sign-in needs the carrier gateway, which is not here: the page settings are
// ignored, and every request (SDK info, login token) is answered on the main looper through the
// current listener's onTokenFailed with a TokenRet JSON; never a token.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {

    /** The failure code reported for every request: the terminal environment check failed. */
    public static final String CODE_ENV_UNAVAILABLE = "600024";

    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    /** One helper per process; each call makes the given listener the current one. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String info) {
        reportFailed("one-tap login unavailable: no carrier gateway for the SDK info");
    }

    public boolean checkEnvAvailable() {
        // Always false in this stub, whereas the SDK checks whether the device's carrier and
        // network allow one-tap sign-in.
        return false;
    }

    /**
     * The timeout is ignored in this stub; the SDK uses it to bound how long it waits for a token.
     */
    public void getLoginToken(Context context, int timeout) {
        reportFailed("one-tap login unavailable: no carrier gateway to give a token");
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    /** No auth page is ever shown, so there is no loading view to hide. */
    public void hideLoginLoading() {
    }

    /** No auth page is ever shown, so there is none to close. */
    public void quitLoginPage() {
    }

    private void reportFailed(String msg) {
        TokenRet ret = new TokenRet();
        ret.setCode(CODE_ENV_UNAVAILABLE);
        ret.setMsg(msg);
        String json = ret.toJsonString();
        handler.post(() -> {
            TokenResultListener current = listener;
            if (current != null) current.onTokenFailed(json);
        });
    }
}
