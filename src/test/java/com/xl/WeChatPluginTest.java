package com.xl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.belrozo.game.core.activity.HolderActivity;
import com.lansabex.flutter.android.Host;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** B4: WeChatPlugin through the game bridge and the WeChat OpenSDK. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPluginTest {

    private static final String NOT_INSTALLED = "{\"code\":-3,\"msg\":\"应用未安装\"}";

    @Before
    public void launch() {
        Host.launch(null);
    }

    @Test
    public void withoutWeChatEveryRequestAnswersNotInstalled() {
        assertEquals(NOT_INSTALLED, Host.bridge("loginWeChat", "{}"));
        assertEquals(NOT_INSTALLED, Host.bridge("shareWeChatFriend", "{\"textMedia\":{\"content\":\"hi\"}}"));
        assertEquals(NOT_INSTALLED, Host.bridge("shareWeChatComment", "{\"webMedia\":{\"webUrl\":\"https://example.com\"}}"));
        assertEquals(NOT_INSTALLED, Host.bridge("shareWeChatFavorite", "{\"pictureMedia\":{\"pictureUris\":[\"/tmp/a.png\"]}}"));
        assertEquals(NOT_INSTALLED, Host.bridge("payWeChat", "{\"prepayid\":\"wx1\"}"));
        assertEquals(NOT_INSTALLED, Host.bridge("openWeChatMiniProgram", "{\"programId\":\"gh_1\"}"));
    }

    @Test
    public void shareMediaChecksAnswerBeforeWeChatIsAsked() {
        assertEquals("{\"code\":-1,\"msg\":\"分享参数错误：媒体列表为空\"}", Host.bridge("shareWeChatFriend", "{\"pictureMedia\":{\"pictureUris\":[]}}"));
        assertEquals("{\"code\":-1,\"msg\":\"分享参数错误：媒体列表为空\"}", Host.bridge("shareWeChatFriend", "{\"videoMedia\":{}}"));
        assertEquals("{\"code\":-1,\"msg\":\"微信不支持分享此类媒体类型\"}", Host.bridge("shareWeChatComment", "{}"));
        assertEquals("{\"code\":-2,\"msg\":\"数据解析失败\"}", Host.bridge("shareWeChatFavorite", "\"not json\""));
        assertEquals("{\"code\":-2,\"msg\":\"数据解析失败\"}", Host.bridge("payWeChat", "\"\""));
        assertEquals("{\"code\":-2,\"msg\":\"数据解析失败\"}", Host.bridge("openWeChatMiniProgram", "\"\""));
    }

    /** WeChat's answer to a request, as WeChat hands it back to the app (signed message intent). */
    private static Intent fromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=WECHAT_APP_ID";
        int sdk = 638058496;
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    /** Sends the request with WeChat installed, then delivers WeChat's answer to the holder activity. */
    private static String answer(String method, String extras, BaseResp resp) {
        int before = Host.RUNNING.size();
        assertEquals("", Host.bridge(method, extras));
        HolderActivity holder = (HolderActivity) Host.RUNNING.get(before);
        ReflectionHelpers.callInstanceMethod(holder, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, fromWeChat(resp)));
        Host.idle(0);
        assertTrue(holder.isFinishing());
        return String.join("\n", Host.toDart("MethodCaller cb#")).replace("fg BRIDGE_METHOD_CHANNEL MethodCaller cb#", "");
    }

    @Test
    public void eachListenerAnswersWeChatsResponse() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(Host.app().getPackageManager()).installPackage(weChat);

        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "c0de";
        login.state = "s";
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"code\":\"c0de\",\"state\":\"s\"}}", answer("loginWeChat", "{}", login));

        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        assertEquals("{\"code\":0,\"msg\":\"success\"}", answer("shareWeChatFriend", "{\"textMedia\":{\"content\":\"hi\"}}", share));
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("{\"code\":-1,\"msg\":\"用户取消\"}", answer("shareWeChatComment", "{\"textMedia\":{\"content\":\"hi\"}}", share));

        PayResp pay = new PayResp();
        pay.prepayId = "wx1";
        pay.extData = "order9";
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"extData\":\"order9\",\"prepayId\":\"wx1\"}}",
                answer("payWeChat", "{\"prepayid\":\"wx1\"}", pay));
        pay.errCode = BaseResp.ErrCode.ERR_COMM;
        pay.errStr = "bad sign";
        assertEquals("{\"code\":-1,\"msg\":\"微信请求失败：errCode \\u003d -1 , errStr \\u003d bad sign\"}", answer("payWeChat", "{\"prepayid\":\"wx1\"}", pay));

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "back";
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"extMsg\":\"back\"}}",
                answer("openWeChatMiniProgram", "{\"programId\":\"gh_1\",\"path\":\"pages/index\"}", mini));
    }
}
