/*
 * Enabled state is set only by this initEngine, so a subclass that skips super.initEngine stays
 * disabled and its calls fail.
 */
package com.belrozo.game.engine.central;

import android.app.Application;

/**
 * 插件基类：子类在 initEngine 中通过检查后调用 super.initEngine 才算启用
 */
public abstract class EngineWorker {

    private boolean mEnabled;

    public void initEngine(Application application) {
        mEnabled = true;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
