/*
 * Exposes the ad operations as bridge methods of an engine plugin, and forwards each call to an ad
 * proxy chosen once in initEngine. initEngine first runs the ad plugin's SDK config through
 * EnvironmentChecker. Only when that check passes does it run the base initialisation, pick the
 * Flutter proxy or the default proxy by engine type, and start the ad SDK. Every bridge method
 * hands its extras, its method list or action, and its callbacks unchanged to that proxy. Until
 * initEngine has passed the check, mActivity stays null and every bridge call returns without
 * invoking callbacks.
 */
package com.xl;

import android.app.Application;

import com.belrozo.adn.base.builder.ADSDKBuilder;
import com.belrozo.game.ad.activity.ADActivityProxy;
import com.belrozo.game.ad.activity.FlutterADActivityProxy;
import com.belrozo.game.ad.apis.ADApi;
import com.belrozo.game.ad.sdk.ADSDKInitialize;
import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.enums.EngineType;
import com.belrozo.game.core.model.SDKInfo;
import com.belrozo.game.core.utils.EnvironmentChecker;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.central.EngineWorker;
import com.belrozo.game.engine.constant.BridgeMethod;
import com.belrozo.game.engine.enums.GamePlugin;

import java.util.ArrayList;

// 将 GameCore 对外提供服务的类实现

/**
 * 广告插件实现
 */
public class AdnLoaderPlugin extends EngineWorker implements ADApi {

    /**
     * Receives every forwarded ad call. It stays null until initEngine passes the enable check,
     * which is why each bridge method tests it before forwarding.
     */
    private ADApi mActivity;

    @Override
    public void initEngine(Application application) {
        // The plugin's simple class name goes to the enable check together with the ad plugin's
        // entry from the SDK configs.
        String key = getClass().getSimpleName();
        // 先判断引擎层能否允许使用插件，不允许使用则直接跳出
        if (!EnvironmentChecker.checkPluginEnabled(GameCore.GLOBAL.getSDKConfigs().get(GamePlugin.GAME_PLUGIN_AD.name), key)) {
            // Returning here also skips super.initEngine, the proxy choice and the SDK start, so
            // the plugin stays inert with mActivity null.
            return;
        }
        // Base initialisation runs only after the enable check has passed.
        super.initEngine(application);
        // 根据引擎类型选择广告代理
        if (GameCore.GLOBAL.getEngineType() == EngineType.Flutter) {
            // Only the Flutter engine type gets this proxy, and every other engine type falls
            // through to ADActivityProxy.
            mActivity = new FlutterADActivityProxy();
        } else {
            mActivity = new ADActivityProxy();
        }
        // 初始化广告SDK
        ADSDKInitialize initialize = new ADSDKInitialize();
        // The SDK is started with the application and a new builder, and this method sets no
        // options on that builder.
        initialize.init(application, new ADSDKBuilder.Builder());
        // Logged only on the success path, after the proxy exists and the SDK init call has
        // returned.
        GameCore.LOGGER.debug(String.format("加载插件中... 加载 [%s] 插件成功", GamePlugin.GAME_PLUGIN_AD.name));
    }

    @Override
    @BridgeMethod
    public void showADSplashView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        // This null guard is repeated in every bridge method, so calls made before a successful
        // init are dropped and the caller's callbacks are never invoked from this class.
        if (mActivity != null) {
            mActivity.showADSplashView(extras, methods, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void showADBannerView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.showADBannerView(extras, methods, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void preloadADBannerView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.preloadADBannerView(extras, methods, callbacks);
        }
    }

    /**
     * Hide, adjust, availability-check and config calls take a single action name instead of a
     * method list, matching their ADApi signatures.
     */
    @Override
    @BridgeMethod
    public void hideADBannerView(String extras, String action, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.hideADBannerView(extras, action, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void showADDialogView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.showADDialogView(extras, methods, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void preloadADDialogView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.preloadADDialogView(extras, methods, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void hideADDialogView(String extras, String action, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.hideADDialogView(extras, action, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void adjustADDialogView(String extras, String action, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.adjustADDialogView(extras, action, callbacks);
        }
    }

    /**
     * Preload calls are forwarded the same way as show calls, and any caching or readiness state
     * lives in the proxy, not here.
     */
    @Override
    @BridgeMethod
    public void preloadADRewardVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.preloadADRewardVideo(extras, methods, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void checkADRewardVideoAvailable(String extras, String action, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.checkADRewardVideoAvailable(extras, action, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void showADRewardVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.showADRewardVideo(extras, methods, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void showADInterstitialVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.showADInterstitialVideo(extras, methods, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void preloadADInterstitialVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.preloadADInterstitialVideo(extras, methods, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void checkADInterstitialAvailable(String extras, String action, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.checkADInterstitialAvailable(extras, action, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void setServerADConfig(String extras, String action, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.setServerADConfig(extras, action, callbacks);
        }
    }

    @Override
    @BridgeMethod
    public void fetchLocalRemoteADConfig(String extras, String action, NativeCallbacks callbacks) {
        if (mActivity != null) {
            mActivity.fetchLocalRemoteADConfig(extras, action, callbacks);
        }
    }

}
