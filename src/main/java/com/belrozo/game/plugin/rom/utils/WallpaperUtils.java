/*
 * Bridges game requests to the platform wallpaper service. It can set a static wallpaper from a
 * file path, launch the chooser for this app's live wallpaper service, check whether that service
 * is active and read the current wallpaper. Static setting tries a ROM-specific operator first,
 * then the system crop screen. If no content Uri can be made, it decodes the file straight into
 * WallpaperManager instead. Reading the current wallpaper waits for storage permission and
 * finishes on GameCore's executor, optionally saving a JPEG copy.
 */
package com.belrozo.game.plugin.rom.utils;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.utils.BitmapUtils;
import com.belrozo.game.core.utils.FileUtils;
import com.belrozo.game.core.utils.SDCardUtils;
import com.belrozo.game.core.utils.UiUtils;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.belrozo.game.engine.utils.ParamsParser;
import com.belrozo.game.plugin.rom.apis.OnPermissionCallback;
import com.belrozo.game.plugin.rom.apis.OnWallpaperCallback;
import com.belrozo.game.plugin.rom.wallpaper.LiveWallpaperManager;
import com.belrozo.game.plugin.rom.wallpaper.alive.ALiveWallpaperService;
import com.belrozo.game.plugin.rom.wallpaper.statical.WallpaperFactory;
import com.belrozo.game.plugin.rom.wallpaper.statical.WallpaperOperator;

import java.io.File;
import java.util.HashMap;

/**
 * 设置壁纸
 */
public final class WallpaperUtils {

    /**
     * Reports exactly one result to the game for action: true if the ROM operator sets the wallpaper
     * itself, success once the system crop screen opens, or failure on any exception. When params
     * is null, it returns here without reporting anything further.
     */
    public static void setWallpaper(String json, final String action, final NativeCallbacks callbacks) {
        HashMap<String, Object> params = ParamsParser.parseToMap(json, action, callbacks);
        if (params == null) {
            return;
        }

        // This cast sits outside the try, so a wallpaperPath that is present but not a string
        // throws ClassCastException to the caller.
        String wallpaperPath = (String) params.get("wallpaperPath");
        // A missing key and an empty string both fail here, with a message naming the
        // wallpaperPath field.
        if (TextUtils.isEmpty(wallpaperPath)) {
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildFail(String.format("交互参数缺失错误：缺少必要的【%s】字段，请补充完整", "wallpaperPath")));
            return;
        }

        try {
            WallpaperOperator wallpaperOperator = WallpaperFactory.newWallpaperOperator();
            Uri contentUri = wallpaperOperator.convertPathToUri(wallpaperPath);
            // A null Uri means the operator cannot expose the file as content, so the bitmap is
            // set directly from the path instead.
            if (contentUri == null) {
                setWallpaperSystem(wallpaperPath, action, callbacks);
                return;
            }

            // A true return means the ROM operator has already applied the wallpaper itself, so no
            // crop screen is shown.
            if (wallpaperOperator.setWallpaper(GameCore.GLOBAL.obtainActivity(), contentUri)) {
                GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildBoolean(true));
                return;
            }

            Activity activity = GameCore.GLOBAL.obtainActivity();
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(GameCore.GLOBAL.obtainActivity());
            wallpaperManager.suggestDesiredDimensions(UiUtils.getScreenWidth(activity), UiUtils.getScreenHeight(activity));
            // getCropAndSetWallpaperIntent throws IllegalArgumentException for a Uri that is not a
            // content Uri or when no cropper exists, which lands in the catch as a failure.
            GameCore.GLOBAL.obtainActivity().startActivity(wallpaperManager.getCropAndSetWallpaperIntent(contentUri));
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildSuc());
        } catch (Exception e) {
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildFail(e));
        }
    }

    /**
     * Decodes the whole file into memory and passes it to setBitmap on the application context. It
     * reports success or the exception itself, because setWallpaper returns right after calling
     * it.
     */
    private static void setWallpaperSystem(String wallpaperPath, String action, NativeCallbacks callbacks) {
        try {
            Application app = GameCore.GLOBAL.obtainApplication();
            // decodeFile returns null for an unreadable or undecodable file, and that null is
            // passed on to setBitmap unchanged.
            Bitmap bitmap = BitmapFactory.decodeFile(wallpaperPath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
            wallpaperManager.suggestDesiredDimensions(UiUtils.getScreenWidth(app), UiUtils.getScreenHeight(app));
            wallpaperManager.setBitmap(bitmap);
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildSuc());
        } catch (Exception e) {
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildFail(e));
        }
    }

    /**
     * Opens the system live-wallpaper preview for this app's ALiveWallpaperService; the outcome
     * arrives in the activity's onActivityResult under requestCode. Failures, such as no handler
     * for the action, are only printed.
     */
    public static void setALiveWallpaper(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity.getApplicationContext().getPackageName(),
                            ALiveWallpaperService.class.getCanonicalName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a live wallpaper is set and both its package and its service match this app's
     * ALiveWallpaperService; a static wallpaper has null info and gives false.
     */
    public static boolean aLifeWallpaperIsUsing(Context context) {
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        return wallpaperInfo != null && wallpaperInfo.getPackageName().equals(context.getPackageName())
                && wallpaperInfo.getServiceName().equals(ALiveWallpaperService.class.getCanonicalName());
    }

    @SuppressWarnings("MissingPermission")
    public static void getCurrentWallpaper(Context context, boolean bitmapLocal, OnWallpaperCallback callback) {
        File localPicFile = SDCardUtils.getFile(FileUtils.DirEnum.IMAGE_FILE, "cur_wp.jpg");
        SystemPermissionUtils.checkStoragePermission(new OnPermissionCallback() {
            @Override
            public void onGranted() {
                // The drawable is read on the thread that delivers onGranted, and a null result
                // calls back there too; only conversion and saving move to the executor, so the
                // callback may arrive on either thread.
                Drawable drawable = getCurrentWallpaperDrawable(context);
                if (drawable == null) {
                    if (callback != null) {
                        callback.onGetCurrentWallpaper(null, null);
                    }
                    return;
                }

                GameCore.EXECUTOR.execute(() -> {
                    Bitmap bitmap;
                    // When this app's live wallpaper is active, the saved image comes from
                    // LiveWallpaperManager rather than the system drawable, though the callback
                    // still receives the system drawable.
                    if (aLifeWallpaperIsUsing(context)) {
                        bitmap = LiveWallpaperManager.getInstance().getCurrentUsingBitmap();
                    } else {
                        bitmap = BitmapUtils.drawable2Bitmap(drawable);
                    }
                    String savePath = null;
                    if (bitmap != null && bitmapLocal) {
                        // Saves as JPEG at quality 80 into cur_wp.jpg, and saveBitmapToLocal's
                        // return value becomes the reported path.
                        savePath = BitmapUtils.saveBitmapToLocal(bitmap, localPicFile, Bitmap.CompressFormat.JPEG, 80);
                    }
                    if (callback != null) {
                        callback.onGetCurrentWallpaper(drawable, savePath);
                    }
                });
            }

            @Override
            public void onRejected() {
                if (callback != null) {
                    callback.onGetCurrentWallpaper(null, null);
                }
            }
        });
    }

    /**
     * 读取当前壁纸
     */
    private static Drawable getCurrentWallpaperDrawable(Context context) {
        // Both API branches call getDrawable; any exception, such as a SecurityException without
        // storage access, is printed and turned into null.
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return wallpaperManager.getDrawable();
            } else {
                return wallpaperManager.getDrawable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
