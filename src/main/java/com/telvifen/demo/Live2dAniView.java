/*
 * Draws a model through JniBridgeJava on one dedicated thread that makes every GL and native
 * drawing call. Other threads only write volatile fields or queue Runnables in glTasks, and the
 * loop runs those tasks before each frame. startThread must come first, with the SurfaceTexture
 * and its size. After that, setDimensions, ChangeScene, pause and resume may come from any thread.
 * stopThread ends the loop and waits up to a second while the thread releases the native side and
 * EGL.
 */
package com.telvifen.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A transparent TextureView drawn by its own render thread: the thread makes an EGL context on the
 * SurfaceTexture, starts the bridge, applies the stored model, scale and motion excludes, then
 * calls GLRenderer at targetFps until stopThread. Touches go to the bridge.
 */
public class Live2dAniView extends TextureView {
    private static final String TAG = "Live2dAniView";
    /**
     * Attribute key sent with the value 2 in eglCreateContext, so the context is an ES 2 one. This
     * matches the ES2 renderable bit that chooseConfig requires.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public JniBridgeJava jniBridgeJava = new JniBridgeJava();
    /**
     * Set only on the render thread while it runs and nulled in teardown, so other threads may
     * read null here.
     */
    public GLRenderer mRenderer;
    public GL10 mGl;
    public int targetFps = 30;
    /**
     * True only from the end of setup in render until its finally block starts. ChangeScene reads
     * it to choose between queueing a load and leaving the model for setup to load.
     */
    public volatile boolean isRunning = false;
    /**
     * Read once at thread start and sent only when non-empty. A change made while the thread runs
     * takes effect at the next startThread.
     */
    public String motionExcludes = "";
    /**
     * Only a positive value is sent at start; zero or less leaves the scale to the native side.
     */
    public float modelScale = 0f;

    /**
     * Written by callers on any thread and read on the render thread during setup, hence volatile.
     */
    private volatile String modelDir;
    private volatile String modelConfig;
    private volatile int width;
    private volatile int height;
    /**
     * Set by setDimensions. The loop clears it before calling onSurfaceChanged, so a size set
     * during that call still causes one more resize.
     */
    private volatile boolean sizeChanged;
    private volatile boolean paused;
    /**
     * The loop's keep-going flag: set by startThread, cleared by stopThread. isRunning instead
     * reports that setup has finished.
     */
    private volatile boolean running;
    private Thread renderThread;
    /**
     * resume and stopThread change their flag and call notifyAll while holding this lock, so the
     * paused thread's check-then-wait cannot miss the change.
     */
    private final Object lock = new Object();
    /**
     * Filled from any thread and run in order on the render thread at the top of each frame. Tasks
     * still queued when the thread ends are dropped.
     */
    private final ConcurrentLinkedQueue<Runnable> glTasks = new ConcurrentLinkedQueue<>();

    public Live2dAniView(Context context) {
        super(context);
        // Lets whatever is behind the view show through pixels the renderer leaves transparent;
        // chooseConfig also asks for 8 alpha bits.
        setOpaque(false);
    }

    public void setDefaultModel(String modelDir, String modelConfig) {
        ChangeScene(modelDir, modelConfig);
    }

    /**
     * Loads the model (dir, config file) on the render thread; before the thread runs it is kept
     * and loaded at start. Returns false when either name is missing.
     */
    public Boolean ChangeScene(String modelDir, String modelConfig) {
        // The check runs before any field changes, so a rejected call keeps the model stored
        // earlier.
        if (modelDir == null || modelConfig == null || modelDir.isEmpty() || modelConfig.isEmpty()) {
            return false;
        }
        // The names are stored even while the thread runs, so a later startThread loads the latest
        // model rather than the first one.
        this.modelDir = modelDir;
        this.modelConfig = modelConfig;
        // Once setup is done, the load is queued so that nativeChangeScene runs on the render
        // thread with the context current.
        if (isRunning) {
            glTasks.add(() -> jniBridgeJava.nativeChangeScene(modelDir, modelConfig));
        }
        return true;
    }

    public void setDimensions(int w, int h) {
        width = w;
        height = h;
        sizeChanged = true;
    }

    /**
     * Only sets the flag. The render thread sees it at the top of its next frame, calls
     * nativeOnPause once and waits on lock.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            // Wakes the waiting render thread, which restarts its frame clock instead of catching
            // up on the paused time.
            lock.notifyAll();
        }
    }

    public void startThread(final SurfaceTexture surface, int w, int h, int fps) {
        // Any earlier thread is stopped and joined first, so at most one thread draws to the view.
        stopThread();
        width = w;
        height = h;
        running = true;
        // Frame period in nanoseconds, with fps below 1 treated as 1. For fps 30: 1_000_000_000 /
        // 30 = 33_333_333 ns.
        final long frameNanos = 1_000_000_000L / Math.max(1, fps);
        renderThread = new Thread(() -> render(surface, frameNanos), TAG);
        renderThread.start();
    }

    public void stopThread() {
        Thread thread = renderThread;
        // Nothing to do when no thread was started or it has already been stopped.
        if (thread == null) {
            return;
        }
        // Cleared under lock with notifyAll so a paused thread wakes and leaves its wait loop.
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
        try {
            // Waits at most one second; the field is cleared afterwards even if the thread is
            // still tearing down.
            thread.join(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        renderThread = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw event goes to the bridge first, then its coordinates go to the begin, move or
        // end call; UP and CANCEL both end the touch.
        jniBridgeJava.onTouchEventx(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                jniBridgeJava.touchBegin(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                jniBridgeJava.touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                jniBridgeJava.touchEnd(x, y);
                break;
            default:
                break;
        }
        // Always consumes the event so the view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * Runs entirely on the render thread: setup, then the frame loop, then the finally block,
     * which runs whether the loop ended through stopThread or through an exception.
     */
    private void render(SurfaceTexture surface, long frameNanos) {
        EGL10 egl = null;
        EGLDisplay display = null;
        EGLContext context = null;
        EGLSurface eglSurface = null;
        try {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The version numbers written into the array are not used.
            egl.eglInitialize(display, new int[2]);
            EGLConfig config = chooseConfig(egl, display);
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
            eglSurface = egl.eglCreateWindowSurface(display, config, surface, null);
            // Without a current context no GL call on this thread can work, so a failure here ends
            // the thread through catch and finally.
            if (!egl.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
                throw new IllegalStateException("eglMakeCurrent failed: " + egl.eglGetError());
            }
            mGl = (GL10) context.getGL();
            // The renderer is created before nativeOnStart, and the finally block releases the
            // native side whenever mRenderer is set, so that release also happens if nativeOnStart
            // throws.
            mRenderer = new GLRenderer(jniBridgeJava);

            // The bridge starts before the stored scale, model and excludes are applied, and all
            // of these come before the renderer's surface callbacks.
            jniBridgeJava.nativeOnStart(jniBridgeJava.uuid);
            if (modelScale > 0f) {
                jniBridgeJava.nativeSetScale(modelScale);
            }
            // modelDir and modelConfig are read once here. ChangeScene has set both to non-empty
            // names whenever modelDir is non-null.
            if (modelDir != null) {
                jniBridgeJava.nativeChangeScene(modelDir, modelConfig);
            }
            if (motionExcludes != null && !motionExcludes.isEmpty()) {
                jniBridgeJava.nativeSetExcludeMotions(motionExcludes);
            }
            mRenderer.onSurfaceCreated(mGl, config);
            mRenderer.onSurfaceChanged(mGl, width, height);
            // Cleared after this first resize, so a setDimensions made before the thread started
            // is not applied a second time.
            sizeChanged = false;
            // From this point on, ChangeScene queues its loads instead of relying on the load
            // above.
            isRunning = true;

            long next = System.nanoTime();
            while (running) {
                synchronized (lock) {
                    // The flags are tested under lock, so a resume or stopThread between the test
                    // and the wait cannot be missed.
                    if (paused && running) {
                        jniBridgeJava.nativeOnPause();
                        while (paused && running) {
                            // Woken by notifyAll from resume or stopThread; the loop tests the
                            // flags again because a wake-up alone does not prove that either
                            // changed.
                            lock.wait();
                        }
                        // The frame clock restarts from now, so the paused time does not count as
                        // frames owed.
                        next = System.nanoTime();
                    }
                }
                // A stopThread while paused leaves the wait with running false, and no further
                // frame is drawn.
                if (!running) {
                    break;
                }
                Runnable task;
                while ((task = glTasks.poll()) != null) {
                    task.run();
                }
                // Cleared before the call, so a setDimensions that arrives during onSurfaceChanged
                // is handled on the next frame.
                if (sizeChanged) {
                    sizeChanged = false;
                    mRenderer.onSurfaceChanged(mGl, width, height);
                }
                mRenderer.onDrawFrame(mGl);
                egl.eglSwapBuffers(display, eglSurface);
                // Each deadline is one period after the previous deadline, not after this frame
                // ended, so drawing time is absorbed. At 33_333_333 ns, a frame that took 10 ms
                // sleeps about 23.3 ms.
                next += frameNanos;
                long sleep = next - System.nanoTime();
                if (sleep > 0) {
                    // The wait is split into whole milliseconds and leftover nanoseconds:
                    // 23_333_333 ns becomes 23 ms and 333_333 ns.
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } else {
                    // A late frame resets the clock instead of drawing frames back to back to
                    // catch up.
                    next = System.nanoTime();
                }
            }
        } catch (Throwable t) {
            // Any failure, in setup or in a frame, ends the thread and is only logged; callers of
            // the view are not told.
            Log.e(TAG, "render thread stopped", t);
        } finally {
            // Cleared first so ChangeScene stops queueing tasks while teardown runs.
            isRunning = false;
            if (mRenderer != null) {
                // The native side is released while the context is still current, before the EGL
                // objects are destroyed.
                jniBridgeJava.nativeOnOpenglRelease();
                jniBridgeJava.destroy();
            }
            mRenderer = null;
            mGl = null;
            glTasks.clear();
            if (egl != null && display != null) {
                // The context is detached from the thread before the surface and context are
                // destroyed, and the display is terminated last.
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                if (eglSurface != null) {
                    egl.eglDestroySurface(display, eglSurface);
                }
                if (context != null) {
                    egl.eglDestroyContext(display, context);
                }
                egl.eglTerminate(display);
            }
        }
    }

    private static EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // 8 bits per colour channel plus alpha so the surface can be transparent, a 16-bit depth
        // buffer, and ES 2 rendering.
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // A false return or zero matches throws, which ends render through its catch and finally.
        if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
            throw new IllegalStateException("no EGL config");
        }
        return configs[0];
    }
}
