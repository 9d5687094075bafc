/*
 * Starts the application by initialising GameCore in every process. Only in the main process does
 * it then set up the engine, the native bridge, crash reporting, the keep-alive service check and
 * the three broadcast registrations.
 */
package com.lansabex.flutter.android

import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.DeviceUtils
import com.belrozo.game.engine.GameEngine
import com.belrozo.hybrid.flutter.core.StaticObj
import com.belrozo.hybrid.flutter.core.receiver.BatteryRegistration
import com.belrozo.hybrid.flutter.core.receiver.HeadsetRegistration
import com.belrozo.hybrid.flutter.core.receiver.LockscreenRegistration
import com.lansabex.xxzj.app.AliveApplication
import com.telvifen.demo.JniBridgeJava
import com.tencent.bugly.crashreport.CrashReport

open class FlutterApp : AliveApplication() {
    override fun onCreate() {
        super.onCreate()
        GameCore.init(this)
        // Other processes of the app also run this class. Everything after the return is limited
        // to the process whose name equals the package name.
        val isMainProcess = packageName == DeviceUtils.getProcessName()
        if (!isMainProcess) return
        GameEngine.init(this)

        StaticObj.getEngineGroup(applicationContext)
        JniBridgeJava.SetContext(this)

        // 腾讯bugly
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        // Exception class names, separated by semicolons, are passed to Bugly's crash filter as
        // one string.
        val regex =
            "android.app.ForegroundServiceStartNotAllowedException;" +
                    "android.os.RemoteException;" +
                    "android.app.RemoteServiceException"
        CrashReport.setCrashRegularFilter(regex)

        //检查保活服务
        StaticObj.checkAliveService(applicationContext)

        //注册广播
        BatteryRegistration.register(context)
        HeadsetRegistration.register(context)
        LockscreenRegistration.register(context)
    }

    override fun onStop() {
        super.onStop()
        resources.getXml(R.xml.bubble).close()
    }
}
