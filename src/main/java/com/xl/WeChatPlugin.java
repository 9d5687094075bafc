/*
 * Connects the game to the WeChat OpenSDK for login, sharing to three scenes, payment and opening
 * mini programs. initEngine initialises only if the WeChat plugin config passes the app-id check.
 * Each bridge method builds an SDK request from extras, and requestWeChatApi then launches the
 * holder activity. When that activity starts, an IWXAPI is created and registered for the
 * configured app id, and the request is sent if the app is installed. The response comes back as
 * an activity result and is handed to a listener that reports to the game. mWXApi is the state
 * shared between those two callbacks and is cleared after each response.
 */
package com.xl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.callback.OnHolderActivityResult;
import com.belrozo.game.core.model.SDKInfo;
import com.belrozo.game.core.utils.EnvironmentChecker;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.central.EngineWorker;
import com.belrozo.game.engine.constant.BridgeMethod;
import com.belrozo.game.engine.enums.GamePlugin;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.belrozo.game.plugin.wechat.api.WeChatApi;
import com.belrozo.game.plugin.wechat.callback.BaseListener;
import com.belrozo.game.plugin.wechat.callback.LoginListener;
import com.belrozo.game.plugin.wechat.callback.MiniProgramListener;
import com.belrozo.game.plugin.wechat.callback.PayListener;
import com.belrozo.game.plugin.wechat.callback.ShareListener;
import com.belrozo.game.plugin.wechat.enums.ShareType;
import com.belrozo.game.plugin.wechat.model.MiniProgramParams;
import com.belrozo.game.plugin.wechat.model.WeChatPayParams;
import com.belrozo.game.plugin.wechat.utils.ShareMediaUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Objects;

// 将 GameCore 对外提供服务的类实现

/**
 * 微信插件实现
 */
public class WeChatPlugin extends EngineWorker implements WeChatApi {

    /**
     * Created anew for each request in onActivityStarted and reset to null after the response is
     * handled. onActivityResult reports a failure when it finds this null.
     */
    private IWXAPI mWXApi;

    @Override
    public void initEngine(Application application) {
        String key = getClass().getSimpleName();
        // 先判断引擎层能否允许使用插件，不允许使用则直接跳出
        if (!EnvironmentChecker.checkPluginAppId(GameCore.GLOBAL.getSDKConfigs().get(GamePlugin.GAME_PLUGIN_WECHAT.name), key)) {
            // Returning here skips super.initEngine and the success log.
            return;
        }
        super.initEngine(application);
        GameCore.LOGGER.debug(String.format("加载插件中... 加载 [%s] 插件成功", GamePlugin.GAME_PLUGIN_WECHAT.name));
    }

    @Override
    @BridgeMethod
    public void loginWeChat(String extras, String action, NativeCallbacks callbacks) {
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope. The LoginListener gets extras, action and callbacks so it
        // can turn the auth response into a result for the game.
        req.scope = "snsapi_userinfo";
        requestWeChatApi(req, action, callbacks, new LoginListener(extras, action, callbacks));
    }

    @Override
    @BridgeMethod
    public void shareWeChatFriend(String extras, String action, NativeCallbacks callbacks) {
        // When media is null the method returns without sending a request. ShareMediaUtils is
        // given action and callbacks, and this method sends no result of its own.
        WXMediaMessage media = ShareMediaUtils.getShareMedia(extras, action, callbacks);
        if (media == null) {
            return;
        }
        // The three share methods differ only in the ShareType, which getShareRequest maps to an
        // SDK scene.
        requestWeChatApi(getShareRequest(media, ShareType.WX_FRIEND), action, callbacks, new ShareListener(extras, action, callbacks));
    }

    @Override
    @BridgeMethod
    public void shareWeChatComment(String extras, String action, NativeCallbacks callbacks) {
        WXMediaMessage media = ShareMediaUtils.getShareMedia(extras, action, callbacks);
        if (media == null) {
            return;
        }
        requestWeChatApi(getShareRequest(media, ShareType.WX_COMMENT), action, callbacks, new ShareListener(extras, action, callbacks));
    }

    @Override
    @BridgeMethod
    public void shareWeChatFavorite(String extras, String action, NativeCallbacks callbacks) {
        WXMediaMessage media = ShareMediaUtils.getShareMedia(extras, action, callbacks);
        if (media == null) {
            return;
        }
        requestWeChatApi(getShareRequest(media, ShareType.WX_FAVORITE), action, callbacks, new ShareListener(extras, action, callbacks));
    }

    @Override
    @BridgeMethod
    public void payWeChat(String extras, String action, NativeCallbacks callbacks) {
        Gson gson = new Gson();
        // Gson returns null for null or empty extras, which leads to the parse-failure result
        // below. Malformed JSON throws from fromJson and is not caught here.
        WeChatPayParams params = gson.fromJson(extras, WeChatPayParams.class);
        if (params == null) {
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildParseDataFail());
            return;
        }
        PayReq payReq = new PayReq();
        // The app id comes from the WeChat plugin config rather than from extras. The other fields
        // are copied one to one, for example params.packageName into packageValue and
        // params.timestamp into timeStamp.
        payReq.appId = GameCore.GLOBAL.getSDKConfigs().get(GamePlugin.GAME_PLUGIN_WECHAT.name).appId;
        payReq.partnerId = params.partnerId;
        payReq.prepayId = params.prepayId;
        payReq.packageValue = params.packageName;
        payReq.nonceStr = params.nonceStr;
        payReq.timeStamp = params.timestamp;
        payReq.sign = params.sign;
        requestWeChatApi(payReq, action, callbacks, new PayListener(extras, action, callbacks));
    }

    @Override
    @BridgeMethod
    public void openWeChatMiniProgram(String extras, String action, NativeCallbacks callbacks) {
        Gson gson = new Gson();
        MiniProgramParams params = gson.fromJson(extras, MiniProgramParams.class);
        if (params == null) {
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildParseDataFail());
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // The params' programId fills the SDK's userName field, and path and miniprogramType are
        // copied as they are.
        req.userName = params.programId;
        req.path = params.path;
        req.miniprogramType = params.miniProgramType;
        requestWeChatApi(req, action, callbacks, new MiniProgramListener(extras, action, callbacks));
    }

    private SendMessageToWX.Req getShareRequest(WXMediaMessage message, ShareType type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Any ShareType other than these three leaves scene unset by this switch.
        switch (type) {
            case WX_FRIEND:
                //发送到聊天界面 —— WXSceneSession
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case WX_COMMENT:
                //发送到朋友圈 —— WXSceneTimeline
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case WX_FAVORITE:
                //添加到微信收藏 —— WXSceneFavorite
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
        }
        return req;
    }

    private void requestWeChatApi(BaseReq req, String action, NativeCallbacks callbacks, BaseListener listener) {
        // The holder activity is launched on top of the current activity. The request is sent from
        // onActivityStarted, and the SDK's answer arrives later through onActivityResult on the
        // same listener object.
        GameCore.GLOBAL.obtainHolderActivity().launch(GameCore.GLOBAL.obtainActivity(), new OnHolderActivityResult() {
            @Override
            public void onActivityStarted(Activity activity) {
                // requireNonNull throws NullPointerException if the WeChat plugin has no config
                // entry.
                String appId = Objects.requireNonNull(GameCore.GLOBAL.getSDKConfigs().get(GamePlugin.GAME_PLUGIN_WECHAT.name)).appId;
                mWXApi = WXAPIFactory.createWXAPI(activity, appId, true);
                // Registration happens on every request, before the installation check.
                mWXApi.registerApp(appId);
                // If the app is missing, the holder activity is closed and a not-installed failure
                // goes back on the request's action, so no request is sent.
                if (!mWXApi.isWXAppInstalled()) {
                    GameCore.GLOBAL.obtainHolderActivity().shutdown();
                    GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildNotInstalledFail());
                } else {
                    // The SDK's response is not returned here. It comes back through
                    // onActivityResult.
                    mWXApi.sendReq(req);
                }
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // Without an API instance the intent cannot be parsed, so the holder is closed and
                // the failure is reported with the message "IWXAPI NULL".
                if (mWXApi == null) {
                    GameCore.GLOBAL.obtainHolderActivity().shutdown();
                    GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildFail("IWXAPI NULL"));
                    return;
                }
                // handleIntent parses the returned intent and dispatches the response to the
                // listener, which reports to the game with the extras, action and callbacks it was
                // built with.
                mWXApi.handleIntent(data, listener);
                // Clearing the field means the next request builds a new instance, and any further
                // result without a new start hits the null guard above.
                mWXApi = null;
            }
        });
    }

}
