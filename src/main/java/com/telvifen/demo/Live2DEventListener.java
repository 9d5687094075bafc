/*
 * Callbacks a host implements to get touches, transparent-region taps and speech bubbles from
 * JniBridgeJava; onTransparentRegion arrives on the main thread, the others on the caller's
 * thread.
 */
package com.telvifen.demo;

import android.view.MotionEvent;

public interface Live2DEventListener {


    /**
     *点击事件
     */
    public boolean onTouchEventx(MotionEvent event);

    /**
     *点击透明区域
     */
    public void onTransparentRegion(float x, float y);

    /*
    *   当触点为点击时触发
    * */
    public boolean onTouchBegin(float x,float y);

    /*
    *   当出现按点为滑动时触发
    * */
    public boolean onTouchMove(float x,float y);

    /**
     *  当出现松开手时触发
     */

    public boolean onTouchEnd(float x,float y);


    /**
     *  弹出气泡时触发
     */
    public void onDisplayBubble(String text, float x, float y, long showTime);
}
