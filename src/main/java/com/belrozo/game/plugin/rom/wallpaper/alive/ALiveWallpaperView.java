/*
 * SurfaceView used only as a drawing helper for the wallpaper engine: it fetches the current
 * bitmap from LiveWallpaperManager and paints it stretched over the whole surface when the engine
 * forwards surface creation or an update.
 */
package com.belrozo.game.plugin.rom.wallpaper.alive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrozo.game.plugin.rom.wallpaper.LiveWallpaperManager;

public class ALiveWallpaperView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mSurfaceHolder;
    private Bitmap mBitmap;
    private Paint mPaint;

    public ALiveWallpaperView(Context context) {
        super(context);

        initPaintConfig();
    }

    private void initPaintConfig() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Style and stroke width apply to shapes, not to drawBitmap; anti-aliasing is the setting
        // in effect here.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
    }

    public void initView() {
        mBitmap = LiveWallpaperManager.getInstance().getCurrentUsingBitmap();
    }

    /**
     * Reloads the bitmap, then draws on the holder stored by surfaceCreated.
     */
    public void updateView() {
        initView();
        drawSurfaceView(mSurfaceHolder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
        // Removes this view from the holder's callback list; drawing is then driven only by the
        // engine's forwarded calls.
        holder.removeCallback(this);

        drawSurfaceView(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawSurfaceView(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void drawSurfaceView(SurfaceHolder holder) {
        // On a missing or recycled bitmap it reloads once. It recurses only when the reload gives
        // a usable bitmap, which then passes this check, so recursion is at most one level.
        if (mBitmap == null || mBitmap.isRecycled()) {
            mBitmap = LiveWallpaperManager.getInstance().getCurrentUsingBitmap();
            // only retry when the reload produced a usable bitmap
            if (mBitmap != null && !mBitmap.isRecycled()) {
                drawSurfaceView(holder);
            }
            return;
        }
        // lockCanvas can return null when the surface is not ready, in which case nothing is
        // drawn.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            // A null source rect with this full-canvas destination stretches the whole bitmap to
            // the surface. For example, a 1080x1080 image fills a 1080x2340 canvas without keeping
            // its aspect ratio.
            Rect rect = new Rect();
            rect.top = 0;
            rect.left = 0;
            rect.bottom = canvas.getHeight();
            rect.right = canvas.getWidth();
            canvas.drawBitmap(mBitmap, null, rect, mPaint);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
