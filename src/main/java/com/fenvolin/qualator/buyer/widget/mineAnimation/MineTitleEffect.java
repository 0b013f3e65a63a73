/*
 * Declares one nested enum, MineViewState, with two values: InTitle and BelowTitle.
 */
package com.fenvolin.qualator.buyer.widget.mineAnimation;

public class MineTitleEffect {

    public enum MineViewState {
        InTitle,
        BelowTitle,
    }
}
