/*
 * Turns a widget's nested layout description into a tree of RemoteViews and attaches click targets
 * to it. bindEventLayout is the entry point. It clears the widget's event container and inflates
 * one root container for the first top-level layout entry. It then lets setupEventLayout walk the
 * children recursively, and finally puts a launch intent for the own app on the whole container.
 * Each child is inflated from a resource that selectLayoutByWeight picks by parent orientation,
 * own orientation and weight. A child whose event is anything other than "打开" gets its own
 * PendingIntent to MiddleActivity, while getAction and getColorId map event strings to intent
 * actions and debug tints.
 */
package com.lansabex.xxzj.appwidget.event

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import com.belrozo.game.core.GameCore
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.R
import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.INTENT_WIDGET_TYPE
import com.lansabex.xxzj.appwidget.entity.IntentParams
import com.lansabex.xxzj.appwidget.entity.Layouts
import com.lansabex.xxzj.appwidget.entity.WidgetCustomEntity
import com.lansabex.xxzj.middleware.MiddleActivity

/**
 * Stateless singleton: every method works only on its arguments and on the RemoteViews it builds,
 * so calls for different widgets share nothing held here.
 */
object AppWidgetEventBinder {
    /**
     * Fills remoteViewGroup, whose layout must have an event_container view, and gives it click
     * handling for widget widgetId. params travels into every intent built below. layouts is the
     * layout tree, of which only the first top-level entry is rendered. No call here hands the
     * views to AppWidgetManager, so that step stays with the caller.
     */
    fun bindEventLayout(
        context: Context,
        remoteViewGroup: RemoteViews,
        widgetId: Int,
        params: WidgetCustomEntity,
        layouts: List<Layouts>?,
    ) {
        // With no layout tree there are no sub-areas, so the container only gets the own-app
        // launch intent and its current children are left untouched.
        if (layouts.isNullOrEmpty()) {
            // The other branch ends with this same call, so either way event_container ends up
            // carrying the own-app intent.
            this.bindRootEvent(context, remoteViewGroup, widgetId, params)
        } else {
            // Clearing first means that binding the same RemoteViews again replaces the old tree
            // instead of stacking a second copy beside it.
            remoteViewGroup.removeAllViews(R.id.event_container)
            // Any further top-level entries are ignored; this first entry acts as the root, and
            // its children make up the widget's areas.
            val layout = layouts.first()

            // Only the exact string "水平" picks the horizontal root; null, an empty string or any
            // other value falls to the vertical one.
            val layoutRes = if (layout.o == "水平") {
                R.layout.layout_match_horizontal
            } else {
                R.layout.layout_match_vertical
            }
            // The root comes from this package's resources, and its layout must contain a
            // linear_container view, because setupEventLayout adds the children there and
            // setDebugColor tints that id.
            val remoteViews = RemoteViews(context.packageName, layoutRes)
            // setDebugColor checks the debug flag again itself, so this outer check only skips the
            // call; the root is tinted with the "打开" colour, the same key used for the own-app
            // area.
            if (GameCore.GLOBAL.isDebug()) {
                this.setDebugColor(remoteViews, "打开")
            }

            // The root's orientation is passed as parentOrientation, so its direct children pick
            // w0 layouts under a "水平" root and h0 layouts otherwise.
            this.setupEventLayout(
                context,
                remoteViews,
                widgetId,
                params,
                layout.o,
                layout.layouts,
            )

            // The root is attached after its subtree is built, and event_container holds exactly
            // this one child, since it was emptied above.
            remoteViewGroup.addView(R.id.event_container, remoteViews)

            // The container-wide own-app intent is set last and on event_container, while child
            // intents sit on the children's linear_container views, so the two kinds never replace
            // each other's click target.
            this.bindRootEvent(context, remoteViewGroup, widgetId, params)
        }
    }

    /**
     * Sets the widget-wide click target: tapping event_container launches the own app with this
     * widget's parameters. It is reached from both branches of bindEventLayout.
     */
    private fun bindRootEvent(
        context: Context,
        remoteViewGroup: RemoteViews,
        widgetId: Int,
        params: WidgetCustomEntity,
    ) {
        // The request code inside is the widget id, so each widget has its own own-app
        // PendingIntent and a later bind of the same widget replaces it.
        val intent = createOwnAppIntent(context, params, widgetId)
        remoteViewGroup.setOnClickPendingIntent(R.id.event_container, intent)
    }

    /**
     * Recursively inflates each entry of layouts into remoteViewGroup's linear_container, depth
     * first and in list order. parentOrientation is the orientation of the view the entries go
     * into, and it decides which family of weighted layouts is used. Recursion depth equals the
     * nesting depth of the tree, with no limit set here.
     */
    private fun setupEventLayout(
        context: Context,
        remoteViewGroup: RemoteViews,
        widgetId: Int,
        params: WidgetCustomEntity,
        parentOrientation: String?,
        layouts: List<Layouts>?,
    ) {
        // A null or empty list adds nothing, which is also what ends the recursion at leaf
        // entries.
        if (!layouts.isNullOrEmpty()) {
            // Entries are added in list order, so the first entry in the list becomes the first
            // child of the parent's linear_container.
            layouts.forEach { layout ->
                val layoutRes = this.selectLayoutByWeight(
                    parentOrientation,
                    layout.o,
                    layout.weight,
                )
                // Each child gets a fresh RemoteViews from the resource chosen by orientation and
                // weight; a weight outside 1 to 100 gives empty_view.
                val childRemoteViews = RemoteViews(context.packageName, layoutRes)
                // The child goes into the parent's linear_container, so every weighted layout must
                // define that id too, since its own children are added there in turn.
                remoteViewGroup.addView(R.id.linear_container, childRemoteViews)

                // Entries with no event, an empty event or "打开" get no intent of their own here;
                // the only own-app intent is the one on event_container.
                if (!layout.e.isNullOrEmpty() && layout.e != "打开") {
                    // Any other string goes to MiddleActivity, including strings getAction does
                    // not know, which then carry the OPEN_APPLICATION action and no params extra.
                    val intent = createThirdAppIntent(context, params, widgetId, layout.e)
                    // The click target is this child's own linear_container, so the intent covers
                    // the area of this entry.
                    childRemoteViews.setOnClickPendingIntent(R.id.linear_container, intent)

                    // Outside debug builds this call has no effect, because setDebugColor checks
                    // the flag itself; in debug the area is tinted according to its event.
                    this.setDebugColor(childRemoteViews, layout.e)
                }

                // This entry's orientation becomes the parent orientation of its children. For
                // example, a vertical entry inside a "水平" parent uses a w0 layout itself, while
                // its own children use h0 layouts.
                if (!layout.layouts.isNullOrEmpty()) {
                    this.setupEventLayout(
                        context,
                        childRemoteViews,
                        widgetId,
                        params,
                        layout.o,
                        layout.layouts,
                    )
                }
            }
        }
    }

    /**
     * 创建启动自有应用的意图
     *
     * @param context 上下文实例
     * @param params 启动意图参数
     * @param widgetId AppWidgetId
     */
    private fun createOwnAppIntent(
        context: Context,
        params: WidgetCustomEntity,
        widgetId: Int,
    ): PendingIntent {
        // The activity is addressed by a fixed class name resolved against the context's package,
        // so it must exist under exactly this name there; renaming it breaks the launch with no
        // compile error here.
        val className = "com.lansabex.flutter.android.MainActivity"
        // makeMainActivity yields an explicit main/launcher intent for that component; the action
        // is overwritten below, while the launcher category stays.
        val ownAppLaunchIntent = Intent.makeMainActivity(ComponentName(context, className))
        // "打开" has no case of its own in getAction, so it resolves through the else branch to the
        // OPEN_APPLICATION action.
        ownAppLaunchIntent.action = this.getAction("打开")
        // Plain assignment replaces any flags set earlier; NEW_TASK is required because the
        // activity is started from outside any activity context of this app.
        ownAppLaunchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The whole entity is serialised with Gson, so the receiver gets every field Gson writes
        // from WidgetCustomEntity as one JSON string.
        ownAppLaunchIntent.putExtra(
            "app_widget_event_params",
            Gson().toJson(params),
        )
        // Marks the launch with INTENT_WIDGET_TYPE from AppWidgetConfig, so it can be told apart
        // from other ways the activity is started.
        ownAppLaunchIntent.putExtra(
            "intent_type_params",
            INTENT_WIDGET_TYPE,
        )
        // A second, smaller payload holds the widget id plus the entity's size, wid and uniqueId.
        // They are packed into IntentParams and serialised on their own.
        ownAppLaunchIntent.putExtra(
            "intent_key_aw_params",
            Gson().toJson(IntentParams(widgetId, params.size, params.wid, params.uniqueId)),
        )
        // From Android 12 (S) every PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // added there; below S only FLAG_UPDATE_CURRENT is passed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent for this widget id
            // and creates a new one, so an older handle stops working and the new one carries the
            // current extras. Below S, FLAG_UPDATE_CURRENT rewrites the extras of the existing one
            // instead.
            PendingIntent.getActivity(
                context,
                widgetId,
                ownAppLaunchIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_CANCEL_CURRENT,
            )
        } else PendingIntent.getActivity(
            context, widgetId, ownAppLaunchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * 创建启动第三方应用的意图
     *
     * @param context 上下文实例
     * @param entity 自定义 AppWidget 实体
     * @param widgetId AppWidgetId
     * @param event 事件类型
     */
    private fun createThirdAppIntent(
        context: Context,
        entity: WidgetCustomEntity,
        widgetId: Int,
        event: String,
    ): PendingIntent {
        // A child's tap goes through MiddleActivity. The own-app and third-app intents of a widget
        // share the request code but name different components, so they never resolve to the same
        // PendingIntent.
        val appLaunchIntent = Intent(context, MiddleActivity::class.java)
        // For example "健康码" gives the HEALTH_CODE action, and an unknown string gives
        // OPEN_APPLICATION.
        appLaunchIntent.action = this.getAction(event)
        appLaunchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The raw event string travels as an extra in addition to the action derived from it.
        appLaunchIntent.putExtra("app_widget_middle_event", event)
        // Each known event adds exactly one payload extra under the same key. Three of them pass
        // an entity field as it is, while "健康码" passes healthCodeLink as JSON. An unknown event
        // adds no payload extra at all.
        when (event) {
            "行程码" -> appLaunchIntent.putExtra(
                "app_widget_middle_event_params",
                entity.tourCodeType,
            )
            "场所码" -> appLaunchIntent.putExtra(
                "app_widget_middle_event_params",
                entity.placeCodeType,
            )
            "健康码" -> appLaunchIntent.putExtra(
                "app_widget_middle_event_params",
                Gson().toJson(entity.healthCodeLink),
            )
            "乘车码" -> appLaunchIntent.putExtra(
                "app_widget_middle_event_params", entity.metroCodeType,
            )
        }
        // Every event intent of one widget shares the widget id as request code and the
        // MiddleActivity component, so getAction giving each event its own action is what keeps
        // them apart as separate PendingIntents. Two children with the same event in one widget
        // resolve to one PendingIntent, which FLAG_UPDATE_CURRENT keeps valid for both, since
        // their extras are built identically.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The flag is FLAG_UPDATE_CURRENT on both version paths, unlike the own-app intent's
            // FLAG_CANCEL_CURRENT on S and above; only S and above add FLAG_MUTABLE.
            PendingIntent.getActivity(
                context, widgetId, appLaunchIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        } else PendingIntent.getActivity(
            context, widgetId, appLaunchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * 获取 Action
     *
     * @param event 事件
     */
    private fun getAction(event: String): String {
        // Maps an event string to an intent action, and each of the four known events gets its
        // own. "打开", an empty string or any unknown text all share OPEN_APPLICATION; for example
        // "场所码" gives PLACE_CODE.
        return when (event) {
            "乘车码" -> "com.lansabex.xxzj.action.METRO_CODE"
            "健康码" -> "com.lansabex.xxzj.action.HEALTH_CODE"
            "场所码" -> "com.lansabex.xxzj.action.PLACE_CODE"
            "行程码" -> "com.lansabex.xxzj.action.TOUR_CODE"
            else -> "com.lansabex.xxzj.action.OPEN_APPLICATION"
        }
    }

    /**
     * 设置调试色
     *
     * @param remoteViews 内容代理
     * @param event 事件
     */
    private fun setDebugColor(
        remoteViews: RemoteViews,
        event: String,
    ) {
        // Does nothing unless GameCore reports a debug build, so outside debug the widget keeps
        // the backgrounds defined in its layout files.
        if (GameCore.GLOBAL.isDebug()) {
            // RemoteViews.setColor with a colour resource exists only from Android 12 (S), so
            // older versions get a colour int through setInt; getColorId is told which of the two
            // forms to return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The colour resource is resolved when the views are applied, and in both paths
                // the tint is set on linear_container of the given views.
                remoteViews.setColor(
                    R.id.linear_container, "setBackgroundColor",
                    this.getColorId(event, true),
                )
            } else {
                // The int goes straight to setBackgroundColor as a colour value.
                remoteViews.setInt(
                    R.id.linear_container, "setBackgroundColor",
                    this.getColorId(event, false),
                )
            }
        }
    }

    /**
     * Returns a colour resource id when androidS is true and a literal colour int otherwise, keyed
     * by the four event strings plus "打开". For example, "行程码" with androidS true gives
     * R.color.c_2000ff00.
     */
    private fun getColorId(event: String, androidS: Boolean): Int {
        // Any string not listed, including an empty one, gets android.R.color.transparent whatever
        // androidS is.
        return when (event) {
            "健康码" -> if (androidS) R.color.c_200000ff else 0x200000ff
            "打开" -> if (androidS) R.color.c_20ff0000 else 0x20ff0000
            "场所码" -> if (androidS) R.color.c_2000ffff else 0x2000ffff
            "行程码" -> if (androidS) R.color.c_2000ff00 else 0x2000ff00
            "乘车码" -> if (androidS) R.color.c_20ffff00 else 0x20ffff00
            else -> android.R.color.transparent
        }
    }

    /**
     * Chooses a child's layout resource. parentOrientation picks the w0 family when it is "水平" and
     * the h0 family otherwise. selfOrientation picks the _horizontal or _vertical variant, and
     * weight picks one of 100 numbered resources. For example, parent "水平", self null and weight 3
     * give layout_w0_weight_3_vertical, while parent null, self "水平" and weight 0 give empty_view.
     */
    private fun selectLayoutByWeight(
        parentOrientation: String?,
        selfOrientation: String?,
        weight: Int,
    ): Int {
        // Null or any text other than "水平" counts as not horizontal, which covers the direct
        // children of a vertical root.
        return if (parentOrientation == "水平") {
            // The same rule applies to the child's own orientation: only "水平" selects the
            // _horizontal variants.
            if (selfOrientation == "水平") {
                // Weights 1 to 100 map one to one onto resources. Zero, negative weights and
                // anything above 100 fall to empty_view, so such an entry still adds a child to
                // the parent, but with the empty layout.
                when (weight) {
                    1 -> R.layout.layout_w0_weight_1_horizontal
                    2 -> R.layout.layout_w0_weight_2_horizontal
                    3 -> R.layout.layout_w0_weight_3_horizontal
                    4 -> R.layout.layout_w0_weight_4_horizontal
                    5 -> R.layout.layout_w0_weight_5_horizontal
                    6 -> R.layout.layout_w0_weight_6_horizontal
                    7 -> R.layout.layout_w0_weight_7_horizontal
                    8 -> R.layout.layout_w0_weight_8_horizontal
                    9 -> R.layout.layout_w0_weight_9_horizontal
                    10 -> R.layout.layout_w0_weight_10_horizontal
                    11 -> R.layout.layout_w0_weight_11_horizontal
                    12 -> R.layout.layout_w0_weight_12_horizontal
                    13 -> R.layout.layout_w0_weight_13_horizontal
                    14 -> R.layout.layout_w0_weight_14_horizontal
                    15 -> R.layout.layout_w0_weight_15_horizontal
                    16 -> R.layout.layout_w0_weight_16_horizontal
                    17 -> R.layout.layout_w0_weight_17_horizontal
                    18 -> R.layout.layout_w0_weight_18_horizontal
                    19 -> R.layout.layout_w0_weight_19_horizontal
                    20 -> R.layout.layout_w0_weight_20_horizontal
                    21 -> R.layout.layout_w0_weight_21_horizontal
                    22 -> R.layout.layout_w0_weight_22_horizontal
                    23 -> R.layout.layout_w0_weight_23_horizontal
                    24 -> R.layout.layout_w0_weight_24_horizontal
                    25 -> R.layout.layout_w0_weight_25_horizontal
                    26 -> R.layout.layout_w0_weight_26_horizontal
                    27 -> R.layout.layout_w0_weight_27_horizontal
                    28 -> R.layout.layout_w0_weight_28_horizontal
                    29 -> R.layout.layout_w0_weight_29_horizontal
                    30 -> R.layout.layout_w0_weight_30_horizontal
                    31 -> R.layout.layout_w0_weight_31_horizontal
                    32 -> R.layout.layout_w0_weight_32_horizontal
                    33 -> R.layout.layout_w0_weight_33_horizontal
                    34 -> R.layout.layout_w0_weight_34_horizontal
                    35 -> R.layout.layout_w0_weight_35_horizontal
                    36 -> R.layout.layout_w0_weight_36_horizontal
                    37 -> R.layout.layout_w0_weight_37_horizontal
                    38 -> R.layout.layout_w0_weight_38_horizontal
                    39 -> R.layout.layout_w0_weight_39_horizontal
                    40 -> R.layout.layout_w0_weight_40_horizontal
                    41 -> R.layout.layout_w0_weight_41_horizontal
                    42 -> R.layout.layout_w0_weight_42_horizontal
                    43 -> R.layout.layout_w0_weight_43_horizontal
                    44 -> R.layout.layout_w0_weight_44_horizontal
                    45 -> R.layout.layout_w0_weight_45_horizontal
                    46 -> R.layout.layout_w0_weight_46_horizontal
                    47 -> R.layout.layout_w0_weight_47_horizontal
                    48 -> R.layout.layout_w0_weight_48_horizontal
                    49 -> R.layout.layout_w0_weight_49_horizontal
                    50 -> R.layout.layout_w0_weight_50_horizontal
                    51 -> R.layout.layout_w0_weight_51_horizontal
                    52 -> R.layout.layout_w0_weight_52_horizontal
                    53 -> R.layout.layout_w0_weight_53_horizontal
                    54 -> R.layout.layout_w0_weight_54_horizontal
                    55 -> R.layout.layout_w0_weight_55_horizontal
                    56 -> R.layout.layout_w0_weight_56_horizontal
                    57 -> R.layout.layout_w0_weight_57_horizontal
                    58 -> R.layout.layout_w0_weight_58_horizontal
                    59 -> R.layout.layout_w0_weight_59_horizontal
                    60 -> R.layout.layout_w0_weight_60_horizontal
                    61 -> R.layout.layout_w0_weight_61_horizontal
                    62 -> R.layout.layout_w0_weight_62_horizontal
                    63 -> R.layout.layout_w0_weight_63_horizontal
                    64 -> R.layout.layout_w0_weight_64_horizontal
                    65 -> R.layout.layout_w0_weight_65_horizontal
                    66 -> R.layout.layout_w0_weight_66_horizontal
                    67 -> R.layout.layout_w0_weight_67_horizontal
                    68 -> R.layout.layout_w0_weight_68_horizontal
                    69 -> R.layout.layout_w0_weight_69_horizontal
                    70 -> R.layout.layout_w0_weight_70_horizontal
                    71 -> R.layout.layout_w0_weight_71_horizontal
                    72 -> R.layout.layout_w0_weight_72_horizontal
                    73 -> R.layout.layout_w0_weight_73_horizontal
                    74 -> R.layout.layout_w0_weight_74_horizontal
                    75 -> R.layout.layout_w0_weight_75_horizontal
                    76 -> R.layout.layout_w0_weight_76_horizontal
                    77 -> R.layout.layout_w0_weight_77_horizontal
                    78 -> R.layout.layout_w0_weight_78_horizontal
                    79 -> R.layout.layout_w0_weight_79_horizontal
                    80 -> R.layout.layout_w0_weight_80_horizontal
                    81 -> R.layout.layout_w0_weight_81_horizontal
                    82 -> R.layout.layout_w0_weight_82_horizontal
                    83 -> R.layout.layout_w0_weight_83_horizontal
                    84 -> R.layout.layout_w0_weight_84_horizontal
                    85 -> R.layout.layout_w0_weight_85_horizontal
                    86 -> R.layout.layout_w0_weight_86_horizontal
                    87 -> R.layout.layout_w0_weight_87_horizontal
                    88 -> R.layout.layout_w0_weight_88_horizontal
                    89 -> R.layout.layout_w0_weight_89_horizontal
                    90 -> R.layout.layout_w0_weight_90_horizontal
                    91 -> R.layout.layout_w0_weight_91_horizontal
                    92 -> R.layout.layout_w0_weight_92_horizontal
                    93 -> R.layout.layout_w0_weight_93_horizontal
                    94 -> R.layout.layout_w0_weight_94_horizontal
                    95 -> R.layout.layout_w0_weight_95_horizontal
                    96 -> R.layout.layout_w0_weight_96_horizontal
                    97 -> R.layout.layout_w0_weight_97_horizontal
                    98 -> R.layout.layout_w0_weight_98_horizontal
                    99 -> R.layout.layout_w0_weight_99_horizontal
                    100 -> R.layout.layout_w0_weight_100_horizontal
                    else -> R.layout.empty_view
                }
            } else {
                // Vertical counterpart of the table above, with the same range of 1 to 100 and the
                // same empty_view fallback.
                when (weight) {
                    1 -> R.layout.layout_w0_weight_1_vertical
                    2 -> R.layout.layout_w0_weight_2_vertical
                    3 -> R.layout.layout_w0_weight_3_vertical
                    4 -> R.layout.layout_w0_weight_4_vertical
                    5 -> R.layout.layout_w0_weight_5_vertical
                    6 -> R.layout.layout_w0_weight_6_vertical
                    7 -> R.layout.layout_w0_weight_7_vertical
                    8 -> R.layout.layout_w0_weight_8_vertical
                    9 -> R.layout.layout_w0_weight_9_vertical
                    10 -> R.layout.layout_w0_weight_10_vertical
                    11 -> R.layout.layout_w0_weight_11_vertical
                    12 -> R.layout.layout_w0_weight_12_vertical
                    13 -> R.layout.layout_w0_weight_13_vertical
                    14 -> R.layout.layout_w0_weight_14_vertical
                    15 -> R.layout.layout_w0_weight_15_vertical
                    16 -> R.layout.layout_w0_weight_16_vertical
                    17 -> R.layout.layout_w0_weight_17_vertical
                    18 -> R.layout.layout_w0_weight_18_vertical
                    19 -> R.layout.layout_w0_weight_19_vertical
                    20 -> R.layout.layout_w0_weight_20_vertical
                    21 -> R.layout.layout_w0_weight_21_vertical
                    22 -> R.layout.layout_w0_weight_22_vertical
                    23 -> R.layout.layout_w0_weight_23_vertical
                    24 -> R.layout.layout_w0_weight_24_vertical
                    25 -> R.layout.layout_w0_weight_25_vertical
                    26 -> R.layout.layout_w0_weight_26_vertical
                    27 -> R.layout.layout_w0_weight_27_vertical
                    28 -> R.layout.layout_w0_weight_28_vertical
                    29 -> R.layout.layout_w0_weight_29_vertical
                    30 -> R.layout.layout_w0_weight_30_vertical
                    31 -> R.layout.layout_w0_weight_31_vertical
                    32 -> R.layout.layout_w0_weight_32_vertical
                    33 -> R.layout.layout_w0_weight_33_vertical
                    34 -> R.layout.layout_w0_weight_34_vertical
                    35 -> R.layout.layout_w0_weight_35_vertical
                    36 -> R.layout.layout_w0_weight_36_vertical
                    37 -> R.layout.layout_w0_weight_37_vertical
                    38 -> R.layout.layout_w0_weight_38_vertical
                    39 -> R.layout.layout_w0_weight_39_vertical
                    40 -> R.layout.layout_w0_weight_40_vertical
                    41 -> R.layout.layout_w0_weight_41_vertical
                    42 -> R.layout.layout_w0_weight_42_vertical
                    43 -> R.layout.layout_w0_weight_43_vertical
                    44 -> R.layout.layout_w0_weight_44_vertical
                    45 -> R.layout.layout_w0_weight_45_vertical
                    46 -> R.layout.layout_w0_weight_46_vertical
                    47 -> R.layout.layout_w0_weight_47_vertical
                    48 -> R.layout.layout_w0_weight_48_vertical
                    49 -> R.layout.layout_w0_weight_49_vertical
                    50 -> R.layout.layout_w0_weight_50_vertical
                    51 -> R.layout.layout_w0_weight_51_vertical
                    52 -> R.layout.layout_w0_weight_52_vertical
                    53 -> R.layout.layout_w0_weight_53_vertical
                    54 -> R.layout.layout_w0_weight_54_vertical
                    55 -> R.layout.layout_w0_weight_55_vertical
                    56 -> R.layout.layout_w0_weight_56_vertical
                    57 -> R.layout.layout_w0_weight_57_vertical
                    58 -> R.layout.layout_w0_weight_58_vertical
                    59 -> R.layout.layout_w0_weight_59_vertical
                    60 -> R.layout.layout_w0_weight_60_vertical
                    61 -> R.layout.layout_w0_weight_61_vertical
                    62 -> R.layout.layout_w0_weight_62_vertical
                    63 -> R.layout.layout_w0_weight_63_vertical
                    64 -> R.layout.layout_w0_weight_64_vertical
                    65 -> R.layout.layout_w0_weight_65_vertical
                    66 -> R.layout.layout_w0_weight_66_vertical
                    67 -> R.layout.layout_w0_weight_67_vertical
                    68 -> R.layout.layout_w0_weight_68_vertical
                    69 -> R.layout.layout_w0_weight_69_vertical
                    70 -> R.layout.layout_w0_weight_70_vertical
                    71 -> R.layout.layout_w0_weight_71_vertical
                    72 -> R.layout.layout_w0_weight_72_vertical
                    73 -> R.layout.layout_w0_weight_73_vertical
                    74 -> R.layout.layout_w0_weight_74_vertical
                    75 -> R.layout.layout_w0_weight_75_vertical
                    76 -> R.layout.layout_w0_weight_76_vertical
                    77 -> R.layout.layout_w0_weight_77_vertical
                    78 -> R.layout.layout_w0_weight_78_vertical
                    79 -> R.layout.layout_w0_weight_79_vertical
                    80 -> R.layout.layout_w0_weight_80_vertical
                    81 -> R.layout.layout_w0_weight_81_vertical
                    82 -> R.layout.layout_w0_weight_82_vertical
                    83 -> R.layout.layout_w0_weight_83_vertical
                    84 -> R.layout.layout_w0_weight_84_vertical
                    85 -> R.layout.layout_w0_weight_85_vertical
                    86 -> R.layout.layout_w0_weight_86_vertical
                    87 -> R.layout.layout_w0_weight_87_vertical
                    88 -> R.layout.layout_w0_weight_88_vertical
                    89 -> R.layout.layout_w0_weight_89_vertical
                    90 -> R.layout.layout_w0_weight_90_vertical
                    91 -> R.layout.layout_w0_weight_91_vertical
                    92 -> R.layout.layout_w0_weight_92_vertical
                    93 -> R.layout.layout_w0_weight_93_vertical
                    94 -> R.layout.layout_w0_weight_94_vertical
                    95 -> R.layout.layout_w0_weight_95_vertical
                    96 -> R.layout.layout_w0_weight_96_vertical
                    97 -> R.layout.layout_w0_weight_97_vertical
                    98 -> R.layout.layout_w0_weight_98_vertical
                    99 -> R.layout.layout_w0_weight_99_vertical
                    100 -> R.layout.layout_w0_weight_100_vertical
                    else -> R.layout.empty_view
                }
            }
        } else {
            // h0 family: reached for any parent orientation that is not exactly "水平", with the
            // same split on the child's own orientation.
            if (selfOrientation == "水平") {
                // Same mapping of 1 to 100, and an out-of-range weight again yields empty_view.
                when (weight) {
                    1 -> R.layout.layout_h0_weight_1_horizontal
                    2 -> R.layout.layout_h0_weight_2_horizontal
                    3 -> R.layout.layout_h0_weight_3_horizontal
                    4 -> R.layout.layout_h0_weight_4_horizontal
                    5 -> R.layout.layout_h0_weight_5_horizontal
                    6 -> R.layout.layout_h0_weight_6_horizontal
                    7 -> R.layout.layout_h0_weight_7_horizontal
                    8 -> R.layout.layout_h0_weight_8_horizontal
                    9 -> R.layout.layout_h0_weight_9_horizontal
                    10 -> R.layout.layout_h0_weight_10_horizontal
                    11 -> R.layout.layout_h0_weight_11_horizontal
                    12 -> R.layout.layout_h0_weight_12_horizontal
                    13 -> R.layout.layout_h0_weight_13_horizontal
                    14 -> R.layout.layout_h0_weight_14_horizontal
                    15 -> R.layout.layout_h0_weight_15_horizontal
                    16 -> R.layout.layout_h0_weight_16_horizontal
                    17 -> R.layout.layout_h0_weight_17_horizontal
                    18 -> R.layout.layout_h0_weight_18_horizontal
                    19 -> R.layout.layout_h0_weight_19_horizontal
                    20 -> R.layout.layout_h0_weight_20_horizontal
                    21 -> R.layout.layout_h0_weight_21_horizontal
                    22 -> R.layout.layout_h0_weight_22_horizontal
                    23 -> R.layout.layout_h0_weight_23_horizontal
                    24 -> R.layout.layout_h0_weight_24_horizontal
                    25 -> R.layout.layout_h0_weight_25_horizontal
                    26 -> R.layout.layout_h0_weight_26_horizontal
                    27 -> R.layout.layout_h0_weight_27_horizontal
                    28 -> R.layout.layout_h0_weight_28_horizontal
                    29 -> R.layout.layout_h0_weight_29_horizontal
                    30 -> R.layout.layout_h0_weight_30_horizontal
                    31 -> R.layout.layout_h0_weight_31_horizontal
                    32 -> R.layout.layout_h0_weight_32_horizontal
                    33 -> R.layout.layout_h0_weight_33_horizontal
                    34 -> R.layout.layout_h0_weight_34_horizontal
                    35 -> R.layout.layout_h0_weight_35_horizontal
                    36 -> R.layout.layout_h0_weight_36_horizontal
                    37 -> R.layout.layout_h0_weight_37_horizontal
                    38 -> R.layout.layout_h0_weight_38_horizontal
                    39 -> R.layout.layout_h0_weight_39_horizontal
                    40 -> R.layout.layout_h0_weight_40_horizontal
                    41 -> R.layout.layout_h0_weight_41_horizontal
                    42 -> R.layout.layout_h0_weight_42_horizontal
                    43 -> R.layout.layout_h0_weight_43_horizontal
                    44 -> R.layout.layout_h0_weight_44_horizontal
                    45 -> R.layout.layout_h0_weight_45_horizontal
                    46 -> R.layout.layout_h0_weight_46_horizontal
                    47 -> R.layout.layout_h0_weight_47_horizontal
                    48 -> R.layout.layout_h0_weight_48_horizontal
                    49 -> R.layout.layout_h0_weight_49_horizontal
                    50 -> R.layout.layout_h0_weight_50_horizontal
                    51 -> R.layout.layout_h0_weight_51_horizontal
                    52 -> R.layout.layout_h0_weight_52_horizontal
                    53 -> R.layout.layout_h0_weight_53_horizontal
                    54 -> R.layout.layout_h0_weight_54_horizontal
                    55 -> R.layout.layout_h0_weight_55_horizontal
                    56 -> R.layout.layout_h0_weight_56_horizontal
                    57 -> R.layout.layout_h0_weight_57_horizontal
                    58 -> R.layout.layout_h0_weight_58_horizontal
                    59 -> R.layout.layout_h0_weight_59_horizontal
                    60 -> R.layout.layout_h0_weight_60_horizontal
                    61 -> R.layout.layout_h0_weight_61_horizontal
                    62 -> R.layout.layout_h0_weight_62_horizontal
                    63 -> R.layout.layout_h0_weight_63_horizontal
                    64 -> R.layout.layout_h0_weight_64_horizontal
                    65 -> R.layout.layout_h0_weight_65_horizontal
                    66 -> R.layout.layout_h0_weight_66_horizontal
                    67 -> R.layout.layout_h0_weight_67_horizontal
                    68 -> R.layout.layout_h0_weight_68_horizontal
                    69 -> R.layout.layout_h0_weight_69_horizontal
                    70 -> R.layout.layout_h0_weight_70_horizontal
                    71 -> R.layout.layout_h0_weight_71_horizontal
                    72 -> R.layout.layout_h0_weight_72_horizontal
                    73 -> R.layout.layout_h0_weight_73_horizontal
                    74 -> R.layout.layout_h0_weight_74_horizontal
                    75 -> R.layout.layout_h0_weight_75_horizontal
                    76 -> R.layout.layout_h0_weight_76_horizontal
                    77 -> R.layout.layout_h0_weight_77_horizontal
                    78 -> R.layout.layout_h0_weight_78_horizontal
                    79 -> R.layout.layout_h0_weight_79_horizontal
                    80 -> R.layout.layout_h0_weight_80_horizontal
                    81 -> R.layout.layout_h0_weight_81_horizontal
                    82 -> R.layout.layout_h0_weight_82_horizontal
                    83 -> R.layout.layout_h0_weight_83_horizontal
                    84 -> R.layout.layout_h0_weight_84_horizontal
                    85 -> R.layout.layout_h0_weight_85_horizontal
                    86 -> R.layout.layout_h0_weight_86_horizontal
                    87 -> R.layout.layout_h0_weight_87_horizontal
                    88 -> R.layout.layout_h0_weight_88_horizontal
                    89 -> R.layout.layout_h0_weight_89_horizontal
                    90 -> R.layout.layout_h0_weight_90_horizontal
                    91 -> R.layout.layout_h0_weight_91_horizontal
                    92 -> R.layout.layout_h0_weight_92_horizontal
                    93 -> R.layout.layout_h0_weight_93_horizontal
                    94 -> R.layout.layout_h0_weight_94_horizontal
                    95 -> R.layout.layout_h0_weight_95_horizontal
                    96 -> R.layout.layout_h0_weight_96_horizontal
                    97 -> R.layout.layout_h0_weight_97_horizontal
                    98 -> R.layout.layout_h0_weight_98_horizontal
                    99 -> R.layout.layout_h0_weight_99_horizontal
                    100 -> R.layout.layout_h0_weight_100_horizontal
                    else -> R.layout.empty_view
                }
            } else {
                // Last of the four tables. Supporting a weight beyond 100 takes a matching
                // resource and a new case in each of the four.
                when (weight) {
                    1 -> R.layout.layout_h0_weight_1_vertical
                    2 -> R.layout.layout_h0_weight_2_vertical
                    3 -> R.layout.layout_h0_weight_3_vertical
                    4 -> R.layout.layout_h0_weight_4_vertical
                    5 -> R.layout.layout_h0_weight_5_vertical
                    6 -> R.layout.layout_h0_weight_6_vertical
                    7 -> R.layout.layout_h0_weight_7_vertical
                    8 -> R.layout.layout_h0_weight_8_vertical
                    9 -> R.layout.layout_h0_weight_9_vertical
                    10 -> R.layout.layout_h0_weight_10_vertical
                    11 -> R.layout.layout_h0_weight_11_vertical
                    12 -> R.layout.layout_h0_weight_12_vertical
                    13 -> R.layout.layout_h0_weight_13_vertical
                    14 -> R.layout.layout_h0_weight_14_vertical
                    15 -> R.layout.layout_h0_weight_15_vertical
                    16 -> R.layout.layout_h0_weight_16_vertical
                    17 -> R.layout.layout_h0_weight_17_vertical
                    18 -> R.layout.layout_h0_weight_18_vertical
                    19 -> R.layout.layout_h0_weight_19_vertical
                    20 -> R.layout.layout_h0_weight_20_vertical
                    21 -> R.layout.layout_h0_weight_21_vertical
                    22 -> R.layout.layout_h0_weight_22_vertical
                    23 -> R.layout.layout_h0_weight_23_vertical
                    24 -> R.layout.layout_h0_weight_24_vertical
                    25 -> R.layout.layout_h0_weight_25_vertical
                    26 -> R.layout.layout_h0_weight_26_vertical
                    27 -> R.layout.layout_h0_weight_27_vertical
                    28 -> R.layout.layout_h0_weight_28_vertical
                    29 -> R.layout.layout_h0_weight_29_vertical
                    30 -> R.layout.layout_h0_weight_30_vertical
                    31 -> R.layout.layout_h0_weight_31_vertical
                    32 -> R.layout.layout_h0_weight_32_vertical
                    33 -> R.layout.layout_h0_weight_33_vertical
                    34 -> R.layout.layout_h0_weight_34_vertical
                    35 -> R.layout.layout_h0_weight_35_vertical
                    36 -> R.layout.layout_h0_weight_36_vertical
                    37 -> R.layout.layout_h0_weight_37_vertical
                    38 -> R.layout.layout_h0_weight_38_vertical
                    39 -> R.layout.layout_h0_weight_39_vertical
                    40 -> R.layout.layout_h0_weight_40_vertical
                    41 -> R.layout.layout_h0_weight_41_vertical
                    42 -> R.layout.layout_h0_weight_42_vertical
                    43 -> R.layout.layout_h0_weight_43_vertical
                    44 -> R.layout.layout_h0_weight_44_vertical
                    45 -> R.layout.layout_h0_weight_45_vertical
                    46 -> R.layout.layout_h0_weight_46_vertical
                    47 -> R.layout.layout_h0_weight_47_vertical
                    48 -> R.layout.layout_h0_weight_48_vertical
                    49 -> R.layout.layout_h0_weight_49_vertical
                    50 -> R.layout.layout_h0_weight_50_vertical
                    51 -> R.layout.layout_h0_weight_51_vertical
                    52 -> R.layout.layout_h0_weight_52_vertical
                    53 -> R.layout.layout_h0_weight_53_vertical
                    54 -> R.layout.layout_h0_weight_54_vertical
                    55 -> R.layout.layout_h0_weight_55_vertical
                    56 -> R.layout.layout_h0_weight_56_vertical
                    57 -> R.layout.layout_h0_weight_57_vertical
                    58 -> R.layout.layout_h0_weight_58_vertical
                    59 -> R.layout.layout_h0_weight_59_vertical
                    60 -> R.layout.layout_h0_weight_60_vertical
                    61 -> R.layout.layout_h0_weight_61_vertical
                    62 -> R.layout.layout_h0_weight_62_vertical
                    63 -> R.layout.layout_h0_weight_63_vertical
                    64 -> R.layout.layout_h0_weight_64_vertical
                    65 -> R.layout.layout_h0_weight_65_vertical
                    66 -> R.layout.layout_h0_weight_66_vertical
                    67 -> R.layout.layout_h0_weight_67_vertical
                    68 -> R.layout.layout_h0_weight_68_vertical
                    69 -> R.layout.layout_h0_weight_69_vertical
                    70 -> R.layout.layout_h0_weight_70_vertical
                    71 -> R.layout.layout_h0_weight_71_vertical
                    72 -> R.layout.layout_h0_weight_72_vertical
                    73 -> R.layout.layout_h0_weight_73_vertical
                    74 -> R.layout.layout_h0_weight_74_vertical
                    75 -> R.layout.layout_h0_weight_75_vertical
                    76 -> R.layout.layout_h0_weight_76_vertical
                    77 -> R.layout.layout_h0_weight_77_vertical
                    78 -> R.layout.layout_h0_weight_78_vertical
                    79 -> R.layout.layout_h0_weight_79_vertical
                    80 -> R.layout.layout_h0_weight_80_vertical
                    81 -> R.layout.layout_h0_weight_81_vertical
                    82 -> R.layout.layout_h0_weight_82_vertical
                    83 -> R.layout.layout_h0_weight_83_vertical
                    84 -> R.layout.layout_h0_weight_84_vertical
                    85 -> R.layout.layout_h0_weight_85_vertical
                    86 -> R.layout.layout_h0_weight_86_vertical
                    87 -> R.layout.layout_h0_weight_87_vertical
                    88 -> R.layout.layout_h0_weight_88_vertical
                    89 -> R.layout.layout_h0_weight_89_vertical
                    90 -> R.layout.layout_h0_weight_90_vertical
                    91 -> R.layout.layout_h0_weight_91_vertical
                    92 -> R.layout.layout_h0_weight_92_vertical
                    93 -> R.layout.layout_h0_weight_93_vertical
                    94 -> R.layout.layout_h0_weight_94_vertical
                    95 -> R.layout.layout_h0_weight_95_vertical
                    96 -> R.layout.layout_h0_weight_96_vertical
                    97 -> R.layout.layout_h0_weight_97_vertical
                    98 -> R.layout.layout_h0_weight_98_vertical
                    99 -> R.layout.layout_h0_weight_99_vertical
                    100 -> R.layout.layout_h0_weight_100_vertical
                    else -> R.layout.empty_view
                }
            }
        }
    }
}
