package com.telvifen.demo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice file with a MediaPlayer. Paths starting with "/" are files; anything else is an
 * asset name, as in JniBridgeJava.LoadFile. duration is in milliseconds, 0 until a file is playing.
 */
public class AudioDecoder {
    private final Context context;
    private MediaPlayer player;
    public long duration = 0;

    public AudioDecoder(Context context) {
        this.context = context;
    }

    public void play(String fileName) throws IOException {
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            if (fileName.startsWith("/")) {
                mp.setDataSource(fileName);
            } else {
                try (AssetFileDescriptor afd = context.getAssets().openFd(fileName)) {
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            }
            mp.prepare();
        } catch (IOException | RuntimeException e) {
            mp.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        mp.setOnCompletionListener(MediaPlayer::release);
        player = mp;
        duration = Math.max(0, mp.getDuration());
        mp.start();
    }

    public void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // already released after completion
        }
        player.release();
        player = null;
    }
}
