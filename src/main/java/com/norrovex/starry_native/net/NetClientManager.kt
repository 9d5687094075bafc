/*
 * Keeps one shared set of network client settings, parsed from a JSON string and saved in SPUtils
 * so they last across restarts. The request that takes parameters restores these settings on first
 * use, puts their domain in front of the relative url, merges their common parameters and sends a
 * POST through HttpHelper. The two-argument request sends a plain GET to the url as given, without
 * them.
 */
package com.norrovex.starry_native.net

import android.text.TextUtils
import com.belrozo.game.core.net.conn.HttpHelper
import com.belrozo.game.core.net.conn.callback.INetCallback
import com.belrozo.game.core.utils.SPUtils
import com.google.gson.Gson
import com.norrovex.starry_native.entity.NetClientEntity

class NetClientManager {

    companion object {
        @get:JvmName("lazyInstance")
        val instance: NetClientManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { NetClientManager() }
        fun getInstance() = instance
    }
    var netClientEntity: NetClientEntity? = null

    /**
     * Empty input keeps the current settings; otherwise the raw string is stored unchanged for
     * initNetClient to parse later.
     */
    fun updateNetClient(netParams: String?) {
        if (TextUtils.isEmpty(netParams)) {
            return
        }
        netClientEntity = Gson().fromJson(netParams, NetClientEntity::class.java)
        SPUtils.getInstance().putString("flutter_app_net_client_params", netParams)
    }

    /**
     * If the settings or their domain are missing, it returns without calling callback. Common
     * parameters overwrite caller entries with the same name, and the passed map is changed in
     * place.
     */
    fun request(url: String, paramsMap: MutableMap<String, String>,callback: INetCallback<String>){
        if (null == netClientEntity) {
            initNetClient()
        }

        if (null == netClientEntity) {
            return
        }
        val domain = netClientEntity?.domain
        if (TextUtils.isEmpty(domain)) {
            return
        }
        // Domain and url are joined directly, with no separator added.
        val fullUrl = StringBuilder(domain).append(url).toString()
        // 合并公共参数
        val defaultParams = netClientEntity?.toParamsMap()
        if (!defaultParams.isNullOrEmpty()) {
            for (entity in defaultParams.entries) {
                paramsMap[entity.key] = entity.value
            }
        }
        HttpHelper.getInstance().sendPOSTStringRequest(fullUrl,paramsMap,callback)
    }

    fun request(url: String, callback: INetCallback<String>){
        HttpHelper.getInstance().sendGETStringRequest(url,callback)
    }

    private fun initNetClient() {
        val netParams: String? =
            SPUtils.getInstance().getString("flutter_app_net_client_params")
        if (TextUtils.isEmpty(netParams)) {
            return
        }
        netClientEntity = Gson().fromJson(netParams, NetClientEntity::class.java)
    }
}
