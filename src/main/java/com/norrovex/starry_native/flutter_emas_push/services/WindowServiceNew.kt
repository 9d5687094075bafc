/*
 * Shows queued push messages in a floating overlay window and lets the user drag it, step through
 * messages, reply or close. PushEventData events arrive on the main thread through EventBus. They
 * either refresh the pending-count badge or call DisplayMagic, which moves the next queued message
 * into the shared current slot and inflates and attaches the overlay once. It then fills in the
 * animation, avatar, nickname and badge. Reply and close replace the shared MagicMessages with an
 * empty one before closeWindow detaches the views and drops the WindowManager reference.
 */
package com.norrovex.starry_native.flutter_emas_push.services

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belrozo.game.core.utils.SPUtils
import com.google.gson.Gson
import com.norrovex.starry_native.R
import com.norrovex.starry_native.flutter_emas_push.Constants
import com.norrovex.starry_native.flutter_emas_push.env
import com.norrovex.starry_native.flutter_emas_push.floating.FloatingPermissionUtils
import com.norrovex.starry_native.flutter_emas_push.g_domain
import com.norrovex.starry_native.flutter_emas_push.utils
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.util.ScaleType
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import kotlin.collections.ArrayDeque
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Intent extra keys and type value used when the reply action launches the main activity.
 */
const val INTENT_KEY_APP_WIDGET_PARAMS = "intent_key_aw_params"
const val INTENT_KEY_TYPE_PARAMS = "intent_type_params"
const val INTENT_MAGIC_TYPE = 2

class WindowServiceNew : Service(), View.OnTouchListener {
    private var mContext: Context = this
    private var wm: WindowManager? = null
    /**
     * Reset on ACTION_DOWN and set by the first real move; onTouch returns it on ACTION_UP.
     */
    private var moving = false
    private var originalXPos = 0
    private var originalYPos = 0
    private var magicView: View? = null
    private var messageCountView: TextView? = null
    private var nickNameView: TextView? = null
    private var avatar: CircleImageView? = null
    private var messageButtonView: ImageButton? = null
    private var closeButtonView: ImageButton? = null
    private var bgNextButton: ImageButton? = null
    private var replyButton: ImageButton? = null
    private var animview: AnimView? = null

    override fun onCreate() {
        mContext = this
        // Stored preference that defaults to true; when false, DisplayMagic shows nothing.
        magicStat = SPUtils.getInstance().getBoolean("magic_stat", true)
        // Needed for onUpdatePushData to receive events; onDestroy unregisters.
        EventBus.getDefault().register(this)
        setWindowManager()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun setWindowManager() {
        // closeWindow sets wm to null, so this lazily fetches the WindowManager again before the
        // next display.
        if (wm == null) {
            wm = mContext.getSystemService(WINDOW_SERVICE) as WindowManager
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (null != intent?.extras) {
            // The actions are recognised but currently trigger nothing
            val action = intent.getStringExtra(Constants.INTENT_EXTRA_ACTION)
            if (action == Constants.CLOSE_WINDOW_ACTION) {
            } else if (action == Constants.DOWNLOADING_ACTION) {
            } else if (action == Constants.NEW_MAGIC_ACTION) {
            }
        }
        // After the system kills the service it restarts it, possibly with a null intent, which
        // the extras check above tolerates.
        return START_STICKY
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdatePushData(pushEventData: PushEventData) {
        // If a message is already on screen, a new event only refreshes the badge. DisplayMagic
        // ignores its argument and reads the shared queue.
        if (magicMessages.currentMessage != null && magicView != null) {
            UpdateMessageCount()
        } else {
            DisplayMagic(pushEventData)
        }
    }

    fun DisplayMagic(pushEventData: PushEventData) {
        // Nothing is shown when the stored switch is off or overlay permission is missing.
        if (!magicStat || !FloatingPermissionUtils.checkPermission(this)) {
            return
        }
        // The head of the queue is taken only when nothing is current. For example, queue [a, b]
        // with no current message becomes current a, queue [b], and the badge shows 1.
        if (magicMessages.currentMessage == null && magicMessages.messages.size > 0) {
            setWindowManager()
            magicMessages.currentMessage = magicMessages.messages.removeAt(0)
        }
        // The layout is inflated and added once; later calls reuse the same views.
        if (magicView == null) {
            if (magicMessages.currentMessage != null) {
                val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                magicView = inflater.inflate(R.layout.layout_magic, null)
                messageCountView = magicView!!.findViewById(R.id.message_count_text)
                nickNameView = magicView!!.findViewById(R.id.nickname)
                avatar = magicView!!.findViewById(R.id.avatar_icon)
                messageButtonView = magicView!!.findViewById(R.id.message_button)
                // The listener reads currentMessage when clicked, not when it is attached.
                messageButtonView!!.setOnClickListener { ClickNext(it, magicMessages.currentMessage!!) }
                closeButtonView = magicView!!.findViewById(R.id.close_button)
                closeButtonView!!.setOnClickListener { ClickCLoseButton(it) }
                bgNextButton = magicView!!.findViewById(R.id.bg_next_button)
                bgNextButton!!.setOnClickListener { ClickBgNextButton(it) }
                // Dragging the background moves the window (onTouch).
                bgNextButton!!.setOnTouchListener(this)
                replyButton = magicView!!.findViewById(R.id.reply_button)
                replyButton!!.setOnClickListener { ClickReplyButton(it) }
                wm?.addView(magicView, utils.getWindowLayoutParams())
            }
        }
        // Returns early when the queue was empty, leaving the views untouched.
        if (magicMessages.currentMessage == null) {
            return
        }
        UpdateAnimView()
        UpdateAvatar(magicMessages.currentMessage!!)
        UpdateNickname()
        UpdateMessageCount()
    }

    fun UpdateAnimView() {
        // Detaches the previous animation so only one AnimView is ever in the layout.
        if (animview != null) {
            (animview!!.parent as ViewGroup).removeView(animview)
        }
        animview = AnimView(mContext)
        animview!!.setScaleType(ScaleType.CENTER_CROP)
        (magicView as ViewGroup).addView(animview, 0)
        animview!!.startPlay(utils.getVapFile(mContext, magicMessages.currentMessage!!.view_id))
        animview!!.setLoop(999999)
    }

    fun UpdateNickname() {
        nickNameView!!.text = magicMessages.currentMessage!!.nickname
    }

    fun UpdateAvatar(pushEventData: PushEventData) {
        if (TextUtils.isEmpty(pushEventData.avatar)) {
            Glide.with(mContext).load(R.drawable.window_avatar).into(avatar!!)
        } else {
            var url: String = pushEventData.avatar
            // A bare avatar id becomes a path under g_domain. For example, avatar "abc" with uuid
            // "u1" gives g_domain/user/<env>/u1/avatar/abc.png.
            if (!url.startsWith("http")) {
                url = g_domain +
                        File.separator + "user" + File.separator + env +
                        File.separator + pushEventData.uuid + File.separator + "avatar" +
                        File.separator + pushEventData.avatar + ".png"
            }
            // Failed loads fall back to the bundled default avatar.
            Glide.with(mContext).load(url).error(R.drawable.window_avatar).into(avatar!!)
        }
    }

    fun UpdateMessageCount() {
        // Counts only queued messages, not the current one. A queue of 150 shows "99+"; an empty
        // queue hides both the badge and the message button.
        if (magicMessages.messages.size > 0) {
            messageButtonView?.visibility = View.VISIBLE
            messageCountView?.visibility = View.VISIBLE
            val count = magicMessages.messages.size
            if (count > 99) {
                messageCountView?.text = "99+"
            } else {
                messageCountView?.text = count.toString()
            }
        } else {
            messageButtonView?.visibility = View.INVISIBLE
            messageCountView?.visibility = View.INVISIBLE
        }
    }

    fun ClickBgNextButton(v: View) {
        // Tapping the background advances for video messages and opens the reply path for any
        // other type.
        if (magicMessages.currentMessage?.type == "video") {
            ClickNext(v, magicMessages.currentMessage!!)
        } else {
            ClickReplyButton(v)
        }
    }

    fun ClickReplyButton(v: View) {
        val intent = Intent.makeMainActivity(ComponentName(this, "com.lansabex.flutter.android.MainActivity"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(INTENT_KEY_TYPE_PARAMS, INTENT_MAGIC_TYPE)
        // The whole MagicMessages, both the current message and the queue, is serialized before it
        // is cleared below.
        intent.putExtra(INTENT_KEY_APP_WIDGET_PARAMS, Gson().toJson(magicMessages))
        mContext.startActivity(intent)
        magicMessages = MagicMessages(ArrayDeque<PushEventData>())
        closeWindow()
    }

    fun ClickCLoseButton(v: View) {
        magicMessages = MagicMessages(ArrayDeque<PushEventData>())
        closeWindow()
    }

    fun ClickNext(v: View, pushEventData: PushEventData) {
        // Clearing current lets DisplayMagic take the next queued message. If none is taken (the
        // queue is empty, the switch is off or permission is missing), the window closes.
        magicMessages.currentMessage = null
        DisplayMagic(pushEventData)
        if (magicMessages.currentMessage == null) {
            closeWindow()
        }
    }

    private fun closeWindow() {
        try {
            // removeView throws IllegalArgumentException when the view is not attached; the catch
            // below logs it.
            if (wm != null) {
                if (animview != null) {
                    animview!!.stopPlay()
                    animview = null
                }
                if (magicView != null) {
                    wm!!.removeView(magicView)
                    magicView = null
                }
            }
            // With wm null, onTouch ignores further events and setWindowManager fetches a fresh
            // instance.
            wm = null
        } catch (ex: IllegalArgumentException) {
            Log.e(TAG, "view not found")
        }
    }

    /**
     * Difference between the window position and the finger's raw screen position, captured on
     * ACTION_DOWN.
     */
    private var offsetX = 0f
    private var offsetY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (wm == null) {
            return false
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            val x = event.rawX
            val y = event.rawY
            moving = false
            val location = IntArray(2)
            magicView!!.getLocationOnScreen(location)
            val params = magicView!!.layoutParams as WindowManager.LayoutParams
            originalXPos = params.x
            originalYPos = params.y
            // For example, params.x 100 and rawX 340 give offsetX -240; a later rawX of 400 yields
            // newX 160.
            offsetX = originalXPos - x
            offsetY = originalYPos - y
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val x = event.rawX
            val y = event.rawY
            val params = magicView!!.layoutParams as WindowManager.LayoutParams
            val newX = (offsetX + x).toInt()
            val newY = (offsetY + y).toInt()
            // Until a drag starts, moves of less than one pixel on both axes are not treated as
            // dragging.
            if (abs(newX - originalXPos) < 1 && abs(newY - originalYPos) < 1 && !moving) {
                return false
            }
            params.x = newX
            params.y = newY
            wm!!.updateViewLayout(magicView, params)
            moving = true
        } else if (event.action == MotionEvent.ACTION_UP) {
            // Consumes the up event only when the window was dragged, so a plain tap still clicks.
            return moving
        }
        return false
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Removes the overlay; the queue in the companion object outlives the service.
        closeWindow()
    }

    fun createMagicView(value: String) {
    }

    companion object {
        val TAG = "WindowServiceNew"
        /**
         * Shared across service instances and replaced by an empty instance on reply or close.
         */
        var magicMessages = MagicMessages(ArrayDeque<PushEventData>())
        var magicStat = true
    }
}
