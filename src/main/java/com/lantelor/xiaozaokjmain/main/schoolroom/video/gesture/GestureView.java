/*
 * Feeds every touch to a GestureDetector whose callbacks record the down point, pick a mode on the
 * first scroll and forward positions to the GestureListener. onTouchEvent reports the end of each
 * gesture itself, since the detector has no callback for lifting the finger. Taps reach the
 * listener only as confirmed single taps or double taps.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.video.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over the video that turns touches into player gestures. The first move of a
 * swipe decides its kind for the rest of it: mostly horizontal seeks, vertical on the left half
 * changes brightness, on the right half volume. Swipes report the down position and the current
 * one.
 */
public class GestureView extends View {

    private static final int NONE = 0, SEEK = 1, BRIGHTNESS = 2, VOLUME = 3;

    private GestureListener listener;
    private final GestureDetector detector;
    /**
     * Reset to NONE at each down, so every swipe chooses its mode afresh.
     */
    private int mode = NONE;
    private float downX;
    private float downY;

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                downX = e.getX();
                downY = e.getY();
                mode = NONE;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (null == listener) {
                    // With no listener the swipe is ignored and its mode stays NONE.
                    return false;
                }
                if (mode == NONE) {
                    // Measured from the down point, not the last step: e.g. 40 right and 10 down
                    // seeks; a tie counts as vertical.
                    if (Math.abs(e2.getX() - downX) > Math.abs(e2.getY() - downY)) {
                        mode = SEEK;
                    } else {
                        // Uses the down X, so a swipe that starts on the left drives brightness
                        // even after it crosses the middle.
                        mode = downX < getWidth() / 2f ? BRIGHTNESS : VOLUME;
                    }
                }
                if (mode == SEEK) {
                    // Absolute positions go out; the listener works out the distance.
                    listener.onSeekChange(downX, e2.getX());
                } else if (mode == BRIGHTNESS) {
                    listener.onBrightnessChange(downY, e2.getY());
                } else {
                    listener.onVolumeChange(downY, e2.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (null != listener) {
                    listener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (null != listener) {
                    listener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setOnGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Sent after the detector has seen the up or cancel, for taps as well as swipes, even when
        // no mode was picked.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && null != listener) {
            listener.onGestureEnd();
        }
        // Always true, so this view receives the rest of each touch sequence.
        return true;
    }

    public interface GestureListener {
        /** Vertical swipe on the left half: Y at the down and now. */
        void onBrightnessChange(float old, float now);

        /** Vertical swipe on the right half: Y at the down and now. */
        void onVolumeChange(float old, float now);

        /** Horizontal swipe: X at the down and now. */
        void onSeekChange(float old, float now);

        void onDoubleTap();

        void onSingleTap();

        /** The finger is up. */
        void onGestureEnd();
    }
}
