/*
 * Runs a live wallpaper whose engine draws with OpenGL ES 2.0 through a GLSurfaceView bound to the
 * wallpaper's own surface. Rendering pauses and resumes as the wallpaper is hidden or shown.
 * Helper methods open the system picker for this service, set a static bitmap on the lock screen
 * through reflection, or reset and clear the wallpaper. Each onCreateEngine call builds a new
 * engine, and the engine and renderer fields hold only the latest ones.
 */
package com.telvifen.demo;

import android.app.ActivityManager;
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
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GlWallPaperService extends WallpaperService {
    /**
     * Values for the which-argument of setBitmap; StartStatic sends only FLAG_LOCK, so it targets
     * the lock-screen wallpaper.
     */
    public static final int FLAG_SYSTEM = 1;
    public static final int FLAG_LOCK = 2;
    private static final String TAG = "com.telvifen.demo.GlWallPaperService";
   private GLWallpaperEngine engine = null;

    public static ArrayList<GLSurfaceView.Renderer> renderers = new ArrayList<>();
    public static Map<String,GLSurfaceView.Renderer> rendererMaps = new HashMap<>();
    private static String _config;
    GLWallpaperRenderer wallpaperRenderer;

    public void Start(Context context,String config)
    {
        // Opens the system screen that previews this service and lets the user apply it as the
        // live wallpaper.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,new ComponentName(context, GlWallPaperService.class));
        context.startActivity(intent);
    }
    public  void StartStatic(Context context,String filePath)
    {
        // decodeFile gives null when the path cannot be decoded, and that null goes straight to
        // the overload below.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        StartStatic(context,bitmap);
    }

    public  void StartStatic( Context context,Bitmap bitmap){
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        String methodName = "setBitmap";
        // The four-argument setBitmap is looked up by reflection: a null Rect uses the whole
        // bitmap, true allows backup, and FLAG_LOCK picks the lock screen. Any failure, including
        // the method being absent on older platform versions, is only printed.
        Class[] parameterTypes = new Class[4];
        parameterTypes[0] = Bitmap.class;
        parameterTypes[1] = Rect.class;
        parameterTypes[2] = boolean.class;
        parameterTypes[3] = int.class;
        try {
            WallpaperManager.class.getMethod(methodName, parameterTypes).invoke(wallpaperManager, bitmap, null, true, FLAG_LOCK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void Stop(Context context) throws IOException {
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        // Zeroes the offset steps, sends a null bitmap to the lock-screen setter, then clears the
        // wallpaper; an IOException from clear reaches the caller.
        wpm.setWallpaperOffsetSteps(0.0F,0.0F);
        StartStatic(context,(Bitmap)null);
        wpm.clear();
    }

    @Override
    public Engine onCreateEngine() {
        engine = new GLWallpaperEngine();
        return engine;
    }

    class GLWallpaperEngine extends Engine  {

        /**
         * True only once a renderer was attached; GLSurfaceView.onPause and onResume fail without
         * one, so visibility changes are skipped until then.
         */
        private boolean rendererSet;
        private WallpaperGLSurfaceView glSurfaceView;
        GLWallpaperEngine() {}

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            glSurfaceView = new WallpaperGLSurfaceView(GlWallPaperService.this);

            final ActivityManager activityManager =
                    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES
            // 2.0. Emulators may report less, so known emulator fingerprints and model names on
            // API 15 or later also count.
            final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000 ||
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                            (Build.FINGERPRINT.startsWith("generic")
                                    || Build.FINGERPRINT.startsWith("unknown")
                                    || Build.MODEL.contains("google_sdk")
                                    || Build.MODEL.contains("Emulator")
                                    || Build.MODEL.contains("Android SDK built for x86"));//Emulator

            wallpaperRenderer = new GLWallpaperRenderer();


            setTouchEventsEnabled(true);

            if (supportsEs2) {
                // Request an OpenGL ES 2.0 compatible context.
               glSurfaceView.setEGLContextClientVersion(2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Keep the EGL context across pause
                    glSurfaceView.setPreserveEGLContextOnPause(true);
                }
                // setRenderer comes last because the client version and preserve flag must be set
                // before it starts the GL thread.
                glSurfaceView.setRenderer(wallpaperRenderer);
                rendererSet = true;
            } else {
                // Without ES 2.0 no renderer is attached, so nothing is drawn and rendererSet
                // stays false.
                Toast.makeText(GlWallPaperService.this, "This device does not support OpenGL ES 2.0.",
                        Toast.LENGTH_LONG).show();
            }
        }
        private void ReleaseRenderers(){
            renderers.clear();
            rendererMaps.clear();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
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
            // Detaching stops the view's GL thread and releases its EGL context.
            glSurfaceView.onWallpaperDestroy();
        }


        class WallpaperGLSurfaceView extends GLSurfaceView {
                private static final String TAG = "WallpaperGLSurfaceView";

                WallpaperGLSurfaceView(Context context) {
                    super(context);

                }

                /**
                 * GLSurfaceView takes its surface from getHolder, so returning the engine's holder
                 * makes it draw onto the wallpaper instead of a window.
                 */
                @Override
                public SurfaceHolder getHolder() {
                    return getSurfaceHolder();
                }

                public void onWallpaperDestroy() {
                    super.onDetachedFromWindow();
                }
            }

        @Override
        public void onTouchEvent(MotionEvent event) {
        }
        @Override
        public void onOffsetsChanged(final float xOffset, final float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
               // Offsets are ignored.
        }
    }
}
