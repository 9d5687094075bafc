/*
 * Validates share parameters for plugins. The parse and emptiness checks send the fail reply
 * themselves and signal it by returning null or true, so a caller just returns. checkLocalPath
 * only logs and leaves any reply to the caller.
 */
package com.belrozo.game.engine.utils;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.entities.BaseMedia;
import com.belrozo.game.core.entities.ShareMedia;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

/**
 * 分享前置校验：不通过的项直接回复游戏
 */
public final class ShareChecker {

    /**
     * 解析分享参数，失败时回复 buildParseDataFail 并返回 null
     */
    public static ShareMedia parseShareMedia(String json, String action, NativeCallbacks callbacks) {
        ShareMedia media = null;
        try {
            media = new Gson().fromJson(json, ShareMedia.class);
        } catch (Exception e) {
            GameCore.LOGGER.error("分享参数解析失败：" + json + " : " + e);
        }
        // Null here covers both a parse failure and json that is null or empty.
        if (media == null) {
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildParseDataFail());
        }
        return media;
    }

    /**
     * 媒体为空时回复失败并返回 true
     */
    public static boolean checkEmptyMedia(BaseMedia media, String json, String action, NativeCallbacks callbacks) {
        if (media != null) {
            return false;
        }
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildFail("分享参数错误：缺少媒体内容"));
        return true;
    }

    /**
     * 媒体列表为空时回复失败并返回 true
     */
    public static boolean checkMultiMediaEmpty(List<String> uris, String json, String action, NativeCallbacks callbacks) {
        // Only the first entry is checked: ["a.jpg", ""] passes while ["", "b.jpg"] fails.
        if (uris != null && !uris.isEmpty() && uris.get(0) != null && !uris.get(0).isEmpty()) {
            return false;
        }
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildFail("分享参数错误：媒体列表为空"));
        return true;
    }

    /**
     * path 是否为存在的本地文件；可选项（如缩略图）也用它判断，所以不回复游戏
     */
    public static boolean checkLocalPath(String path, String json, String action, NativeCallbacks callbacks) {
        // isFile is false for directories, missing files and strings such as content URIs or web
        // links that are not paths on disk.
        boolean exists = path != null && !path.isEmpty() && new File(path).isFile();
        if (!exists) {
            GameCore.LOGGER.warn("分享文件不是本地文件：" + path);
        }
        return exists;
    }
}
