/*
 * Combines several child GL renderers into one GLSurfaceView.Renderer that draws a wallpaper.
 * BuildRenderers parses a JSON config with Gson and creates one child per item, chosen by the
 * item's type, either an ImageRenderer or a Live2dWallpaperRenderer. Each child goes into a list
 * that sets call order and a map keyed by the item's key. Each GL callback is passed on to the
 * children in list order. Each frame runs OnUpdate on listener children first, then clears the
 * surface, then draws the children. ReleaseRenderers destroys and forgets the children, and
 * BuildRenderers calls it first, so a rebuild replaces the old set.
 */
package com.nq.glwallpaperservice;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nq.glwallpaperservice.imageRenderer.ImageRenderer;
import com.nq.glwallpaperservice.live2dRenderer.Live2dWallpaperRenderer;
import com.nq.glwallpaperservice.utils.IRenderListener;
import com.nq.glwallpaperservice.utils.WallpaperConfig;
import com.nq.glwallpaperservice.utils.WallpaperConfigItem;
import com.nq.glwallpaperservice.utils.WallpaperType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLWallpaperRenderer implements GLSurfaceView.Renderer {
    private Context _context;
    public String _config;
    public ArrayList<GLSurfaceView.Renderer> renderers = new ArrayList<>();
    /**
     * Keyed by item.key. If two items share a key, the later one replaces the earlier here, but
     * both stay in the list and both still draw.
     */
    public Map<String, GLSurfaceView.Renderer> rendererMaps = new HashMap<>();
    /**
     * This field points to the same list object as renderers, so adds and clears through either
     * field show in both.
     */
    public ArrayList<GLSurfaceView.Renderer> GLRenderers = renderers;

    GLWallpaperRenderer() {

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        for (GLSurfaceView.Renderer renderer : GLRenderers) {
            renderer.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The full-surface viewport is set before the children are told, so a child may narrow it
        // in its own onSurfaceChanged.
        GLES20.glViewport(0, 0, width, height);
        for (GLSurfaceView.Renderer renderer : GLRenderers) {
            renderer.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // All updates run before any drawing, so every child draws from state that has already
        // been advanced for this frame.
        for (GLSurfaceView.Renderer renderer : GLRenderers) {
            if (renderer instanceof IRenderListener) {
                ((IRenderListener) renderer).OnUpdate(gl);
            }
        }
        // The clear color is fully transparent black, and the clear covers both the color and
        // depth buffers.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearDepthf(1.0f);
        // Children draw in config item order. For example, with items [image, live2d], the image
        // is drawn first and the live2d model after it.
        for (GLSurfaceView.Renderer renderer : this.GLRenderers) {
            renderer.onDrawFrame(gl);
        }
    }

    public void BuildRenderers(Context context, String json) {
        _config = json;
        _context = context;
        // Old children get OnDestroy before parsing starts. If parsing then throws, the renderer
        // is left with no children.
        ReleaseRenderers();
        Gson gson = new Gson();
        // The TypeToken keeps the generic item type at runtime, so Gson can fill WallpaperConfig
        // with the right item type.
        WallpaperConfig<HashMap<String, Object>> config = gson.fromJson(json, new TypeToken<WallpaperConfig<HashMap<String, Object>>>() {
        }.getType());
        // A config with no items leaves the set empty, and each frame then only clears the
        // surface.
        if (config.items == null || config.items.length <= 0) {
            return;
        }
        for (WallpaperConfigItem item : config.items) {
            if (item == null) {
                continue;
            }
            GLSurfaceView.Renderer renderer = null;
            // Each item is turned back into JSON, so each child renderer reads its own settings
            // from its own string.
            String itemJson = gson.toJson(item);
            // An item whose type matches neither known type leaves renderer null and is skipped.
            if (item.type.equals(WallpaperType.IMAGE_TYPE.Type())) {
                renderer = new ImageRenderer(itemJson);
            } else if (item.type.equals(WallpaperType.LIVE2D_TYPE.Type())) {
                renderer = new Live2dWallpaperRenderer(context, itemJson);
            }
            if (renderer != null) {
                this.renderers.add(renderer);
                this.rendererMaps.put(item.key, renderer);
            }
        }
    }

    /**
     * Only children that implement IRenderListener are told to free their resources. Both
     * collections are emptied either way.
     */
    public void ReleaseRenderers() {
        if (this.renderers != null && !this.renderers.isEmpty()) {
            for (GLSurfaceView.Renderer renderer : this.renderers) {
                if (renderer instanceof IRenderListener) {
                    ((IRenderListener) renderer).OnDestroy();
                }
            }
        }
        this.renderers.clear();
        this.rendererMaps.clear();
    }

}
