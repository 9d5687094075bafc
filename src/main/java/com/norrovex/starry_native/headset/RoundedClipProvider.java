/*
 * Supplies a rounded-rectangle outline so that only chosen corners of a view look rounded when the
 * view clips to its outline. For the one-side and one-corner types, the rectangle reaches past the
 * view by the radius on the sides that should stay square. The rounded corners there fall outside
 * the view, and only the wanted ones stay visible.
 */
package com.norrovex.starry_native.headset;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 功能: 圆角ViewOutlineProvider <br>
 */

public class RoundedClipProvider extends ViewOutlineProvider {

    private int mRadius;
    private ClipType mType;

    public RoundedClipProvider(int radius, ClipType type) {
        this.mRadius = radius;
        this.mType = type;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect r = new Rect();
        // Width and height come from the visible on-screen rectangle, so a view that is partly
        // clipped or off-screen gets an outline the size of its visible part.
        view.getGlobalVisibleRect(r);
        int w= r.right-r.left;
        int h = r.bottom-r.top;
        switch (mType){
            case TOP_LEFT:
                // Example: w=100, h=60, radius 10 gives (0, 0, 110, 70); the right and bottom
                // edges lie 10 beyond the view, so only the top-left corner stays rounded inside
                // it.
                outline.setRoundRect(0, 0, w+mRadius, h+mRadius,mRadius);
                break;
            case TOP:
                outline.setRoundRect(0, 0, w, h + mRadius, mRadius);
                break;
            case TOP_RIGHT:
                // Reaching 10 left and 10 down past the view hides three corners, leaving only
                // top-right rounded.
                outline.setRoundRect(0 - mRadius, 0, w, h + mRadius, mRadius);
                break;
            case RIGHT:
                outline.setRoundRect(0 - mRadius, 0, w, h, mRadius);
                break;
            case BOTTOM_RIGHT:
                outline.setRoundRect(0 - mRadius, 0 - mRadius, w, h, mRadius);
                break;
            case BOTTOM:
                outline.setRoundRect(0, 0 - mRadius, w, h, mRadius);
                break;
            case BOTTOM_LEFT:
                outline.setRoundRect(0, 0 - mRadius, w + mRadius, h, mRadius);
                break;
            case LEFT:
                outline.setRoundRect(0, 0, w + mRadius, h, mRadius);
                break;
            case ALL:
                // No extension here: all four corners are rounded within the view's own bounds.
                outline.setRoundRect(0, 0, w, h, mRadius);
                break;
        }
    }

    public enum ClipType {
        /**
         * 四角都是圆角
         **/
        ALL,
        /**
         * 上部圆角(底部right angle)
         **/
        TOP,
        /**
         * 底部圆角(上部right angle)
         **/
        BOTTOM,
        /**
         * 左边圆角(右部right angle)
         **/
        LEFT,
        /**
         * 右边圆角(左边right angle)
         **/
        RIGHT,
        /**
         * 左上角圆角(其余right angle)
         **/
        TOP_LEFT,
        /**
         * 右上角圆角
         **/
        TOP_RIGHT,
        /**
         * 左下角圆角
         **/
        BOTTOM_LEFT,
        /**
         * 右下角圆角
         **/
        BOTTOM_RIGHT
    }
}
