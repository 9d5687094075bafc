/*
 * Builds and drives a floating Live2D pet window. create() inflates the layout, puts a Live2dView
 * into a container sized from the entity's view properties, and wires its touch callbacks. Each
 * touch goes to a GestureDetector, where a single tap toggles the menu, and to the drag fields,
 * from which updateView clamps the new position, moves the window through Live2DWindowManager and
 * brings the tip and interaction popups along. The border highlight, menu and popups are switched
 * by shared flags, drag distance and delayed callbacks. create() must run before anything else,
 * and destroy() nulls every reference, so afterwards the ?.-guarded calls do nothing.
 */
package com.norrovex.starry_native.live2d.window

import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.SPUtils
import com.belrozo.game.core.utils.UiUtils
import com.telvifen.demo.Live2DEventListener
import com.telvifen.demo.Live2dView
import com.norrovex.starry_native.R
import com.norrovex.starry_native.live2d.entity.Live2DEntity
import com.norrovex.starry_native.live2d.entity.Live2DSpeakEntity
import java.util.Random
import kotlin.math.abs

class Live2DWindowPetView {
    private var live2d: Live2dView? = null
    var rootView: View? = null
        private set
    private var live2dBorder: View? = null
    private var container: FrameLayout? = null
    var layoutParams: WindowManager.LayoutParams? = null
        private set
    /**
     * Measured pixel size of rootView, written once by the pre-draw listener in create(); both
     * stay 0 until the first draw.
     */
    var width = 0
    var height = 0
    /**
     * Set at ACTION_DOWN and only reset at ACTION_UP, so during a drag start/end hold the total
     * displacement that checkMovingViews measures.
     */
    private var startX = 0f
    private var startY = 0f
    private var endX = 0f
    private var endY = 0f
    private var detector: GestureDetector? = null
    /**
     * moveX/downX hold the latest and previous raw points of a drag; their difference is the
     * per-event step that updateView adds to the window position.
     */
    private var moveX = 0f
    private var moveY = 0f
    private var downX = 0f
    private var downY = 0f
    private var handler: Handler? = null
    private var menuView: WindowMenuView? = null
    private var tipView: WindowTipView? = null
    private var interactionView: WindowInteractionView? = null
    /**
     * Vertical gap of 40dp between the pet's top edge and the tip or interaction popup when it is
     * repositioned.
     */
    private var interactionTop = 0
    /**
     * True while the border is shown; setBorderVisibility ignores every call until its 3000 ms
     * timer clears this flag.
     */
    private var borderVisibility = false
    private var mEntity: Live2DEntity? = null

    private val random = Random()
    /**
     * Half screen size is taken once here and refreshed on every updateView call, so clamping
     * follows screen size changes.
     */
    private var halfSW = Live2DWindowManager.getInstance().sw / 2
    private var halfSH = Live2DWindowManager.getInstance().sh / 2

    /**
     * Horizontal distance from the pet's centre to the menu's centre (half pet width plus half
     * menu width); 0 until the first pre-draw pass.
     */
    private var diffWidth  = 0

    /**
     * Cleared once a drag passes the 130 px threshold, so a transparent-region touch during that
     * drag does not flash the border; ACTION_DOWN sets it again.
     */
    private var borderVisibilityCondition = true

    /**
     * A single reused Point, so every calculateMenuPos() call returns the same instance with new
     * values.
     */
    private val menuPoint = Point()

    fun create(entity: Live2DEntity, lp: WindowManager.LayoutParams) {
        mEntity = entity
        // Must run on a thread that has a Looper, otherwise the !! throws; this handler only
        // drives the border auto-hide timer.
        handler = Handler(Looper.myLooper()!!)
        val context = GameCore.GLOBAL.obtainApplication()
        interactionTop = UiUtils.dp2px(context, 40f)
        layoutParams = lp
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_live2d_pet, null)

        detector = GestureDetector(context, GestureHandler())

        rootView?.apply {
            container = findViewById(R.id.fl_live2d_pet_container)
            live2dBorder = findViewById(R.id.live2d_border)

            live2d = Live2dView(context)

            live2d?.setDefaultModel(entity.dir, entity.config)

            live2d?.setModelScale(entity.viewProperty.scale)

            val vw = entity.viewProperty.width
            val vh = entity.viewProperty.height



            var params = FrameLayout.LayoutParams(vw, vh)
            container?.layoutParams = params
            live2d?.layoutParams = params

            // The container is non-null here, so the border starts hidden and borderVisibility
            // starts false.
            setBorderVisibility(false)

            // Index 0 puts the model under the other children of the container, including the
            // border view.
            container?.addView(live2d!!, 0)

            live2d?.setLive2DEventListener(object : Live2DEventListener {
                override fun onTouchBegin(x: Float, y: Float): Boolean {
                    return true
                }

                override fun onTouchMove(x: Float, y: Float): Boolean {
                    return true
                }

                override fun onTouchEnd(x: Float, y: Float): Boolean {
                    return true
                }

                // The gesture detector sees each event before the drag handling, so taps and drags
                // come from one event stream; every branch returns false.
                override fun onTouchEventx(event: MotionEvent): Boolean {
                    detector?.onTouchEvent(event)
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downX = event.rawX
                            downY = event.rawY
                            startX = event.rawX
                            startY = event.rawY
                            // A new press allows the border to show again even if the previous
                            // drag had suppressed it.
                            borderVisibilityCondition = true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            if (this@Live2DWindowPetView.layoutParams != null && this@Live2DWindowPetView.rootView != null) {
                                moveX = event.rawX
                                moveY = event.rawY
                                endX = event.rawX
                                endY = event.rawY
                                // updateView reads moveX - downX before downX is moved forward on
                                // the next line; swapping them would make every step zero.
                                updateView()
                                checkMovingViews()
                                downX = moveX
                                downY = moveY
                            } else {
                                return false
                            }
                        }

                        // Clearing start/end makes a later checkMovingViews see zero displacement
                        // until the next press.
                        MotionEvent.ACTION_UP -> {
                            startX = 0f
                            startY = 0f
                            endX = 0f
                            endY = 0f
                        }

                        else -> {}
                    }
                    return false
                }

                // Shows the border (unless suppressed by a drag) and then re-arms the flag, so
                // suppression lasts only for this call.
                override fun onTransparentRegion(x: Float, y: Float) {
                    if (borderVisibilityCondition) {
                        setBorderVisibility(true)
                    }
                    GameCore.LOGGER.info("onTransparentRegion")
                    borderVisibilityCondition = true
                }

                override fun onDisplayBubble(text: String, x: Float, y: Float, duration: Long) {

                }
            })
        }

        // The menu needs both a window manager and an owner view found by pid, while the tip and
        // interaction popups need only the window manager.
        val wm = Live2DWindowManager.getInstance().wm
        if (wm != null) {
            val owner = Live2DWindowManager.getInstance().getLive2DWindowViewByPid(mEntity?.pid)
            if (owner != null) {
                menuView = WindowMenuView(
                    context, wm, owner,
                    object : OnMenuClickListener {
                        override fun onClick(type: MenuType) {
                            when (type) {
                                MenuType.CLOSE -> {
                                    mEntity?.let {
                                        Live2DWindowManager.getInstance().openPetHome(it)
                                    }
                                }

                                MenuType.SETTINGS -> {
                                    val live2DEntity = Live2DWindowManager.getInstance()
                                        .getLive2DEntityByPid(mEntity?.pid)
                                    if (live2DEntity != null) {
                                        Live2DWindowManager.getInstance()
                                            .displaySettingsView(live2DEntity)
                                    }
                                }

                                MenuType.FOLD -> {
                                    Live2DWindowManager.getInstance()
                                        .changeState(mEntity?.pid, WindowViewState.FOLD_STATE)
                                }

                                MenuType.SHORTCUT -> {
                                    Live2DWindowManager.getInstance().displayShortcutView(context)
                                }

                                else -> {}
                            }
                        }

                        override fun onHide() {
                            // do nothing
                        }
                    }
                )

            }
            tipView = WindowTipView(context, wm)
            interactionView = WindowInteractionView(context, wm)

            // Shown once per install, because showTip stores the key as false after the tip
            // appears.
            showTip("live2d_tip_first_opened_key", "温馨提示：单击桌宠可展开功能菜单，\n支持拖动桌宠哦~")
        }

        // Runs once on the first pre-draw: it copies the real size back into the entity, computes
        // diffWidth and then removes itself.
        rootView?.viewTreeObserver?.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                width = rootView!!.width
                height = rootView!!.height

                mEntity?.viewProperty?.width = width
                mEntity?.viewProperty?.height = height

                val menuWidth  = context.resources.getDimensionPixelSize(R.dimen.MenuContainerSize)
                // Example: pet width 400 and menu size 200 give diffWidth = 200 + 100 = 300.
                diffWidth = width / 2 + menuWidth / 2
                rootView?.viewTreeObserver?.removeOnPreDrawListener(this)
                return true
            }
        })

    }

    /**
     * Entity fields are updated only when an entity is attached, but the scene change on live2d
     * runs in any case.
     */
    fun changePet(pid:String,dir: String, config: String,avatar:String?) {
        if(mEntity != null) {
           mEntity?.pid = pid
        }

        if(mEntity != null) {
            mEntity?.dir = dir
        }

        if(mEntity != null) {
            mEntity?.config = config
        }

        if(mEntity != null) {
            mEntity?.avatar = avatar
        }

        live2d?.ChangeScene(dir,config)
    }

    /**
     * Bubble display mode is turned on before the custom speak data is handed to the model.
     */
    fun setSpeakData(speakData: Live2DSpeakEntity){
        live2d?.setBubbleDisplayMode(true)
        live2d?.setCustomData(speakData.customData)
    }


    fun getLive2DView(): View? = live2d

    fun getRotation(): Float {
        return live2d?.rotation ?: 0F
    }

    fun getPid(): String? {
        return mEntity?.pid
    }

    //check for hide action container views, when window view is moving.
    private fun checkMovingViews() {
        // Example: press at rawX 500 and drag to 640 gives |500 - 640| = 140 > 130, so the menu
        // hides and the border stays suppressed.
        if (abs(startX - endX) > 130 || abs(startY - endY) > 130) {
            hideMenus(false)
            borderVisibilityCondition = false
        }
    }

    /**
     * Needs a live entity and layoutParams, because both use !!; a moveLock on the entity stops
     * any movement.
     */
    fun updateView() {
        val entity = mEntity!!
        if (entity.viewProperty.moveLock) {
            return
        }
        halfSW = Live2DWindowManager.getInstance().sw / 2
        halfSH = Live2DWindowManager.getInstance().sh / 2

        val lp = layoutParams!!

        // Adds only the step since the previous move event, because downX/downY are moved forward
        // after each call.
        var x = lp.x + (moveX - downX).toInt()
        var y = lp.y + (moveY - downY).toInt()
        val offsetX = rootView!!.width / 2
        val offsetY = rootView!!.height / 2

        // keep the pet near the screen, allowing a little overflow past the edges
        if (x > 0 && x + offsetX >= halfSW + 100) {
            // Example: halfSW 540, view width 400 (offsetX 200), x = 500: 500 + 200 = 700 >= 640,
            // so x becomes 540 - 200 + 100 = 440.
            x = halfSW - offsetX + 100
        }

        if (x <= 0 && x - offsetX <= -halfSW - 100) {
            x = offsetX - halfSW - 100
        }

        // Vertical clamp works like the horizontal one but lets the view pass the screen edge by
        // 250 px instead of 100.
        if (y <= 0 && y - offsetY < -halfSH - 250) {
            y = offsetY - halfSH - 250
        }

        if (y > 0 && y + offsetY > halfSH + 250) {
            y = halfSH - offsetY + 250
        }

        // Skips moveView and the popup updates when clamping leaves the position unchanged.
        if (lp.x == x && lp.y == y) {
            return
        }

        lp.x = x
        lp.y = y

        // The position is saved into the entity so a later show() or re-create can restore it.
        mEntity?.viewProperty?.x = x
        mEntity?.viewProperty?.y = y

        Live2DWindowManager.getInstance().moveView(rootView, lp)

        updateAnchorViews(x, y)
    }

    /**
     * Puts the menu on the side of the pet that faces the centre: lp.x = -100 with diffWidth 300
     * gives 200, lp.x = 100 gives -200.
     */
    private fun calculateMenuPos(): Point {
        val lp = layoutParams!!
        // Exactly at the origin no side is nearer, so a random 0 or 1 picks right or left.
        if (lp.x == 0 && lp.y == 0) {
            val value = random.nextInt(2)
            menuPoint.x = if (value == 0) diffWidth else -diffWidth
            menuPoint.y = lp.y - Live2DWindowManager.getInstance().statusH / 2
        } else {
            menuPoint.x = if (lp.x < 0) lp.x + diffWidth else lp.x - diffWidth
            menuPoint.y = lp.y - Live2DWindowManager.getInstance().statusH / 2
        }
        return menuPoint
    }

    /**
     * Hides the popups first, while their references are still set, and then nulls every field.
     */
    fun destroy() {
        hideMenus()
        hideTip()
        hideInteraction()
        // Cancels a pending border auto-hide, the only callback posted on this handler.
        handler?.removeCallbacksAndMessages(null)
        live2d?.setLive2DEventListener(null)
        layoutParams = null
        live2d = null
        rootView = null
        detector = null
        menuView = null
        tipView = null
        interactionView = null
        live2dBorder = null
        mEntity = null
        handler = null
    }

    fun hideActionViews() {
        hideMenus()
        hideTip()
        hideInteraction()
    }

    /**
     * A forced hide checks isShowing(); the drag path (force = false) checks isShowed instead.
     */
    private fun hideMenus(force: Boolean = true) {
        menuView?.also {
            if (force) {
                if (it.isShowing()) {
                    it.hide()
                }
            } else {
                if (it.isShowed) {
                    it.hide()
                }
            }
        }

    }

    /**
     * Keeps the tip and interaction popups centred on x and 40dp above the pet's top edge as it
     * moves.
     */
    private fun updateAnchorViews(x: Int, y: Int) {
        interactionView?.also {
            if (it.isShowing()) {
                it.updatePos(x, y - height / 2 - interactionTop)
            }
        }
        tipView?.also {
            if (it.isShowing()) {
                it.updatePos(x, y - height / 2 - interactionTop)
            }
        }

    }

    /**
     * Null or empty text is ignored; otherwise the popup's content is updated in place if it is
     * open, or it is shown at the pet's current anchor.
     */
    fun showInteraction(text: String?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        interactionView?.also {
            val pos = Point().also { point ->
                point.x = layoutParams!!.x
                point.y = layoutParams!!.y - height / 2 - interactionTop
            }
            if (it.isShowing()) {
                it.updateContent(pos, text!!)
            } else {
                it.show(pos, text!!)
            }
        }
    }

    private fun hideTip() {
        tipView?.also {
            if (it.isShowing()) {
                it.hide()
            }
        }
    }

    private fun hideInteraction() {
        interactionView?.also {
            if (it.isShowing()) {
                it.hide()
            }
        }
    }

    /**
     * A null key shows the tip every time; with a key, the tip appears only while the stored flag
     * is still true (default true).
     */
    private fun showTip(key: String?, text: String) {
        if (key != null) {
            // The flag is read now, but it is written only after the delayed show succeeds, so if
            // the tip is already open when the callback runs, the flag stays set for a later try.
            val isFirst = SPUtils.getInstance().getBoolean(key, true)
            if (!isFirst) {
                return
            }
        }

        tipView?.also { self ->
            Live2DWindowManager.getInstance().handler.postDelayed({
                // destroy() within the delay clears layoutParams, and the tip is then dropped.
                if (!self.isShowing() && layoutParams != null) {
                    val context = GameCore.GLOBAL.obtainApplication()
                    val pos = Point().also { point ->
                        point.x = layoutParams!!.x
                        point.y =
                            layoutParams!!.y - height / 2 - UiUtils.dp2px(context, 50f)
                    }
                    self.show(pos, text)
                    // The flag is written after show(), which makes keyed tips appear at most
                    // once.
                    if (key != null) {
                        SPUtils.getInstance().putBoolean(key,false)
                    }
                }
            }, 100)
        }

    }

    /**
     * Does nothing while the menu is open; after it opens, a one-time tip for the menu is
     * requested.
     */
    private fun showMenu() {
        menuView?.also {
            if (it.isShowing()) {
                return
            }
            it.show(calculateMenuPos())
            showTip("live2d_tip_first_double_tap_key", "1.功能：桌宠提醒与快捷入口设置\n2.设置：设置桌宠大小\n3.勿扰：切换勿扰模式\n4.更多：进入应用进行更多设置")
        }
    }

    /**
     * While borderVisibility is true every call returns at once, so even a call with false cannot
     * hide the border before its timer runs.
     */
    private fun setBorderVisibility(visibility: Boolean) {
        if (borderVisibility) {
            return
        }
        if (container != null) {
            borderVisibility = visibility
            if (visibility) {
                live2dBorder?.visibility = View.VISIBLE
                // Clears any earlier timer, then posts a new one that hides the border and resets
                // the flag after 3000 ms.
                handler?.removeCallbacksAndMessages(null)
                handler?.postDelayed({
                    borderVisibility = false
                    live2dBorder?.visibility = View.INVISIBLE
                }, 3000)
            } else {
                live2dBorder?.visibility = View.INVISIBLE
                borderVisibility = false
                handler?.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Reapplies size, scale and position from the entity; x/y are copied into the existing
     * layoutParams, which are left alone if they are null.
     */
    fun show(entity: Live2DEntity, lp: WindowManager.LayoutParams) {
        mEntity = entity

        val params = FrameLayout.LayoutParams(
            entity.viewProperty.width,
            entity.viewProperty.height
        )
        container?.layoutParams = params
        live2d?.layoutParams = params
        layoutParams?.x = lp.x
        layoutParams?.y = lp.y
        live2d?.setModelScale(entity.viewProperty.scale)

        Live2DWindowManager.getInstance().moveView(rootView, layoutParams)
        rootView?.visibility = View.VISIBLE
    }

    fun hide() {
        hideActionViews()
        // INVISIBLE rather than GONE, so the view keeps its measured size for the next show().
        rootView?.visibility = View.INVISIBLE
    }

    /**
     * Only single taps are acted on; onDown and onLongPress add no behaviour of their own.
     */
    private inner class GestureHandler : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            return super.onDown(e)
        }

        override fun onLongPress(e: MotionEvent) {

        }

        /**
         * Toggles the menu, and only when a menu view exists.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            menuView?.also {
                if (it.isShowing()) {
                    it.hide()
                } else {
                    showMenu()
                }
            }
            return super.onSingleTapUp(e)
        }
    }

    /**
     * Returns the same entity that create(), show() and changePet update, or null after destroy().
     */
    val entity: Live2DEntity? get() {
        return mEntity
    }

}
