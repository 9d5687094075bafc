/*
 * Shows one image file as an OpenGL wallpaper. The constructor reads a JSON config with Gson and
 * decodes the image at its path. Bitmap updates only store the bitmap and raise needUpdate. The
 * next OnUpdate call hands the bitmap to _glUtils and recomputes the crop coordinates, so GL work
 * stays on whichever thread calls OnUpdate. onSurfaceCreated creates _glUtils once, and OnUpdate,
 * onDrawFrame and OnDestroy do nothing before that. Touch events and commands are ignored.
 */
package com.nq.glwallpaperservice.imageRenderer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nq.glwallpaperservice.utils.IRenderListener;
import com.nq.glwallpaperservice.utils.WallpaperConfigItem;
import com.nq.glwallpaperservice.utils.glUtils;

import java.io.File;
import java.lang.reflect.Type;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageRenderer implements GLSurfaceView.Renderer, IRenderListener {

    private Bitmap imageBitmap;
    /**
     * Flags a bitmap that has been stored but not yet uploado. UpdateBitmap sets it and OnUpdate
     * clears it once the upload is done.
     */
    private boolean needUpdate = false;
    private String _config="";
    private boolean isInited = false;
    private WallpaperConfigItem<ImageRendererConfig> configItem;
    private String imagePath;//current image path
    /**
     * Placeholder size, used until onSurfaceChanged reports the real surface size.
     */
    private int mScreenWidth=750;
    private int mScreenHeight=1334;
    private glUtils _glUtils;
    /**
     * Decodes the configured image at once, before any surface exists, and the upload waits for
     * OnUpdate.
     */
    public ImageRenderer(String config) {
        _config = config;
        Type type = new TypeToken<WallpaperConfigItem<ImageRendererConfig>>(){}.getType();
        configItem = new Gson().fromJson(_config,type);
        UpdateBitmap(configItem.data.path);
    }

    /**
     * Decodes the whole file at full size. imagePath is recorded only after a bitmap was produced.
     */
    public void UpdateBitmap(String imagePath) {
        Bitmap bitmap;
        File file = new File(imagePath);
        // A missing or undecodable file leaves the current bitmap, needUpdate and imagePath
        // unchanged.
        if(!file.exists()) {
            return;
        }
        bitmap =  BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return;
        }
        UpdateBitmap(bitmap);
        this.imagePath = imagePath;
    }

    /**
     * Only stores the reference and makes no GL calls, so it can run before _glUtils exists.
     */
    public void UpdateBitmap(Bitmap newBitmap) {
        imageBitmap = newBitmap;
        needUpdate = true;
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Any later surface creation returns here, so _glUtils is built once per instance.
        if (isInited) return;
        isInited = true;
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);

        _glUtils = new glUtils();
        _glUtils.Init(null);
        _glUtils.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mScreenWidth = width;
        mScreenHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(_glUtils == null) return;
        _glUtils.onDrawFrame();
    }

    @Override
    public void OnUpdate(GL10 gl) {
        if(_glUtils == null) return;
        // The bitmap is uploaded before updateTexCoordData runs, because the crop depends on the
        // new bitmap's size. The flag is cleared last.
        if (needUpdate) {
            _glUtils.updateBitmap(imageBitmap);
            updateTexCoordData();
            needUpdate = false;
        }
    }

    @Override
    public void OnDestroy() {
        if(_glUtils == null) return;
        _glUtils.onDestroy();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    @Override
    public void onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {

    }

    /**
     * Scales by the larger screen-to-bitmap ratio so the bitmap covers both axes, then centres it.
     * For a 750x1334 screen and a 1000x1000 bitmap, scale is 1.334 and the x shift is (750-1334)/2
     * = -292. Because translateM comes before scaleM, points are scaled first and shifted second.
     */
    public static float[] centerCropMatrix(
                                           float screenW, float screenH, float bmpW, float bmpH) {
        float scale = Math.max(screenW / bmpW, screenH / bmpH);

        float[] mtx = new float[16];
        Matrix.setIdentityM(mtx, 0);
        // 缩放 + 平移
        Matrix.translateM(mtx, 0,
                (screenW - bmpW * scale) / 2f,
                (screenH - bmpH * scale) / 2f,
                0f);
        Matrix.scaleM(mtx, 0, scale, scale, 1f);
        return mtx;
    }

    /**
     * Last computed four u,v pairs passed to _glUtils.
     */
    float[] texCoord = new float[8];
    private int bitmapWidth=750;
    private int bitmapHeight=1334;
    // Crops the texture coordinates so the bitmap fills the screen without distortion
    private void updateTexCoordData() {
        bitmapWidth = imageBitmap.getWidth();
        bitmapHeight = imageBitmap.getHeight();
        // For a 750x1334 screen and a 1000x1000 bitmap, ratioX is 0.75 and ratioY is 1.334. So ratio
        // is about 0.562 and off is about 0.219, which keeps u from 0.219 to 0.781.
        float ratioX = (float)mScreenWidth/bitmapWidth;
        float ratioY = (float)mScreenHeight/bitmapHeight;
        float minr = Math.min(ratioX,ratioY);
        float maxr = Math.max(ratioX,ratioY);
        float ratio = minr/maxr;
        float trim = 1.0f-ratio;
        float off = trim/2.0f;
        // A smaller ratioX means the bitmap is wider than the screen in proportion, so u is
        // cropped. Pairs run high u before low u, with v=1 before v=0.
        if(ratioX<ratioY){
            float[] texCoord2 =new float[8];
            texCoord2[0] = 1.0f-off;
            texCoord2[1] = 1.0f;
            texCoord2[2] = 0.0f+off;
            texCoord2[3] = 1.0f;
            texCoord2[4] = 1.0f-off;
            texCoord2[5] = 0.0f;
            texCoord2[6] = 0.0f+off;
            texCoord2[7] = 0.0f;
            texCoord = texCoord2;
        }else{
            float[] texCoord2 =new float[8];
            texCoord2[0] = 1.0f;
            texCoord2[1] = 1.0f-off;
            texCoord2[2] = 0.0f;
            texCoord2[3] = 1.0f-off;
            texCoord2[4] = 1.0f;
            texCoord2[5] = 0.0f+off;
            texCoord2[6] = 0.0f;
            texCoord2[7] = 0.0f+off;
            texCoord = texCoord2;
        }
        _glUtils.SetTexcoord(texCoord);
    }
}
