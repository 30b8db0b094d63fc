/*
 * Holds a view and its layout-params object. Each setter writes into that object and returns the
 * helper. apply hands the object back through setLayoutParams, which requests a new layout. The
 * setters cast the params only when needed, so a params object of the wrong type fails with a
 * ClassCastException at the first setter that needs the other type.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Changes a view's size, margins and ConstraintLayout constraints in one chain; apply() sets the
 * changed layout params back on the view. The *Dp forms take density-independent pixels. The
 * margin setters need margin layout params and the constraint setters ConstraintLayout's; -1
 * (ConstraintLayout.LayoutParams.UNSET) removes a constraint.
 */
public class ViewOffsetHelper {

    private final View view;
    private final ViewGroup.LayoutParams params;

    private ViewOffsetHelper(View view) {
        this.view = view;
        // params is the view's own object, read once, and the setters change it in place.
        this.params = view.getLayoutParams();
    }

    public static ViewOffsetHelper of(View view) {
        return new ViewOffsetHelper(view);
    }

    public ViewOffsetHelper height(int px) {
        params.height = px;
        return this;
    }

    public ViewOffsetHelper heightDp(float dp) {
        return height(dpToPx(dp));
    }

    public ViewOffsetHelper marginTop(int px) {
        margins().topMargin = px;
        return this;
    }

    public ViewOffsetHelper marginStart(int px) {
        // Start and end follow the layout direction, so in a right-to-left layout start is the
        // right margin.
        margins().setMarginStart(px);
        return this;
    }

    public ViewOffsetHelper marginStartDp(float dp) {
        return marginStart(dpToPx(dp));
    }

    public ViewOffsetHelper marginEndDp(float dp) {
        margins().setMarginEnd(dpToPx(dp));
        return this;
    }

    public ViewOffsetHelper marginTopDp(float dp) {
        return marginTop(dpToPx(dp));
    }

    public ViewOffsetHelper marginBottomDp(float dp) {
        margins().bottomMargin = dpToPx(dp);
        return this;
    }

    public ViewOffsetHelper topToTop(int id) {
        constraints().topToTop = id;
        return this;
    }

    public ViewOffsetHelper bottomToBottom(int id) {
        constraints().bottomToBottom = id;
        return this;
    }

    public ViewOffsetHelper startToStart(int id) {
        constraints().startToStart = id;
        return this;
    }

    public ViewOffsetHelper startToEnd(int id) {
        constraints().startToEnd = id;
        return this;
    }

    public ViewOffsetHelper endToStart(int id) {
        constraints().endToStart = id;
        return this;
    }

    public ViewOffsetHelper endToEnd(int id) {
        constraints().endToEnd = id;
        return this;
    }

    public void apply() {
        // setLayoutParams is needed even though the object was changed in place, because it is
        // what triggers the relayout.
        view.setLayoutParams(params);
    }

    private ViewGroup.MarginLayoutParams margins() {
        return (ViewGroup.MarginLayoutParams) params;
    }

    private ConstraintLayout.LayoutParams constraints() {
        return (ConstraintLayout.LayoutParams) params;
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel for non-negative values: 10 dp at density 2.75 is 27.5 + 0.5
        // = 28 px.
        return (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
    }
}
