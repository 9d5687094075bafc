/*
 * Drives a draggable floating ball for a Live2D pet window. create inflates the ball layout, shows
 * the entity's avatar or a default ball, and wires up touch handling plus the menu and
 * interaction-bubble views built on Live2DWindowManager's window manager. Drags feed pixel deltas
 * into the private updateView(x, y), which clamps the ball to the screen and moves the bubble with
 * it. On release, and once after the first layout, autoMoveSide starts a 16 ms handler loop in run
 * that slides the ball sideways until it hits an edge. The clamping treats layoutParams x/y as
 * offsets from the screen centre, so negative x means the left half.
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
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.UiUtils
import com.norrovex.core.utils.ToastUtils
import com.norrovex.starry_native.R
import com.norrovex.starry_native.live2d.entity.Live2DEntity

import java.util.Random
import kotlin.math.abs

class Live2DWindowBallView: Runnable{

    /**
     * Touch-down point of the current gesture, kept for the whole drag so checkMovingViews can
     * measure total travel.
     */
    private var startX = 0f
    private var startY = 0f

    /**
     * Reference point for the next move delta; reset to the latest position after every
     * ACTION_MOVE.
     */
    private var downX = 0f
    private var downY = 0f

    private var moveX = 0f
    private var moveY = 0f

    private var endX = 0f
    private var endY = 0f

    var layoutParams: WindowManager.LayoutParams? = null
        private set
    var rootView: View? = null
        private set

    private var handler: Handler? = null
    private val random = Random()
    private var startTime = 0L
    private var interpolator: Interpolator? = null
    private var detector: GestureDetector? = null

    private var mEntity: Live2DEntity? = null

    /**
     * Cached half screen size, used as the clamp bound; refreshed on every updateView(x, y) call,
     * while autoMoveSide reads whatever value is cached.
     */
    private var halfSW = Live2DWindowManager.instance.sw / 2
    private var halfSH = Live2DWindowManager.instance.sh / 2

    private var menuView: WindowMenuView? = null
    private var interactionView: WindowInteractionView? = null

    private val menuPoint = Point()
    private var xDis = 0
    private var yDis = 0

    /**
     * Horizontal gap between the ball centre and the menu centre: half the menu container plus
     * half the ball, so the two sit edge to edge.
     */
    private var diffWidth: Int = 0
    private var interactionTop: Int = 0

    /**
     * Full pixel size of rootView, captured in the first pre-draw pass; 0 until then.
     */
    var width = 0
    var height = 0

    private inner class GestureHandler: GestureDetector.SimpleOnGestureListener(){
        /**
         * A long press only opens the menu and never closes it, unlike a single tap, which toggles
         * it.
         */
        override fun onLongPress(e: MotionEvent) {
            menuView?.also {v ->
                if (v.isShowing()){
                    return
                }
                v.show(calculateMenuPos())
            }
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            menuView?.also {v ->
                if (v.isShowing()){
                    v.hide()
                } else {
                    v.show(calculateMenuPos())
                }
            }
            return super.onSingleTapUp(e)
        }
    }

    fun create(entity: Live2DEntity, lp: WindowManager.LayoutParams){
        mEntity = entity
        interpolator = AccelerateDecelerateInterpolator()
        // Myself-free note: this throws if the calling thread has no Looper; run and all posted
        // slides execute on this thread.
        handler = Handler(Looper.myLooper()!!)
        val context = GameCore.GLOBAL.obtainApplication()
        interactionTop = UiUtils.dp2px(context, 40f)
        diffWidth = context.resources.getDimensionPixelSize(R.dimen.MenuContainerSize) / 2 + context.resources.getDimensionPixelSize(R.dimen.FloatingBallSize) / 2
        layoutParams = lp
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_live2d_window_ball, null)
        val ivBall = rootView!!.findViewById<View>(R.id.iv_ball)
        val ivPetAvatar = rootView!!.findViewById<ImageView>(R.id.iv_pet_avatar)
        // With no avatar URL the plain ball is shown; otherwise the avatar loads through Glide,
        // using ic_pet_fold when the load fails.
        if (TextUtils.isEmpty(entity.avatar)){
            ivBall.visibility = View.VISIBLE
            ivPetAvatar.visibility = View.GONE
        }else{
            ivPetAvatar.visibility = View.VISIBLE
            ivBall.visibility = View.GONE
            Glide.with(context).load(entity.avatar).error(R.drawable.ic_pet_fold).into(ivPetAvatar)
        }
        detector = GestureDetector(context, GestureHandler())
        rootView?.findViewById<FrameLayout>(R.id.fl_live2d_fold_container)?.setOnTouchListener { v, event ->
            detector?.onTouchEvent(event)
            when(event?.action){
                MotionEvent.ACTION_DOWN->{
                    // Both reference pairs start at the touch-down point: down* advances with each
                    // move, start* stays fixed.
                    downX = event.rawX
                    downY = event.rawY
                    startX = event.rawX
                    startY = event.rawY
                }
                MotionEvent.ACTION_UP->{
                    // Any release, taps included, snaps the ball toward a side.
                    autoMoveSide()
                }
                MotionEvent.ACTION_MOVE->{
                    if (layoutParams == null || rootView == null){
                        return@setOnTouchListener false
                    }
                    moveX = event.rawX
                    moveY = event.rawY
                    endX = event.rawX
                    endY = event.rawY
                    // Moves by the delta since the previous event, e.g. from rawX 300 to 310 the
                    // ball moves 10 px right.
                    updateView((moveX - downX).toInt(), (moveY - downY).toInt())
                    checkMovingViews()
                    downX = moveX
                    downY = moveY
                }
            }
            false
        }
        val wm = Live2DWindowManager.instance.wm
        wm?.also {
            // The menu exists only when a window manager is available and a Live2D window is
            // registered for this pid.
            Live2DWindowManager.instance.getLive2DWindowViewByPid(mEntity?.pid)?.also { owner ->
                menuView = WindowMenuView(context, wm, owner, object : OnMenuClickListener{
                    override fun onHide() {
                    }

                    override fun onClick(type: MenuType) {
                        when(type){
                            MenuType.CLOSE->{
                                mEntity?.also {
                                    Live2DWindowManager.instance.openPetHome(it)
                                }
                            }

                            MenuType.SHORTCUT->{
                                Live2DWindowManager.instance.displayShortcutView(context)
                            }
                            MenuType.SETTINGS->{
                                // Shows a toast saying settings aren't supported in do-not-disturb
                                // mode.
                                ToastUtils.showToast("勿扰模式，不支持设置")
                            }
                            MenuType.FOLD->{
                                Live2DWindowManager.instance.changeState(mEntity?.pid, WindowViewState.PET_STATE)
                            }
                            else->{}
                        }
                    }
                })
            }
            interactionView = WindowInteractionView(context, wm)
        }
        rootView?.viewTreeObserver?.addOnPreDrawListener(object :  ViewTreeObserver.OnPreDrawListener{
            override fun onPreDraw(): Boolean {
                // Size is read here because the view has been measured by now; the listener
                // removes itself so this runs once, and returning true lets the draw go ahead.
                width = rootView!!.width
                height = rootView!!.height
                rootView?.viewTreeObserver?.removeOnPreDrawListener(this)
                autoMoveSide()
                return true
            }
        })
    }

    fun hideActionViews(){
        hideMenus()
    }

    val layoutParamsOriginalPos: WindowManager.LayoutParams? get() {
        // Resets the shared layoutParams to the entity's stored position and returns that same
        // object; the !! throws when the entity or its viewProperty is null.
        layoutParams?.x = mEntity?.viewProperty?.x!!
        layoutParams?.y = mEntity?.viewProperty?.y!!
        return layoutParams
    }

    /**
     * Updates the held entity in place; does nothing once destroy has cleared it.
     */
    fun changePet(pid: String, dir: String, config: String, avatar: String?){
        mEntity?.pid = pid
        mEntity?.dir = dir
        mEntity?.config = config
        mEntity?.avatar = avatar
    }

    fun getPid() = mEntity?.pid

    private fun checkMovingViews(){
        // Once the finger is more than 130 px from the touch-down point on either axis, the menu
        // gets a soft hide.
        if (abs(startX - endX) > 130 || abs(startY - endY) > 130){
            hideMenus(false)
        }
    }

    fun updateView(){
        autoMoveSide()
    }

    // Moves the ball by (x, y), clamped to the screen; returns true when it hit an edge
    private fun updateView(x: Int, y: Int): Boolean{
        // With no layoutParams this reports an edge hit, so a running slide loop stops.
        layoutParams ?: return true
        halfSW = Live2DWindowManager.instance.sw / 2
        halfSH = Live2DWindowManager.instance.sh / 2
        var needReset = false
        var nx = layoutParams!!.x + x
        var ny = layoutParams!!.y + y
        // Half the ball's size, so each bound keeps the whole ball on screen: with halfSW 540 and
        // half width 60, nx 500 becomes 480.
        val width = rootView!!.width / 2
        val height = rootView!!.height / 2

        if (nx > 0 && nx + width >= halfSW){
            needReset = true
            nx = halfSW - width
        }
        if (nx <= 0 && nx - width <= -halfSW) {
            needReset = true
            nx = width - halfSW
        }
        if (ny <= 0 && ny - height < -halfSH) {
            needReset = true
            ny = height - halfSH
        }
        if (ny > 0 && ny + height > halfSH) {
            needReset = true
            ny = halfSH - height
        }
        // If clamping leaves the position unchanged, no window update is made, but the edge flag
        // is still returned so run can stop.
        if (layoutParams!!.x == nx && layoutParams!!.y == ny) {
            return needReset
        }
        layoutParams!!.x = nx
        layoutParams!!.y = ny

        Live2DWindowManager.instance.moveView(rootView, layoutParams)
        updateAnchorViews(nx, ny)
        return needReset
    }

    private fun calculateMenuPos(): Point{
        val xPos = layoutParams!!.x
        val yPos = layoutParams!!.y
        // The menu opens toward the screen centre: to the right of a ball on the left half, to the
        // left otherwise.
        menuPoint.x = if (xPos < 0)  xPos + diffWidth else xPos - diffWidth
        menuPoint.y = yPos - Live2DWindowManager.instance.statusH / 2
        return menuPoint
    }

    private fun updateAnchorViews(x: Int, y: Int){
        interactionView?.also { v ->
            if (v.isShowing()){
                // Keeps a visible bubble anchored interactionTop pixels above the ball's top edge
                // while it moves.
                v.updatePos(x, y - height / 2 - interactionTop)
            }
        }
    }

    private fun hideInteraction(){
        interactionView?.also { v ->
            if (v.isShowing()){
                v.hide()
            }
        }
    }

    fun showInteraction(text: String?){
        // Null or empty text leaves the bubble as it is.
        if (TextUtils.isEmpty(text)){
            return
        }
        interactionView?.also { v ->
            val point = Point()
            point.x = layoutParams!!.x
            point.y = layoutParams!!.y - height / 2 - interactionTop
            if (v.isShowing()){
                v.updateContent(point, text!!)
            } else {
                v.show(point, text!!)
            }
        }
    }

    fun destroy(){
        // Clearing all pending callbacks stops any slide in progress. Views are hidden before
        // their references are nulled, and afterwards autoMoveSide and run return early.
        handler?.also {
            it.removeCallbacksAndMessages(null)
        }
        hideMenus()
        hideInteraction()
        layoutParams = null
        rootView = null
        detector = null
        menuView = null
        mEntity = null
        handler = null
        interactionView = null
    }

    /**
     * hard checks isShowing, the soft path checks isShowed; both only call hide on a match.
     */
    private fun hideMenus(hard: Boolean = true){
        menuView?.also { v ->
            if (hard){
                if (v.isShowing()){
                    v.hide()
                }
            } else {
                if (v.isShowed){
                    v.hide()
                }
            }
        }
    }

    /**
     * Sets up a slide toward the side the ball is already on; at exactly x == 0 the side is
     * random. E.g. halfSW 540 and width 120 give xDis 330, or -330 on the left half.
     */
    private fun autoMoveSide(){
        layoutParams ?: return
        handler ?: return
        startTime = System.currentTimeMillis()
        xDis = halfSW / 2 + width / 2
        yDis = 0
        if (layoutParams!!.x < 0){
            xDis *= -1
        } else {
            if (layoutParams!!.x == 0){
                xDis *= if (random.nextInt(2) == 0) 1 else -1
            }
        }
        // The first frame runs after 16 ms; run reposts itself until an edge is hit.
        handler?.postDelayed(this, 16)
    }

    val entity: Live2DEntity? get() {
        return mEntity
    }

    fun hide(){
        hideActionViews()
        // Menus are hidden before the ball becomes invisible, and show does not reopen them.
        rootView?.visibility = View.INVISIBLE
    }

    fun show(){
        rootView?.visibility = View.VISIBLE
    }

    override fun run() {
        interpolator ?: return
        handler ?: return

        // Each frame adds xDis times the interpolated value of elapsed/300 ms to the current
        // position, so steps grow over time: at 150 ms, v is 0.5 and a 330 px xDis moves the ball
        // 165 px.
        val since = System.currentTimeMillis() - startTime
        val ratio = since / 300F
        val v = interpolator?.getInterpolation(ratio) ?: return
        // A true result means the ball was clamped at an edge, so pending frames are dropped and
        // the slide ends.
        if (updateView((xDis * v).toInt(), (yDis * v).toInt())){
            handler?.removeCallbacksAndMessages(null)
        } else {
            handler?.postDelayed(this, 16)
        }
    }
}
