/*
 * Applies a stacked-card look to ViewPager pages, positioned by how far each page is from the
 * current one. The current page (position 0) is fully visible at 0.9 scale. Pages to its right are
 * pulled back over it by a negative translation and shrink by about 0.1 per step, so they peek out
 * behind it as a stack. Pages to the left, and pages five or more steps to the right, are made
 * transparent. Every page passed in must be a CardView, because the elevation is set through a
 * cast.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class CardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 1f;
    public static final float MAX_ELEVATION = 30f;
    /**
     * Elevation of the front card; each card to the right gets this value minus its rounded-up
     * position.
     */
    private float elevation = 8f;
    /**
     * When false, transformPage changes nothing on any page.
     */
    private boolean enabled = true;
    private int pageWidth;
    /**
     * Multiplied by page width and position to give the X shift; -0.93 slides each right-hand page
     * back over almost all of one page width.
     */
    private float translationFactor = -0.93f;

    public CardPageTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {

        pageWidth = page.getWidth();
        // Cleared on every page first, so only the page exactly at position 0 ends up focusable.
        page.setFocusable(false);
        if (this.enabled) {
            float elevationCard;
            float scale;
            float translation = (translationFactor * pageWidth) * position;
            // Positions below -1 fall through to the final else, which is also transparent.
            if (position < 0 && position >= -1.0f) {
                //movement towards left
                page.setAlpha(0f);
            } else if (position == 0) {
                page.setFocusable(true);
                page.setAlpha(1f);
                ((CardView) page).setCardElevation(elevation);
                // At position 0 the translation works out to 0.
                page.setTranslationX(translation);
                page.setScaleX(0.9f);
                page.setScaleY(0.9f);
                page.setRotation(0f);
            } else if (position > 0) {
                //movement towards right
                float ceiledPosition = (float) roundTo((float) Math.ceil(Math.abs(position)), 1);
                float flooredPosition = (float) roundTo((float) Math.floor(Math.abs(position)), 1);

                float stepDecrement;
                // For a whole position such as 2.0, ceil and floor are equal, so the lower edge of
                // the step is taken from the previous step: 2 - 1 + 0.1 = 1.1.
                if (position == ceiledPosition
                        && position == flooredPosition) {
                    stepDecrement = (float) roundTo((float) (flooredPosition - 1.0f + 0.1), 1);
                } else {
                    stepDecrement = (float) roundTo((float) (flooredPosition + 0.1), 1);
                }
                // Top scale for this step is 1 minus a tenth of the rounded-up position, e.g. 2
                // gives 0.8; range is 0.1 below that.
                float stepIncrement = (float) roundTo(1.0f - (float) roundTo(ceiledPosition / 10.0f, 1), 1);
                float range = (float) roundTo(stepIncrement - 0.1f, 1);

                // Interpolates linearly from stepIncrement down to range across the step. For 1.5:
                // (1.5 - 1.1) * (0.7 - 0.8) / (2 - 1.1) + 0.8 ≈ 0.756.
                scale = (Math.abs(position) - Math.abs(stepDecrement)) * (range - stepIncrement) / (Math.abs(ceiledPosition) - Math.abs(stepDecrement)) + stepIncrement;

                elevationCard = elevation - ceiledPosition;
                ((CardView) page).setCardElevation(elevationCard);
                // Below position 0.1 the formula goes above 0.9 (0.05 gives about 0.906), so the
                // scale is capped at stepIncrement.
                page.setScaleX(scale <= stepIncrement ? scale : stepIncrement);
                page.setScaleY(scale <= stepIncrement ? scale : stepIncrement);
                page.setTranslationX(translation);
                if (position < 5) {
                    //if is in range 0 < x < 5
                    page.setAlpha(1f);
                } else {
                    page.setAlpha(0f);
                }
            } else {
                page.setAlpha(0f);
            }
        }
    }

    /**
     * Rounds a to the given number of decimals by scaling by 10^decimals and rounding to an int;
     * with 1 decimal, 0.86 becomes 9 / 10 = 0.9.
     */
    private static double roundTo(float a, int decimals) {
        float p = (int) Math.pow(10, decimals);
        return Math.round(a * p) / p;
    }
}
