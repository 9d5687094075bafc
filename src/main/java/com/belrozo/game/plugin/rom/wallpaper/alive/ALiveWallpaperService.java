/*
 * Live wallpaper service whose engine wraps an ALiveWallpaperView: the view loads the current
 * bitmap at construction, draws when the surface is created, and redraws on UpdateWallpaperEvent
 * while the engine is registered on EventBus between onCreate and onDestroy.
 */
package com.belrozo.game.plugin.rom.wallpaper.alive;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.belrozo.game.plugin.rom.event.UpdateWallpaperEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ALiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ALiveWallpaperEngine();
    }

    public class ALiveWallpaperEngine extends Engine {
        private final ALiveWallpaperView mLiveWallpaperView;

        public ALiveWallpaperEngine() {
            // initView loads the current bitmap here, before any surface exists, so the first draw
            // can use it.
            mLiveWallpaperView = new ALiveWallpaperView(getBaseContext());
                mLiveWallpaperView.initView();
        }

        /**
         * Delivered on the main thread; reloads the bitmap from the manager and redraws on the
         * stored holder.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateWallpaperEvent(UpdateWallpaperEvent event) {
            mLiveWallpaperView.updateView();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Paired with unregister in onDestroy so a destroyed engine no longer receives update
            // events.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The view is not attached to a window, so the engine forwards surface creation and
            // destruction to it by hand.
            if (mLiveWallpaperView != null)
                mLiveWallpaperView.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Size changes are not forwarded, so the view does not redraw here.
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mLiveWallpaperView != null)
                mLiveWallpaperView.surfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
