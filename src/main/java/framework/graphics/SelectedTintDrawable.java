/*
 * Shows one drawable in every state and tints it with a fixed color while selected. onStateChange
 * applies a SRC_ATOP color filter when the state set holds state_selected and clears it otherwise.
 * Because isStateful returns true, the host view passes its state changes here.
 */
package framework.graphics;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectedTintDrawable extends StateListDrawable {
    private final int selectedColor;

    public SelectedTintDrawable(Drawable drawable, int selectedColor) {
        super();
        this.selectedColor = selectedColor;
        // The same drawable is registered for both the selected and the default state, so only the
        // color filter differs between them.
        addState(new int[]{android.R.attr.state_selected}, drawable);
        addState(new int[]{}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_selected) {
                pressed = true;
            }
        }
        if (pressed) {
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
