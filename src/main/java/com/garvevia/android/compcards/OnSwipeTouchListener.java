package com.garvevia.android.compcards;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeLeft or onSwipeRight when a mostly horizontal fling goes far and fast enough.
 * It takes every touch given to it, so the view it listens on does not scroll by itself and moves
 * only through these two methods.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float distanceX = e2.getX() - e1.getX();
                if (Math.abs(distanceX) > Math.abs(e2.getY() - e1.getY())
                        && Math.abs(distanceX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    // A finger moving right swipes right, back toward the earlier page.
                    if (distanceX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
