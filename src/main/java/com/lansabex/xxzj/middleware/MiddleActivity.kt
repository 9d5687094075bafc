/*
 * Runs with no UI: it reads an action and a parameter string from its Intent, opens the matching
 * WeChat mini program, WeChat scanner or Alipay deep link, and then finishes at once. The action
 * picks the code type, and the parameter chooses WeChat when it equals "微信" and Alipay otherwise.
 * For the health code, params is instead JSON holding the mini program id and path, plus an Alipay
 * link used when WeChat cannot be launched. Any exception is logged and the activity still
 * finishes.
 */
package com.lansabex.xxzj.middleware

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lansabex.xxzj.app.AliveApplication
import com.lansabex.xxzj.appwidget.entity.HealthCodeLink
import com.lansabex.xxzj.utils.Utils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MiddleActivity : AppCompatActivity() {

    private val appId = "WECHAT_APP_ID"

    /**
     * Created again on every call to launchWechatMiniProgram.
     */
    private lateinit var mWXApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            //根据action，params做判断
            val action = intent.getStringExtra("app_widget_middle_event")
            val params = intent.getStringExtra("app_widget_middle_event_params")
            // A null action, or one that matches no branch, goes straight to finish without
            // launching anything.
            action?.let {
                when (action) {
                    "行程码" -> {
                        if (params == "微信") {
                            launchWechatMiniProgram("gh_0ed5d82fd775", "pages/index.html")
                        } else {
                            Utils.startThirdApplication(this,
                                "alipayqr://platformapi/startapp?appId=2021002170600786",
                                "支付宝")
                        }
                    }
                    "场所码" -> {
                        if (params == "微信") {
                            //调取微信扫一扫
                            Utils.startWechatScanner(this)
                        } else {
                            Utils.startThirdApplication(this,
                                "alipayqr://platformapi/startapp?saId=10000007",
                                "支付宝")
                        }
                    }
                    "乘车码" -> {
                        if (params == "微信") {
                            //跳转微信小程序
                            launchWechatMiniProgram("gh_3cf62f4f1d52", "pages/qrcode/index.html")
                        } else {
                            Utils.startThirdApplication(this,
                                "alipayqr://platformapi/startapp?saId=200011235",
                                "支付宝")
                        }
                    }
                    "健康码" -> {
                        // If params is null or empty, Gson returns null and reading originalId
                        // throws. The catch below then logs it and no app is opened.
                        val healthCodeLink = Gson().fromJson(params, HealthCodeLink::class.java)
                        val launched = launchWechatMiniProgram(healthCodeLink.originalId,
                            healthCodeLink.url)
                        // Alipay is tried only when WeChat is not installed or the WeChat request
                        // threw.
                        if (!launched) {
                            Utils.startThirdApplication(this, healthCodeLink.alipayUrl, "支付宝")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.i("TAG", "MiddleActivity 异常 : ${e.message}")
        }
        // Called after every path, including the exception path, so this activity does not stay
        // open.
        finish()
    }

    /**
     * Returns true once the request has been handed to the SDK. It returns false when WeChat is
     * missing or any step throws, and shows the same toast in both cases.
     */
    private fun launchWechatMiniProgram(originalId: String?, url: String?): Boolean {
        try {
            val req = WXLaunchMiniProgram.Req()
            // 填小程序原始id
            req.userName = originalId
            // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.path = url
            // 可选打开 开发版，体验版和正式版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE

            // The third argument asks the SDK to check the app signature.
            mWXApi = WXAPIFactory.createWXAPI(this, appId, true)
            mWXApi.registerApp(appId)
            return if (!mWXApi.isWXAppInstalled) {
                AliveApplication.getContext()?.let {
                    Toast.makeText(it, "未安装微信", Toast.LENGTH_SHORT).show()
                }
                false
            } else {
                mWXApi.sendReq(req)
                true
            }
        } catch (e: Exception) {
            AliveApplication.getContext()?.let {
                Toast.makeText(it, "未安装微信", Toast.LENGTH_SHORT).show()
            }
            Log.i("TAG", "跳转微信失败 : ${e.message}")
        }
        // Reached only after an exception, since both branches of the try return.
        return false
    }
}
