/*
 * Checks the login calls on the starry_native channel: InitOauth refuses an empty argument and
 * succeeds with a non-empty one, and a following AliOauth answers a JSON failure object whose
 * three flags are all false.
 */
package com.norrovex.starry_native.oauth;

import static org.junit.Assert.assertEquals;

import com.lansabex.flutter.android.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.dart.DartExecutor;

/** E8: InitOauth and AliOauth on starry_native; the sign-in service reports the environment unavailable. */
@RunWith(RobolectricTestRunner.class)
public class OauthManagerTest {

    @Test
    public void initThenAliOauthAnswersTheFailure() {
        Host.launch(null);
        // An empty argument is answered as not implemented rather than as an error, so only the
        // second call counts as a successful init.
        assertEquals("notImplemented", Host.call("fg", "starry_native", "InitOauth", "").kind);
        assertEquals("success", Host.call("fg", "starry_native", "InitOauth", "SDK-INFO").value);

        DartExecutor.DartReply reply = Host.call("fg", "starry_native", "AliOauth", null);
        assertEquals("{\"success\":false,\"userCancel\":false,\"otherWays\":false,\"msg\":\"一键登录失败切换到其他登录方式\"}",
                reply.value);
    }
}
