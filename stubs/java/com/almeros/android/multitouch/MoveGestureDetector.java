// Stand-in for com.almeros.android.multitouch.MoveGestureDetector (android-gesture-detectors, not
// served): reports how far the focus (mean of the touching pointers) moved since the last accepted
// onMove. Pointer downs and ups restart the measure, so a finger change makes no jump.
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    /**
     * Has only onMove in this stub; the library's listener also has onMoveBegin and onMoveEnd,
     * which this detector never calls.
     */
    public static class SimpleOnMoveGestureListener {
        /** Return true to accept the move: the next delta is then measured from here. */
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private final PointF lastFocus = new PointF();
    private boolean tracking;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        float x = count == 0 ? 0 : sumX / count;
        float y = count == 0 ? 0 : sumY / count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastFocus.set(x, y);
                focusDelta.set(0, 0);
                tracking = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    lastFocus.set(x, y);
                    tracking = true;
                    return true;
                }
                focusDelta.set(x - lastFocus.x, y - lastFocus.y);
                if (listener.onMove(this)) lastFocus.set(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                focusDelta.set(0, 0);
                return true;
            default:
                return false;
        }
    }

    /** The focus movement, in pixels, since the last accepted onMove. */
    public PointF getFocusDelta() {
        return focusDelta;
    }
}
