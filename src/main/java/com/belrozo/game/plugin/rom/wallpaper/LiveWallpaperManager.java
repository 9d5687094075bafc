/*
 * Keeps the live wallpaper's chosen image: the current parameters persist as JSON in shared
 * preferences, and decoded bitmaps are cached by path. setupALiveWallpaper first takes the bitmap
 * from the cache, or loads it from assets or a file. It then records and saves the choice. If
 * WallpaperUtils reports the live wallpaper in use, it rewrites the temp JPEG and posts
 * UpdateWallpaperEvent; otherwise it launches a holder activity to ask the system to set it. Each
 * path reports success or failure to the game through the bridge callback. getCurrentUsingBitmap
 * is what the wallpaper view reads, and it reloads the image into the cache after an eviction.
 */
package com.belrozo.game.plugin.rom.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.Toast;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.callback.OnHolderActivityResult;
import com.belrozo.game.core.utils.BitmapUtils;
import com.belrozo.game.core.utils.FileUtils;
import com.belrozo.game.core.utils.SDCardUtils;
import com.belrozo.game.core.utils.SPUtils;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.belrozo.game.plugin.rom.event.UpdateWallpaperEvent;
import com.belrozo.game.plugin.rom.model.AliveWallpaperParams;
import com.belrozo.game.plugin.rom.utils.WallpaperUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class LiveWallpaperManager {
    /**
     * Shared-preferences key under which the current params are stored as Gson JSON.
     */
    private final String KEY = "alive_key_params";

    /**
     * LruCache's default sizeOf counts entries, so at most 10 bitmaps are kept whatever their byte
     * size, keyed by params.path.
     */
    private final LruCache<String, Bitmap> bitmapCachePool;
    /**
     * Null until a wallpaper is set or restored from preferences; getCurrentUsingBitmap returns
     * null while it is null.
     */
    private AliveWallpaperParams currentUsing;

    private LiveWallpaperManager() {
        bitmapCachePool = new LruCache<>(10);
        // An empty stored string means nothing was saved, so currentUsing stays null.
        String spCache = SPUtils.getInstance().getString(KEY, "");
        if (!TextUtils.isEmpty(spCache)) {
            currentUsing = new Gson().fromJson(spCache, AliveWallpaperParams.class);
        }
    }

    /**
     * The holder class is initialised on first getInstance call, giving lazy, once-only
     * construction through class initialisation.
     */
    private static class SingletonHolder {
        private static final LiveWallpaperManager INSTANCE = new LiveWallpaperManager();
    }

    public static LiveWallpaperManager getInstance() {
        return LiveWallpaperManager.SingletonHolder.INSTANCE;
    }

    public void putIntoBitmapCache(String key, Bitmap bitmap) {
        bitmapCachePool.put(key, bitmap);
    }

    public Bitmap getBitmapFromCache(String key) {
        return bitmapCachePool.get(key);
    }

    /**
     * Returns the cached bitmap for the current path, decoding it again on a cache miss; if that
     * decode fails nothing is cached and null is returned.
     */
    public Bitmap getCurrentUsingBitmap() {
        if (currentUsing == null) {
            return null;
        }
        if (bitmapCachePool.get(currentUsing.path) == null) {
            Bitmap bitmap = loadBitmapByAssetsType(currentUsing);
            if (bitmap != null) {
                bitmapCachePool.put(currentUsing.path, bitmap);
            }
        }
        return bitmapCachePool.get(currentUsing.path);
    }

    public void setupALiveWallpaper(AliveWallpaperParams params, String callback, NativeCallbacks nativeCallbacks) {
        // Both success paths overwrite this same file, so it always holds the most recently
        // applied image.
        File tempFile = SDCardUtils.getFile(FileUtils.DirEnum.IMAGE_FILE, "cur_wp.jpg");
        Application application = GameCore.GLOBAL.obtainApplication();

        // load bitmap, maybe from cache
        Bitmap bitmap = bitmapCachePool.get(params.path);
        if (bitmap == null) {
            bitmap = loadBitmapByAssetsType(params);
            if (bitmap == null) {
                // Returns before currentUsing is touched, so a failed load leaves the previous
                // choice in place.
                GameEngine.BRIDGE.nativeCallGame(nativeCallbacks, callback, BridgeCallResult.buildCodeMsg(BridgeCallResult.CODE_FAIL, "加载图片失败"));
                return;
            }
            bitmapCachePool.put(params.path, bitmap);
        }
        final Bitmap finalBitmap = bitmap;

        // already set up?
        this.currentUsing = params;
        // The choice and its saved JSON are updated before either branch, so they already hold the
        // new params when the system request later reports failure.
        SPUtils.getInstance().putString(KEY, new Gson().toJson(params));
        if (WallpaperUtils.aLifeWallpaperIsUsing(application)) {
            // JPEG at quality 80; the event then lets the running engine reload the bitmap and
            // redraw.
            BitmapUtils.saveBitmapToLocal(finalBitmap, tempFile, Bitmap.CompressFormat.JPEG, 80);
            EventBus.getDefault().post(new UpdateWallpaperEvent());
            Toast.makeText(application, "设置壁纸成功", Toast.LENGTH_SHORT).show();
            GameEngine.BRIDGE.nativeCallGame(nativeCallbacks, callback, BridgeCallResult.buildSuc());
        } else {
            // 通过 HolderActivity 来做一些事情
            GameCore.GLOBAL.obtainHolderActivity().launch(GameCore.GLOBAL.obtainActivity(), new OnHolderActivityResult() {
                @Override
                public void onActivityStarted(Activity context) {
                    // The request is tagged with REQUEST_CODE so onActivityResult can recognise
                    // its reply.
                    WallpaperUtils.setALiveWallpaper(context, REQUEST_CODE);
                }

                @Override
                public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
                    if (requestCode == REQUEST_CODE) {
                        // The holder activity is closed as soon as its own result arrives, whether
                        // the user accepted or not.
                        GameCore.GLOBAL.obtainHolderActivity().shutdown();

                        if (resultCode == Activity.RESULT_OK) {
                            BitmapUtils.saveBitmapToLocal(finalBitmap, tempFile, Bitmap.CompressFormat.JPEG, 80);
                            Toast.makeText(application, "设置壁纸成功", Toast.LENGTH_SHORT).show();
                            GameEngine.BRIDGE.nativeCallGame(nativeCallbacks, callback, BridgeCallResult.buildSuc());
                        } else {
                            GameEngine.BRIDGE.nativeCallGame(nativeCallbacks, callback, BridgeCallResult.buildFail());
                        }
                    } else {
                        // A result for any other request code is also reported to the game as
                        // failure.
                        GameEngine.BRIDGE.nativeCallGame(nativeCallbacks, callback, BridgeCallResult.buildFail());
                    }
                }
            });
        }
    }

    /**
     * Decodes from the file path for non-asset params; otherwise it opens the asset stream. It
     * returns null for an empty stream, a decode failure or any exception, and the stream is
     * closed in finally.
     */
    private Bitmap loadBitmapByAssetsType(AliveWallpaperParams params) {
        InputStream inputStream = null;
        try {
            if (!params.isAssetsType()) return BitmapFactory.decodeFile(params.path);

            inputStream = GameCore.GLOBAL.obtainApplication().getAssets().open(params.path);
            if (inputStream.available() <= 0) return null;

            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared by the launch in onActivityStarted and the check in onActivityResult.
     */
    private static final int REQUEST_CODE = 0x98;
}
