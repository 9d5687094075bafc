/*
 * Holds the constants shared by the widget module: intent type codes, extra and event keys, size
 * labels, and labels with matching intent actions.
 */
package com.lansabex.xxzj.appwidget.config

/**
 * Declared as an object, so each const val is a compile-time value inlined at every use site.
 */
object AppWidgetConfig {
    /**
     * 组件的类型
     */
    const val INTENT_WIDGET_TYPE = 1

    /**
     * 魔法的类型
     */
    const val INTENT_MAGIC_TYPE = 2

    /**
     * Third intent type code, after widget (1) and magic (2).
     */
    const val INTENT_FEATURE_TYPE = 3

    /**
     * 组件类型参数
     */
    const val INTENT_KEY_TYPE_PARAMS = "intent_type_params"

    /**
     * Keys are matched as exact strings, so changing a value breaks any sender or receiver that
     * still uses the old one.
     */
    const val INTENT_KEY_APP_WIDGET_PARAMS = "intent_key_aw_params"

    /**
     * 中间事件
     */
    const val APP_WIDGET_MIDDLE_EVENT = "app_widget_middle_event"

    /**
     * 中间事件参数
     */
    const val APP_WIDGET_MIDDLE_EVENT_PARAMS = "app_widget_middle_event_params"

    const val APP_WIDGET_EVENT_PARAMS = "app_widget_event_params"


    /**
     * 组件的尺寸：小
     */
    const val WIDGET_SIZE_SMALL = "小"

    /**
     * 组件的尺寸：中
     */
    const val WIDGET_SIZE_MIDDLE = "中"

    /**
     * 组件的尺寸：大
     */
    const val WIDGET_SIZE_LARGE = "大"

    // 打开应用
    const val OPEN_APPLICATION = "打开"

    const val ALIPAY = "支付宝"
    const val HEALTH_CODE_LINK = "健康码"

    // 微信
    const val WECHAT = "微信"
    /**
     * Each action string shares the com.lansabex.xxzj.action prefix, and its name matches a label
     * constant, such as HEALTH_CODE with HEALTH_CODE_LINK.
     */
    const val INTENT_ACTION_OPEN_APPLICATION = "com.lansabex.xxzj.action.OPEN_APPLICATION"
    const val INTENT_ACTION_HEALTH_CODE = "com.lansabex.xxzj.action.HEALTH_CODE"
    // 场所码
    const val PLACE_CODE_LINK = "场所码"

    const val INTENT_ACTION_PLACE_CODE = "com.lansabex.xxzj.action.PLACE_CODE"

    // 乘车码
    const val METRO_CODE_LINK = "乘车码"

    const val INTENT_ACTION_METRO_CODE = "com.lansabex.xxzj.action.METRO_CODE"

    // 行程码
    const val TOUR_CODE_LINK = "行程码"

    const val INTENT_ACTION_TOUR_CODE = "com.lansabex.xxzj.action.TOUR_CODE"
}
