/*
 * Static helpers around an activity's window: liveness checks, a content-height measure, and
 * CleanupHelper, which keeps one activity's content child sized to the part of the window the
 * keyboard leaves free. CleanupHelper keeps its state in static fields, so it serves one activity
 * at a time. setup releases any earlier view first. release must run before the activity goes
 * away, or the listener and the view stay referenced.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * An activity is usable while it exists and is neither finishing nor destroyed.
 */
public class ActivityUtils {

    public static boolean isActive(Activity activity) {
        // Short-circuits on null, so a null activity counts as not active.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * isInvalid and isInactive both return the negation of isActive.
     */
    public static boolean isInvalid(Activity activity) {
        return !isActive(activity);
    }

    public static boolean isInactive(Activity activity) {
        return !isActive(activity);
    }

    /**
     * Height in px from the top of the window to the bottom of the visible frame. What covers
     * the bottom of the root view is the navigation bar or, when taller than it, the soft
     * keyboard; with the keyboard up the height without the keyboard is given.
     */
    public static int getContentHeight(View childOfContent, View rootView, int navigationBarHeight) {
        Rect visibleFrame = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = rootView.getHeight();
        // covered is the px between the bottom of the visible frame and the bottom of the root
        // view.
        int covered = rootHeight - visibleFrame.bottom;
        // Example with a root view 2000 px tall and a 100 px navigation bar. With the keyboard up
        // and the frame bottom at 1200, covered is 800 > 100, so the result is 2000 - 100 = 1900.
        // Without the keyboard the frame bottom is 1900, covered is 100 and not > 100, so the
        // result is the frame bottom, 1900.
        return covered > navigationBarHeight ? rootHeight - navigationBarHeight : visibleFrame.bottom;
    }

    /**
     * Android bug 5497 workaround: with the page drawn behind the status bar, adjustResize does
     * not shrink the content for the soft keyboard. While set up, the content's child is resized
     * to the visible frame on each layout; release restores its height.
     */
    public static class CleanupHelper {
        /**
         * Static state of the one view being resized: the view, its listener, its layout height
         * before setup, and the last height set, which lets the listener skip layouts where
         * nothing changed.
         */
        private static View childOfContent;
        private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        private static int originalHeight;
        private static int usableHeightPrevious;

        public static void setup(Activity activity) {
            // Releasing first restores the view from any earlier setup, so two setups never leave
            // two listeners.
            release();
            ViewGroup content = activity.findViewById(android.R.id.content);
            final View child = content.getChildAt(0);
            if (child == null) {
                return;
            }
            childOfContent = child;
            // Kept so release can restore it. This is the layout-params value, which may be
            // MATCH_PARENT or WRAP_CONTENT, not a measured size.
            originalHeight = child.getLayoutParams().height;
            // Zero makes the first layout always set a height.
            usableHeightPrevious = 0;
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    resizeChildOfContent(child);
                }
            };
            child.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        private static void resizeChildOfContent(View child) {
            Rect visibleFrame = new Rect();
            child.getWindowVisibleDisplayFrame(visibleFrame);
            int[] location = new int[2];
            ((View) child.getParent()).getLocationOnScreen(location);
            // Usable height runs from the content frame's top on screen down to the visible
            // frame's bottom; e.g. a frame bottom of 1200 and a content top of 80 give 1120.
            int usableHeight = visibleFrame.bottom - location[1];
            // Setting the height triggers another layout and so another call. When the height is
            // unchanged this comparison stops that loop.
            if (usableHeight != usableHeightPrevious) {
                child.getLayoutParams().height = usableHeight;
                child.requestLayout();
                usableHeightPrevious = usableHeight;
            }
        }

        public static void release() {
            if (childOfContent != null) {
                childOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                childOfContent.getLayoutParams().height = originalHeight;
                childOfContent.requestLayout();
            }
            // usableHeightPrevious and originalHeight are left as they are; setup overwrites them.
            childOfContent = null;
            layoutListener = null;
        }
    }
}
