package com.nq.glwallpaperservice.utils;

import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Extra calls a wallpaper layer renderer gets from GLWallpaperRenderer and the wallpaper engine.
 */
public interface IRenderListener {
    /** On the GL thread before the frame is cleared and drawn. */
    void OnUpdate(GL10 gl);

    void OnDestroy();

    void onTouchEvent(MotionEvent event);

    void onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested);
}
