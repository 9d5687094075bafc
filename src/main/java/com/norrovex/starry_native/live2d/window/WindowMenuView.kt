/*
 * Shows a four-button menu as a window-manager view at a given point, with icons chosen by the
 * owning Live2DWindowView's state. Opening animations slide the close and fold buttons along X and
 * the settings and shortcut buttons along Y over 300 ms. A timer on the caller's looper hides the
 * menu after 8300 ms. Each button hides the menu, then reports its MenuType to
 * OnMenuClickListener, and every hide also calls onHide.
 */
package com.norrovex.starry_native.live2d.window

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.norrovex.starry_native.R

class WindowMenuView constructor(
    val context: Context,
    val wm: WindowManager,
    val windowView: Live2DWindowView,
    val onMenuClick: OnMenuClickListener,
) {
    private var menuView: View? = null
    private var animatorSet: AnimatorSet? = null
    private var showing = false
    /**
     * Becomes true only when the opening animation ends, so isShowed tells callers the menu has
     * finished opening.
     */
    private var showed = false
    private var layoutParams: WindowManager.LayoutParams? = null
    private var handler: Handler? = null
    private var menuContainerSize = context.resources.getDimensionPixelSize(R.dimen.MenuContainerSize)
    private var menuItemSize = context.resources.getDimensionPixelSize(R.dimen.MenuItemSize)

    fun show(point: Point) {
        if (showing) {
            return
        }
        showing = true
        handler = Handler(Looper.myLooper()!!)
        menuView = LayoutInflater.from(context)
            .inflate(R.layout.layout_window_menu, null)
        val menuParent = menuView!!.findViewById<ViewGroup>(R.id.menu_parent)
        val closeBtn = menuView!!.findViewById<ImageView>(R.id.btn_menu_back)
        val foldBtn = menuView!!.findViewById<ImageView>(R.id.btn_menu_fold)
        val settingsBtn = menuView!!.findViewById<ImageView>(R.id.btn_menu_settings)
        val shortcutBtn = menuView!!.findViewById<ImageView>(R.id.btn_menu_shortcut)

        // 设置菜单位置
        layoutParams = Live2DUtils.limitLayoutParams
        layoutParams!!.x = point.x
        layoutParams!!.y = point.y

        // In FOLD_STATE the fold button shows an expand icon and settings shows a grey icon;
        // PET_STATE uses the normal icons.
        when (windowView.state) {
            WindowViewState.FOLD_STATE -> {
                foldBtn.setImageResource(R.drawable.ic_window_menu_expand)
                settingsBtn.setImageResource(R.drawable.ic_window_menu_settings_grey)
            }
            WindowViewState.PET_STATE -> {
                foldBtn.setImageResource(R.drawable.ic_window_menu_fold)
                settingsBtn.setImageResource(R.drawable.ic_window_menu_settings)
            }
            else -> {}
        }

        wm.addView(menuView, layoutParams)

        // 设置动画
        val closeAnim = Live2DUtils.menuOpenedAnimate(
            closeBtn!!,
            View.TRANSLATION_X.name,
            0f,
            (-menuContainerSize / 2 + menuItemSize / 2).toFloat()
        )
        // Each offset is half the container minus half an item, using integer division. With a 200
        // px container and 50 px items, close goes to -75 and fold to +75 on X, and settings goes
        // to -75 and shortcut to +75 on Y.
        val foldAnim = Live2DUtils.menuOpenedAnimate(
            foldBtn!!,
            View.TRANSLATION_X.name,
            0f,
            (menuContainerSize / 2 - menuItemSize / 2).toFloat()
        )
        val settingsAnim = Live2DUtils.menuOpenedAnimate(
            settingsBtn!!,
            View.TRANSLATION_Y.name,
            0f,
            (-menuContainerSize / 2 + menuItemSize / 2).toFloat()
        )
        val shortcutAnim = Live2DUtils.menuOpenedAnimate(
            shortcutBtn!!,
            View.TRANSLATION_Y.name,
            0f,
            (menuContainerSize / 2 - menuItemSize / 2).toFloat()
        )

        val animateList: MutableList<Animator> = ArrayList()
        animateList.addAll(closeAnim)
        animateList.addAll(foldAnim)
        animateList.addAll(settingsAnim)
        animateList.addAll(shortcutAnim)

        animatorSet = AnimatorSet()
        animatorSet!!.duration = 300
        animatorSet!!.playTogether(animateList)
        animatorSet!!.start()
        animatorSet!!.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                showed = true
            }
        })

        // 3000 + 300 + 5000 gives an 8300 ms auto-hide, counted from the show call.
        handler?.postDelayed({
            hide()
        }, 3000L + 300 + 5000)

        closeBtn.setOnClickListener {
            // hide runs first, so the listener's onHide arrives before onClick.
            hide()
            onMenuClick.onClick(MenuType.CLOSE)
        }
        foldBtn.setOnClickListener {
            hide()
            onMenuClick.onClick(MenuType.FOLD)
        }
        settingsBtn.setOnClickListener {
            hide()
            onMenuClick.onClick(MenuType.SETTINGS)
        }
        shortcutBtn.setOnClickListener {
            hide()
            onMenuClick.onClick(MenuType.SHORTCUT)
        }
        // A tap on the menu background closes it without reporting a MenuType.
        menuParent.setOnClickListener {
            hide()
        }

    }

    fun updatePos(x: Int, y: Int) {
        layoutParams?.x = x
        layoutParams?.y = y
        wm.updateViewLayout(menuView, layoutParams)
    }

    fun hide() {
        // Clearing the handler first stops the pending auto-hide from calling hide again.
        handler?.removeCallbacksAndMessages(null)
        animatorSet?.cancel()
        menuView?.let {
            wm.removeView(it)
        }
        onMenuClick.onHide()
        // Reset after cancel because a cancelled AnimatorSet still calls onAnimationEnd, which
        // would set showed back to true.
        showed = false
        showing = false
        animatorSet = null
        menuView = null
        handler = null
    }

    fun isShowing(): Boolean {
        return showing
    }

    val isShowed: Boolean
        get() = showing && showed
}
