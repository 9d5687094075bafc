/*
 * Keeps one floating Live2D pet window that is shown either as a full pet view or as a folded ball
 * view, and swaps between them through the window manager held by Live2DWindowManager. create adds
 * the pet view. changeFoldState and changePetState each build the other view from the current
 * view's entity and layout params, add it in place of the old view, then destroy the old one.
 * Speak data is read from a per-pet JSON file, cached in speakData and passed only to the pet
 * view.
 */
package com.norrovex.starry_native.live2d.window

import android.view.WindowManager
import com.belrozo.game.core.GameCore
import com.google.gson.Gson
import com.norrovex.starry_native.live2d.entity.Live2DEntity
import com.norrovex.starry_native.live2d.entity.Live2DSpeakEntity
import com.norrovex.starry_native.uitls.FileToolsX
import java.io.File

class Live2DWindowView {

    var speakData: Live2DSpeakEntity? = null

    /**
     * Set at the start of each change method, before the check for the current view, so it can
     * change even when no swap happens.
     */
    var state: WindowViewState = WindowViewState.PET_STATE

    var petView: Live2DWindowPetView? = null

    var foldView: Live2DWindowBallView? = null

    fun create(entity: Live2DEntity, lp: WindowManager.LayoutParams) {
        val wm = Live2DWindowManager.getInstance().wm ?: return
        petView = Live2DWindowPetView()
        petView?.create(entity, lp)

        val speakData = loadSpeakData(entity.pid)
        speakData?.let {
            petView?.setSpeakData(it)
        }
        wm.addView(petView!!.rootView, lp)
    }

    fun changePetState() {
        state = WindowViewState.PET_STATE
        foldView ?: return
        val lp = foldView?.layoutParamsOriginalPos
        val entity = foldView?.entity

        petView = Live2DWindowPetView()
        petView?.create(entity!!, lp!!)

        val speakData = loadSpeakData(entity!!.pid)
        speakData?.let {
            petView?.setSpeakData(it)
        }

        Live2DWindowManager.getInstance().wm?.apply {
            // The old view leaves the window manager before the new one is added with the same
            // params, and is destroyed only after the swap.
            removeView(foldView?.rootView)
            addView(petView?.rootView, lp)
        }
        foldView?.destroy()
        foldView = null
    }

    fun changeFoldState() {
        state = WindowViewState.FOLD_STATE
        petView ?: return
        val lp = petView?.layoutParams
        val entity = petView?.entity

        foldView = Live2DWindowBallView()
        foldView?.create(entity!!, lp!!)

        Live2DWindowManager.getInstance().wm?.apply {
            removeView(petView?.rootView)
            addView(foldView?.rootView, lp)
        }
        petView?.destroy()
        petView = null
    }

    fun rotateScreen() {
        petView?.updateView()
        petView?.hideActionViews()
        foldView?.updateView()
        foldView?.hideActionViews()
    }

    /**
     * With force false, a cached value is returned for any petId. Otherwise
     * ExternalFilesDir/Live2D/Conf/<petId>.json is parsed and cached. A missing file or empty
     * content returns null and leaves the cache unchanged.
     */
    private fun loadSpeakData(petId: String, force: Boolean = false): Live2DSpeakEntity? {
        this.speakData?.let {
            if (!force) {
                return it
            }
        }
        val path = "Live2D" + File.separator + "Conf"
        val pathDir = GameCore.GLOBAL.obtainApplication().getExternalFilesDir(path) ?: return null
        val file = File(pathDir.absolutePath, "${petId}.json")
        if (!file.exists() || !file.isFile) {
            return null
        }
        val content = FileToolsX.readFileContent(file)
        if (content.isNullOrEmpty()) {
            return null
        }
        val model = Gson().fromJson(content, Live2DSpeakEntity::class.java)
        speakData = model
        return model
    }

    fun refreshSpeakData(petId: String) {
        val data = loadSpeakData(petId, true) ?: return
        petView?.setSpeakData(data)
    }

    fun destroy() {
        petView?.destroy()
        foldView?.destroy()
        petView = null
        foldView = null
    }
}
