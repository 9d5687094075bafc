/*
 * Bridges device-level features to the game: battery optimisation, background and lock-screen
 * showing, shortcut and floating-window permissions, wallpapers and a permission tutorial. Each
 * check method follows one pattern: it queries a helper or a factory-supplied operator with the
 * application context, wraps the boolean in a one-entry map, and sends it as a success result on
 * the given action. The join, apply and tutorial methods only start the work and send nothing back
 * from this class. Unlike the other two plugins here, initEngine runs no enable check before base
 * initialisation.
 */
package com.xl;

import android.app.Application;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.utils.BatteryOptimizationUtils;
import com.belrozo.game.core.utils.RomUtils;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.central.EngineWorker;
import com.belrozo.game.engine.constant.BridgeMethod;
import com.belrozo.game.engine.enums.GamePlugin;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.belrozo.game.plugin.rom.apis.RomApi;
import com.belrozo.game.plugin.rom.bg.BGShowingFactory;
import com.belrozo.game.plugin.rom.floating.FloatingPermissionUtils;
import com.belrozo.game.plugin.rom.lockscreen.LockScreenShowingFactory;
import com.belrozo.game.plugin.rom.model.AliveWallpaperParams;
import com.belrozo.game.plugin.rom.shortcut.ShortcutFactory;
import com.belrozo.game.plugin.rom.utils.GuideUtils;
import com.belrozo.game.plugin.rom.utils.WallpaperUtils;
import com.belrozo.game.plugin.rom.wallpaper.LiveWallpaperManager;
import com.google.gson.Gson;

import java.util.HashMap;

// 将 GameCore 对外提供服务的类实现

/**
 * 手机厂商插件实现
 */
public class RomPlugin extends EngineWorker implements RomApi {

    @Override
    public void initEngine(Application application) {
        super.initEngine(application);
        GameCore.LOGGER.debug(String.format("加载插件中... 加载 [%s] 插件成功", GamePlugin.GAME_PLUGIN_ROM.name));
    }

    @Override
    @BridgeMethod
    public void setWallpaperByRom(String extras, String action, NativeCallbacks callbacks) {
        // The helper receives extras, action and callbacks, so it parses the request and reports
        // the outcome itself.
        WallpaperUtils.setWallpaper(extras, action, callbacks);

    }

    @Override
    @BridgeMethod
    public void joinBatteryOptimization(String extras, String action, NativeCallbacks callbacks) {
        // Needs the current Activity rather than the Application that the check methods use, and
        // no result is sent through callbacks here.
        BatteryOptimizationUtils.joinBatteryOptimization(GameCore.GLOBAL.obtainActivity());
    }

    @Override
    @BridgeMethod
    public void hasBatteryOptimization(String extras, String action, NativeCallbacks callbacks) {
        // The boolean is reported under the key hasPermission, the same key every permission check
        // in this class uses, so the game can read them alike.
        boolean hasPermission = BatteryOptimizationUtils.checkBatteryOptimizationPermission(GameCore.GLOBAL.obtainApplication());
        HashMap<String, Object> map = new HashMap<>();
        map.put("hasPermission", hasPermission);
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildSuc(map));
    }

    @Override
    @BridgeMethod
    public void checkAllowBackgroundShowing(String extras, String action, NativeCallbacks callbacks) {
        // The factory supplies the operator that does the actual check, and this method only wraps
        // its boolean.
        boolean hasPermission = BGShowingFactory.obtainBackgroundShowingOperator().checkAllowBackgroundShowing(GameCore.GLOBAL.obtainApplication());
        HashMap<String, Object> map = new HashMap<>();
        map.put("hasPermission", hasPermission);
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildSuc(map));
    }

    @Override
    @BridgeMethod
    public void checkLockScreenShowing(String extras, String action, NativeCallbacks callbacks) {
        boolean hasPermission = LockScreenShowingFactory.obtainLockScreenShowingOperator().checkLockScreenShowing(GameCore.GLOBAL.obtainApplication());
        HashMap<String, Object> map = new HashMap<>();
        map.put("hasPermission", hasPermission);
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildSuc(map));
    }

    @Override
    @BridgeMethod
    public void checkShortcutPermission(String extras, String action, NativeCallbacks callbacks) {
        boolean hasPermission = ShortcutFactory.obtainShortcutOperator().checkShortcutPermission(GameCore.GLOBAL.obtainApplication());
        HashMap<String, Object> map = new HashMap<>();
        map.put("hasPermission", hasPermission);
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildSuc(map));
    }

    @Override
    @BridgeMethod
    public void checkFloatingPermission(String extras, String action, NativeCallbacks callbacks) {
        boolean hasPermission = FloatingPermissionUtils.checkPermission(GameCore.GLOBAL.obtainApplication());
        HashMap<String, Object> map = new HashMap<>();
        map.put("hasPermission", hasPermission);
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildSuc(map));
    }

    @Override
    @BridgeMethod
    public void applyFloatingPermission(String extras, String action, NativeCallbacks callbacks) {
        // Uses the application context and reports nothing back, so the game must call
        // checkFloatingPermission afterwards to learn the outcome.
        FloatingPermissionUtils.applyPermission(GameCore.GLOBAL.obtainApplication());
    }

    @Override
    @BridgeMethod
    public void getCurrentWallpaperPath(String extras, String action, NativeCallbacks callbacks) {
        // The callback to the game is sent from the lambda whenever the helper invokes it. Only
        // the path is reported, and the wallpaper argument is not used.
        WallpaperUtils.getCurrentWallpaper(GameCore.GLOBAL.obtainApplication(), true, (wallpaper, path) -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("path", path);
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildSuc(map));
        });
    }

    @Override
    @BridgeMethod
    public void setALiveWallpaper(String extras, String action, NativeCallbacks callbacks) {
        Gson gson = new Gson();
        // Gson returns null for null or empty extras, and that case is handled below. Malformed
        // JSON makes fromJson throw, and that exception is not caught in this method.
        AliveWallpaperParams params = gson.fromJson(extras, AliveWallpaperParams.class);
        if (params == null) {
            // A parse-failure result goes back on the same action, and the wallpaper manager is
            // never called.
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildParseDataFail());
            return;
        }
        // The manager is given action and callbacks, so it reports the setup outcome itself.
        LiveWallpaperManager.getInstance().setupALiveWallpaper(params, action, callbacks);
    }

    @Override
    @BridgeMethod
    public void isALiveWallpaperUsing(String extras, String action, NativeCallbacks callbacks) {
        // Unlike the permission checks, the result uses the key isUsing.
        boolean isUsing = WallpaperUtils.aLifeWallpaperIsUsing(GameCore.GLOBAL.obtainApplication());
        HashMap<String, Object> map = new HashMap<>();
        map.put("isUsing", isUsing);
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildSuc(map));
    }

    @Override
    @BridgeMethod
    public void showPermissionTutorial(String extras, String action, NativeCallbacks callbacks) {
        Application application = GameCore.GLOBAL.obtainApplication();
        // The two RomUtils checks choose between a delayed floating guide and a delayed guide
        // activity, both scheduled on GameCore.HANDLER with an empty string. On any other ROM
        // nothing happens, and no result is sent in either case.
        if (RomUtils.isVivo()) {
            GuideUtils.startGuideFloatingDelay(application, GameCore.HANDLER, "");
        } else if (RomUtils.isOppo()) {
            GuideUtils.startGuideActivityDelay(application, GameCore.HANDLER, "");
        }
    }

}
