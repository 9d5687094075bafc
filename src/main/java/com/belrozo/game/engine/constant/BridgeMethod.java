package com.belrozo.game.engine.constant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记插件中可由游戏调用的方法：(String extras, String action 或 ArrayList&lt;String&gt; methods, NativeCallbacks callbacks)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BridgeMethod {
}
