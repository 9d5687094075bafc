/*
 * Hosts a Live2dAniView texture view that fills this FrameLayout, starts and stops its render
 * thread from the surface texture callbacks, and forwards model, scale and custom-data settings to
 * it and its JNI bridge. Speech bubbles are TextViews styled from the bubble XML resource and
 * placed around the bridge's currentX/currentY point. Each is shown either inside this layout or
 * as an overlay window through WindowManager, as chosen by setBubbleDisplayMode, and removed after
 * a delay. Once onSurfaceTextureDestroyed clears live2dAniView, only resume, pause and
 * setModelScale still expect a null view.
 */
package com.telvifen.demo;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.TextureView;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class Live2dView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static String TAG = "Live2dView";
    public Live2dAniView live2dAniView = null;
    /**
     * Read on every onDisplayBubble call, so a change applies from the next bubble on.
     */
    private Boolean useWmForBubble = false;
    private Live2dCustomData m_customData = new Live2dCustomData();

    private boolean preIsTransparent = false;
    private long preCheckTime = 0;

    private Gson gson = new Gson();

    /**
     * Filled on first use by GetWm and reused for both adding and removing overlay bubbles.
     */
    private WindowManager wm = null;

    public Live2dView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Live2dView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Live2dView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Registers this view as the surface listener so the texture callbacks below drive the render
     * thread, and gives the bridge a reference back to this view.
     */
    public void init(Context context) {
        live2dAniView = new Live2dAniView(context);
        live2dAniView.setSurfaceTextureListener(this);
        live2dAniView.jniBridgeJava.live2dView = this;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        live2dAniView.setLayoutParams(params);
        addView(live2dAniView);
    }

    /**
     * setAnimation only attaches the fade, so it plays when the view is next drawn rather than
     * being started here.
     */
    public void setFadeIn(int duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(duration);
        this.setAnimation(alphaAnimation);
    }

    public void setBubbleDisplayMode(boolean useWm) {
        useWmForBubble = useWm;
    }

    // live2dAniView is null once its surface texture is destroyed.
    public void resume() {
        if (live2dAniView != null) live2dAniView.resume();
    }

    synchronized public void pause() {
        if (live2dAniView != null) live2dAniView.pause();
    }

    public void setDefaultModel(String modelDir, String modelConfig) {
        live2dAniView.setDefaultModel(modelDir, modelConfig);
    }

    public void setCustomData(String data) {
        setCustomData(gson.fromJson(data, Live2dCustomData.class));
    }

    /**
     * A null extra_data keeps the previous exclude list; the data always reaches the bridge, but
     * the native exclude list is only updated while the render loop runs.
     */
    public void setCustomData(Live2dCustomData data) {
        m_customData = data;
        if (data.extra_data != null) {
            live2dAniView.motionExcludes = m_customData.extra_data;
        }
        live2dAniView.jniBridgeJava.setCustomData(m_customData);
        if (live2dAniView.isRunning){
            live2dAniView.jniBridgeJava.nativeSetExcludeMotions(live2dAniView.motionExcludes);
        }
    }

    public void setLive2DEventListener(Live2DEventListener listener) {
        live2dAniView.jniBridgeJava.setListener(listener);
    }

    /**
     * Grabs the current frame through TextureView.getBitmap and writes it to path with
     * Utils.saveBitmap.
     */
    public void captureView(String path, Boolean isSave) {
        Bitmap bitmap = live2dAniView.getBitmap();
        Utils.saveBitmap(path, bitmap);
        Log.d(TAG, "captureView complete");
    }

    public Boolean ChangeScene(String modelDir, String modelConfig) {
        return live2dAniView.ChangeScene(modelDir, modelConfig);
    }

    /**
     * The scale is stored even when stopped, and pushed to native code only while the view is
     * running.
     */
    public void setModelScale(float scale) {
        if (live2dAniView == null) return;
        live2dAniView.modelScale = scale;
        if (live2dAniView.isRunning) {
            live2dAniView.modelScale = scale;
            live2dAniView.jniBridgeJava.nativeSetScale(live2dAniView.modelScale);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int w, final int h) {
        // The render thread gets the new surface, its size and the view's targetFps.
        live2dAniView.startThread(surface, w, h, live2dAniView.targetFps);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
        // Stores the new size first, then lets an existing renderer adjust its viewport.
        live2dAniView.setDimensions(w, h);
        if (null != live2dAniView.mRenderer) {
            live2dAniView.mRenderer.onSurfaceChanged(live2dAniView.mGl, w, h);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops rendering and drops the child reference; returning false tells TextureView not to
        // release the SurfaceTexture itself.
        live2dAniView.stopThread();
        live2dAniView.setSurfaceTextureListener(null);
        live2dAniView = null;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Both display paths position the bubble from the bridge's currentX/currentY.
     */
    public void onDisplayBubble(String text, float x, float y, long duration) {
        if (useWmForBubble) {
            DisplayBubbleInWM(text, x, y, duration);
        } else {
            DisplayBubbleInView(text, x, y, duration);
        }
    }

    private void DisplayBubbleInView(String text, float x, float y, long duration) {
        AttributeSet attrs = parseAttributeSet();
        // TextView reads the attributes in its constructor, so the parser can be closed right
        // after.
        final TextView textView = new TextView(getContext(), attrs);
        ((XmlResourceParser) attrs).close();
        float textScale = getResources().getDisplayMetrics().density;

        // Bubble width is the measured text width plus 45, capped at 260, then scaled by density;
        // e.g. text measuring 100 gives 145, and density 2.75 gives 398 because the int compound
        // assignment truncates 398.75.
        int textLen = 45 + getTextLength(text);
        textLen = Math.min(260, textLen);
        textLen *= textScale; //dp to px
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(textLen, FrameLayout.LayoutParams.WRAP_CONTENT);

        // With CENTER gravity, a right or bottom margin moves the bubble's center up or left by
        // that amount, and a left or top margin moves it the other way.
        Rect rect = calculateMarginInView(textLen);
        layoutParams.setMargins(rect.left, rect.top, rect.right, rect.bottom);
        layoutParams.gravity = Gravity.CENTER;

        textView.setLayoutParams(layoutParams);
        textView.setText(text);

        this.addView(textView);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Live2dView.this.removeView(textView);
            }
        }, duration);
    }

    /**
     * Returns margins that place the bubble's center on the bridge point, seen relative to the
     * view's center. Example: width 1080, currentX 200, half_len 145 gives minus 55 and right 340,
     * so the center lands at 540 - 340 = 200. When the point lies near an edge, minus is clamped
     * to 0 and the bubble sits against that edge. A point exactly on a center line leaves that
     * axis with no margin.
     */
    private Rect calculateMarginInView(float textLen) {
        Rect rect = new Rect(0, 0, 0, 0);
        int width = getWidth();
        int height = getHeight();
        float half_len = textLen / 2;
        if (live2dAniView.jniBridgeJava.currentX < width / 2) {
            float minus = Math.max(live2dAniView.jniBridgeJava.currentX - half_len, 0);
            rect.right = (int) (width / 2 - minus - half_len);
        } else if (live2dAniView.jniBridgeJava.currentX > width / 2) {
            float add_r = Math.min(live2dAniView.jniBridgeJava.currentX + half_len, width);
            rect.left = (int) (add_r - width / 2 - half_len);
        }
        if (live2dAniView.jniBridgeJava.currentY < height / 2) {
            // The vertical center is kept at least 10 px from the top; the other branch keeps it
            // 10 px from the bottom.
            float y = Math.max(live2dAniView.jniBridgeJava.currentY, 10);
            rect.bottom = (int) (height / 2 - y);
        } else if (live2dAniView.jniBridgeJava.currentY > height / 2) {
            float y = Math.min(live2dAniView.jniBridgeJava.currentY, height - 10);
            rect.top = (int) (y - height / 2);
        }
        return rect;
    }

    /**
     * Measures with a default Paint, so the width follows the default text size, not the bubble's
     * style; an empty string gives 0.
     */
    private int getTextLength(String text) {
        Paint paint = new Paint();

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.width();
    }

    /**
     * Advances the parser to the first start tag, so the returned set exposes the root element's
     * attributes; callers must close the parser.
     */
    private AttributeSet parseAttributeSet() {
        XmlResourceParser parser = getResources().getXml(R.xml.bubble);
        //Skip to get to the first tag.
        int eventType = -1;
        while (eventType != XmlResourceParser.END_DOCUMENT && eventType != XmlResourceParser.START_TAG) {
            try {
                eventType = parser.next();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        return Xml.asAttributeSet(parser);
    }

    public WindowManager GetWm() {
        if (wm == null) {
            wm = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
        }
        return wm;
    }

    /**
     * Overlay window types need the draw-over-other-apps permission, and the not-focusable and
     * not-touch-modal flags let input outside the bubble reach the windows below.
     */
    public static WindowManager.LayoutParams getWindowLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        params.flags = (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

        return params;
    }

    /**
     * Turns the bridge point into screen coordinates by adding the view's on-screen position, then
     * returns the bubble center as offsets from the screen center. Example: width 1080, screen x
     * 100, half_len 145 gives minus = max(-45, 50) = 50 and x = -345, so the center sits at 195
     * and the left edge stays 50 px in. On the right, the bubble's right edge is kept 50 px from
     * the screen edge, and vertically the point is clamped between 10 and height - 30.
     */
    private Point calculateMarginInWm(float textLen) {
        int[] location = new int[4];
        getLocationOnScreen(location);
        Log.d(TAG, "DisplayBubbleInView absolution offset: " + location[0] + ":" + location[1]);
        float half_len = textLen / 2;
        float currentX = live2dAniView.jniBridgeJava.currentX + location[0];
        float currentY = live2dAniView.jniBridgeJava.currentY + location[1];
        Point bubbleInPoint = new Point((int) currentX, (int) currentY);

        int height = getScreenHeight(getContext());
        int width = getScreenWidth(getContext());

        Log.d(TAG, "DisplayBubbleInView screen size: " + width + ":" + height);

        int margin_x = 50;
        int margin_y = 30;

        if (currentX < width / 2) {
            float minus = Math.max(currentX - half_len, margin_x);
            bubbleInPoint.x = -(int) (width / 2 - minus - half_len);
        } else if (currentX > width / 2) {
            float add_r = Math.min(currentX + half_len, width - margin_x);
            bubbleInPoint.x = (int) (add_r - width / 2 - half_len);
        }
        if (currentY < height / 2) {
            float y = Math.max(currentY, 10);
            bubbleInPoint.y = -(int) (height / 2 - y);
        } else if (currentY > height / 2) {
            float y = Math.min(currentY, height - margin_y);
            bubbleInPoint.y = (int) (y - height / 2);
        }

        return bubbleInPoint;
    }

    /**
     * On API 17+ getRealSize includes system bar areas, while getSize excludes them on older
     * releases; getScreenWidth follows the same rule.
     */
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Point realSize = new Point();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(realSize);
        } else {
            wm.getDefaultDisplay().getSize(realSize);
        }
        return realSize.y;
    }

    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Point realSize = new Point();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(realSize);
        } else {
            wm.getDefaultDisplay().getSize(realSize);
        }
        return realSize.x;
    }

    private void DisplayBubbleInWM(String text, float x, float y, long duration) {
        AttributeSet attrs = parseAttributeSet();
        final TextView textView = new TextView(getContext(), attrs);
        ((XmlResourceParser) attrs).close();
        float textScale = getResources().getDisplayMetrics().density;

        int textLen = 45 + getTextLength(text);
        textLen = Math.min(260, textLen);
        textLen *= textScale; //dp to px

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(textLen, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Sizing follows DisplayBubbleInView, but the position is an offset from the screen center
        // rather than a layout margin.
        Point point = calculateMarginInWm(textLen);

        textView.setLayoutParams(layoutParams);
        textView.setText(text);

        WindowManager.LayoutParams params = getWindowLayoutParams();
        params.x = point.x;
        params.y = point.y;
        GetWm().addView(textView, params);

        // new Handler() binds to the calling thread's Looper, so both bubble methods must run on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetWm().removeView(textView);
            }
        }, duration);
    }
}
