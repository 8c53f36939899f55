package com.alpha.couple.zipper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Touches as a finger does: the events go through the view's own dispatch. */
final class Touch {

    static void tap(View view) {
        drag(view, view.getWidth() / 2, view.getHeight() / 2, 0);
    }

    /** Down at (x, y), a move and up `by` pixels lower. */
    static void drag(View view, int x, int y, int by) {
        long now = SystemClock.uptimeMillis();
        send(view, now, MotionEvent.ACTION_DOWN, x, y);
        if (by != 0) {
            send(view, now, MotionEvent.ACTION_MOVE, x, y + by);
        }
        send(view, now, MotionEvent.ACTION_UP, x, y + by);
    }

    private static void send(View view, long time, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
