/*
 * Manages the app's floating Live2D pet windows by pet id and attaches them to the system
 * WindowManager. create() must run first. It gets the window service, builds three maps, measures
 * the screen and registers orientation and EventBus listeners. displayView() then adds one window
 * per pet, and the other methods reach those views through the maps. The views, entities and
 * pet-info maps share the same pid keys and change together. When the last pet is dismissed, or
 * dismissAllView runs, destroyWindows nulls the maps and wm and clears init, so create() must run
 * again before the next displayView.
 */
package com.norrovex.starry_native.live2d.window

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.UiUtils
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.config.AppWidgetConfig
import com.telvifen.demo.JniBridgeJava
import com.norrovex.starry_native.entity.Live2DPetInfo
import com.norrovex.starry_native.event.AppInnerEvent
import com.norrovex.starry_native.flutter_emas_push.floating.FloatingPermissionUtils
import com.norrovex.starry_native.live2d.entity.Live2DEntity
import com.norrovex.starry_native.live2d.entity.Live2DViewProperty
import com.norrovex.starry_native.live2d.interact.Live2DInteractManager
import com.norrovex.starry_native.uitls.ScreenOrientationChangeListener
import com.norrovex.starry_native.uitls.ScreenOrientationHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Live2DWindowManager {
    /**
     * Pet id to its window. The `!!` uses in displayView and changeLive2DView need create() to
     * have built this map since the last teardown.
     */
    private var live2dViews: MutableMap<String, Live2DWindowView>? = null
    private var live2dEntities: MutableMap<String, Live2DEntity>? = null
    private var live2dPetInfo: MutableMap<String, Live2DPetInfo>? = null
    private var settingsView: WindowSettingsView? = null
    private var shortcutView:WindowShortcutView? = null
    /**
     * Makes create() a no-op until destroyWindows resets it.
     */
    private var init = false
    /**
     * Screen width and height in pixels as the pets see them; the orientation listener swaps them
     * in landscape.
     */
    var sw = 0
    var sh = 0
    var statusH = 0
    var wm: WindowManager? = null
    /**
     * Needs the constructing thread to have a Looper, otherwise the `!!` throws; the instance is
     * built lazily, so the thread of the first access decides.
     */
    var handler = Handler(Looper.myLooper()!!)

    /**
     * Delivered only while registered, between create() and destroyWindows; it only logs, and maps
     * without the onWindowFocusChanged key are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWindowFocusChanged(datas: Map<String, Boolean>) {
        if (datas.containsKey("onWindowFocusChanged")) {
            if (datas["onWindowFocusChanged"] == true) {
                GameCore.LOGGER.debug("======onWindowFocusChanged======>resume")
            } else {
                GameCore.LOGGER.debug("=======onWindowFocusChanged=====>pause")
            }
        }
    }

    fun create() {
        if (init) {
            return
        }

        val context = GameCore.GLOBAL.obtainApplication()
        // Hands the application context to the native bridge before any pet view is created.
        JniBridgeJava.SetContext(context)
        wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (live2dViews == null) {
            live2dViews = mutableMapOf()
        }
        if (live2dEntities == null) {
            live2dEntities = mutableMapOf()
        }
        if (live2dPetInfo == null) {
            live2dPetInfo = mutableMapOf()
        }
        sw = UiUtils.getScreenWidth(wm)
        sh = UiUtils.getScreenHeight(wm)
        statusH = UiUtils.getStatusBarHeight(context)
        init = true
        Live2DInteractManager.instance.onCreate()
        // Portrait keeps the helper values as reported. Landscape swaps them, so helpers reporting
        // 1080 by 2340 give sw=2340 and sh=1080. Either way every open window is then told to
        // rotate.
        ScreenOrientationHelper.addListener(context, object : ScreenOrientationChangeListener {
            override fun onChange(orientation: Int) {
                if (orientation == ScreenOrientationHelper.ORIENTATION_TYPE_0 || orientation == ScreenOrientationHelper.ORIENTATION_TYPE_180) {
                    GameCore.LOGGER.debug("屏幕旋转：竖屏")
                    sw = UiUtils.getScreenWidth(wm)
                    sh = UiUtils.getScreenHeight(wm)
                    rotateScreen()
                } else if (orientation == ScreenOrientationHelper.ORIENTATION_TYPE_90 || orientation == ScreenOrientationHelper.ORIENTATION_TYPE_270) {
                    GameCore.LOGGER.debug("屏幕旋转：横屏")
                    // landscape: screen width and height are swapped
                    sw = UiUtils.getScreenHeight(wm)
                    sh = UiUtils.getScreenWidth(wm)
                    rotateScreen()
                }
            }

        })
        ScreenOrientationHelper.register()
        // A registration failure, such as an already registered subscriber, is swallowed so
        // create() still completes.
        try {
            EventBus.getDefault().register(this)
        } catch (_: Exception) {
        }
    }

    /**
     * Returns silently without the floating-window permission. Otherwise it registers the pet
     * under its pid in all three maps before the view is created; an existing pid is overwritten.
     */
    fun displayView(petInfo: Live2DPetInfo) {
        val application = GameCore.GLOBAL.obtainApplication()
        if (!FloatingPermissionUtils.checkPermission(application)) {
            return
        }
        val view = Live2DWindowView()
        val width: Int = UiUtils.dp2px(application, 180f)
        val height: Int = UiUtils.dp2px(application, 260f)
        // Centres the window vertically at the left edge. With sh=2340 and a 260dp height of 780
        // px, y = 1170 - 390 = 780.
        val y: Int = sh / 2 - height / 2
        val property = Live2DViewProperty(0, y, width, height, width, height)
        val entity =
            Live2DEntity(petInfo.pid, petInfo.dir, petInfo.config, petInfo.avatar, property)
        val lp = Live2DUtils.getLive2DLayoutParams(width, height)
        lp.y = y
        live2dViews!![entity.pid] = view
        live2dEntities!![entity.pid] = entity
        live2dPetInfo!![entity.pid] = petInfo
        view.create(entity, lp)
    }

    /**
     * Reuses the window of replacePid for the new pet; if no window has that pid nothing changes.
     * The old pid is dropped from all maps and the view is rekeyed to the new pid.
     */
    fun changeLive2DView(petInfo: Live2DPetInfo) {
        val live2DWindowView = getLive2DWindowViewByPid(petInfo.replacePid)
        if (live2DWindowView != null) {
            live2dViews?.remove(petInfo.replacePid)
            live2dEntities?.remove(petInfo.replacePid)
            live2dPetInfo?.remove(petInfo.replacePid)
            live2dViews!![petInfo.pid] = live2DWindowView
            when (live2DWindowView.state) {
                WindowViewState.PET_STATE -> {
                    live2DWindowView.petView?.changePet(
                        petInfo.pid,
                        petInfo.dir,
                        petInfo.config,
                        petInfo.avatar
                    )
                    live2DWindowView.refreshSpeakData(petInfo.pid)
                    // The new entity is read back from the view after changePet. The `!!` expects
                    // petView to exist in PET_STATE.
                    live2dEntities!![petInfo.pid] = live2DWindowView.petView?.entity!!
                    live2dPetInfo!![petInfo.pid] = petInfo
                }
                WindowViewState.FOLD_STATE -> {
                    live2DWindowView.foldView?.changePet(
                        petInfo.pid,
                        petInfo.dir,
                        petInfo.config,
                        petInfo.avatar
                    )
                    live2DWindowView.refreshSpeakData(petInfo.pid)
                    live2dEntities!![petInfo.pid] = live2DWindowView.foldView?.entity!!
                    live2dPetInfo!![petInfo.pid] = petInfo
                    // After swapping the pet while folded, the window is switched back to pet
                    // state.
                    live2DWindowView.changePetState()
                }
                else -> {}
            }
        }
    }

    /**
     * Does nothing when no windows exist or the maps were nulled by teardown.
     */
    fun rotateScreen() {
        if (!live2dViews.isNullOrEmpty()) {
            live2dViews?.entries?.forEach {
                it.value.rotateScreen()
            }
        }
    }

    /**
     * Returns null for a null pid, an unknown pid, or after teardown has nulled the map; the two
     * lookups below follow the same rule.
     */
    fun getLive2DEntityByPid(pid: String?): Live2DEntity? {
        var entity: Live2DEntity? = null
        if (pid != null && !live2dEntities.isNullOrEmpty() && live2dEntities!!.containsKey(pid)) {
            entity = live2dEntities!![pid]
        }
        return entity
    }

    fun getLive2DPetInfoByPid(pid: String?): Live2DPetInfo? {
        var petInfo: Live2DPetInfo? = null
        if (pid != null && !live2dPetInfo.isNullOrEmpty() && live2dPetInfo!!.containsKey(pid)) {
            petInfo = live2dPetInfo!![pid]
        }
        return petInfo
    }

    fun getLive2DWindowViewByPid(pid: String?): Live2DWindowView? {
        var view: Live2DWindowView? = null
        if (pid != null && !live2dViews.isNullOrEmpty() && live2dViews!!.containsKey(pid)) {
            view = live2dViews!![pid]
        }
        return view
    }

    /**
     * Called through the settings view's transform callback. It rebuilds layout params from the
     * entity's size and position and re-shows that pid's pet view.
     */
    private fun updateTransform(entity: Live2DEntity) {
        val lp: WindowManager.LayoutParams =
            Live2DUtils.getLive2DLayoutParams(entity.viewProperty.width, entity.viewProperty.height)
        lp.x = entity.viewProperty.x
        lp.y = entity.viewProperty.y
        showView(entity, lp)
    }

    fun openPetHome(entity: Live2DEntity) {
        // The activity is named by class name and started from the application context, which is
        // why FLAG_ACTIVITY_NEW_TASK is set below.
        val intent: Intent =
            Intent.makeMainActivity(ComponentName(GameCore.GLOBAL.obtainApplication(),"com.lansabex.flutter.android.MainActivity"))
        // Serialised to JSON with Gson as one extra; the LinkedHashMap keeps the keys in insertion
        // order, and petInfo is added only when the pid is still known.
        val map = LinkedHashMap<String,Any>()
        map["type"] = AppWidgetConfig.INTENT_FEATURE_TYPE;
        map["feature"] = "桌宠主页"
        getLive2DPetInfoByPid(entity.pid)?.let {
            map["petInfo"] = it
        }
        intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("intent_type_params",AppWidgetConfig.INTENT_FEATURE_TYPE)
        intent.putExtra("intent_key_aw_params",Gson().toJson(map))
        GameCore.GLOBAL.obtainApplication().startActivity(intent)
    }

    /**
     * Ignored for a null entity or when wm is null (before create or after teardown). Each call
     * builds a new settings view and adds it with full-screen layout params.
     */
    fun displaySettingsView(entity: Live2DEntity?) {
        if (entity == null){
            return
        }
        if (wm != null) {
            val settingsParams =  Live2DUtils.fullLayoutParams;
            settingsView = WindowSettingsView()
            settingsView?.create(entity, object : onTransformListener {
                override fun onTransform(entity: Live2DEntity) {
                    updateTransform(entity);
                }

            })
            if (settingsView != null) {
                wm!!.addView(settingsView?.getRootView(), settingsParams)
            }
        }
    }

    fun displayShortcutView(context: Context){
        if (wm != null){
            // The callback clears the field, so the next call builds a fresh shortcut view; one
            // still shown is hidden first.
            shortcutView?.hide()
            shortcutView = WindowShortcutView(context,wm!!){
                shortcutView = null
            }
            if (shortcutView!=null&&shortcutView?.isShowing()!=true){
                shortcutView?.show()
            }
        }
    }

    /**
     * Applies new layout params to a view already attached to the window manager; skipped when the
     * view, the params or wm is null.
     */
    fun moveView(view: View?, lp: WindowManager.LayoutParams?) {
        if (view != null && lp != null && wm != null) {
            wm!!.updateViewLayout(view, lp)
        }
    }

    /**
     * Acts only for a pid present in the views map while wm is set. hideView below follows the
     * same rule.
     */
    private fun showView(entity: Live2DEntity, lp: WindowManager.LayoutParams) {
        if (!live2dViews.isNullOrEmpty() && live2dViews!!.containsKey(entity.pid) && wm != null) {
            live2dViews!![entity.pid]?.petView?.show(entity, lp)
        }
    }

    private fun hideView(entity: Live2DEntity) {
        if (!live2dViews.isNullOrEmpty() && live2dViews!!.containsKey(entity.pid) && wm != null) {
            live2dViews!![entity.pid]?.petView?.hide()
        }
    }

    /**
     * Defaults to tearing down the manager when this was the last pet.
     */
    fun dismissView(entity: Live2DEntity,destroyWindow:Boolean = true) {
        this.dismissView(entity.pid,destroyWindow)
    }

    /**
     * Removes both the pet and fold root views from the window manager, destroys the window and
     * drops the pid from all three maps. Unknown pids pass through harmlessly.
     */
    fun dismissView(pid: String,destroyWindow: Boolean) {
        val view: Live2DWindowView?
        if (!live2dViews.isNullOrEmpty() && live2dViews!!.containsKey(pid) && wm != null) {
            view = live2dViews!![pid]
            view?.petView?.let { wm!!.removeView(it.rootView) }
            view?.foldView?.let { wm!!.removeView(it.rootView) }
            view?.destroy()
            live2dViews!!.remove(pid)
        }
        if (!live2dEntities.isNullOrEmpty() && live2dEntities!!.containsKey(pid)) {
            live2dEntities!!.remove(pid)
        }
        if (!live2dPetInfo.isNullOrEmpty() && live2dPetInfo!!.containsKey(pid)) {
            live2dPetInfo!!.remove(pid)
        }
        if (destroyWindow){
            // Nulled maps count as empty, so a repeat call after teardown still reaches
            // destroyWindows.
            val views = live2dViews?.size ?: 0
            val entities = live2dEntities?.size ?: 0
            if (views == 0 && entities == 0) {
                destroyWindows()
            }
        }
        // Posted on every call, even for an unknown pid, so listeners can refresh pet state.
        EventBus.getDefault().post(
            AppInnerEvent(
                "updateLive2DPetState",
                "",
                ""
            )
        )
    }

    /**
     * Ignores a null, empty or unknown pid. Only the pet and fold states switch the window; other
     * states do nothing.
     */
    fun changeState(pid: String?, state: WindowViewState) {
        if (pid == null || TextUtils.isEmpty(pid)) {
            return
        }
        if (!live2dViews.isNullOrEmpty() && live2dViews!!.containsKey(pid)) {
            val view = live2dViews!![pid]
            when (state) {
                WindowViewState.PET_STATE -> {
                    view?.changePetState()
                }
                WindowViewState.FOLD_STATE -> {
                    view?.changeFoldState()
                }
                else -> {}
            }
        }
    }

    /**
     * Closes the settings view first, then removes every pet's windows. The entries are not
     * removed one by one because destroyWindows clears and nulls all maps afterwards.
     */
    fun dismissAllView() {
        dismissSettingsView();
        if (!live2dViews.isNullOrEmpty()) {
            live2dViews?.forEach() {
                if (wm == null) {
                    return@forEach
                }
                val view = it.value
                if (view.petView != null) {
                    wm?.removeView(view.petView?.rootView)
                }
                if (view.foldView != null) {
                    wm?.removeView(view.foldView?.rootView)
                }
                view.destroy()
            }
        }
        destroyWindows()
        EventBus.getDefault().post(AppInnerEvent("updateLive2DPetState", "", ""))
    }

    /**
     * Refreshes the speech data of one window; null, empty or unknown pids are ignored.
     */
    fun setSpeakData(pid: String?) {
        if (pid == null || TextUtils.isEmpty(pid)) {
            return
        }
        if (!live2dViews.isNullOrEmpty() && live2dViews!!.containsKey(pid)) {
            val view = live2dViews!![pid]
            view?.refreshSpeakData(pid)
        }
    }

    /**
     * Removes the settings view from the window, destroys it and clears the field, so a later
     * displaySettingsView starts fresh.
     */
    fun dismissSettingsView() {
        if (wm != null && settingsView != null) {
            wm?.removeView(settingsView?.getRootView())
            settingsView?.destroy()
            settingsView = null
        }
    }

    /**
     * Returns the live entity map itself, which reflects later changes and is null after teardown.
     */
    val petsOpened: Map<String, Live2DEntity>? get() {
        return live2dEntities
    }

    /**
     * Reverses create(): clears and nulls the maps and wm, resets init, ends the interaction
     * manager and unregisters the orientation and EventBus listeners. An unregister failure is
     * swallowed.
     */
    private fun destroyWindows() {
        live2dViews?.clear()
        live2dEntities?.clear()
        live2dPetInfo?.clear()
        live2dViews = null
        live2dEntities = null
        live2dPetInfo = null
        wm = null
        init = false
        Live2DInteractManager.instance.onDestroy()
        ScreenOrientationHelper.unRegister()
        try {
            EventBus.getDefault().unregister(this)
        } catch (_: Exception) {
        }
    }

    /**
     * Sends the same text to both the pet and the fold view of every open window.
     */
    fun showInteractionText(content: String){
        if (!live2dViews.isNullOrEmpty()) {
            live2dViews?.forEach() {
                val view = it.value
                if (view.petView != null) {
                    view.petView?.showInteraction(content)
                }
                if (view.foldView != null) {
                    view.foldView?.showInteraction(content)
                }
            }
        }
    }

    /**
     * Holds one lazily built, synchronized instance. The getter is renamed to lazyInstance so its
     * JVM name does not clash with getInstance(), which Java callers use.
     */
    companion object {
        @get:JvmName("lazyInstance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Live2DWindowManager() }
        fun getInstance() = instance
    }
}
