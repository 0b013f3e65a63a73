package com.jalnelix.android.wdb.buyertip.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animates folding the tip cards of the item feed: the folded rows fade out quickly and the rows
 * below move up, with no cross-fade of changed rows.
 */
public class FoldItemAnimator extends DefaultItemAnimator {

    public FoldItemAnimator() {
        setRemoveDuration(150);
        setMoveDuration(250);
        setSupportsChangeAnimations(false);
    }
}
