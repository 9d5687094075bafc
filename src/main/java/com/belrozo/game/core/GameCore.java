/*
 * Holds process-wide services for the game layer: a tagged logger, a main-thread Handler, a cached
 * thread pool and one Global that owns the settings, the live activity list, the holder controller
 * and the splash state. init stores the Application, reads the JSON settings from assets into a
 * Config and registers Global's Tracker for activity lifecycle callbacks. From then on the Tracker
 * keeps the activity list ordered by last resume and starts the splash when its host activity
 * first starts. Global's getters read whichever Config init last stored, so before init they see
 * defaults: false flags, an empty channel and an empty SDK map.
 */
package com.belrozo.game.core;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belrozo.game.core.activity.HolderActivity;
import com.belrozo.game.core.activity.HolderController;
import com.belrozo.game.core.enums.EngineType;
import com.belrozo.game.core.enums.RomType;
import com.belrozo.game.core.model.SDKInfo;
import com.belrozo.game.plugin.common.base.BaseSplashActivity;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 游戏核心：日志、主线程 Handler、线程池与全局状态（配置、当前活动、HolderActivity）。
 * GameCore.init(Application) must run once from Application.onCreate before any other use.
 */
public final class GameCore {

    /** The settings file shipped in src/main/assets. */
    public static final String CONFIG_FILE = "game_core_config.json";
    /** How long the splash stays over the launcher before GameCore hides it. */
    static final long SPLASH_DURATION = 1500;

    /**
     * Shared by every class here; the one-argument methods log under the tag GameCore, the
     * two-argument ones under the tag passed in.
     */
    public static final Logger LOGGER = new Logger("GameCore");
    /**
     * Bound to the main looper, so whatever is posted here (HTTP answers, splash hiding, holder
     * shutdown) runs on the UI thread, whichever thread posts it.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Unbounded cached pool: each HttpHelper request runs on it, reusing idle threads and creating
     * new ones when all are busy.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Built with the class, before init, so its Config starts as defaults and its Tracker already
     * exists when init registers it.
     */
    public static final Global GLOBAL = new Global();

    private GameCore() {
    }

    /**
     * Stores the application, starts tracking activities and reads the settings. Later calls with
     * the same application do nothing.
     */
    public static synchronized void init(Application application) {
        // Identity comparison makes repeated init calls with the same Application return early, so
        // the tracker is not registered twice and the settings are not reread.
        if (GLOBAL.application == application) {
            return;
        }
        GLOBAL.application = application;
        // Cleared so the splash can be attempted once more for the newly stored application.
        GLOBAL.splashStarted = false;
        // Config.read never returns null: a missing, empty or malformed file is logged and
        // replaced by a default Config.
        GLOBAL.config = Config.read(application);
        // Registered after config is set, so the first tracked onActivityStarted already sees the
        // splash settings.
        application.registerActivityLifecycleCallbacks(GLOBAL.tracker);
    }

    /**
     * Thin wrapper over android.util.Log; every method passes msg through String.valueOf, so a
     * null message is logged as the text null rather than passed on.
     */
    public static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        /**
         * Same as debug(msg), but under the given tag instead of the one set at construction.
         */
        public void debug(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void info(String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void warn(String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public void warn(String tag, String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public void error(String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public void error(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * application and config are volatile, so a value written by init is visible to readers on any
     * thread; in this file the splash fields are touched from lifecycle callbacks and the
     * main-thread Handler.
     */
    public static final class Global {
        private volatile Application application;
        private volatile Config config = new Config();
        /**
         * Non-holder activities ordered by last resume, most recent at the end; every access locks
         * on the list itself.
         */
        private final List<Activity> activities = new ArrayList<>();
        private final HolderController holder = new HolderController();
        private final Tracker tracker = new Tracker();
        /**
         * The splash being shown and the activity it was started on; both are always cleared
         * together.
         */
        private BaseSplashActivity splash;
        private Activity splashHost;
        /**
         * Set once the splash has been attempted, even if creating it failed, so it is tried at
         * most once per init.
         */
        private boolean splashStarted;

        Global() {
        }

        public Application obtainApplication() {
            return application;
        }

        /** The last resumed activity still alive (holder activities are not counted), or null. */
        public Activity obtainActivity() {
            // Walks back from the most recently resumed end; e.g. with [A, B] where B is
            // finishing, A is returned. If every entry is finishing, the last one is returned
            // anyway instead of null.
            synchronized (activities) {
                for (int i = activities.size() - 1; i >= 0; i--) {
                    if (!activities.get(i).isFinishing()) {
                        return activities.get(i);
                    }
                }
                return activities.isEmpty() ? null : activities.get(activities.size() - 1);
            }
        }

        public HolderController obtainHolderActivity() {
            return holder;
        }

        /** SDK settings keyed by GamePlugin.name; a plugin missing from the settings has no entry. */
        public Map<String, SDKInfo> getSDKConfigs() {
            // Never null: Config.read replaces a null sdk_configs with an empty map, and a default
            // Config starts with one.
            return config.sdkConfigs;
        }

        public EngineType getEngineType() {
            // Fixed value, not read from the settings.
            return EngineType.Flutter;
        }

        public RomType getRomType() {
            // Lowercased with Locale.ROOT, so matching does not depend on the device locale (e.g.
            // the Turkish dotless i); a null MANUFACTURER falls through to OTHER.
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            switch (manufacturer) {
                // Sub-brands share their parent's type: honor maps to HUAWEI, redmi to XIAOMI,
                // realme and oneplus to OPPO.
                case "huawei":
                case "honor":
                    return RomType.HUAWEI;
                case "xiaomi":
                case "redmi":
                    return RomType.XIAOMI;
                case "oppo":
                case "realme":
                case "oneplus":
                    return RomType.OPPO;
                case "vivo":
                    return RomType.VIVO;
                default:
                    return RomType.OTHER;
            }
        }

        /** Called by the splash when it is gone: GameCore forgets it. */
        public void removeActivity(BaseSplashActivity activity) {
            // Identity check: only the splash GameCore is tracking is cleared; any other instance
            // leaves the state as it is.
            if (splash == activity) {
                splash = null;
                splashHost = null;
            }
        }

        public boolean isDebug() {
            return config.debug;
        }

        public boolean isReleaseEnv() {
            return config.releaseEnv;
        }

        public boolean isDebugChannelLog() {
            return config.debugChannelLog;
        }

        public String getChannel() {
            return config.channel;
        }

        /** Shows the configured splash once per process, on the first start of its host activity. */
        private void startSplash(Activity activity) {
            // Read once into a local, so every check and the reflective creation use the same
            // Config even if init swaps it meanwhile.
            Config c = config;
            // Runs on every tracked onActivityStarted; only an activity whose class name equals
            // splash_host passes, and only while splashStarted is false. With no splash class
            // configured it always stops here.
            if (splashStarted || c.splash == null || !activity.getClass().getName().equals(c.splashHost)) {
                return;
            }
            // Set before creating the splash, so a failure below still counts as the one attempt.
            splashStarted = true;
            try {
                // Needs an accessible no-argument constructor; a wrong class name, a class that is
                // not a BaseSplashActivity or a throwing constructor all end in the catch below.
                BaseSplashActivity s = (BaseSplashActivity) Class.forName(c.splash).getDeclaredConstructor().newInstance();
                splash = s;
                splashHost = activity;
                s.onStart(activity);
                // After SPLASH_DURATION (1500 ms) the splash is hidden, unless it has been removed
                // or its host destroyed by then, which the identity check detects.
                HANDLER.postDelayed(() -> {
                    if (splash == s) {
                        s.hideSplashView();
                    }
                }, SPLASH_DURATION);
            } catch (Exception e) {
                LOGGER.error("启动页加载失败：" + e);
                // Both fields are cleared, so a half-started splash is not left referenced.
                splash = null;
                splashHost = null;
            }
        }

        /**
         * Keeps the activities list current and drives the splash; HolderActivity instances are
         * kept out of the list, so obtainActivity never returns a holder.
         */
        private final class Tracker implements Application.ActivityLifecycleCallbacks {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof HolderActivity) {
                    return;
                }
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startSplash(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof HolderActivity) {
                    return;
                }
                synchronized (activities) {
                    // Remove then add moves an already tracked activity to the end, keeping the
                    // order by last resume; an activity created before init is added here on its
                    // first resume.
                    activities.remove(activity);
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    // Holders never enter the list, so for them this removal changes nothing.
                    activities.remove(activity);
                }
                // A splash whose host is gone is dropped without being hidden.
                if (splashHost == activity) {
                    splash = null;
                    splashHost = null;
                }
            }
        }
    }

    /** The contents of CONFIG_FILE. */
    static final class Config {
        /**
         * Keys are matched through the SerializedName values; Gson builds Config with its
         * no-argument constructor, so keys missing from the file keep the initial values (false
         * flags, empty channel, empty map).
         */
        @SerializedName("debug")
        boolean debug;
        @SerializedName("release_env")
        boolean releaseEnv;
        @SerializedName("debug_channel_log")
        boolean debugChannelLog;
        @SerializedName("channel")
        String channel = "";
        /** Class name of a BaseSplashActivity to show over splash_host, or null for none. */
        @SerializedName("splash")
        String splash;
        /**
         * Fully qualified class name of the host activity, compared with
         * Activity.getClass().getName().
         */
        @SerializedName("splash_host")
        String splashHost;
        @SerializedName("sdk_configs")
        Map<String, SDKInfo> sdkConfigs = new HashMap<>();

        /**
         * Opens the asset as UTF-8 and parses it with Gson; an empty file makes fromJson return
         * null and any read or parse error is logged, and both cases end in a default Config.
         */
        static Config read(Application application) {
            try (Reader reader = new InputStreamReader(application.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
                Config config = new Gson().fromJson(reader, Config.class);
                if (config != null) {
                    // An explicit null for sdk_configs in the JSON leaves the map null; replacing
                    // it keeps getSDKConfigs non-null.
                    if (config.sdkConfigs == null) {
                        config.sdkConfigs = new HashMap<>();
                    }
                    return config;
                }
            } catch (Exception e) {
                LOGGER.error("读取配置 " + CONFIG_FILE + " 失败：" + e);
            }
            return new Config();
        }
    }
}
