/*
 * Drives the WeChat plugin from the game bridge under Robolectric and checks the JSON each request
 * answers with. Host.bridge returns the immediate answer: a code and message when the plugin can
 * answer at once, or an empty string when the request went on to WeChat. In that case
 * HostWeChat.answer plays WeChat's reply, and Host.bridgeAnswers returns what then reached Dart.
 * WeChat is present only in tests that call Host.device("wechat"); the rest see it missing.
 */
package com.xl;

import static org.junit.Assert.assertEquals;

import com.lansabex.flutter.android.Host;
import com.lansabex.flutter.android.HostWeChat;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B4: WeChatPlugin through the game bridge and the WeChat OpenSDK. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPluginTest {

    /**
     * Code -3 with the not-installed message, which every request gets while WeChat is absent.
     */
    private static final String NOT_INSTALLED = "{\"code\":-3,\"msg\":\"应用未安装\"}";

    @Before
    public void launch() {
        Host.launch(null);
    }

    @Test
    public void withoutWeChatEveryRequestAnswersNotInstalled() {
        // No Host.device call here, so WeChat is missing and login, all three share targets, pay
        // and mini program answer the same, whatever their arguments.
        assertEquals(NOT_INSTALLED, Host.bridge("loginWeChat", "{}"));
        assertEquals(NOT_INSTALLED, Host.bridge("shareWeChatFriend", "{\"textMedia\":{\"content\":\"hi\"}}"));
        assertEquals(NOT_INSTALLED, Host.bridge("shareWeChatComment", "{\"webMedia\":{\"webUrl\":\"https://example.com\"}}"));
        assertEquals(NOT_INSTALLED, Host.bridge("shareWeChatFavorite", "{\"pictureMedia\":{\"pictureUris\":[\"/tmp/a.png\"]}}"));
        assertEquals(NOT_INSTALLED, Host.bridge("payWeChat", "{\"prepayid\":\"wx1\"}"));
        assertEquals(NOT_INSTALLED, Host.bridge("openWeChatMiniProgram", "{\"programId\":\"gh_1\"}"));
    }

    @Test
    public void shareMediaChecksAnswerBeforeWeChatIsAsked() {
        // WeChat is absent here too, yet these answer -1 or -2 rather than -3, so argument and
        // parse checks come before the installed check; an empty picture list and a video media
        // with no entries both count as an empty media list.
        assertEquals("{\"code\":-1,\"msg\":\"分享参数错误：媒体列表为空\"}", Host.bridge("shareWeChatFriend", "{\"pictureMedia\":{\"pictureUris\":[]}}"));
        assertEquals("{\"code\":-1,\"msg\":\"分享参数错误：媒体列表为空\"}", Host.bridge("shareWeChatFriend", "{\"videoMedia\":{}}"));
        // An object naming no media kind gets the unsupported-type message.
        assertEquals("{\"code\":-1,\"msg\":\"微信不支持分享此类媒体类型\"}", Host.bridge("shareWeChatComment", "{}"));
        // A JSON string where an object is expected fails parsing with -2, for share, pay and mini
        // program alike.
        assertEquals("{\"code\":-2,\"msg\":\"数据解析失败\"}", Host.bridge("shareWeChatFavorite", "\"not json\""));
        assertEquals("{\"code\":-2,\"msg\":\"数据解析失败\"}", Host.bridge("payWeChat", "\"\""));
        assertEquals("{\"code\":-2,\"msg\":\"数据解析失败\"}", Host.bridge("openWeChatMiniProgram", "\"\""));
    }

    @Test
    public void withWeChatALoginAnswerReachesDartThroughWXEntryActivity() {
        Host.device("wechat");
        // The empty answer means the login was handed to WeChat and its result comes later.
        assertEquals("", Host.bridge("loginWeChat", "{}"));
        HostWeChat.answer(BaseResp.ErrCode.ERR_OK, "c0de");
        // Code 0, with WeChat's auth code under data.code.
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"code\":\"c0de\"}}", Host.bridgeAnswers());
    }

    @Test
    public void withWeChatAMiniProgramGoesThroughWeChatsProviderAndItsExtMsgReachesDart() {
        Host.device("wechat");
        assertEquals("", Host.bridge("openWeChatMiniProgram", "{\"programId\":\"gh_1\",\"path\":\"pages/a\",\"miniProgramType\":0}"));
        HostWeChat.answer(BaseResp.ErrCode.ERR_OK, "some-ext");
        // For a mini program the reply's text arrives under data.extMsg instead of data.code.
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"extMsg\":\"some-ext\"}}", Host.bridgeAnswers());
    }
}
