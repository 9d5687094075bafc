/*
 * Forwards each GLSurfaceView renderer callback unchanged to native code through one
 * JniBridgeJava, so surface setup, resizing and drawing all happen on the GL thread.
 */
package com.telvifen.demo;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

    public  JniBridgeJava jniBridgeJava ;

    /**
     * The bridge must not be null, since every callback uses it without a check.
     */
    public GLRenderer(JniBridgeJava jniBridgeJava  ) {
        this.jniBridgeJava = jniBridgeJava;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        jniBridgeJava.nativeOnSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        jniBridgeJava.nativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        jniBridgeJava.nativeOnDrawFrame();
    }
}
