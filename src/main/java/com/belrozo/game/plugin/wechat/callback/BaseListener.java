/*
 * Base for WeChat response handlers. One instance is built per request with the game's action and
 * callbacks, and onResp turns the errCode into exactly one reply. Subclasses supply only the
 * success payload.
 */
package com.belrozo.game.plugin.wechat.callback;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Answers one WeChat request: the response WeChat hands back closes the holder activity and goes
 * to the game as a success (built by the subclass) or as a failure.
 */
public abstract class BaseListener implements IWXAPIEventHandler {
    /**
     * Kept so the eventual reply reaches the callback the original request named.
     */
    protected final String action;
    protected final NativeCallbacks callbacks;

    public BaseListener(String extras, String action, NativeCallbacks callbacks) {
        this.action = action;
        this.callbacks = callbacks;
    }

    /**
     * Requests that WeChat sends to the app are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The holder activity is closed first, for every response including cancels and errors.
        GameCore.GLOBAL.obtainHolderActivity().shutdown();
        GameCore.LOGGER.info(String.format("微信回调：type = %d , errCode = %d , errStr = %s", resp.getType(), resp.errCode, resp.errStr));
        BridgeCallResult result;
        // Only ERR_OK reaches the subclass. Cancel and denial get fixed texts, and any other code
        // gets a message such as "微信请求失败：errCode = -1 , errStr = null" when errStr is null.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = buildSuccess(resp);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = BridgeCallResult.buildFail("用户取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = BridgeCallResult.buildFail("用户拒绝授权");
                break;
            default:
                result = BridgeCallResult.buildFail(String.format("微信请求失败：errCode = %d , errStr = %s", resp.errCode, resp.errStr));
                break;
        }
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, result);
    }

    /**
     * The success answer for a response with ERR_OK.
     */
    protected abstract BridgeCallResult buildSuccess(BaseResp resp);
}
