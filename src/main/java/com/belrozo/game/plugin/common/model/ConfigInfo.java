/*
 * Gathers build and app settings into a Gson-serializable object. Four fields copy GameCore.GLOBAL
 * flags and the channel when the object is created, and the constructor can also fill the version,
 * signature, application and build-time fields from the Context.
 */
package com.belrozo.game.plugin.common.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.utils.DeviceUtils;
import com.google.gson.annotations.SerializedName;

/**
 * 配置信息
 *
 */
public class ConfigInfo {
    // ------------------------------------------------------------------------------
    // 构造参数
    // ------------------------------------------------------------------------------

    /**
     * 是否使用线上服务器
     */
    @SerializedName("isOnlineServer")
    public boolean isOnlineServer = GameCore.GLOBAL.isReleaseEnv();

    /**
     * 是否输出渠道日志
     */
    @SerializedName("debugChannelLog")
    public boolean debugChannelLog = GameCore.GLOBAL.isDebugChannelLog();

    /**
     * 渠道
     */
    @SerializedName("channel")
    public String channel = GameCore.GLOBAL.getChannel();

    /**
     * 是否输出 Log
     */
    @SerializedName("logEnable")
    public boolean logEnable = GameCore.GLOBAL.isDebug();

    /**
     * 版本号
     */
    @SerializedName("versionCode")
    public int versionCode = 0;

    /**
     * 版本名称
     */
    @SerializedName("versionName")
    public String versionName;

    /**
     * 签名
     */
    @SerializedName("signature")
    public String signature;

    /**
     * Application ID
     */
    @SerializedName("applicationId")
    public String applicationId;

    /**
     * Application Name
     */
    @SerializedName("applicationName")
    public String applicationName;

    /**
     * 构建应用的时间
     */
    @SerializedName("buildAppTime")
    public String buildAppTime;

    /**
     * With initDeviceInfo false the constructor returns at once, leaving versionCode 0 and the
     * five string fields null; the GameCore-derived fields are set either way, because field
     * initializers run before the constructor body.
     */
    public ConfigInfo(Context context, boolean initDeviceInfo) {
        if (!initDeviceInfo) {
            return;
        }

        this.versionCode = DeviceUtils.getVersionCode(context);
        this.versionName = DeviceUtils.getVersionName(context);
        this.signature = DeviceUtils.getSignature(context);
        this.applicationId = DeviceUtils.getApplicationId(context);
        this.applicationName = DeviceUtils.getApplicationName(context);

        // 构建应用的时间
        try {
            // metaData is null when the manifest has no meta-data, which makes getString throw
            // NullPointerException; a missing BUILD_APP_TIME key instead returns null, so
            // buildAppTime may end up null or empty.
            buildAppTime = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("BUILD_APP_TIME");
        } catch (Exception e) {
            // Any failure here, including NameNotFoundException or the null metaData above, leaves
            // an empty string rather than null.
            buildAppTime = "";
        }
    }
}
