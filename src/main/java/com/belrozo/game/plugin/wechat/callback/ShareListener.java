/*
 * Answers a WeChat share with a bare success; the errCode handling in BaseListener alone decides
 * the outcome.
 */
package com.belrozo.game.plugin.wechat.callback;

import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信分享回调：WeChat returns no data for a share, so success carries none.
 */
public class ShareListener extends BaseListener {

    public ShareListener(String extras, String action, NativeCallbacks callbacks) {
        super(extras, action, callbacks);
    }

    @Override
    protected BridgeCallResult buildSuccess(BaseResp resp) {
        // data is null, so the reply is code 0 with msg "success".
        return BridgeCallResult.buildSuc();
    }
}
