/*
 * Animates a view closed by shrinking its layout height on every frame and hiding it on the last
 * one.
 */
package com.jalnono.android.Code.Helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationHelper {

    /**
     * Shrinks the view's height to zero over the given time, then hides it.
     */
    public static void collapse(final View view, int durationMillis) {
        // Read once, so the view must already be measured or the animation starts at zero.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The layout height is left at its last shrunk value, so showing the view
                    // again also needs its height reset.
                    view.setVisibility(View.GONE);
                } else {
                    // Example: a 200 px view at interpolatedTime 0.25 gets 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
    }
}
