/*
 * Routes calls between the game and native plugins. init instantiates each plugin class by
 * reflection, lets it initialise, and indexes its @BridgeMethod methods by name in METHODS.
 * Bridge.gameCallNative finds a call there and invokes it with the task's extras and callback
 * names, replying on failure. Plugins and helpers send results through Bridge.nativeCallGame,
 * which serialises them to JSON for the host receiver. METHODS and sApplication are static state
 * that is rebuilt whenever init gets a new application.
 */
package com.belrozo.game.engine;

import android.app.Application;
import android.os.Looper;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.central.EngineWorker;
import com.belrozo.game.engine.constant.BridgeMethod;
import com.belrozo.game.engine.enums.GamePlugin;
import com.belrozo.game.engine.enums.PluginInitType;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.belrozo.game.engine.model.BridgeCallTask;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 游戏引擎层：加载插件，并在游戏与插件之间转发调用与结果
 */
public final class GameEngine {

    /**
     * The single instance through which plugins and helpers reply to the game.
     */
    public static final Bridge BRIDGE = new Bridge();

    /**
     * 游戏回调经由宿主的 MainActivity.nativeCallGame(String, String) 送达
     */
    private static final String GAME_RECEIVER = "com.lansabex.flutter.android.MainActivity";

    /**
     * 方法名 -> 提供该 @BridgeMethod 的插件方法
     */
    private static final Map<String, PluginMethod> METHODS = new ConcurrentHashMap<>();

    /**
     * The application last passed to init; a repeated init with the same instance returns early.
     */
    private static Application sApplication;

    private GameEngine() {
    }

    /**
     * 应用启动时调用一次（在 GameCore.init 之后）：加载类路径上存在的插件，IMMEDIATELY 的先加载
     */
    public static synchronized void init(Application application) {
        // The same application object means plugins are already loaded. A different one clears
        // METHODS and loads every plugin again.
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        METHODS.clear();
        // Two passes keep allPlugins order within each group while putting IMMEDIATELY first: [A
        // DEFAULT, B IMMEDIATELY, C AFTER_AGREE_PRIVACY] loads B, A, C.
        List<GamePlugin> plugins = new ArrayList<>();
        for (GamePlugin plugin : GamePlugin.allPlugins()) {
            if (plugin.initType == PluginInitType.IMMEDIATELY) {
                plugins.add(plugin);
            }
        }
        for (GamePlugin plugin : GamePlugin.allPlugins()) {
            if (plugin.initType != PluginInitType.IMMEDIATELY) {
                plugins.add(plugin);
            }
        }
        // Every plugin is loaded here whatever its initType; the type only decides the order.
        for (GamePlugin plugin : plugins) {
            loadPlugin(application, plugin);
        }
    }

    private static void loadPlugin(Application application, GamePlugin plugin) {
        Class<?> clazz;
        EngineWorker worker;
        try {
            // A class missing from the classpath is skipped at debug level. Any other failure,
            // including one thrown by initEngine, is logged as an error and registers none of the
            // plugin's methods.
            clazz = Class.forName(plugin.plugin);
            worker = (EngineWorker) clazz.getDeclaredConstructor().newInstance();
            worker.initEngine(application);
        } catch (ClassNotFoundException e) {
            GameCore.LOGGER.debug(String.format("插件 [%s] 不存在，跳过", plugin.name));
            return;
        } catch (Throwable e) {
            GameCore.LOGGER.error(String.format("加载插件 [%s] 失败", plugin.name) + " : " + e);
            return;
        }
        // A disabled plugin still registers its methods, so the game gets a "not enabled" reply
        // rather than "not found".
        if (!worker.isEnabled()) {
            GameCore.LOGGER.warn(String.format("插件 [%s] 未启用", plugin.name));
        }
        for (Method method : clazz.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Accepted signature: (String, String or any supertype of ArrayList such as List,
            // NativeCallbacks). Annotated methods of any other shape are skipped silently.
            // getMethods lists only public methods.
            if (!method.isAnnotationPresent(BridgeMethod.class) || types.length != 3 || types[0] != String.class
                    || types[2] != NativeCallbacks.class || (types[1] != String.class && !types[1].isAssignableFrom(ArrayList.class))) {
                continue;
            }
            // Keyed by bare method name, so a plugin loaded later replaces an earlier plugin's
            // method of the same name.
            METHODS.put(method.getName(), new PluginMethod(plugin.name, worker, method));
        }
    }

    /**
     * Ties a registered method to the worker it is invoked on and to the plugin name used in logs
     * and replies.
     */
    private static final class PluginMethod {
        final String pluginName;
        final EngineWorker worker;
        final Method method;

        PluginMethod(String pluginName, EngineWorker worker, Method method) {
            this.pluginName = pluginName;
            this.worker = worker;
            this.method = method;
        }
    }

    public static final class Bridge {

        private final Gson mGson = new Gson();

        private Bridge() {
        }

        /**
         * 把结果以 JSON 发给游戏的回调：action 是本次调用的回调名之一时发给它，否则发给 nativeCallbackMethod[0]。
         * 无回调可发时只记日志
         */
        public void nativeCallGame(NativeCallbacks callbacks, String action, BridgeCallResult result) {
            // With no callback names at all nothing can be delivered, so the result is only
            // logged.
            String callbackMethod = callbacks.getCallbackMethod(action);
            String response = mGson.toJson(result);
            if (callbackMethod == null) {
                GameCore.LOGGER.warn("无游戏回调，结果未发送：" + response);
                return;
            }
            // Resolves the host receiver by reflection on every send and calls its static
            // nativeCallGame(callbackName, json). Failures are only logged, with the receiver's
            // own exception unwrapped.
            Runnable send = () -> {
                try {
                    Class.forName(GAME_RECEIVER).getMethod("nativeCallGame", String.class, String.class)
                            .invoke(null, callbackMethod, response);
                } catch (InvocationTargetException e) {
                    GameCore.LOGGER.error(String.format("回调游戏 [%s] 失败", callbackMethod) + " : " + e.getCause());
                } catch (Throwable e) {
                    GameCore.LOGGER.error(String.format("回调游戏 [%s] 失败", callbackMethod) + " : " + e);
                }
            };
            // On the main thread the send runs inline before this method returns; otherwise it is
            // posted to GameCore.HANDLER and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                send.run();
            } else {
                GameCore.HANDLER.post(send);
            }
        }

        /**
         * 把游戏的调用交给提供该 @BridgeMethod 的已启用插件；无法调用时回复失败
         */
        public void gameCallNative(BridgeCallTask task) {
            NativeCallbacks callbacks = new NativeCallbacks(task.nativeCallbackMethod);
            // Passing null skips the match, so action is the first callback name. It is both the
            // target for failure replies and the action handed to plugins.
            String action = callbacks.getCallbackMethod(null);
            String name = task.callNativeMethod;
            PluginMethod target = name == null ? null : METHODS.get(name);
            if (target == null) {
                GameCore.LOGGER.warn("未找到原生方法：" + name);
                nativeCallGame(callbacks, action, BridgeCallResult.buildFail("未找到原生方法：" + name));
                return;
            }
            if (!target.worker.isEnabled()) {
                GameCore.LOGGER.warn(String.format("插件 [%s] 未启用，无法调用：%s", target.pluginName, name));
                nativeCallGame(callbacks, action, BridgeCallResult.buildFail(String.format("插件 [%s] 未启用", target.pluginName)));
                return;
            }
            // The second parameter type was checked at registration: String methods get action,
            // and list methods get a copy of all callback names.
            Object second = target.method.getParameterTypes()[1] == String.class ? action : callbacks.getMethods();
            try {
                // The return value is ignored. The plugin method must reply through nativeCallGame
                // itself, except when it throws.
                target.method.invoke(target.worker, task.getExtras(), second, callbacks);
            } catch (Throwable e) {
                // Reflection wraps the plugin's exception in InvocationTargetException; unwrapping
                // sends the real cause to the game as the fail message.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                GameCore.LOGGER.error("原生方法执行异常：" + name + " : " + cause);
                nativeCallGame(callbacks, action, BridgeCallResult.buildFail(cause));
            }
        }
    }
}
