/*
 * Plays a bundled video and moves itself into picture-in-picture shortly after the video view
 * reports creation, then sends the user to the home screen. Callbacks from the MovieView listener
 * drive the flow: creation triggers minimize, and start and stop switch the single PiP button
 * between pause and play. Each button fires a broadcast back to this package, which a receiver
 * handles while the activity is in PiP mode. Leaving PiP, or a ClosePIPPlayerEvent posted on the
 * default EventBus, finishes the activity and removes its task.
 */
package com.lansabex.xxzj.middleware;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belrozo.game.core.GameCore;
import com.lansabex.xxzj.appwidget.R;
import com.lansabex.xxzj.appwidget.event.ClosePIPPlayerEvent;
import com.lansabex.xxzj.view.MovieView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PIPActivity extends AppCompatActivity {

    /**
     * The broadcast intent and the receiver's filter both use this action, so the two must stay
     * identical.
     */
    private static final String ACTION_MEDIA_CONTROL = "media_control";

    private static final String EXTRA_CONTROL_TYPE = "control_type";
    /**
     * These values are carried in EXTRA_CONTROL_TYPE; the receiver ignores any other value,
     * including the default 0 when the extra is absent.
     */
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;
    /**
     * Distinct request codes keep the play and pause PendingIntents separate, since intents that
     * differ only in extras would otherwise match the same PendingIntent.
     */
    private static final int REQUEST_PLAY = 1;
    private static final int REQUEST_PAUSE = 2;


    /**
     * Created only on API 26 and above and null below, so each use sits behind a version check.
     */
    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder;
    private MovieView mMovieView;

    private Handler handler;

    private BroadcastReceiver mReceiver;

    private MovieView.MovieListener mMovieListener = new MovieView.MovieListener() {

        @Override
        public void onMovieCreated() {
            GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA==============PIPActivity========onMovieCreated====>");
            // Posts minimize 100 ms later on the current thread's looper instead of calling it
            // inside the callback.
            new Handler().postDelayed(() -> minimize(), 100);
        }

        @Override
        public void onMovieStarted() {
            GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA==============PIPActivity========onMovieStarted====>");
            // While the video plays, the PiP window offers pause, and after it stops it offers
            // play.
            updatePictureInPictureActions(R.drawable.ic_pause_24dp, "Pause", CONTROL_TYPE_PAUSE, REQUEST_PAUSE);
        }

        @Override
        public void onMovieStopped() {
            GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA==============PIPActivity========onMovieStopped====>");
            updatePictureInPictureActions(R.drawable.ic_play_arrow_24dp, "Play", CONTROL_TYPE_PLAY, REQUEST_PLAY);
        }
    };

    /**
     * Each call replaces the whole action list with one RemoteAction and does nothing below API
     * 26.
     */
    void updatePictureInPictureActions(int icon, String controlName, int controlType, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        final ArrayList<RemoteAction> actions = new ArrayList<>();

        final Icon pictureActionIcon = Icon.createWithResource(this, icon);

        // Setting the package limits delivery to this app, which pairs with the non-exported
        // receiver.
        final Intent controlIntent = new Intent(ACTION_MEDIA_CONTROL)
                .setPackage(getPackageName())
                .putExtra(EXTRA_CONTROL_TYPE, controlType);
        final PendingIntent intent;
        // API 31 and above require an explicit mutability flag; on older versions
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent =
                    PendingIntent.getBroadcast(
                            this,
                            requestCode,
                            controlIntent,
                            PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent =
                    PendingIntent.getBroadcast(
                            this,
                            requestCode,
                            controlIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }
        actions.add(
                new RemoteAction(pictureActionIcon, controlName, controlName, intent));
        // The params are rebuilt and reapplied so the live PiP window shows the new button.
        mPictureInPictureParamsBuilder.setActions(actions);
        setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
    }


    private ViewGroup viewGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing zero for both animations suppresses the opening transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // Registration here is balanced by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_pip);

        viewGroup = findViewById(R.id.background);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
        }
        mMovieView = findViewById(R.id.movie);
        mMovieView.setVideoResourceId(R.raw.guide);
        mMovieView.setMovieListener(mMovieListener);
        // This main-looper handler delays the background colour change after entering PiP.
        handler = new Handler(Looper.getMainLooper());
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA==============PIPActivity========onCreate====>");
    }

    @Override
    protected void onStop() {
        // Playback pauses whenever the activity is no longer visible.
        mMovieView.pause();
        super.onStop();
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA==============PIPActivity========onCreate====>");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMovieView.showControls();
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA==============PIPActivity========onResume====>");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMovieView.hideControls();
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA==============PIPActivity========onPause====>");
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        GameCore.LOGGER.info("==============PIPActivity========onPictureInPictureModeChanged====>" + isInPictureInPictureMode);
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (isInPictureInPictureMode) {
            // A fresh receiver is built each time the activity enters PiP and is kept in mReceiver
            // so it can be unregistered later.
            mReceiver =
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent == null || !ACTION_MEDIA_CONTROL.equals(intent.getAction())) {
                                return;
                            }
                            final int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);
                            switch (controlType) {
                                case CONTROL_TYPE_PLAY:
                                    mMovieView.play();
                                    break;
                                case CONTROL_TYPE_PAUSE:
                                    mMovieView.pause();
                                    break;
                            }
                        }
                    };

            // Marked not exported, so only broadcasts from this app reach the receiver.
            ContextCompat.registerReceiver(
                    this,
                    mReceiver,
                    new IntentFilter(ACTION_MEDIA_CONTROL),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            // After 300 ms the background behind the video turns black.
            handler.postDelayed(() -> viewGroup.setBackgroundColor(ContextCompat.getColor(this, R.color.black)), 300);
        } else {
            // mReceiver is cleared after unregistering so onDestroy does not unregister it a
            // second time.
            unregisterReceiver(mReceiver);
            mReceiver = null;
            if (mMovieView != null && !mMovieView.isPlaying()) {
                mMovieView.showControls();
            }
            // Leaving PiP ends the activity and removes its task instead of returning to a
            // full-screen player.
            finishAndRemoveTask();
        }
    }

    void minimize() {
        if (mMovieView == null) {
            return;
        }

        mMovieView.hideControls();

        // The ratio comes from the view's current pixel size, so a 1920 by 1080 view gives 16:9.
        final Rational aspectRatio = new Rational(mMovieView.getWidth(), mMovieView.getHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPictureInPictureParamsBuilder.setAspectRatio(aspectRatio).build();
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        }

        // Opening the home screen leaves the PiP window floating over the launcher instead of over
        // this app.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA==============PIPActivity========onDestroy====>");
        EventBus.getDefault().unregister(this);
        // This runs only while a receiver is still registered, because the PiP-exit path has
        // already unregistered it and set it to null.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Delivered on the main thread, so the activity can be finished directly, and the zero
     * transition suppresses the closing animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClosePIPPlayer(ClosePIPPlayerEvent event) {
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA==============PIPActivity========onClosePIPPlayer====>");
        finishAndRemoveTask();
        overridePendingTransition(0, 0);
    }
}
