/*
 * Runs a Live2D model through GLRenderer and its JniBridgeJava as a GL renderer. The constructor
 * parses the JSON config with Gson and builds pinch and drag detectors that send scale and
 * translation to native code and set hasChange. onSurfaceCreated starts the native side once and
 * restores scale and focus from SPUtils, falling back to config values. It then loads the scene,
 * motions and custom data before delegating to GLRenderer. onTouchEvent feeds the detectors and
 * forwards touches, and on finger-up it saves changed values so the next start restores them.
 */
package com.nq.glwallpaperservice.live2dRenderer;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvifen.demo.GLRenderer;
import com.telvifen.demo.JniBridgeJava;
import com.telvifen.demo.Live2DEventListener;
import com.telvifen.demo.Live2dCustomData;
import com.nq.glwallpaperservice.R;
import com.nq.glwallpaperservice.utils.IRenderListener;
import com.norrovex.starry_native.flutter_emas_push.SPUtils;
import com.nq.glwallpaperservice.utils.WallpaperConfigItem;
import com.nq.glwallpaperservice.utils.utils;

import java.io.IOException;
import java.lang.reflect.Type;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Live2dWallpaperRenderer implements GLSurfaceView.Renderer, IRenderListener {
    private static final String TAG = Live2dWallpaperRenderer.class.getName();

    private String _config = "";
    /**
     * Once true, onSurfaceCreated returns at once, so native start-up runs once per instance.
     */
    private boolean isInited = false;
    GLRenderer glRenderer;
    private WallpaperConfigItem<Live2dCustomData> configItem;
    private Context _context;

    public Live2dWallpaperRenderer(Context context, String config) {
        _context = context;
        _config = config;

        Type type = new TypeToken<WallpaperConfigItem<Live2dCustomData>>() {
        }.getType();
        configItem = new Gson().fromJson(_config, type);

        glRenderer = new GLRenderer(new JniBridgeJava());
        mScaleDetector = new ScaleGestureDetector(_context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale accumulates by multiplication and is clamped to [0.1, 10]. For example,
                // 0.8 times a pinch factor of 1.5 gives 1.2, and growth that would pass 10 stops
                // at 10.
                mScaleFactor *= detector.getScaleFactor();
                mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
                glRenderer.jniBridgeJava.nativeSetScale(mScaleFactor);
                hasChange = true;
                return true;
            }
        });
        mMoveDetector = new MoveGestureDetector(_context, new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector detector) {
                // isSingleFinger is set by onTouchEvent before the detectors run. One-finger drags
                // therefore never pan and reach the model through touchBegin and touchMove
                // instead.
                if (isSingleFinger) return true;

                PointF d = detector.getFocusDelta();
                // Converts a pixel delta to normalised units, where the full surface spans 2. A 75
                // px drag on a 750 px width adds 0.2. y is subtracted because screen y grows
                // downward, and both axes are clamped to [-1, 1].
                mFocusX += d.x * 2.0f / mWidth;
                mFocusY -= d.y * 2.0f / mHeight;
                if (mFocusX < -1.0f) mFocusX = -1.0f;
                else if (mFocusX > 1.0f) mFocusX = 1.0f;
                if (mFocusY < -1.0f) mFocusY = -1.0f;
                else if (mFocusY > 1.0f) mFocusY = 1.0f;

                glRenderer.jniBridgeJava.nativeSetTranslate(mFocusX, mFocusY);
                hasChange = true;
                return true;
            }
        });
    }

    /**
     * Parses a bare Live2dCustomData, not one wrapped in WallpaperConfigItem as in the
     * constructor.
     */
    public void UpdateLive2dData(String live2dDataJson) {
        Live2dCustomData live2dCustomData = new Gson().fromJson(live2dDataJson, Live2dCustomData.class);
        glRenderer.jniBridgeJava.setCustomData(live2dCustomData);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (isInited) return;
        isInited = true;

        if (glRenderer == null) {
            glRenderer = new GLRenderer(new JniBridgeJava());
        }
        // The native side is started before any other native call in this method.
        glRenderer.jniBridgeJava.nativeOnStart(glRenderer.jniBridgeJava.uuid);
        Log.e(TAG, "nativeOnStart: ");
        // Without config data the method returns here, so glRenderer.onSurfaceCreated is not
        // reached.
        if (configItem == null) return;
        if (configItem.data == null) return;
        // Saved values take priority, and config values apply only when a key has never been
        // stored.
        mScaleFactor = SPUtils.getInstance(_context).getFloat("mScaleFactor", configItem.data.scale);
        mFocusX = SPUtils.getInstance(_context).getFloat("mFocusX", configItem.data.offset_x);
        mFocusY = SPUtils.getInstance(_context).getFloat("mFocusY", configItem.data.offset_y);

        // scale
        if (mScaleFactor > 0.0f) {

            // A scale of zero or below is not sent to native code.
            glRenderer.jniBridgeJava.nativeSetScale(mScaleFactor);
            Log.e(TAG, "nativeSetScale: ");
        }

        // change scene
        if (configItem.data.model_dir != null &&
                configItem.data.model_config != null &&
                !configItem.data.model_dir.isEmpty() && !configItem.data.model_config.isEmpty()) {
            Log.e(TAG, "nativeChangeScene: ");
            // The scene changes only when both the model directory and the model config are
            // non-empty.
            glRenderer.jniBridgeJava.nativeChangeScene(configItem.data.model_dir, configItem.data.model_config);
        }

        // custom scene motion
        if (configItem.data.extra_data != null && !configItem.data.extra_data.isEmpty()) {
            glRenderer.jniBridgeJava.nativeSetExcludeMotions(configItem.data.extra_data);
        }

        // custom data
        glRenderer.jniBridgeJava.setCustomData(configItem.data);

        // Listener
        glRenderer.jniBridgeJava.nativeSetTranslate(mFocusX, mFocusY);
        // Every listener callback declines the event or does nothing.
        glRenderer.jniBridgeJava.setListener(new Live2DEventListener() {
            @Override
            public boolean onTouchEventx(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onTouchBegin(float x, float y) {
                return false;
            }

            @Override
            public boolean onTouchMove(float x, float y) {
                return false;
            }

            @Override
            public boolean onTouchEnd(float x, float y) {
                return false;
            }

            @Override
            public void onTransparentRegion(float x, float y) {

            }

            @Override
            public void onDisplayBubble(String message, float x, float y, long duration) {
            }
        });
        // Delegated last, after all native setup is done.
        glRenderer.onSurfaceCreated(gl, config);
        Log.e(TAG, "end: ");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // mWidth and mHeight scale the drag deltas in onMove.
        glRenderer.onSurfaceChanged(gl, width, height);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        glRenderer.onDrawFrame(gl);
    }

    @Override
    public void OnUpdate(GL10 gl) {

    }

    /**
     * Gesture state shared by both detectors and onSurfaceCreated. The defaults hold until
     * restored values or the surface size replace them.
     */
    private float mScaleFactor = 0.8f;
    private float mFocusX = 0.0f;
    private float mFocusY = 0.0f;
    private float mWidth = 750.0f;
    private float mHeight = 1334.0f;
    private boolean isSingleFinger = false;
    ScaleGestureDetector mScaleDetector;
    MoveGestureDetector mMoveDetector;


    @Override
    public void onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Set before the detectors run, so onMove sees the current pointer count.
        if (event.getPointerCount() == 1) isSingleFinger = true;
        else isSingleFinger = false;
        mScaleDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        // getAction keeps pointer-index bits, so extra fingers going down or up fall to default.
        // Moves match ACTION_MOVE whatever the finger count.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                glRenderer.jniBridgeJava.touchBegin(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Saves only after a pinch or pan changed something, and clears hasChange so
                // repeated taps do not write again.
                if (hasChange) {
                    hasChange = false;
                    SPUtils.getInstance(_context).putFloat("mScaleFactor", mScaleFactor);
                    SPUtils.getInstance(_context).putFloat("mFocusX", mFocusX);
                    SPUtils.getInstance(_context).putFloat("mFocusY", mFocusY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                glRenderer.jniBridgeJava.touchMove(x, y);
                break;
            default:
                break;
        }
    }


    private boolean hasChange = false;

    @Override
    public void onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        // Every command, whatever its action, ends a touch at x, y.
        glRenderer.jniBridgeJava.touchEnd(x, y);
    }

    @Override
    public void OnDestroy() {
        // After this glRenderer is null.
        glRenderer.jniBridgeJava.destroy();
        glRenderer = null;
    }

    /**
     * Looked up lazily by GetWm and then reused.
     */
    private WindowManager wm = null;

    /**
     * Shows message in a TextView added through the WindowManager and removes it after duration
     * milliseconds.
     */
    private void DisplayBubbleInWM(String message, float x, float y, long duration) {
        AttributeSet xmlAttr = parseAttributeSet();
        final TextView textView = new TextView(_context, xmlAttr);
        float density = _context.getResources().getDisplayMetrics().density;
        int textLength = utils.getTextLength(message);
        int screenWidth = utils.getScreenWidth(_context);
        int screenHeight = utils.getScreenHeight(_context);
        // For a 1080 px screen and textLength 100, min(864, 145) = 145, which times a density of 3
        // gives 435 px.
        double scaledWidth = Math.min(screenWidth * 0.8, textLength + 45);
        // 气泡宽度不超过屏幕宽度的80%
        textView.setLayoutParams(new FrameLayout.LayoutParams((int) (density * scaledWidth), FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(message);

        // 配置悬浮窗口
        WindowManager.LayoutParams params = utils.getWindowLayoutParams();
        params.x = 0; // x轴位置
        // screenHeight/2 is integer division, so 1334 gives 667 × 0.6 = 400.
        params.y = (int) ((screenHeight / 2) * 0.6F); // y轴位置
        GetWm().addView(textView, params);
        // 定义一个Handler,在一定时间后去除Textview气泡显示
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GetWm().removeView(textView);
            }

        }, duration);
    }

    /**
     * Advances to the first start tag or to the end of the document, so Xml.asAttributeSet reads
     * the root element's attributes from R.xml.bubble.
     */
    private AttributeSet parseAttributeSet() {
        XmlPullParser parser = _context.getResources()
                .getXml(R.xml.bubble);
        int type = 0;
        while (type != XmlPullParser.END_DOCUMENT
                && type != XmlPullParser.START_TAG) {
            try {
                type = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        return Xml.asAttributeSet(parser);
    }


    public WindowManager GetWm() {
        if (wm == null)
            wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        return wm;
    }


}
