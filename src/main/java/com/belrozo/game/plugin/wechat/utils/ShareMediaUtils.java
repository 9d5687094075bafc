/*
 * Builds a WeChat SDK WXMediaMessage, either from a JSON share request or from mini-program
 * parameters. getShareMedia parses the extras through ShareChecker and hands the result to one
 * builder per media kind. Each builder checks its part, fills the matching WX object and copies
 * the title and description through boxingWXMediaMessage. A null return means the share cannot go
 * ahead; on that path the callback is either passed to ShareChecker or, for an unsupported kind,
 * given a fail result here.
 */
package com.belrozo.game.plugin.wechat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.entities.BaseMedia;
import com.belrozo.game.core.entities.ShareMedia;
import com.belrozo.game.core.utils.BitmapUtils;
import com.belrozo.game.core.utils.UriUtils;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.belrozo.game.engine.utils.ShareChecker;
import com.belrozo.game.plugin.wechat.model.MiniProgramParams;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ShareMediaUtils {

    public static WXMediaMessage getShareMedia(String extras, String action, NativeCallbacks callback) {
        //解析extras
        ShareMedia shareParams = ShareChecker.parseShareMedia(extras, action, callback);
        if (shareParams == null) {
            return null;
        }

        // Kinds are tried in a fixed order: picture, video, web, then text. If the parsed media
        // reports more than one kind, the earliest wins and the rest are ignored.
        if (shareParams.isPictureMedia()) {
            return getPictureMedia(shareParams, extras, action, callback);
        }

        if (shareParams.isVideoMedia()) {
            return getVideoMedia(shareParams, extras, action, callback);
        }

        if (shareParams.isWebMedia()) {
            return getWebMedia(shareParams, extras, action, callback);
        }

        if (shareParams.isTextMedia()) {
            return getTextMedia(shareParams, extras, action, callback);
        }

        // Reached when the parsed media is none of the four kinds. The game is told through the
        // bridge, and the null return tells the caller to stop.
        GameEngine.BRIDGE.nativeCallGame(callback, action, BridgeCallResult.buildFail(String.format("%s不支持分享此类媒体类型", "微信")));
        return null;
    }

    /**
     * Copies the params field by field, with programId going to userName. No title, description or
     * thumbnail is set here.
     */
    public static WXMediaMessage getMiniProgramMedia(MiniProgramParams miniProgramParams) {
        WXMediaMessage miniProgramMedia = new WXMediaMessage();
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = miniProgramParams.webUrl;
        miniProgram.miniprogramType = miniProgramParams.miniProgramType;
        miniProgram.userName = miniProgramParams.programId;
        miniProgram.path = miniProgramParams.path;
        miniProgram.withShareTicket = miniProgramParams.withShareTicket;
        miniProgramMedia.mediaObject = miniProgram;
        return miniProgramMedia;
    }

    private static WXMediaMessage getTextMedia(ShareMedia shareParams, String extras, String action, NativeCallbacks callback) {

        // A true result means the text part is empty, so no message is built and null is returned.
        if (ShareChecker.checkEmptyMedia(shareParams.textMedia, extras, action, callback)) {
            return null;
        }

        WXMediaMessage textMessage = new WXMediaMessage();
        WXTextObject textObject = new WXTextObject();
        textObject.text = shareParams.textMedia.content;
        textMessage.mediaObject = textObject;
        boxingWXMediaMessage(textMessage, shareParams.textMedia);
        return textMessage;
    }

    private static WXMediaMessage getWebMedia(ShareMedia shareParams, String extras, String action, NativeCallbacks callback) {

        if (ShareChecker.checkEmptyMedia(shareParams.webMedia, extras, action, callback)) {
            return null;
        }

        WXMediaMessage webMediaMsg = new WXMediaMessage();
        WXWebpageObject webObject = new WXWebpageObject();
        webObject.webpageUrl = shareParams.webMedia.webUrl;
        webMediaMsg.mediaObject = webObject;

        // A true result from checkLocalPath lets the thumbnail be used. Otherwise the web message
        // is still returned, just without thumbData.
        if (ShareChecker.checkLocalPath(shareParams.webMedia.thumbUri, extras, action, callback)) {
            try {
                // decodeFile returns null for an unreadable image. Any exception from decoding or
                // compressing is only printed, and the share goes out without a thumbnail.
                Bitmap thumbBmp = BitmapFactory.decodeFile(shareParams.webMedia.thumbUri);
                webMediaMsg.thumbData = BitmapUtils.compressBitmapSizeUntil32(thumbBmp, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return boxingWXMediaMessage(webMediaMsg, shareParams.webMedia);
    }

    private static WXMediaMessage getVideoMedia(ShareMedia shareParams, String extras, String action, NativeCallbacks callback) {

        if (ShareChecker.checkEmptyMedia(shareParams.videoMedia, extras, action, callback)) {
            return null;
        }

        //多视频取第一项分享
        if (ShareChecker.checkMultiMediaEmpty(shareParams.videoMedia.videoUris, extras, action, callback)) {
            return null;
        }

        WXMediaMessage videoMessage = new WXMediaMessage();
        WXVideoObject videoObject = new WXVideoObject();
        // Only the first path is shared, so with two video paths the second is ignored.
        String videoUrl = shareParams.videoMedia.videoUris.get(0);
        if (ShareChecker.checkLocalPath(videoUrl, extras, action, callback)) {
            // The local path becomes a URI for the WeChat app package. If checkLocalPath reports
            // false, videoUrl stays unset but the message is still returned.
            videoObject.videoUrl = UriUtils.getCompatUri(GameCore.GLOBAL.obtainApplication(), "com.tencent.mm", videoUrl);
        }
        videoMessage.mediaObject = videoObject;
        return boxingWXMediaMessage(videoMessage, shareParams.videoMedia);
    }

    private static WXMediaMessage getPictureMedia(ShareMedia shareParams, String extras, String action, NativeCallbacks callback) {
        /* 分享前置校验 */
        if (ShareChecker.checkEmptyMedia(shareParams.pictureMedia, extras, action, callback)) {
            return null;
        }

        //多图取第一项分享
        if (ShareChecker.checkMultiMediaEmpty(shareParams.pictureMedia.pictureUris, extras, action, callback)) {
            return null;
        }

        /* 分享图片 */
        WXMediaMessage imgMsg = new WXMediaMessage();
        WXImageObject imageObject = new WXImageObject();
        // Follows the same first-item rule as video: the first picture path, turned into a URI for
        // the WeChat app, goes into imagePath, and any other pictures are dropped.
        String picture = shareParams.pictureMedia.pictureUris.get(0);
        if (ShareChecker.checkLocalPath(picture, extras, action, callback)) {
            imageObject.imagePath = UriUtils.getCompatUri(GameCore.GLOBAL.obtainApplication(), "com.tencent.mm", picture);
        }
        imgMsg.mediaObject = imageObject;

        return boxingWXMediaMessage(imgMsg, shareParams.pictureMedia);
    }

    /**
     * Changes and returns the same message, so builders can end with a single return. Title and
     * description are copied as they are, null included.
     */
    private static WXMediaMessage boxingWXMediaMessage(WXMediaMessage message, BaseMedia baseMedia) {
        message.title = baseMedia.title;
        message.description = baseMedia.description;
        return message;
    }
}
