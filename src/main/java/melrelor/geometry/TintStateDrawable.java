/*
 * Wraps one drawable for both the selected and the default state and tints it with selectedColor
 * via an SRC_ATOP color filter while the state set contains state_selected, clearing the filter
 * otherwise. isStateful returning true makes the host pass state changes in.
 */
package melrelor.geometry;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * desc : TintStateDrawable
 */
public class TintStateDrawable extends StateListDrawable {
    private final int selectedColor;

    public TintStateDrawable(Drawable drawable, int selectedColor) {
        this.selectedColor = selectedColor;
        // The selected entry must come first because an empty state set matches any state.
        addState(new int[]{android.R.attr.state_selected}, drawable);
        addState(new int[]{}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean stateful = false;
        for (int state : states) {
            if (state == android.R.attr.state_selected) {
                stateful = true;
            }
        }
        if (stateful) {
            super.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            super.clearColorFilter();
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
