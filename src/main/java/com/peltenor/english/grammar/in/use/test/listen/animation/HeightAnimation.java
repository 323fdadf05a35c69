/*
 * Animates a view's layout height between zero and a given height, writing the height into its
 * layout params on every frame and asking for a new layout.
 */
package com.peltenor.english.grammar.in.use.test.listen.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    private final View view;
    private final int height;
    private final boolean expanding;

    public HeightAnimation(View view, int height, boolean expanding) {
        this.view = view;
        this.height = height;
        this.expanding = expanding;
        // duration grows with the height, capped at one second
        if ((3 * height) > 1000) {
            setDuration(1000);
        } else {
            setDuration(3 * height);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams p = this.view.getLayoutParams();
        if (this.expanding) {
            // With height 300, halfway through the height is 150 whether expanding or not; at the
            // end it is 300 when expanding and 0 when collapsing.
            p.height = (int) (this.height * interpolatedTime);
        } else {
            p.height = (int) (this.height * (1.0f - interpolatedTime));
        }
        this.view.requestLayout();
    }

    @Override
    public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
    }
}
