package com.telvifen.demo;

import android.view.MotionEvent;

/**显示交互*/

public interface Live2DCallbackListener
{
    /**
     *点击事件
     */
    public boolean onTouchEventx(MotionEvent event);

    /**
     *点击透明区域
     */
    public void onTransparentRegion(float x, float y);
}
