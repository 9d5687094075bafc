/*
 * Stands in for GLSurfaceView's GL thread on a host without EGL: setRenderer keeps the renderer,
 * and the view's surface callbacks call it directly on the calling thread, with null for every GL
 * object.
 */
package com.lansabex.flutter.android;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The host has no EGL, so GLSurfaceView's GL thread cannot run (it would crash the process). This
 * shadow plays that thread on the caller's thread: the renderer gets onSurfaceCreated when the
 * view's surface is created, then onSurfaceChanged and one onDrawFrame per size change (gl null).
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends ShadowGLSurfaceView {
    /**
     * Stays null until setRenderer is called, and until then the surface callbacks do nothing.
     */
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        if (renderer != null) renderer.onSurfaceCreated(null, null);
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (renderer == null) return;
        renderer.onSurfaceChanged(null, w, h);
        // One frame per size change: a 100x200 surface gives onSurfaceChanged(null, 100, 200),
        // then a single onDrawFrame.
        renderer.onDrawFrame(null);
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
    }
}
