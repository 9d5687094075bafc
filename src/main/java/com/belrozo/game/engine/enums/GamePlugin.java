/*
 * Catalogues the game's plugins as enum constants, each pairing a string key, a fully qualified
 * class name and a PluginInitType. Entries for the core, the engine and the ad SDKs carry an empty
 * class name and DEFAULT. Every union and app-feature entry names a class and is marked
 * IMMEDIATELY or AFTER_AGREE_PRIVACY. allPlugins returns exactly those class-bearing entries in
 * its own fixed order, so code that walks that list sees none of the DEFAULT entries. All the data
 * lives in public mutable fields shared by every user of a constant.
 */
package com.belrozo.game.engine.enums;

public enum GamePlugin {

    //--------------------------------------------------------------------------------
    // 核心插件
    //--------------------------------------------------------------------------------

    /**
     * 游戏核心
     */
    GAME_CORE(
            "game_core",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * 游戏 Engine
     */
    GAME_ENGINE(
            "game_engine",
            "",
            PluginInitType.DEFAULT
    ),

    //--------------------------------------------------------------------------------
    // 广告插件
    //--------------------------------------------------------------------------------

    /**
     * 广告插件
     */
    GAME_PLUGIN_AD_BASE(
            "plugin_ad_base",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * gromore 广告聚合插件
     */
    GAME_PLUGIN_AD_GROMORE(
            "plugin_ad_gromore",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * Like the other ad entries, this one has an empty class name and the DEFAULT init type, so
     * allPlugins leaves it out and only its key sets it apart from its neighbours.
     */
    GAME_PLUGIN_AD_GROMORE_CSJ(
            "plugin_ad_gromore_csj",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * Shares the empty class name and DEFAULT of the entries around it, so only the key and the
     * constant itself distinguish it, and allPlugins does not return it.
     */
    GAME_PLUGIN_AD_GROMORE_GDT(
            "plugin_ad_gromore_gdt",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * Also outside allPlugins; giving it a class name here would not make allPlugins return it
     * unless it is also added to that hand-written array.
     */
    GAME_PLUGIN_AD_MINTEGRAL_CHINA(
            "plugin_ad_mintegral_china",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * 穿山甲广告 sdk
     */
    GAME_PLUGIN_AD_CSJ(
            "plugin_ad_csj",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * 广点通广告 sdk
     */
    GAME_PLUGIN_AD_GDT(
            "plugin_ad_gdt",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * 广点通广告 sdk -- 竞价
     */
    GAME_PLUGIN_AD_GDT_GROUP(
            "plugin_ad_gdt_group",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * 游可赢广告 sdk
     */
    GAME_PLUGIN_AD_YKY(
            "plugin_ad_yky",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * 快手广告 sdk
     */
    GAME_PLUGIN_AD_KS(
            "plugin_ad_ks",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * 百度广告 sdk
     */
    GAME_PLUGIN_AD_BD(
            "plugin_ad_bd",
            "",
            PluginInitType.DEFAULT
    ),
    /**
     * Admob插件
     */
    GAME_PLUGIN_AD_ADMOB(
            "plugin_ad_admob",
            "",
            PluginInitType.DEFAULT
    ),

    /**
     * Applovin插件
     */
    GAME_PLUGIN_AD_APPLOVIN(
            "plugin_ad_applovin",
            "",
            PluginInitType.DEFAULT
    ),

    /**
     * Huawei广告插件
     */
    GAME_PLUGIN_AD_HUAWEI(
            "plugin_ad_huawei",
            "",
            PluginInitType.DEFAULT
    ),

    /**
     * VIVO广告插件
     */
    GAME_PLUGIN_AD_VIVO(
            "plugin_ad_vivo",
            "",
            PluginInitType.DEFAULT
    ),

    /**
     * OPPO广告插件
     */
    GAME_PLUGIN_AD_OPPO(
            "plugin_ad_oppo",
            "",
            PluginInitType.DEFAULT
    ),


    //--------------------------------------------------------------------------------
    // 联运插件
    //--------------------------------------------------------------------------------
    /**
     * 华为联运插件
     */
    GAME_PLUGIN_UNION_HUAWEI(
            "plugin_union_huawei",
            "com.belrozo.game.plugin.union.huawei.PluginHuaWeiUnion",
            PluginInitType.IMMEDIATELY
    ),

    /**
     * 华为海外联运插件
     */
    GAME_PLUGIN_UNION_HUAWEI_OVERSEA(
            "plugin_union_huawei_oversea",
            "com.belrozo.game.plugin.union.huawei.oversea.PluginHuaWeiOverseaUnion",
            PluginInitType.IMMEDIATELY
    ),

    /**
     * OPPO联运插件
     */
    GAME_PLUGIN_UNION_OPPO(
            "plugin_union_oppo",
            "com.belrozo.game.plugin.union.oppo.PluginOPPOUnion",
            PluginInitType.IMMEDIATELY
    ),

    /**
     * OPPO海外联运插件
     */
    GAME_PLUGIN_UNION_OPPO_OVERSEE(
            "plugin_union_oppo_oversea",
            "com.belrozo.game.plugin.union.oversee.oppo.PluginOPPOOverseaUnion",
            PluginInitType.IMMEDIATELY
    ),

    /**
     * VIVO联运插件
     */
    GAME_PLUGIN_UNION_VIVO(
            "plugin_union_vivo",
            "com.belrozo.game.plugin.union.vivo.PluginVIVOUnion",
            PluginInitType.IMMEDIATELY
    ),

    /**
     * VIVO海外联运插件
     */
    GAME_PLUGIN_UNION_VIVO_OVERSEE(
            "plugin_union_vivo_oversea",
            "com.belrozo.game.plugin.union.oversea.vivo.PluginVIVOUnion",
            PluginInitType.IMMEDIATELY
    ),




    //--------------------------------------------------------------------------------
    // 应用功能插件
    //--------------------------------------------------------------------------------
    /**
     * 隐私权限插件
     */
    GAME_PLUGIN_PRIVACY(
            "plugin_privacy",
            "com.xl.privacy.PrivacyPlugin",
            PluginInitType.IMMEDIATELY
    ),
    /**
     * 广告插件
     */
    GAME_PLUGIN_AD(
            "plugin_ad_loader",
            "com.xl.AdnLoaderPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * 通用插件
     */
    GAME_PLUGIN_COMMON(
            "plugin_common",
            "com.xl.CommonPlugin",
            PluginInitType.IMMEDIATELY
    ),
    /**
     * 系统插件
     */
    GAME_PLUGIN_SYSTEM(
            "plugin_system",
            "com.xl.SystemPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * 权限插件
     */
    GAME_PLUGIN_ROM(
            "plugin_rom",
            "com.xl.RomPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * UI 插件
     */
    GAME_PLUGIN_UI(
            "plugin_ui",
            "com.xl.UIPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * Gateway 插件
     */
    GAME_PLUGIN_GATEWAYAUTH(
            "plugin_gatewayauth",
            "com.xl.GatewayAuthPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * Bugly 插件
     */
    GAME_PLUGIN_BUGLY(
            "plugin_bugly",
            "com.xl.BuglyPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * 图片选择插件
     */
    GAME_PLUGIN_GALLERY(
            "plugin_gallery",
            "com.xl.GalleryPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * Qiniu 插件
     */
    GAME_PLUGIN_QINIU(
            "plugin_qiniu",
            "com.xl.QiNiuPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * Emas 插件
     */
    GAME_PLUGIN_EMAS(
            "plugin_emas",
            "com.xl.EmasPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),

    /**
     * QQ 互联登录与分享插件
     */
    GAME_PLUGIN_QQ(
            "plugin_qq",
            "com.xl.QQPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * 新浪微博登录与分享插件
     */
    GAME_PLUGIN_SINA(
            "plugin_sina",
            "com.xl.SinaPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * 抖音登录与分享插件
     */
    GAME_PLUGIN_TIKTOK(
            "plugin_tiktok",
            "com.xl.TikTokPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * 快手登录与分享插件
     */
    GAME_PLUGIN_KWAI(
            "plugin_kwai",
            "com.xl.KwaiPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * 微信登录与分享插件
     */
    GAME_PLUGIN_WECHAT(
            "plugin_wechat",
            "com.xl.WeChatPlugin",
            PluginInitType.AFTER_AGREE_PRIVACY
    ),
    /**
     * WorkManager 插件
     */
    GAME_PLUGIN_WORK_MANAGER(
            "plugin_workmanager",
            "com.xl.WorkManagerPlugin",
            PluginInitType.IMMEDIATELY
    ),
    /**
     * AliYun 插件
     */
    GAME_PLUGIN_ALIYUN(
            "plugin_aliyun",
            "com.xl.AliYunPlugin",
            PluginInitType.IMMEDIATELY
    ),
    /**
     * TenJin 插件
     */
    GAME_PLUGIN_TENJIN(
            "plugin_tenjin",
            "com.xl.TenJinPlugin",
            PluginInitType.IMMEDIATELY
    ),
    /**
     * GameAnalytics 插件
     */
    GAME_PLUGIN_GAME_ANALYTICS(
            "plugin_gameanalytics",
            "com.xl.GameAnalyticsPlugin",
            PluginInitType.IMMEDIATELY
    ),
    /**
     * Firebase 插件
     */
    GAME_PLUGIN_FIREBASE(
            "plugin_firebase",
            "com.xl.FirebasePlugin",
            PluginInitType.IMMEDIATELY
    ),
    /**
     * Facebook 插件
     */
    GAME_PLUGIN_FACEBOOK(
            "plugin_facebook",
            "com.xl.FacebookPlugin",
            PluginInitType.IMMEDIATELY
    ),

    /**
     * AWS 插件
     */
    GAME_PLUGIN_AWS(
            "plugin_aws",
            "com.xl.AWSPlugin",
            PluginInitType.IMMEDIATELY
    ),

    /**
     * AppsFlyer 插件
     */
    GAME_PLUGIN_APPSFLYER(
            "plugin_appsflyer",
            "com.xl.AppsFlyerPlugin",
            PluginInitType.IMMEDIATELY
    ),
    /**
     * Google Pay 插件
     */
    GAME_PLUGIN_GOOGLE_PAY(
            "plugin_googlepay",
            "com.xl.GooglePlayPlugin",
            PluginInitType.IMMEDIATELY
    );

    /****************************************************** 定义属性 **********************************************************/

    public String name;
    /**
     * Fully qualified class name held as a plain string, so the compiler never checks that the
     * class exists; it is empty for every DEFAULT entry, and code reading it must allow for that.
     */
    public String plugin;
    /**
     * In this enum DEFAULT goes only with an empty class name, and IMMEDIATELY or
     * AFTER_AGREE_PRIVACY only with a named class; the privacy entry itself is IMMEDIATELY, while
     * the ad loader, system and UI entries are AFTER_AGREE_PRIVACY.
     */
    public PluginInitType initType;

    /**
     * The name argument fills the field declared above, which is separate from the final
     * Enum.name(): GAME_CORE.name is "game_core", but GAME_CORE.name() and valueOf use
     * "GAME_CORE", so valueOf cannot find a constant by its key.
     */
    GamePlugin(String name, String plugin, PluginInitType initType) {
        // The fields are public and not final, and each enum constant is one shared instance, so
        // any assignment after construction changes that constant for every user in the process.
        this.name = name;
        this.plugin = plugin;
        this.initType = initType;
    }

    /**
     * Builds a fresh 31-element array on each call, so a caller may sort or overwrite it without
     * affecting other callers. The list is kept by hand and holds exactly the 31 constants with a
     * non-empty class name, in an order different from declaration order. It starts with
     * GAME_PLUGIN_PRIVACY and ends with the union entries; a new constant appears here only if it
     * is added explicitly.
     */
    public static GamePlugin[] allPlugins() {
        // A caller iterating this array meets the entries in this listed order, so moving a line
        // changes the order in which they are visited.
        return new GamePlugin[]{
                GAME_PLUGIN_PRIVACY,
                GAME_PLUGIN_GATEWAYAUTH,
                GAME_PLUGIN_BUGLY,
                GAME_PLUGIN_EMAS,
                GAME_PLUGIN_AD,
                GAME_PLUGIN_FIREBASE,
                GAME_PLUGIN_COMMON,
                GAME_PLUGIN_SYSTEM,
                GAME_PLUGIN_FACEBOOK,
                GAME_PLUGIN_QQ,
                GAME_PLUGIN_SINA,
                GAME_PLUGIN_WECHAT,
                GAME_PLUGIN_TIKTOK,
                GAME_PLUGIN_KWAI,
                GAME_PLUGIN_GALLERY,
                GAME_PLUGIN_QINIU,
                GAME_PLUGIN_UI,
                GAME_PLUGIN_APPSFLYER,
                GAME_PLUGIN_GOOGLE_PAY,
                GAME_PLUGIN_TENJIN,
                GAME_PLUGIN_GAME_ANALYTICS,
                GAME_PLUGIN_WORK_MANAGER,
                GAME_PLUGIN_ALIYUN,
                GAME_PLUGIN_AWS,
                GAME_PLUGIN_ROM,
                GAME_PLUGIN_UNION_OPPO,
                GAME_PLUGIN_UNION_OPPO_OVERSEE,
                GAME_PLUGIN_UNION_VIVO,
                GAME_PLUGIN_UNION_VIVO_OVERSEE,
                GAME_PLUGIN_UNION_HUAWEI,
                GAME_PLUGIN_UNION_HUAWEI_OVERSEA,
        };
    }
}
