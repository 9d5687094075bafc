/*
 * Turns a successful WeChat login response into a map of code, state, lang and country for the
 * game.
 */
package com.belrozo.game.plugin.wechat.callback;

import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

/**
 * 微信登录回调：成功时返回授权 code
 */
public class LoginListener extends BaseListener {

    public LoginListener(String extras, String action, NativeCallbacks callbacks) {
        super(extras, action, callbacks);
    }

    @Override
    protected BridgeCallResult buildSuccess(BaseResp resp) {
        // An ERR_OK response of another type is reported as a failure, not as an empty success.
        if (!(resp instanceof SendAuth.Resp)) {
            return BridgeCallResult.buildFail("微信登录返回数据错误");
        }
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", authResp.code);
        map.put("state", authResp.state);
        map.put("lang", authResp.lang);
        map.put("country", authResp.country);
        return BridgeCallResult.buildSuc(map);
    }
}
