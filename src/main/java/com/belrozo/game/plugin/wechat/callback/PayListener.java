/*
 * Builds the success reply for a WeChat payment, carrying prepayId and extData from the PayResp.
 */
package com.belrozo.game.plugin.wechat.callback;

import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashMap;

/**
 * 微信支付回调：成功时返回 prepayId 与 extData（订单结果仍以服务端查询为准）
 */
public class PayListener extends BaseListener {

    public PayListener(String extras, String action, NativeCallbacks callbacks) {
        super(extras, action, callbacks);
    }

    @Override
    protected BridgeCallResult buildSuccess(BaseResp resp) {
        HashMap<String, Object> map = new HashMap<>();
        // Unlike LoginListener, a response of another type still succeeds, with an empty data map.
        if (resp instanceof PayResp) {
            PayResp payResp = (PayResp) resp;
            map.put("prepayId", payResp.prepayId);
            map.put("extData", payResp.extData);
        }
        return BridgeCallResult.buildSuc(map);
    }
}
