/*
 * Fades a CoordinatorLayout child in step with how far an AppBarLayout has moved off its resting
 * position. The alpha changes linearly over the first half of the app bar's height and is fully
 * set past that point. The styled attribute chooses the direction: fade in, where the child is
 * GONE at rest, or fade out, where the child is opaque at rest.
 */
package com.fenvolin.qualator.buyer.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

public class HomePageTopViewBehavior extends CoordinatorLayout.Behavior<View> {

    private boolean fadeInOnScroll = false;

    public HomePageTopViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomePageTopViewBehavior);
            // Attribute index 0 of the styleable, defaulting to 0 when absent, selects fade-in
            // when 0; any other integer selects fade-out.
            fadeInOnScroll = a.getInteger(0, 0) == 0;
            a.recycle();
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Integer division: a height of 201 gives 100. If the height is 0, every offset meets the
        // first condition below.
        int halfDependencyHeight = dependency.getHeight() / 2;
        float absoluteDependencyY = Math.abs(dependency.getY());
        // For a height of 200 and y of -40, the ratio is 0.4, so the alpha becomes 0.4 when fading
        // in and 0.6 when fading out; from y of -100 onward the alpha is fully set.
        float ratio = absoluteDependencyY / halfDependencyHeight;
        if (absoluteDependencyY >= halfDependencyHeight) {
            if (fadeInOnScroll) {
                child.setAlpha(1.0f);
                if (child.getVisibility() == View.GONE) {
                    child.setVisibility(View.VISIBLE);
                }
            } else {
                child.setAlpha(0.0f);
            }
        } else if (absoluteDependencyY == 0) {
            if (fadeInOnScroll) {
                child.setAlpha(0.0f);
                child.setVisibility(View.GONE);
            } else {
                child.setAlpha(1.0f);
            }
        } else {
            if (fadeInOnScroll) {
                child.setAlpha(ratio);
                if (child.getVisibility() == View.GONE) {
                    child.setVisibility(View.VISIBLE);
                }
            } else {
                child.setAlpha(1 - ratio);
            }
        }
        // Returning true tells CoordinatorLayout that the child's state changed in response to the
        // dependency.
        return true;
    }



}
