/*
 * Plain class holding one WidgetCustomEntity; equality compares references, not contents.
 */
package com.lansabex.xxzj.appwidget.entity

class ShortcutEntity(
    val customEntity: WidgetCustomEntity
)
