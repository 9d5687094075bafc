/*
 * Builds the success reply for a mini program launch, carrying the extMsg the mini program passed
 * back.
 */
package com.belrozo.game.plugin.wechat.callback;

import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.HashMap;

/**
 * 微信小程序回调：成功时返回小程序带回的 extMsg
 */
public class MiniProgramListener extends BaseListener {

    public MiniProgramListener(String extras, String action, NativeCallbacks callbacks) {
        super(extras, action, callbacks);
    }

    @Override
    protected BridgeCallResult buildSuccess(BaseResp resp) {
        HashMap<String, Object> map = new HashMap<>();
        // A response of another type still succeeds, with an empty map that reaches the game as
        // data {}.
        if (resp instanceof WXLaunchMiniProgram.Resp) {
            map.put("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
        }
        return BridgeCallResult.buildSuc(map);
    }
}
