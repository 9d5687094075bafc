/*
 * Loads desktop-pet interaction entries from a JSON cache file in external storage and schedules
 * the earliest upcoming ones on an InteractTimer. Entries whose time is -1 are not scheduled and
 * are kept in specialInteracts instead. onCreate sets the running flag and calls updateInteract,
 * which cancels any pending timer, reloads the file and schedules again; updateInteract does
 * nothing before onCreate or after onDestroy. createNextTask reschedules from the in-memory list
 * and then writes it back to the file. One lazily built instance is shared through the companion
 * object.
 */
package com.norrovex.starry_native.live2d.interact

import android.text.TextUtils
import com.belrozo.game.core.GameCore
import com.google.gson.Gson
import com.norrovex.starry_native.event.AppInnerEvent
import com.norrovex.starry_native.live2d.entity.Live2DInteractEntity
import com.norrovex.starry_native.live2d.entity.Live2DInteractListEntity
import com.norrovex.starry_native.uitls.FileToolsX
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

class Live2DInteractManager {
    /**
     * A single timer is reused across reschedules, so every reschedule cancels it first.
     */
    private val interactTask: InteractTimer = InteractTimer()
    var interactEntity: Live2DInteractEntity? = null
    private var allInteracts: MutableList<Live2DInteractListEntity>? = null
    /**
     * Filled only while createTask runs, with the untimed entries (time -1); it is cleared on each
     * reload and on destroy.
     */
    var specialInteracts: MutableList<Live2DInteractListEntity> = ArrayList()
    /**
     * Guards updateInteract, so a reload after onDestroy cannot restart the timer.
     */
    private var running = false
    fun onCreate() {
        this.running = true
        this.updateInteract()
    }

    fun onDestroy() {
        this.cancelTask()
        this.running = false
        this.specialInteracts.clear()
        this.allInteracts?.clear()
        this.allInteracts = null
        this.interactEntity = null
    }

    /**
     * Cancelling before reloading keeps a timer from firing on entries that were just replaced.
     */
    fun updateInteract() {
        if (!this.running) return
        this.cancelTask()
        this.initInteraction()
        this.createTask()
    }

    private val interactFile: File
        /**
         * 交互内容缓存文件
         */
        get() {
            return File(
                GameCore.GLOBAL.obtainApplication().getExternalFilesDir("AWAssets" + File.separator + "Conf"),
                "live2d_interacts.json"
            )
        }

    private fun fakeInteract() {
        this.allInteracts = ArrayList()

        val now = System.currentTimeMillis()
        val apiWeather: MutableList<String> =
            mutableListOf(
                "天气晴",
                "天气阴"
            )
        val weather = Live2DInteractListEntity(
            System.currentTimeMillis(),
            "WEATHER",
            now + (10 * 1000),
            8 * 1000,
            apiWeather
        )
        allInteracts?.add(weather)

        val apiBattery: MutableList<String> =
            mutableListOf(
                "low#低电量测试1",
                "low#低电量测试2",
                "full#充满点测试1",
                "full#充满点测试1"
            )
        val battery = Live2DInteractListEntity(
            System.currentTimeMillis(),
            "BATTERY", -1L, 0,
            apiBattery
        )
        allInteracts?.add(battery)

        val apiTodo: MutableList<String> =
            mutableListOf(
                "代办事项-提示111",
                "代办事项-提示222",
            )
        val todo1 = Live2DInteractListEntity(
            System.currentTimeMillis(),
            "TODO", now + (35 * 1000),
            0, apiTodo
        )
        val todo2 = Live2DInteractListEntity(
            System.currentTimeMillis(),
            "TODO", now + (50 * 1000),
            0, apiTodo
        )
        allInteracts?.add(todo1)
        allInteracts?.add(todo2)

        val apiCountdowm: MutableList<String> =
            mutableListOf(
                "倒数日提示111",
                "倒数日提示222",
            )
        val countdowm1 = Live2DInteractListEntity(
            System.currentTimeMillis(),
            "COUNTDOWN", now + (25 * 1000),
            0, apiCountdowm
        )
        val countdowm2 = Live2DInteractListEntity(
            System.currentTimeMillis(),
            "COUNTDOWN", now + (20 * 1000),
            0, apiCountdowm
        )
        allInteracts?.add(countdowm1)
        allInteracts?.add(countdowm2)
    }

    /**
     * After this runs, interactEntity is non-null and allInteracts is the same list object as
     * interactEntity.list. Later edits to entries are therefore written out by saveInteraction.
     */
    private fun initInteraction() {
        specialInteracts.clear()
        this.allInteracts?.clear()
        // An empty or unreadable file and JSON that parses to null both lead to a fresh entity
        // with an empty list.
        val originData: String? = FileToolsX.readFileContent(this.interactFile)
        if (TextUtils.isEmpty(originData)) {
            this.allInteracts = ArrayList()
            this.interactEntity = Live2DInteractEntity(list = allInteracts!!)
        } else {
            this.interactEntity = Gson().fromJson<Live2DInteractEntity>(
                originData,
                Live2DInteractEntity::class.java
            )
            if (this.interactEntity == null) {
                this.allInteracts = ArrayList()
                this.interactEntity = Live2DInteractEntity(list = allInteracts!!)
            } else {
                this.allInteracts = this.interactEntity!!.list
            }
        }

        GameCore.LOGGER.debug("initInteract = " + Gson().toJson(this.allInteracts))
    }

    /**
     * Schedules only the entries that share the earliest future time. For example, with entries at
     * now+20s, now+25s and now+35s, only the 20s entry is passed to the timer. Two entries at
     * now+35s, with nothing earlier, would both be passed.
     */
    private fun createTask() {
        if (this.interactEntity == null || this.allInteracts == null || this.allInteracts!!.isEmpty()) {
            GameCore.LOGGER.warn("桌宠互动数据为空")
            return
        }

        // When every switch is off, nothing is scheduled, and specialInteracts stays empty as
        // well.
        if (!this.interactEntity!!.weatherEnable
            && !this.interactEntity!!.batteryEnable
            && !this.interactEntity!!.todoEnable
            && !this.interactEntity!!.countdownEnable
        ) {
            GameCore.LOGGER.warn("桌宠互动开关已关闭")
            return
        }

        val tempList: MutableList<Live2DInteractListEntity> = ArrayList()
        val now = System.currentTimeMillis()
        for (entity in this.allInteracts!!) {
            if (entity.time == -1L) {
                specialInteracts.add(entity)
            } else {
                // Entries already in the past are dropped for this run but stay in allInteracts,
                // so they are still saved. An entry exactly at now is kept.
                if (entity.time < now) {
                    continue
                }
                // Only these three types are checked against their switches; any other timed type
                // passes through.
                if (entity.type == "WEATHER" && !this.interactEntity!!.weatherEnable) {
                    continue
                }
                if (entity.type == "COUNTDOWN" && !this.interactEntity!!.countdownEnable) {
                    continue
                }
                if (entity.type == "TODO" && !this.interactEntity!!.todoEnable) {
                    continue
                }
                tempList.add(entity)
            }
        }
        if (tempList.isEmpty()) return
        // After sorting in ascending order, tempList[0] holds the earliest time.
        if (tempList.size > 1) {
            tempList.sortWith { obj, other -> obj!!.time.compareTo(other!!.time) }
        }
        var minEntity = tempList[0]
        val tempMinList: MutableList<Live2DInteractListEntity> = ArrayList()
        val minTemp: MutableList<Live2DInteractListEntity> = ArrayList()
        // Because the list is sorted, the first branch never fires. Every entry equal to the
        // earliest time, including the first one, is collected into minTemp.
        for (entity in tempList) {
            if (entity.time < minEntity.time) {
                minEntity = entity
            } else if (entity.time > minEntity.time) {
                continue
            } else {
                minTemp.add(entity)
            }
        }

        // minTemp always contains at least tempList[0], so the else branch is only a fallback.
        if (minTemp.isNotEmpty()) {
            for (entity in minTemp) {
                if (minEntity.time == entity.time) {
                    tempMinList.add(entity)
                }
            }
        } else {
            tempMinList.add(minEntity)
        }

        this.interactTask.createTask(tempMinList)
    }

    /**
     * Matches by uniqueId against the stored list, not the passed object, so the event carries the
     * stored time. If several entries share an id, one event is posted for each.
     */
    fun updateNextTime(interact: Live2DInteractListEntity) {
        if (this.allInteracts == null || this.allInteracts!!.isEmpty()) return
        for (entity in this.allInteracts!!) {
            if (entity.uniqueId == interact.uniqueId) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map.put("time", entity.time)
                map.put("uniqueId", entity.uniqueId)
                EventBus.getDefault().post(
                    AppInnerEvent(
                        "updateNextTipTime", entity.type, map
                    )
                )
            }
        }
    }

    /**
     * Called once the current timer has fired. It schedules the next earliest entries and then
     * writes the list to the cache file.
     */
    fun createNextTask() {
        this.cancelTask()
        this.createTask()
        this.saveInteraction()
    }

    private fun saveInteraction() {
        if (this.interactEntity == null) return
        // allInteracts is reassigned to the entity so that the saved JSON reflects the in-memory
        // list.
        this.interactEntity!!.list = this.allInteracts
        FileToolsX.writeFileContent(
            this.interactFile,
            Gson().toJson(this.interactEntity)
        )
    }

    private fun cancelTask() {
        this.interactTask.cancelTask()
    }

    companion object {
        /**
         * Kotlin callers use instance; Java callers get it through lazyInstance() or
         * getInstance().
         */
        @get:JvmName("lazyInstance")
        val instance: Live2DInteractManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Live2DInteractManager()
        }
        fun getInstance() = instance
    }
}
