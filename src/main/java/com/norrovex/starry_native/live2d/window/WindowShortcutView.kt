/*
 * Shows a full-screen overlay through WindowManager that holds a horizontal list of shortcuts and
 * a row of function buttons, and grows its inner frame in with a scale animation. show builds a
 * new view, adapter and listeners on each call but returns at once while already showing. hide
 * cancels the animation, removes the view, calls onHideListener and clears the state so show can
 * run again. Each handler calls hide before acting. A shortcut tap opens a feature page in the
 * host app, starts another installed app through a holder activity, or for an empty slot opens a
 * sheet to choose an app for it.
 */
package com.norrovex.starry_native.live2d.window

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.callback.OnHolderActivityResult
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.config.AppWidgetConfig
import com.norrovex.starry_native.R
import com.norrovex.starry_native.live2d.adapter.ShortcutsAdapter
import com.norrovex.starry_native.shortcut.BottomAppInfoSheet
import com.norrovex.starry_native.shortcut.ShortcutEntity
import com.norrovex.starry_native.shortcut.ShortcutManager

class WindowShortcutView(
    val context: Context,
    val wm: WindowManager,
    private val onHideListener: () -> Unit
) {
    
    /**
     * Root of the overlay; it is non-null only between show and hide, and hide removes it from
     * WindowManager only when it is set.
     */
    private var shortcutView: View? = null
    
    private var animatorSet: AnimatorSet? = null
    
    /**
     * Set only by show and reset only by hide, so a second show cannot add a second overlay.
     */
    private var showing = false
    
    fun isShowing(): Boolean {
        return showing
    }
    
    fun show() {
        if(showing){
            return
        }
        showing = true
        // Inflated with no parent because the view is attached straight to WindowManager, not
        // placed into an existing layout.
        shortcutView = LayoutInflater.from(context).inflate(R.layout.layout_window_shortcut, null)
        val frameShortcut: ViewGroup = shortcutView!!.findViewById(R.id.frame_window_shortcut)
        val btnClose: View = shortcutView!!.findViewById(R.id.btn_close)
        val btnFuncTool: View = shortcutView!!.findViewById(R.id.btn_tool)
        val btnFuncWeather: View = shortcutView!!.findViewById(R.id.btn_weather_preview)
        val btnFuncBattery: View = shortcutView!!.findViewById(R.id.btn_battery_preview)
        val btnFuncCountdown: View = shortcutView!!.findViewById(R.id.btn_countdown_preview)
        val btnFuncTask: View = shortcutView!!.findViewById(R.id.btn_todo_preview)
        val rvShortcuts: RecyclerView = shortcutView!!.findViewById(R.id.rv_shortcuts)
        // The adapter's click index is a position in this list, and it is later passed to
        // setShortcut as index + 1.
        val shortcutEntities: List<ShortcutEntity> = ShortcutManager.getInstance().shortcut
        val shortcutsAdapter = ShortcutsAdapter(
            context, shortcutEntities
        )
        
        rvShortcuts.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvShortcuts.adapter = shortcutsAdapter
        
        
        // The view must be attached here, before the animation starts, and it stays attached until
        // hide removes it.
        wm.addView(shortcutView, Live2DUtils.fullLayoutParams)
        
        val animatorList: MutableList<Animator> = ArrayList()
        // Only the inner frame is scaled from 0 to 1 on both axes together over 500 ms, while the
        // full-screen root stays fixed.
        val animScaleX = ObjectAnimator.ofFloat(frameShortcut, "scaleX", 0F, 1F)
        val animScaleY = ObjectAnimator.ofFloat(frameShortcut, "scaleY", 0F, 1F)
        animatorList.add(animScaleX)
        animatorList.add(animScaleY)
        animatorSet = AnimatorSet().apply {
            duration = 500L
            playTogether(animatorList)
        }
        animatorSet?.start()
        
        // Any ACTION_DOWN that no child consumes closes the panel. Returning true consumes every
        // event that reaches the root.
        shortcutView?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    hide()
                }
            }
            true
        }
        
        // hide runs first, so the overlay is gone before any activity or sheet appears.
        shortcutsAdapter.setOnItemClickListener { index, shortcut ->
            hide()
            if (shortcut.isOurApp) {
                // 自家的app直接启动
                toAppFeature(shortcut.app)
                return@setOnItemClickListener
            }
            
            // Other shortcuts need an Activity, so a holder activity is launched and the real work
            // runs in onActivityStarted.
            GameCore.GLOBAL.obtainHolderActivity().launch(
                GameCore.GLOBAL.obtainActivity(),
                object : OnHolderActivityResult {
                    override fun onActivityStarted(activity: Activity) {
                        // For an empty slot, the holder is shut down and launched again, and the
                        // new activity hosts the sheet.
                        if (shortcut.isEmpty) {
                            // 要用新的activity展示BottomAppInfoSheet，先结束当前holder
                            GameCore.GLOBAL.obtainHolderActivity().shutdown()
                            
                            GameCore.GLOBAL.obtainHolderActivity().launch(
                                GameCore.GLOBAL.obtainActivity(),
                                object : OnHolderActivityResult {
                                    override fun onActivityStarted(activity: Activity) {
                                        // show app info sheet
                                        val bottomAppInfoSheet = BottomAppInfoSheet()
                                        // The cast throws if the holder is not an
                                        // AppCompatActivity, because the sheet needs its
                                        // supportFragmentManager.
                                        bottomAppInfoSheet.show(
                                            (activity as AppCompatActivity).supportFragmentManager,
                                            "app_info_sheet"
                                        )
                                        bottomAppInfoSheet.setOnAppItemClickListener { _, appInfo ->
                                            bottomAppInfoSheet.dismiss()
                                            GameCore.LOGGER.debug("设置快捷方式：index = $index , name = ${appInfo.name}")
                                            // The adapter index is zero-based and setShortcut
                                            // receives index + 1; for example, tapping the first
                                            // item (index 0) passes 1 with the chosen app.
                                            ShortcutManager.getInstance()
                                                .setShortcut(index + 1, appInfo)
                                        }
                                    }
                                    
                                    override fun onActivityResult(
                                        activity: Activity,
                                        requestCode: Int,
                                        resultCode: Int,
                                        data: Intent?
                                    ) {
                                    }
                                })
                        } else {
                            val pkgName: String = shortcut.pkg
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed or has no launcher activity. In that case a long toast is
                            // shown instead of starting anything.
                            val launchIntent =
                                activity.packageManager.getLaunchIntentForPackage(pkgName)
                            if (launchIntent == null) {
                                Toast.makeText(
                                    activity,
                                    "应用未安装或已卸载",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                activity.startActivity(launchIntent)
                            }
                            // 启动完成后结束Holder
                            GameCore.GLOBAL.obtainHolderActivity().shutdown()
                        }
                    }
                    
                    // Results are not used; this callback exists only to satisfy the interface.
                    override fun onActivityResult(
                        activity: Activity?,
                        requestCode: Int,
                        resultCode: Int,
                        data: Intent?
                    ) {
                    
                    }
                
                })
        }
        
        btnClose.setOnClickListener {
            hide()
        }

        // Each preview button hides the panel and then passes fixed text to
        // Live2DWindowManager.showInteractionText.
        btnFuncWeather.setOnClickListener {
            hide()
            Live2DWindowManager.getInstance().showInteractionText("天气提醒：厦门市今日小雨，气温9~17℃，\n出门记得带伞哦~")
        }

        btnFuncBattery.setOnClickListener {
            hide()
            Live2DWindowManager.getInstance().showInteractionText("电量不多啦，记得充电哦！")
        }

        btnFuncCountdown.setOnClickListener {
            hide()
            Live2DWindowManager.getInstance().showInteractionText("今天是小熊生日哦，不要错过啦~")
        }

        btnFuncTask.setOnClickListener {
            hide()
            Live2DWindowManager.getInstance().showInteractionText("今天有”阅读一篇文章“待办记得完成哦~")
        }

        // Opens the host app's feature page with a fixed feature name through toAppFeature.
        btnFuncTool.setOnClickListener {
            hide()
            toAppFeature("桌宠工具")
        }


    }
    
    /**
     * 跳转到App的对应功能页
     */
    private fun toAppFeature(funcType: String?) {
        // ComponentName takes its package from the application context and pairs it with a fixed
        // activity class name.
        val intent =
            Intent.makeMainActivity(
                ComponentName(
                    GameCore.GLOBAL.obtainApplication(),
                    "com.lansabex.flutter.android.MainActivity"
                )
            )
        // The map is serialized to JSON with Gson. With Gson's default settings, null map values
        // are dropped, so a null funcType leaves "feature" out of the JSON.
        val data: MutableMap<String, Any?> = mutableMapOf()
        data["type"] = AppWidgetConfig.INTENT_FEATURE_TYPE
        data["feature"] = funcType

        // NEW_TASK is needed because startActivity is called on the Application context, not on an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("intent_type_params", AppWidgetConfig.INTENT_FEATURE_TYPE)
        intent.putExtra("intent_key_aw_params", Gson().toJson(data))
        GameCore.GLOBAL.obtainApplication().startActivity(intent)
    }
    
    /**
     * This can run when nothing is showing: the null checks skip cancel and removal, but
     * onHideListener is still invoked on every call.
     */
    fun hide() {
        // 停止动画
        animatorSet?.cancel()
        // 移除窗口
        shortcutView?.let {
            // The view is removed before the reference is cleared below.
            wm.removeView(it)
        }
        // 回调
        onHideListener.invoke()
        // 清理
        showing = false
        animatorSet = null
        shortcutView = null
    }
    
    
}
