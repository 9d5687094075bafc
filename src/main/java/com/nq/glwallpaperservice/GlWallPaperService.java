/*
 * Runs a live wallpaper whose engine draws through a GLWallpaperRenderer built from a JSON config.
 * Start stores the config in the static _config and opens the system live wallpaper picker. The
 * engine's onCreate builds renderers from _config, or from the copy saved under "_currentConfig"
 * when _config is empty. A non-preview engine saves the config and publishes its renderer in
 * currentWallpaperRenderer, which is how the static Update methods reach a child renderer by its
 * key. Engine touch and command events go to the children, and visibility changes pause or resume
 * the GL view. The StartStatic and StopStatic methods set and clear a lock screen bitmap.
 */
package com.nq.glwallpaperservice;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.nq.glwallpaperservice.imageRenderer.ImageRenderer;
import com.nq.glwallpaperservice.live2dRenderer.Live2dWallpaperRenderer;
import com.nq.glwallpaperservice.utils.IRenderListener;
import com.belrozo.game.core.utils.RomUtils;
import com.norrovex.starry_native.flutter_emas_push.SPUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

@SuppressWarnings("deprecation")
public class GlWallPaperService extends WallpaperService {
    private static final String TAG = GlWallPaperService.class.getName();
    /**
     * Holds the last engine created; each onCreateEngine call replaces it.
     */
    private GLWallpaperEngine engine = null;

    /**
     * These are used as WallpaperManager "which" flags: system screen and lock screen.
     */
    public static final int FLAG_SYSTEM = 0x01;
    public static final int FLAG_LOCK = 0x02;

    /**
     * This is shared between Start and the engine's onCreate, and must be set before the picker
     * creates a new engine.
     */
    public static String _config = "";

    /**
     * This is the renderer of the latest non-preview engine. It is null until such an engine is
     * created.
     */
    public static GLWallpaperRenderer currentWallpaperRenderer;

    public void Start(Context context, String info) {
        SPUtils.getInstance(context);
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // On devices where the RomUtils check holds, the system wallpaper is cleared first on API
        // 24 and up. A failure is only printed.
        if (RomUtils.isVivo()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    wallpaperManager.clear(FLAG_SYSTEM);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        WallpaperInfo wpInfo = wallpaperManager.getWallpaperInfo();
        _config = info;
        // If this service is already the live wallpaper, the picker is pointed at the Wrapper
        // component instead, so the request is a real change and a new engine reads the new
        // _config. If the Wrapper is the current one, the else branch points back at this class,
        // so the two swap on each call.
        if (wpInfo != null && wpInfo.getServiceName().equals("com.nq.glwallpaperservice.GlWallPaperService")) {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context, GlWallPaperServiceWrapper.class));
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context,
                            GlWallPaperService.class));
            context.startActivity(intent);
        }

    }

    /**
     * Failures are only printed; the caller gets no result. A path that gives no image sets
     * nothing.
     */
    public void StartStatic(Context context, String imgpath) {
        final Bitmap bitmap = BitmapFactory.decodeFile(imgpath);
        if (bitmap == null) return;
        try {
            StartStatic(context, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void StartStatic(Context context, Bitmap bitmap) throws IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // The chooser activity is only started and not waited on, so the lock bitmap below is set
        // at once.
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "Set as wallpaper"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A null crop rect means the whole bitmap is used, and true allows backup. Only the
            // lock screen is set.
            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
        } else {
            // Below API 24 the same four-argument setBitmap is looked up by reflection. If it does
            // not exist, NoSuchMethodException goes to the caller.
            WallpaperManager.class.getMethod("setBitmap", Bitmap.class, Rect.class, boolean.class, int.class).invoke(wallpaperManager, bitmap, null, true, FLAG_LOCK);
        }
    }


    public static String GetCurrentWallpaperConfig(Context context) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        // A null info means no live wallpaper is active, so there is no config to report.
        if (wallpaperInfo == null) {
            return "";
        }

        // The saved config is returned only when this service or its Wrapper is the active live
        // wallpaper.
        if (wallpaperInfo.getServiceName().equals("com.nq.glwallpaperservice.GlWallPaperService") || wallpaperInfo.getServiceName().equals("com.nq.glwallpaperservice.GlWallPaperServiceWrapper")) {
            return SPUtils.getInstance(context).getString("_currentConfig", "");
        }

        return "";
    }


    /**
     * Clears the lock screen wallpaper that StartStatic set; clear(int) exists only from API 24.
     */
    public void StopStatic(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                WallpaperManager.getInstance(context).clear(FLAG_LOCK);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void Stop(Context context) throws IOException {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // Resets the offset steps and then clears the system wallpaper. IOException goes to the
        // caller.
        wallpaperManager.setWallpaperOffsetSteps(0, 0);
        wallpaperManager.clear();
    }

    /**
     * Returns false when no wallpaper engine runs yet, the key is unknown or its renderer is not an
     * ImageRenderer.
     */
    public static boolean UpdateBitmap(String key, Bitmap bmp) {
        if (currentWallpaperRenderer == null) return false;
        if (currentWallpaperRenderer.rendererMaps.containsKey(key)) {
            if (currentWallpaperRenderer.rendererMaps.get(key) != null) {
                if (currentWallpaperRenderer.rendererMaps.get(key) instanceof ImageRenderer) {
                    ((ImageRenderer) currentWallpaperRenderer.rendererMaps.get(key)).UpdateBitmap(bmp);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Follows the same rules as the Bitmap overload, but hands the path to the ImageRenderer to
     * load.
     */
    public static boolean UpdateBitmap(String key, String path) {
        if (currentWallpaperRenderer == null) return false;
        if (currentWallpaperRenderer.rendererMaps.containsKey(key)) {
            if (currentWallpaperRenderer.rendererMaps.get(key) != null) {
                if (currentWallpaperRenderer.rendererMaps.get(key) instanceof ImageRenderer) {
                    ((ImageRenderer) currentWallpaperRenderer.rendererMaps.get(key)).UpdateBitmap(path);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when no wallpaper engine runs yet, the key is unknown or its renderer is not a
     * Live2dWallpaperRenderer.
     */
    public static boolean UpdateLive2dData(String key, String data) {
        if (currentWallpaperRenderer == null) return false;
        if (currentWallpaperRenderer.rendererMaps.containsKey(key)) {
            if (currentWallpaperRenderer.rendererMaps.get(key) != null) {
                if (currentWallpaperRenderer.rendererMaps.get(key) instanceof Live2dWallpaperRenderer) {
                    ((Live2dWallpaperRenderer) currentWallpaperRenderer.rendererMaps.get(key)).UpdateLive2dData(data);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Engine onCreateEngine() {
        // The preview and the real wallpaper each get their own engine, and the field keeps only
        // the newest.
        return engine = new GLWallpaperEngine();
    }


    class GLWallpaperEngine extends Engine {

        private WallpaperGLSurfaceView glSurfaceView;
        public GLWallpaperRenderer wallpaperRenderer;
        /**
         * This is true only once setRenderer has run. It guards the onResume and onPause calls in
         * onVisibilityChanged.
         */
        private boolean rendererSet;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d(TAG, "onCreate: " + this.getClass().getSimpleName());
            glSurfaceView = new WallpaperGLSurfaceView(GlWallPaperService.this);
            final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            // ES 2.0 counts as supported when the device reports a GL ES version of at least 2.0.
            // It also counts when the build fingerprint or model looks like an emulator, on API 15
            // and up.
            final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    && (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")));
            wallpaperRenderer = new GLWallpaperRenderer();
            // An empty static, for example after the process restarts, falls back to the config
            // saved by the last non-preview engine.
            if (_config.isEmpty()) {
                _config = SPUtils.getInstance(getApplicationContext()).getString("_currentConfig", _config);
            }

            // A config that fails to parse is only logged. The engine goes on with whatever
            // children were built before the failure, which may be none.
            try {
                if (!_config.isEmpty()) {
                    wallpaperRenderer.BuildRenderers(getApplicationContext(), _config);
                }
            } catch (Exception e) {
                Log.e(TAG, "onCreate: " + _config);
            }
            // Preview engines neither save their config nor take over currentWallpaperRenderer, so
            // the picker's preview does not redirect Update calls away from the running wallpaper.
            if (!isPreview()) {
                SPUtils.getInstance(getApplicationContext()).putString("_currentConfig", _config);
                currentWallpaperRenderer = wallpaperRenderer;
            }
            // Handle touch events
            setTouchEventsEnabled(true);


            if (supportsEs2) {
                // Request an OpenGL ES 2.0 compatible context.
                glSurfaceView.setEGLContextClientVersion(2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The EGL context is kept across pause, so textures need not be reloaded on
                    // every visibility change. setEGLContextClientVersion has to come before
                    // setRenderer.
                    glSurfaceView.setPreserveEGLContextOnPause(true);
                }
                glSurfaceView.setRenderer(wallpaperRenderer);

                rendererSet = true;
            } else {
                Toast.makeText(GlWallPaperService.this, "This device does not support OpenGL ES 2.0.",
                        Toast.LENGTH_LONG).show();
            }

        }



//    Multiple steps onOffsetChanged
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                 float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

//    When the user touches the wall paper
    @Override
    public void onTouchEvent(MotionEvent event) {
        // Touches reach only children that implement IRenderListener, in config order.
        for (GLSurfaceView.Renderer renderer : wallpaperRenderer.GLRenderers) {
            if (renderer instanceof IRenderListener) {
                ((IRenderListener) renderer).onTouchEvent(event);
            }
        }

    }

//     Custom Control Commands
    @Override
    public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
                            boolean resultRequested) {
        // Each listener child gets the command. Their results are not used, and the base class
        // result is returned.
        for (GLSurfaceView.Renderer renderer : wallpaperRenderer.GLRenderers) {
            if (renderer instanceof IRenderListener) {
                ((IRenderListener) renderer).onCommand(action, x, y, z, extras, resultRequested);
            }
        }
        return super.onCommand(action, x, y, z, extras, resultRequested);
    }

//     Whether the wall paper is visible
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // onResume and onPause are skipped when no renderer was set, as on a device without ES
        // 2.0.
        if (rendererSet) {
            if (visible) {
                glSurfaceView.onResume();
            } else {
                glSurfaceView.onPause();
            }
        }
    }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Children are released first. The view is then detached by hand, which ends its GL
            // thread.
            wallpaperRenderer.ReleaseRenderers();
            glSurfaceView.onWallpaperDestroy();
            Log.d(TAG, "onDestroy: " + this.getClass().getSimpleName());
        }

        /*
         * Inner class: a GLSurfaceView that renders into the wallpaper engine's SurfaceHolder.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {
            private static final String TAG = "WallpaperGLSurfaceView";

            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // The view is never added to a window, so it renders into the wallpaper engine's
                // surface instead of one of its own.
                return GLWallpaperEngine.this.getSurfaceHolder();
            }

            public void onWallpaperDestroy() {
                // The view is never attached, so the detach that stops GL rendering is triggered
                // here directly.
                super.onDetachedFromWindow();
            }

        }

    }

}
