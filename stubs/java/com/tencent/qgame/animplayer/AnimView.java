// Stand-in for Tencent VAP's com.tencent.qgame.animplayer.AnimView (library not served): a view
// that plays nothing. A missing or unreadable file gives onFailed; a present one gives
// onVideoStart, then, after the video's duration times the loop count (0 when unknown),
// onVideoComplete and onVideoDestroy. Callbacks are posted to the main looper, so a listener set
// right after startPlay still gets them.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

public class AnimView extends FrameLayout {

    /** VAP's error type for a source file that cannot be read. */
    public static final int ERROR_TYPE_FILE = 10007;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable complete = this::complete;
    private IAnimListener listener;
    private int loop = 1;
    private boolean mute;
    private boolean running;
    private boolean paused;
    // Play time left when last paused (-1 before onVideoStart), and the uptime at which it ends.
    private long remaining;
    private long endAt;
    private boolean scheduled;

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimListener(IAnimListener listener) {
        this.listener = listener;
    }

    /**
     * The scale type is ignored in this stub, unlike VAP, where it sets how the video frame is
     * fitted into the view.
     */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public int getLoop() {
        return loop;
    }

    /**
     * The audio loop count is ignored here, unlike VAP, where it sets how often the audio track
     * repeats apart from the video.
     */
    public void setAudioLoop(int audioLoop) {
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean getMute() {
        return mute;
    }

    /** Clips the view to the provider's outline (e.g. rounded corners). */
    public void setRadius(ViewOutlineProvider provider) {
        setOutlineProvider(provider);
        setClipToOutline(true);
    }

    public boolean isRunning() {
        return running;
    }

    public void startPlay(File file) {
        startPlay(file, file);
    }

    public void startPlay(File file, File audioFile) {
        if (running) return;
        if (file == null || !file.canRead() || audioFile == null || !audioFile.canRead()) {
            fail("file can't read: " + (file == null ? null : file.getPath()));
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            play(durationOf(retriever));
        } catch (RuntimeException e) {
            play(0);
        } finally {
            release(retriever);
        }
    }

    public void startPlay(AssetManager assets, String path) {
        if (running) return;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (AssetFileDescriptor fd = assets.openFd(path)) {
            long duration = 0;
            try {
                retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                duration = durationOf(retriever);
            } catch (RuntimeException ignored) {
            }
            play(duration);
        } catch (Exception e) {
            fail("asset can't read: " + path);
        } finally {
            release(retriever);
        }
    }

    public void pausePlay() {
        if (!running || paused) return;
        paused = true;
        if (scheduled) {
            handler.removeCallbacks(complete);
            scheduled = false;
            remaining = Math.max(0, endAt - SystemClock.uptimeMillis());
        }
    }

    public void resumePlay() {
        if (!running || !paused) return;
        paused = false;
        if (remaining >= 0) schedule(remaining);
    }

    public void stopPlay() {
        if (!running) return;
        running = false;
        paused = false;
        scheduled = false;
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            if (listener != null) listener.onVideoDestroy();
        });
    }

    private void play(long durationMs) {
        running = true;
        paused = false;
        remaining = -1;
        // This stub never calls onVideoConfigReady or onVideoRender, unlike VAP, which asks the
        // listener to accept the config before playback and reports each rendered frame.
        handler.post(() -> {
            if (!running) return;
            if (listener != null) listener.onVideoStart();
            // The loop count is read here, so a setLoop right after startPlay still counts.
            remaining = durationMs * Math.max(1, loop);
            if (!paused) schedule(remaining);
        });
    }

    private void schedule(long delayMs) {
        scheduled = true;
        endAt = SystemClock.uptimeMillis() + delayMs;
        handler.postAtTime(complete, endAt);
    }

    private void complete() {
        running = false;
        scheduled = false;
        if (listener != null) {
            listener.onVideoComplete();
            listener.onVideoDestroy();
        }
    }

    private void fail(String msg) {
        handler.post(() -> {
            if (listener != null) listener.onFailed(ERROR_TYPE_FILE, msg);
        });
    }

    private static long durationOf(MediaMetadataRetriever retriever) {
        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
