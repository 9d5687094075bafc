/*
 * Runs a one-tap phone-number login through the gateway-auth SDK's PhoneNumberAuthHelper from one
 * shared instance. initOauthSDK must run first: it creates the helper with an init listener and
 * reports 1 or -1. launchOauth then opens a holder activity. Once that activity starts, it builds
 * the login listener, re-obtains the helper for that activity, configures the auth page and
 * requests a token. The login listener turns SDK results into an OauthEntity for the caller and
 * closes the auth page and holder activity.
 */
package com.norrovex.starry_native.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.callback.OnHolderActivityResult;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.norrovex.starry_native.oauth.style.BaseUIConfig;
import com.norrovex.starry_native.oauth.style.DialogBottomConfig;

public class OauthManager {

    /**
     * Time of the last accepted launch in milliseconds; it starts at 0, so the first launch always
     * passes the debounce.
     */
    private long currentTime;

    private TokenResultListener mInitResultListener;
    private TokenResultListener mLoginResultListener;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private Handler handler = new Handler(Looper.getMainLooper());
    private BaseUIConfig mUIConfig;

    /**
     * Initialisation-on-demand holder: the instance is built on the first getInstance call, and
     * class loading makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final OauthManager INSTANCE = new OauthManager();
    }

    public static OauthManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initOauthSDK(String authSdkInfo, InitOauthCallback callback) {
        GameCore.LOGGER.info("初始化阿里一键登录 SDK 中...");
        mInitResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String message) {
                GameCore.LOGGER.info("初始化阿里一键登录 SDK 成功 ：" + message);
                callback.onResult(1, "succeed");
            }

            @Override
            public void onTokenFailed(String message) {
                GameCore.LOGGER.error("初始化阿里一键登录 SDK 失败 ：" + message);
                // Detaching the listener stops further SDK events from reaching this failed init.
                if (mPhoneNumberAuthHelper != null) {
                    mPhoneNumberAuthHelper.setAuthListener(null);
                }
                callback.onResult(-1, "failed");
            }
        };
        // Bound to the global activity here; launchOauth later re-obtains the helper for the
        // holder activity.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(GameCore.GLOBAL.obtainActivity(), mInitResultListener);
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.getReporter().setLoggerEnable(GameCore.GLOBAL.isDebug());
            mPhoneNumberAuthHelper.setAuthSDKInfo(authSdkInfo);
        }
    }

    public void launchOauth(OauthCallback oauthCallback) {
        // Init never ran or produced no helper: the caller gets success false so it can offer
        // another login method.
        if (mPhoneNumberAuthHelper == null) {
            OauthEntity entity = new OauthEntity();
            entity.msg = "一键登录失败切换到其他登录方式";
            GameCore.LOGGER.error("阿里一键登录失败回调 : PhoneNumberAuthHelper.getInstance() 返回为空");
            oauthCallback.onResult(entity);
            return;
        }
        // Launches within 1000 ms of the last accepted one are dropped with no callback, e.g. a
        // tap at 5400 after 5000 gives a gap of 400.
        if (System.currentTimeMillis() - currentTime < 1000L) {
            GameCore.LOGGER.error("阿里一键登录 : 重复点击");
            return;
        }
        currentTime = System.currentTimeMillis();

        GameCore.GLOBAL.obtainHolderActivity().launch(GameCore.GLOBAL.obtainActivity(), new OnHolderActivityResult() {
            @Override
            public void onActivityStarted(Activity activity) {
                GameCore.LOGGER.info("调用阿里一键登录，等待页面加载中...");
                // Must precede getInstance below, which registers mLoginResultListener and would
                // otherwise register null or an older listener.
                setupOauthCallback(oauthCallback);

                // 创建配置管理器
                mUIConfig = new DialogBottomConfig(activity, mPhoneNumberAuthHelper, oauthCallback);

                mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, mLoginResultListener);
                mPhoneNumberAuthHelper.checkEnvAvailable();
                mUIConfig.configAuthPage();
                mPhoneNumberAuthHelper.setAuthPageUseDayLight(true);
                mPhoneNumberAuthHelper.getLoginToken(activity, 5000);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // Closes the holder activity when request 1002 returns any result code other than
                // 1.
                if (requestCode == 1002 && resultCode != 1) {
                    GameCore.GLOBAL.obtainHolderActivity().shutdown();
                }
            }
        });
    }

    public void setupOauthCallback(OauthCallback oauthCallback) {
        mLoginResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String message) {
                GameCore.LOGGER.info("阿里一键登录成功回调");
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(message);
                    // Code 600001 is only logged; the caller is notified for code 600000, which
                    // carries the token.
                    if ("600001".equals(tokenRet.getCode())) {
                        GameCore.LOGGER.info("阿里一键登录成功回调 : 唤起授权页成功");
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        OauthEntity oauthEntity = new OauthEntity();
                        oauthEntity.success = true;
                        oauthEntity.accessToken = tokenRet.getToken();
                        oauthEntity.vendorName = tokenRet.getVendorName();
                        oauthEntity.msg = tokenRet.getMsg();
                        // The page is closed and the listener detached before the callback, so no
                        // later SDK event reaches this caller.
                        mPhoneNumberAuthHelper.quitLoginPage();
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        GameCore.LOGGER.info("阿里一键登录成功回调 : 获取 AccessToken 信息成功，退出授权页面。");
                        oauthCallback.onResult(oauthEntity);
                    }
                } catch (Exception e) {
                    mPhoneNumberAuthHelper.quitLoginPage();
                    e.printStackTrace();
                    OauthEntity oauthEntity = new OauthEntity();
                    oauthEntity.msg = e.getMessage();
                    GameCore.LOGGER.error("阿里一键登录成功回调 : 解析出现异常 " + e.getMessage());
                    oauthCallback.onResult(oauthEntity);
                }
                GameCore.GLOBAL.obtainHolderActivity().shutdown();
            }

            @Override
            public void onTokenFailed(String message) {
                GameCore.LOGGER.error("阿里一键登录失败回调 ：" + message);
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(message);
                    // Code 700000 becomes a user cancellation; any other code gives success false
                    // so the caller falls back to another login method.
                    if ("700000".equals(tokenRet.getCode())) {
                        OauthEntity oauthEntity = new OauthEntity();
                        oauthEntity.userCancel = true;
                        oauthEntity.msg = "用户取消登录";
                        GameCore.GLOBAL.obtainHolderActivity().shutdown();
                        GameCore.LOGGER.error("阿里一键登录失败回调 : 用户取消登录");
                        oauthCallback.onResult(oauthEntity);
                    } else {
                        OauthEntity oauthEntity = new OauthEntity();
                        oauthEntity.msg = "一键登录失败切换到其他登录方式";
                        GameCore.LOGGER.error("阿里一键登录失败回调 : 一键登录失败切换到其他登录方式");
                        oauthCallback.onResult(oauthEntity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    OauthEntity oauthEntity = new OauthEntity();
                    oauthEntity.msg = e.getMessage();
                    GameCore.LOGGER.error("阿里一键登录失败回调 : 解析出现异常 " + e.getMessage());
                    oauthCallback.onResult(oauthEntity);
                }
                // Runs after every failure branch, parse errors included, so the auth page and
                // listener never outlive a failure.
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper.setAuthListener(null);
                GameCore.GLOBAL.obtainHolderActivity().shutdown();
            }
        };
    }

    public interface OauthCallback {
        void onResult(OauthEntity entity);
    }

    public interface InitOauthCallback {
        /**
         * state is 1 when init succeeds and -1 when it fails.
         */
        void onResult(int state, String message);
    }
}
