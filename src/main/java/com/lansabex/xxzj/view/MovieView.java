package com.lansabex.xxzj.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.lansabex.xxzj.appwidget.R;

/**
 * Plays one raw video resource on a SurfaceView, sized to the video's aspect ratio, with a shade
 * and a play/pause button as controls. The video opens and starts when the surface is created.
 */
public class MovieView extends FrameLayout {
    private static final String TAG = "MovieView";

    public interface MovieListener {
        /** The video was opened for the first time. */
        void onMovieCreated();

        void onMovieStarted();

        /** Paused or played to the end. */
        void onMovieStopped();
    }

    private final View mShade;
    private final ImageButton mToggle;
    private MediaPlayer mMediaPlayer;
    private MovieListener mMovieListener;
    private int mVideoResourceId;
    private int mSavedPosition;
    private boolean mPlayWhenReady = true;
    private boolean mCreated;

    public MovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mShade = new View(context);
        mShade.setBackgroundColor(0x66000000);
        addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mToggle = new ImageButton(context);
        mToggle.setBackgroundColor(Color.TRANSPARENT);
        mToggle.setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        });
        addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateToggle();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openVideo(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeVideo();
            }
        });
    }

    public void setVideoResourceId(int id) {
        if (id == mVideoResourceId) {
            return;
        }
        mVideoResourceId = id;
        mSavedPosition = 0;
    }

    public void setMovieListener(MovieListener movieListener) {
        mMovieListener = movieListener;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void play() {
        if (mMediaPlayer == null) {
            mPlayWhenReady = true;
            return;
        }
        mMediaPlayer.start();
        updateToggle();
        if (mMovieListener != null) {
            mMovieListener.onMovieStarted();
        }
    }

    public void pause() {
        if (mMediaPlayer == null) {
            mPlayWhenReady = false;
            return;
        }
        if (!mMediaPlayer.isPlaying()) {
            return;
        }
        mMediaPlayer.pause();
        updateToggle();
        if (mMovieListener != null) {
            mMovieListener.onMovieStopped();
        }
    }

    public void showControls() {
        mShade.setVisibility(View.VISIBLE);
        mToggle.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        mShade.setVisibility(View.GONE);
        mToggle.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMediaPlayer != null && mMediaPlayer.getVideoWidth() > 0 && mMediaPlayer.getVideoHeight() > 0) {
            // e.g. a 1280x720 video in a 1080 px wide view gives a height of 607 px.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width * mMediaPlayer.getVideoHeight() / mMediaPlayer.getVideoWidth();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void openVideo(SurfaceHolder holder) {
        if (mVideoResourceId == 0 || mMediaPlayer != null) {
            return;
        }
        try {
            mMediaPlayer = MediaPlayer.create(getContext(), mVideoResourceId);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open video " + mVideoResourceId, e);
        }
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.setDisplay(holder);
        mMediaPlayer.setOnCompletionListener(mp -> {
            mp.seekTo(0);
            updateToggle();
            showControls();
            if (mMovieListener != null) {
                mMovieListener.onMovieStopped();
            }
        });
        if (mSavedPosition > 0) {
            mMediaPlayer.seekTo(mSavedPosition);
        }
        requestLayout();
        if (!mCreated) {
            mCreated = true;
            if (mMovieListener != null) {
                mMovieListener.onMovieCreated();
            }
        }
        if (mPlayWhenReady) {
            play();
        }
    }

    private void closeVideo() {
        if (mMediaPlayer == null) {
            return;
        }
        mPlayWhenReady = mMediaPlayer.isPlaying();
        mSavedPosition = mMediaPlayer.getCurrentPosition();
        mMediaPlayer.release();
        mMediaPlayer = null;
        updateToggle();
    }

    private void updateToggle() {
        mToggle.setImageResource(isPlaying() ? R.drawable.ic_pause_64dp : R.drawable.ic_play_arrow_64dp);
    }
}
