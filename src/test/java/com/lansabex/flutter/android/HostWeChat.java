/*
 * Plays the separate WeChat app: install registers the package and its provider, receive and
 * Provider.query record the last request and its sender in static fields, and answer turns that
 * request into the matching SDK response and sends it back. Calls go install, then a request, then
 * answer. Answer clears the request, so each request gets one answer, and install resets only the
 * request, not the sender.
 */
package com.lansabex.flutter.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * WeChat, the separate app, played for the start and the tests (Host's part): installed on the
 * device as the OpenSDK checks it (package com.tencent.mm, WeChat's signature, its pay entry in
 * the meta-data), it takes the requests the app sends it (to its activities, or a mini program to
 * its provider) and answers the last one as WeChat does: the SDK's own response message sent
 * through the SDK's own channel to the app's wxapi.WXEntryActivity (pay answers to
 * wxapi.WXPayEntryActivity).
 */
public final class HostWeChat {
    /**
     * The package that is installed, and the one receive requires of an intent's component, so
     * only intents aimed at it count as WeChat's.
     */
    static final String PACKAGE = "com.tencent.mm";
    /**
     * Last request received; answer, install and an unknown command all set it to null.
     */
    private static BaseReq request;
    private static String from;

    private HostWeChat() {
    }

    static void install() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = PACKAGE;
        // The signature is read by reflection from the SDK's own constant, so it is the value the
        // SDK compares the installed package against.
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                HostWeChat.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = PACKAGE;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(Host.app().getPackageManager()).installPackage(weChat);
        // Registered under the authority the SDK queries, so its mini-program query reaches
        // Provider.
        Robolectric.buildContentProvider(Provider.class).create("com.tencent.mm.sdk.comm.provider");
        request = null;
    }

    /** WeChat's provider: the SDK asks it for a mini program with the app id, program id, path, type and ext data. */
    static final class Provider extends HostProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (!"/launchWXMiniprogram".equals(uri.getPath())) return null;
            WXLaunchMiniProgram.Req program = new WXLaunchMiniProgram.Req();
            // args[0] is not read; args[1] to args[4] fill user name, path, type and ext data, and
            // a non-numeric type throws NumberFormatException.
            program.userName = args[1];
            program.path = args[2];
            program.miniprogramType = Integer.parseInt(args[3]);
            program.extData = args[4];
            request = program;
            // A query carries no package extra, so the sender is found from the calling uid;
            // answer sends its response back to that package.
            from = getContext().getPackageManager().getNameForUid(android.os.Binder.getCallingUid());
            if (Host.echo) System.out.println("  wechat gets a mini program " + program.userName + " path " + program.path + " type " + program.miniprogramType + " from " + from);
            return null;
        }
    }

    /** An activity the app started outside itself: WeChat takes it when it is an SDK request to WeChat, reading it with the SDK's classes. */
    static boolean receive(Intent intent) {
        // Anything without a component, aimed at another package or lacking the command-type extra
        // is refused with false.
        if (intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName()) || !intent.hasExtra("_wxapi_command_type")) return false;
        Bundle b = intent.getExtras();
        from = intent.getStringExtra("_mmessage_appPackage");
        String what;
        switch (b.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Req login = new SendAuth.Req(b);
                request = login;
                what = "a login, scope " + login.scope;
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                SendMessageToWX.Req share = new SendMessageToWX.Req(b);
                request = share;
                what = "a share to scene " + share.scene + ": " + share.message.mediaObject.getClass().getSimpleName() + (share.message.title == null ? "" : " " + share.message.title);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                PayReq pay = new PayReq();
                pay.fromBundle(b);
                request = pay;
                what = "a pay, partner " + pay.partnerId + ", prepayId " + pay.prepayId;
                break;
            default:
                // An unknown command clears the request, so a later answer throws instead of
                // answering an older request; the intent still counts as taken.
                request = null;
                what = "command " + b.getInt("_wxapi_command_type") + " (not answered here)";
        }
        if (Host.echo) System.out.println("  wechat gets " + what + " from " + from);
        return true;
    }

    /** WeChat answers the request it was last sent with errCode (and text: a login's code, a mini program's extMsg). */
    public static void answer(int errCode, String text) {
        BaseResp resp;
        // The response type follows the request's class: a login returns text as code and echoes
        // its state, a pay echoes prepayId and extData, a share ignores text, and a mini program
        // returns text as extMsg.
        if (request instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = text;
            auth.state = ((SendAuth.Req) request).state;
            resp = auth;
        } else if (request instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.prepayId = ((PayReq) request).prepayId;
            pay.extData = ((PayReq) request).extData;
            resp = pay;
        } else if (request instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
        } else if (request instanceof WXLaunchMiniProgram.Req) {
            WXLaunchMiniProgram.Resp program = new WXLaunchMiniProgram.Resp();
            program.extMsg = text;
            resp = program;
        } else {
            // Reached when nothing is pending: no request yet, the request already answered, or an
            // unknown command.
            throw new IllegalStateException("WeChat has no request to answer");
        }
        resp.errCode = errCode;
        // The transaction is copied so the app can pair the response with its request.
        resp.transaction = request.transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp";
        args.targetPkgName = from;
        // Only a pay response gets an explicit class; other responses leave the target class
        // unset.
        if (resp instanceof PayResp) args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        // Cleared before sending, so a second answer to the same request throws.
        request = null;
        // A class name such as com.tencent.mm.opensdk.modelmsg.SendAuth$Resp prints as
        // SendAuth.Resp.
        if (Host.echo) System.out.println("  wechat answers " + resp.getClass().getName().replaceAll(".*\\.", "").replace('$', '.') + " errCode=" + errCode + (text == null ? "" : " " + (resp instanceof SendAuth.Resp ? "code=" : "extMsg=") + text));
        // The wrapper reports WeChat's package name, so the message goes out as coming from WeChat
        // rather than from the app.
        MMessageActV2.send(new ContextWrapper(Host.app()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        Host.idle(0);
        Host.runStarted();
    }
}
